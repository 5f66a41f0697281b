package unnamed;

import java.util.Vector;

/**
 * A list of page elements (a paragraph); a Page is the list at the top.
 */
public class ElementList extends BaseConfig {
    public Vector elements = new Vector();

    public ElementList() {
        type = TYPE_LIST;
    }

    public final void add(BaseConfig element) {
        elements.addElement(element);
    }

    public final BaseConfig get(int index) {
        // The cast assumes only BaseConfig elements were stored; an index outside 0 to size() - 1
        // throws.
        return (BaseConfig) elements.elementAt(index);
    }

    public int size() {
        return elements.size();
    }

    public final void setAlignment(byte align) {
        this.align = align;
    }
}
