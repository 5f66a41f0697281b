package javax.microedition.pim;

import java.util.Vector;

/**
 * Stand-in for JSR-75's javax.microedition.pim.Contact: one line of the contacts file (see PIM),
 * a formatted name and its telephone numbers with their kinds.
 */
public class Contact {
    public static final int FORMATTED_NAME = 105;
    public static final int NAME = 106;
    public static final int TEL = 115;
    public static final int ATTR_HOME = 8;
    public static final int ATTR_MOBILE = 16;
    public static final int ATTR_OTHER = 32;
    public static final int ATTR_PREFERRED = 128;
    public static final int ATTR_WORK = 512;

    private static final String[] KINDS = {"home=", "mobile=", "other=", "preferred=", "work="};
    private static final int[] KIND_ATTRIBUTES = {ATTR_HOME, ATTR_MOBILE, ATTR_OTHER, ATTR_PREFERRED, ATTR_WORK};

    private String name;
    private Vector numbers = new Vector();
    private Vector attributes = new Vector();

    Contact(String line) {
        int end = line.indexOf(';');
        name = (end < 0 ? line : line.substring(0, end)).trim();
        while (end >= 0) {
            int start = end + 1;
            end = line.indexOf(';', start);
            String number = (end < 0 ? line.substring(start) : line.substring(start, end)).trim();
            int attribute = 0;
            for (int i = 0; i < KINDS.length; i++) {
                if (number.startsWith(KINDS[i])) {
                    attribute = KIND_ATTRIBUTES[i];
                    number = number.substring(KINDS[i].length()).trim();
                }
            }
            if (number.length() > 0) {
                numbers.addElement(number);
                attributes.addElement(new Integer(attribute));
            }
        }
    }

    public int countValues(int field) {
        if (field == TEL) {
            return numbers.size();
        }
        return field == FORMATTED_NAME ? 1 : 0;
    }

    public String getString(int field, int index) {
        if (field == TEL) {
            return (String) numbers.elementAt(index);
        }
        if (field == FORMATTED_NAME) {
            return name;
        }
        throw new IllegalArgumentException("unsupported field " + field);
    }

    public String[] getStringArray(int field, int index) {
        // Throws for every field in this stub; in JSR-75, NAME is a string-array field, and a list
        // that supports it returns the name's parts here.
        throw new IllegalArgumentException("unsupported field " + field);
    }

    public int getAttributes(int field, int index) {
        return field == TEL ? ((Integer) attributes.elementAt(index)).intValue() : 0;
    }
}
