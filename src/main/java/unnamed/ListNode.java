package unnamed;

/**
 * Singly linked integer node; a new node holds 0 and has no successor.
 */
public final class ListNode {
	public int value;
	public ListNode next;

	public ListNode() {
		this.value = 0;
		this.next = null;
	}
}
