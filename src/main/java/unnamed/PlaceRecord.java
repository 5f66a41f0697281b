/*
 * Builds a place from a TxNode. Messages fill name, street, city, zip and remark in that order,
 * with one skipped between zip and remark. A value gives the type, and the first child gives the
 * position through Address.fromNode. Each field is read only if the node has that many entries, so
 * shorter nodes leave later fields unset.
 */
package unnamed;

/**
 * 兴趣点信息类
 * 包含兴趣点的名称、地址、类型等详细信息
 */
public final class PlaceRecord {
	public String zip;
	public String remark;
	public String name;
	public String street;
	public String city;
	public int type;
	public Address position;

	/**
	 * 构造函数
	 */
	public PlaceRecord() {
		super();
	}

	/**
	 * 构造函数
	 */
	public PlaceRecord(TxNode node) {
		super();
		int idx = 0;
		if(node.getMessageCount() > 0) {
			if(idx < node.getMessageCount()) {
				this.name = node.getMessage(idx);
				++idx;
			}
			if(idx < node.getMessageCount()) {
				this.street = node.getMessage(idx);
				++idx;
			}
			if(idx < node.getMessageCount()) {
				this.city = node.getMessage(idx);
				++idx;
			}
			if(idx < node.getMessageCount()) {
				this.zip = node.getMessage(idx);
				++idx;
			}
			if(idx < node.getMessageCount()) {
				String region = node.getMessage(idx);
				++idx;
			}
			if(idx < node.getMessageCount()) {
				this.remark = node.getMessage(idx);
			}
		}
		// Values start at index 1. Only index 2, the type, is kept; indexes 1, 3 and 4 are read
		// and dropped.
		idx = 1;
		if(idx < node.getValueCount()) {
			long longitude = node.getValue(idx);
			++idx;
		}
		if(idx < node.getValueCount()) {
			this.type = (int)node.getValue(idx);
			++idx;
		}
		if(idx < node.getValueCount()) {
			long extra = node.getValue(idx);
			++idx;
		}
		if(idx < node.getValueCount()) {
			long extra2 = node.getValue(idx);
		}
		if(node.getChildCount() > 0) {
			this.position = Address.fromNode(node.getChild(0));
		}
	}
}
