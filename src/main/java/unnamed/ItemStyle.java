package unnamed;

/** Text and background colours of list items, taken from StyleDefaults by the theme. */
public final class ItemStyle {
    /**
     * These are static, so one pair of colours applies to every list item at once.
     */
    public static int textColor;
    public static int backColor;
}
