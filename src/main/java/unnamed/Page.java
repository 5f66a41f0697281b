/*
 * Holds a list of BaseConfig elements plus a raw title byte array; setTitle and addData both keep
 * the array as given and getTitle returns it.
 */
package unnamed;

public final class Page extends ElementList {
    private byte[] data = null;

    public byte charset;

    public Page() {
        charset = 0;
        initFields();
    }

    private void initFields() {
        data = null;
        style = BaseConfig.DEFAULT_STYLE;
    }

    public final void setTitle(byte[] bytes, int offset) {
        data = bytes;
    }

    public final void addData(byte[] bytes, int offset) {
        setTitle(bytes, offset);
    }

    public final byte[] getTitle() {
        return data;
    }

    public final int size() {
        return elements.size();
    }

    /**
     * Index must lie in 0 to size() - 1.
     */
    public final BaseConfig getItem(int index) {
        return (BaseConfig) elements.elementAt(index);
    }
}
