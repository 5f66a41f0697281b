package unnamed;

/** A rule element (<hr/>), in the default style. */
public final class DefaultStyle extends BaseConfig {
  public DefaultStyle() {
    style = DEFAULT_STYLE;
    type = TYPE_RULE;
  }
}
