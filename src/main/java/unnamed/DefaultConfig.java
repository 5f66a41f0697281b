package unnamed;

/**
 * A non-breaking space element (&nbsp;); it takes its value from the shared BaseConfig default.
 */
public final class DefaultConfig extends BaseConfig {
    public DefaultConfig() {
        this.value = BaseConfig.defaultValue;
        this.type = TYPE_SPACE;
    }
}
