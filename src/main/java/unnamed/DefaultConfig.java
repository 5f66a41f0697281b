package unnamed;

/**
 * Takes its value from the shared BaseConfig default.
 */
public final class DefaultConfig extends BaseConfig {
    public DefaultConfig() {
        this.value = BaseConfig.defaultValue;
        this.type = TYPE_D;
    }
}
