/*
 * Turns numeric image ids into images cut from PNG sheets, using a resource table whose entry for
 * an id gives a rectangle, a sheet index and a transform. Sheets load lazily as "/name.png"
 * resources, and most are cached in imageCache by sheet index. loadImage and getIndexedImage are
 * synchronized on the class, so these cache updates do not interleave. getImage and
 * getIndexedImage only choose a table id for loadImage, and getImage sends every id except 28 to
 * ImageCache instead. A separate Hashtable offers a shared key-value store.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Image;

public final class ImageRegistry {
    private static ResourceReader dataTable = ResourceReader.open(TextUtil.imageIds.tableResource);
    private static final String[] imageNames = new String[]{"ui_images", "turns", "transparent", "number", "andthen", "logo", "compass", "nav", "background", "local_image", "cursors", "smallturns", "title", "icon_homepage", "gps", "compass", "compass_arrow", "poi", "whoami", "map_square"};
    private static final short[] primaryIndexes = new short[]{(short)TextUtil.imageIds.primaryImage0, (short)TextUtil.imageIds.primaryImage1, (short)TextUtil.imageIds.primaryImage2, (short)TextUtil.imageIds.primaryImage3, (short)TextUtil.imageIds.primaryImage4, (short)TextUtil.imageIds.primaryImage5, (short)TextUtil.imageIds.primaryImage6, (short)TextUtil.imageIds.primaryImage7, (short)TextUtil.imageIds.primaryImage8, (short)TextUtil.imageIds.primaryImage9};
    private static final short[] secondaryIndexes = new short[]{(short)TextUtil.imageIds.secondaryImage0, (short)TextUtil.imageIds.secondaryImage1, (short)TextUtil.imageIds.secondaryImage2, (short)TextUtil.imageIds.secondaryImage3, (short)TextUtil.imageIds.secondaryImage4, (short)TextUtil.imageIds.secondaryImage5, (short)TextUtil.imageIds.secondaryImage6, (short)TextUtil.imageIds.secondaryImage7, (short)TextUtil.imageIds.secondaryImage8, (short)TextUtil.imageIds.secondaryImage9};
    public static Image[] imageCache = new Image[20];
    /**
     * Flags per sheet index. A flagged sheet evicts another flagged sheet when it loads, and
     * unflagged sheets are never evicted here.
     */
    private static boolean[] cacheable = new boolean[]{true, true, false, false, false, true, true, false, false, false, false, true, false, true, true, true, true, false, false, false};
    private static Hashtable objectStore = new Hashtable();

    public static Image getImage(int id) {
        if (id == 28) {
            return ImageRegistry.loadImage(TextUtil.imageIds.imageId28);
        }
        return ImageCache.getImage(id);
    }

    // Entry layout: x, y, width, height, sheet index, transform.
    public static synchronized Image loadImage(int id) {
        try {
            short[] entry;
            if ((entry = dataTable.readShortArray(id)) == null || entry.length < 6) {
                return null;
            }
            short sheet;
            if ((sheet = entry[4]) < 0 || sheet > 20) {
                return null;
            }
            Image image;
            if ((image = imageCache[sheet]) == null) {
                // Before a flagged sheet loads, the first cached flagged sheet is dropped, so this
                // path keeps at most one flagged sheet in memory. For example, loading sheet 0 and
                // then sheet 1 leaves only sheet 1 cached.
                if (cacheable[sheet]) {
                    for (int i = 0; i < 20; ++i) {
                        if (imageCache[i] == null || !cacheable[i]) continue;
                        imageCache[i] = null;
                        break;
                    }
                }
                // A missing or unreadable PNG leaves image null, which returns null below.
                try {
                    image = Image.createImage(new StringBuffer().append("/").append(imageNames[sheet]).append(".png").toString());
                }
                catch (Exception exception) {
                }
                // Sheet 5 is never stored, so it is read from the resource again on every request.
                if (image != null && 5 != sheet) {
                    imageCache[sheet] = image;
                }
            }
            if (image == null) {
                return null;
            }
            // A negative size, or one larger than the sheet, returns the whole sheet instead of a
            // crop; for example, width 40 on a 32-pixel-wide sheet.
            if (entry[2] > image.getWidth() || entry[3] > image.getHeight() || entry[2] < 0 || entry[3] < 0) {
                return image;
            }
            // The last entry value is passed as the MIDP sprite transform. Any failure in the
            // region copy, such as a rectangle outside the sheet, returns null from the outer
            // catch.
            return Image.createImage(image, entry[0], entry[1], entry[2], entry[3], entry[5]);
        }
        catch (Exception exception) {
            return null;
        }
    }

    public static synchronized Image getIndexedImage(int index, boolean primary) {
        try {
            if (index < 0 || index > 9) {
                return null;
            }
            if (primary) {
                return ImageRegistry.loadImage(primaryIndexes[index]);
            }
            return ImageRegistry.loadImage(secondaryIndexes[index]);
        }
        catch (Exception exception) {
            return null;
        }
    }

    public static void putValue(Object key, Object value) {
        objectStore.put(key, value);
    }

    public static Object getValue(Object key) {
        return objectStore.get(key);
    }

    public static void clearValues() {
        objectStore.clear();
    }
}
