package javax.microedition.pim;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Stand-in for JSR-75's javax.microedition.pim.PIM: the phone's contact book.
 * The contacts come from the UTF-8 text file named by the system property pim.contacts.file,
 * one contact a line:
 *     name;number;number...
 * A number may carry its kind in front: home=, mobile=, work=, preferred= or other=, as in
 * "Li Lei;mobile=13812345678;work=01062345678". Blank lines and lines starting with '#' are
 * skipped. Without the property the book is empty.
 */
public final class PIM {
    public static final int CONTACT_LIST = 1;
    public static final int READ_ONLY = 1;

    private static final PIM instance = new PIM();

    private PIM() {
    }

    public static PIM getInstance() {
        return instance;
    }

    /**
     * The mode is ignored here; JSR-75 rejects any mode other than READ_ONLY, WRITE_ONLY or
     * READ_WRITE.
     */
    public PIMList openPIMList(int pimListType, int mode) throws PIMException {
        if (pimListType != CONTACT_LIST) {
            throw new PIMException("list type not supported");
        }
        PIMList list = new PIMList();
        String file = System.getProperty("pim.contacts.file");
        if (file == null) {
            return list;
        }
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
            try {
                String line;
                while ((line = in.readLine()) != null) {
                    line = line.trim();
                    if (line.length() > 0 && !line.startsWith("#")) {
                        list.contacts.addElement(new Contact(line));
                    }
                }
            } finally {
                in.close();
            }
        } catch (IOException e) {
            throw new PIMException(e.toString());
        }
        return list;
    }
}
