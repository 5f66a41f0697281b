package unnamed;

/**
 * An element of a page built by HtmlParser: its type and its bytes, still in the page's charset.
 * NavigationPage shows TYPE_TEXT, TYPE_LINK and the elements of a TYPE_LIST, and skips the others.
 */
public class BaseConfig extends BaseStyle {
    /**
     * Type codes 0 to 7, kept in the byte field type.
     */
    public static final byte TYPE_TEXT = 0;
    public static final byte TYPE_LINK = 1;
    public static final byte TYPE_LIST = 2;
    public static final byte TYPE_A = 3;
    public static final byte TYPE_BREAK = 4;
    public static final byte TYPE_C = 5;
    public static final byte TYPE_SPACE = 6;
    public static final byte TYPE_RULE = 7;

    /**
     * Static, so it is shared by every element, and null until set.
     */
    public static byte[] defaultValue = null;

    public byte type;
    public byte[] value;
    public ElementList owner;
}
