package unnamed;

/**
 * Element whose only setting is ALT_STYLE.
 */
public final class EmptyElement extends BaseConfig {
    public EmptyElement() {
        style = ALT_STYLE;
        type = TYPE_B;
    }
}
