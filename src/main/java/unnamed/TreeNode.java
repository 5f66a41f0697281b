/*
 * Tree node: a kind byte, title and Vector of children.
 */
package unnamed;

import java.util.Vector;

public final class TreeNode {

    public byte kind;
    public String title;
    public Vector children;
}
