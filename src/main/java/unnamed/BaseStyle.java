package unnamed;

/**
 * Style part of a page element: its alignment and its text style.
 */
public class BaseStyle {
    public static final byte ALIGN_DEFAULT = 0;
    public static final byte ALIGN_CENTER = 1;
    public static final byte ALIGN_RIGHT = 2;

    public static final byte DEFAULT_STYLE = 0;
    public static final byte ALT_STYLE = 1;

    /**
     * Both fields start at 0, the default alignment and style.
     */
    public byte align = ALIGN_DEFAULT;
    public byte style = DEFAULT_STYLE;
}
