/*
 * Plain holder of three Vectors and four boolean flags, all false when created, with no behavior.
 */
package unnamed;

import java.util.Vector;

public final class RenderResult {
    public Vector pending;
    public Vector active;
    public Vector closed;
    public boolean tilesMissing = false;
    public boolean isStreaming = false;
    public boolean isReady = false;
    public boolean showEmptyHint = false;

}
