/*
 * Holds one route segment. read parses it from a TxNode of type 3: value, base cost, scale, two
 * name keys, and part ids packed as 4-byte ints. resolve then turns the keys and ids into strings
 * and Contour records from a ResourceCache. It sums the parts' totalLength into totalCost and sets
 * done. Call resolve after read and before using label, parts or totalCost.
 */
package unnamed;

/**
 * 路线中的一个路段
 */
public final class RouteNode {
	public Integer keyA;
	public int baseCost;
	public String label;
	public boolean done;
	public int totalCost;
	public int countHint;
	public boolean hasBounds;
	public int value;
	public int minX;
	public int maxX;
	public int scale;
	public int minY;
	public int maxY;
	public Contour[] parts;
	public Integer[] partIds;
	public Integer keyB;

	/**
	 * 构造函数
	 */
	public RouteNode() {
		super();
		// Both keys default to -1. read replaces keyB with null when it is -1, and resolve skips a
		// null key.
		this.keyA = new Integer(-1);
		this.hasBounds = false;
		this.keyB = new Integer(-1);
	}

	/**
	 * 检索名称
	 */
	public final void resolve(ResourceCache resourceCache) {
		// Runs once per node; done is set only after every part is found.
		if (this.done) {
			return;
		}
		if (keyA != null) {
			this.setLabel(this.keyA, resourceCache.getString(this.keyA));
		}
		if (keyB != null) {
			this.setKeyB(this.keyB, resourceCache.getString(this.keyB));
		}
		// read() leaves partIds null when the node has no binary data; such a node has no parts.
		Contour[] links = new Contour[this.partIds == null ? 0 : this.partIds.length];
		for (int idx=0; idx < links.length;++idx) {
			links[idx] = resourceCache.getRecord(this.partIds[idx]);
			if (null == links[idx]) {
				// A part missing from the cache ends resolve early with parts unchanged and done
				// false, so a later call tries again.
				return;
			}
			if (links[idx].startValue != null) {
				links[idx].setStartValue(links[idx].startValue, resourceCache.getString(links[idx].startValue));
			}
			if (links[idx].endValue != null) {
				links[idx].setEndValue(links[idx].endValue, resourceCache.getString(links[idx].endValue));
			}
		}
		this.setParts(links);
		this.done = true;
	}

	/**
	 * 设置路段并累计总费用
	 */
	private void setParts(Contour[] parts) {
		this.parts = parts;
		if (this.parts != null) {
			this.totalCost = 0;
			for (int idx = 0; idx < this.parts.length; ++idx) {
				this.totalCost += this.parts[idx].totalLength;
			}
		}
	}

	/**
	 * 设置第一个名称键及名称
	 */
	private void setLabel(Integer labelKey, String labelName) {
		this.keyA = labelKey;
		this.label = labelName;
	}

	/**
	 * 设置第二个名称键
	 */
	private void setKeyB(Integer otherKey, String otherName) {
		// The name looked up for keyB is not stored.
		this.keyB = otherKey;
	}

	/**
	 * 从数据节点解析路段，类型不为3时返回null
	 */
	public static RouteNode read(TxNode coordNode) {
		int coordType = 0;
		RouteNode node = null;
		if (coordNode != null && ((coordType = (int)coordNode.getValue(0)) == 3) ) {
			node = new RouteNode();
			node.value = (int)coordNode.getValue(1);
			node.baseCost = (int)coordNode.getValue(2);
			// Values 3 and 7 and the first child's three children are read but not kept.
			coordNode.getValue(3);
			node.scale = (int)coordNode.getValue(4);
			node.keyA = new Integer((int)coordNode.getValue(5));
			int keyBValue = (int)coordNode.getValue(6);
			node.keyB = (-1 == keyBValue ? null : new Integer(keyBValue));
			coordNode.getValue(7);
			if (coordNode.getChildCount() > 0) {
				TxNode child = coordNode.getChild(0);
				if (child.getChildCount() > 0) {
					child.getChild(0);
					child.getChild(1);
					child.getChild(2);
				}
			}
			if (coordNode.binary != null && coordNode.binary.length > 0) {
				// Each id takes 4 bytes at offset idx*4. 10 bytes give 2 ids, and the last 2 bytes
				// are ignored.
				int count = coordNode.binary.length >> 2;
				node.partIds = new Integer[count];
				for (int idx = 0; idx < count; ++idx) {
					node.partIds[idx] = new Integer(FixedMath.readInt32(coordNode.binary, idx << 2));
				}
			}
		}
		return node;
	}
}
