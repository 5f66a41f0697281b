package unnamed;

/**
 * Text settings with size and style constants. Both constructors start from
 * BaseConfig.DEFAULT_STYLE.
 */
public final class TextNode extends BaseConfig {
    public static byte SIZE_SMALL = 0;
    public static byte SIZE_NORMAL = 1;
    public static byte SIZE_LARGE = 2;

    public static byte STYLE_NORMAL = 0;
    public static byte STYLE_BOLD = 1;
    public static byte STYLE_ITALIC = 2;
    public static byte STYLE_BOLD_ITALIC = 3;

    public TextNode() {
        this.initDefaults();
    }

    public TextNode(byte[] data, int offset) {
        // initDefaults sets value to null, so it must run before value is assigned.
        this.initDefaults();
        this.value = data;
    }

    private void initDefaults() {
        this.style = BaseConfig.DEFAULT_STYLE;
        this.value = null;
        this.type = TYPE_TEXT;
    }
}
