package unnamed;

/**
 * A line break element (<br/>, or an empty paragraph), in ALT_STYLE.
 */
public final class EmptyElement extends BaseConfig {
    public EmptyElement() {
        style = ALT_STYLE;
        type = TYPE_BREAK;
    }
}
