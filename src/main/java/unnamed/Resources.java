package unnamed;

public abstract class Resources {
}
