package unnamed;

/** BaseConfig variant that uses the default font style. */
public final class DefaultStyle extends BaseConfig {
  public DefaultStyle() {
    style = DEFAULT_STYLE;
    type = TYPE_H;
  }
}
