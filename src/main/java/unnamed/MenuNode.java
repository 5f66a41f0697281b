/*
 * Builds a tree of menu entries from a TxNode. The id comes from value 1 and the label from the
 * first message. Value 4 sets the state: 3 flags the node, 4 marks it, and anything else sets
 * neither. Children are built recursively and stay null when there are none.
 */
package unnamed;

import java.util.Vector;

public final class MenuNode
{
	public long id;
	public String label;
	public boolean flagged;
	public boolean marked;
	public Vector children = null;

	public final String getLabel()
	{
		return this.label;
	}

	public final Vector getChildren()
	{
		return this.children;
	}

	public final long getId()
	{
		return this.id;
	}

	public final boolean isFlagged()
	{
		return this.flagged;
	}

	public MenuNode()
	{
	}

	public MenuNode(TxNode node)
	{
		this.id = node.getValue(1);
		node.getValue(3);
		if (node.getValueCount() > 4)
		{
			if (node.getValue(4) != 1L)
			{
				if (node.getValue(4) == 3L)
				{
					this.flagged = true;
				} else if (node.getValue(4) == 4L)
				{
					this.marked = true;
				}
			}
		}

		this.label = node.getMessageCount() > 0 ? node.getMessage(0) : null;
		if (node.getChildCount() > 0)
		{
			this.children = new Vector();
			for (int i = 0; i < node.getChildCount(); ++i)
			{
				this.children.addElement(new MenuNode(node.getChild(i)));
			}
		}
	}

	/**
	 * True when the node is either flagged or marked.
	 */
	public final boolean isMarked()
	{
		if (this.flagged) return true;
		else if (this.marked) return true;

		return false;
	}
}
