package unnamed;

/** Default item colours that the theme copies into ItemStyle. */
public final class StyleDefaults {
    /**
     * Both stay 0 until the theme sets them.
     */
    public static int textColor;
    public static int backColor;
}
