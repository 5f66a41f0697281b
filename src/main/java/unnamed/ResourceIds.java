package unnamed;

public abstract class ResourceIds {
}
