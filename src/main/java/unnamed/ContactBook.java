/*
 * Lazily builds a list of phone entries from the device's PIM contact list and caches it in one
 * shared instance. getContacts loads the list once through loadNames. loadNames opens the contact
 * list read-only, picks a display name for each contact and adds one string per telephone value.
 * It closes the list when it is done.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.pim.Contact;
import javax.microedition.pim.PIM;
import javax.microedition.pim.PIMException;
import javax.microedition.pim.PIMList;

public final class ContactBook
{
	
	private static ContactBook instance = null;
	
	private Vector cachedNames = null;
	
	private ContactBook()
	{
		System.getProperty("microedition.pim.version");
	}

	public static synchronized ContactBook getInstance()
	{
		if (instance == null) instance = new ContactBook();

		return instance;
	}

	/**
	 * Returns the cached Vector. If loading throws, the cache stays null, so this call returns
	 * null and the next call tries the load again.
	 */
	public final Vector getContacts()
	{
		try
		{
			if (cachedNames == null) cachedNames = loadNames();
			
		} catch (Throwable t)
		{
			
		}
		return cachedNames;
	}
	
	private static PIMList openContactList(int mode) throws PIMException
	{
		PIM mgr = PIM.getInstance();
		return mgr.openPIMList(PIM.CONTACT_LIST, mode);
	}
	
	/**
	 * The display name for each contact is the formatted name if that field is supported and
	 * non-empty. Otherwise it is the first non-empty part of the structured name, and otherwise
	 * the literal "Noname". If reading a name throws, the exception's text becomes the name.
	 */
	private Vector loadNames() throws PIMException
	{
		Vector names = new Vector();
		PIMList list = null;
		try
		{
			list = openContactList(PIM.READ_ONLY);
			Enumeration e = list.items();
			Contact contact = null;
			String display = null;
			boolean isFormattedNameSupported = list.isSupportedField(Contact.FORMATTED_NAME);
			boolean isNameSupported = list.isSupportedField(Contact.NAME);

			while (e.hasMoreElements())
			{
				contact = (Contact) e.nextElement();
				display = null;

				try
				{
					if (isFormattedNameSupported)
					{
						display = contact.getString(Contact.FORMATTED_NAME, 0);
					}

					if (display == null || display.length() == 0)
					{
						if (isNameSupported)
						{
							String[] nameParts = contact.getStringArray(Contact.NAME, 0);
							int i = 0;
							while (i < nameParts.length)
							{
								if (nameParts[i] != null && nameParts[i].length() > 0)
								{
									display = nameParts[i];
									break;
								}
								++i;
							}
						}
					}
				} catch (Exception ex)
				{
					display = ex.toString();
				}

				if (display == null)
				{
					display = "Noname";
				}

				// Each telephone value takes its first matching attribute in the order mobile,
				// work, home, preferred, other. The last test masks with zero, so it matches any
				// value, and every number ends up with a property and is added.
				int phoneCount = contact.countValues(Contact.TEL);

				for (int i = 0; i < phoneCount; ++i)
				{
					int property = -1;
					if ((contact.getAttributes(Contact.TEL, i) & Contact.ATTR_MOBILE) == Contact.ATTR_MOBILE)
					{
						property = Contact.ATTR_MOBILE;
					} else if ((contact.getAttributes(Contact.TEL, i) & Contact.ATTR_WORK) == Contact.ATTR_WORK)
					{
						property = Contact.ATTR_WORK;
					} else if ((contact.getAttributes(Contact.TEL, i) & Contact.ATTR_HOME) == Contact.ATTR_HOME)
					{
						property = Contact.ATTR_HOME;
					} else if ((contact.getAttributes(Contact.TEL, i) & Contact.ATTR_PREFERRED) == Contact.ATTR_PREFERRED)
					{
						property = Contact.ATTR_PREFERRED;
					} else if ((contact.getAttributes(Contact.TEL, i) & Contact.ATTR_OTHER) == Contact.ATTR_OTHER)
					{
						property = Contact.ATTR_OTHER;
					} else if ((contact.getAttributes(Contact.TEL, i) & 0) == 0)
					{
						property = 0;
					}

					String phone = contact.getString(Contact.TEL, i);
					if (property != -1)
					{
						if (display != null)
						{
							// Each entry is the number followed by the name in parentheses, for
							// example "5551234(Noname)".
							phone = (new StringBuffer()).append(phone).append("(").append(display)
									.append(")").toString();
							names.addElement(phone);
						} else
						{
							names.addElement(phone);
						}
					}
				}
			}

			return names;

		} finally
		{
			// The list is closed whether or not reading failed. A failure to close is ignored, so
			// it cannot replace the returned list or the exception from reading.
			try
			{
				if (list != null)
				{
					list.close();
				}
			} catch (PIMException e)
			{
			}
		}
	}
}
