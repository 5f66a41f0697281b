package javax.microedition.pim;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Stand-in for JSR-75's javax.microedition.pim.PIMList: the contacts read from the file (see PIM).
 */
public class PIMList {
    Vector contacts = new Vector();

    public Enumeration items() throws PIMException {
        if (contacts == null) {
            throw new PIMException("list closed");
        }
        return contacts.elements();
    }

    public boolean isSupportedField(int field) {
        return field == Contact.FORMATTED_NAME || field == Contact.TEL;
    }

    /**
     * A second close succeeds here; JSR-75 throws PIMException.
     */
    public void close() throws PIMException {
        contacts = null;
    }
}
