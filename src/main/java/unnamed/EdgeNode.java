/*
 * Singly linked node pairing an int value with the next node.
 */
package unnamed;

public final class EdgeNode {
	public int value;
	public EdgeNode next;

	public EdgeNode() {
		this.value = 0;
		this.next = null;
	}
}
