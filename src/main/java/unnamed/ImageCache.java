/*
 * Loads images by index from the theme's byte store, decodes each once and keeps it in a static
 * table keyed by index, so later requests get the same Image.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/** Memory cache loader for frequently used images. */
public final class ImageCache {
  private static int indexBaseA = 97;
  private static int indexBaseB = 87;
  /**
   * Image cache for frequently used images.
   * 常用图片缓存
   */
  private static Hashtable cache = new Hashtable();

  private static Image loadImage(int index) {

    Object ref = cache.get(new Integer(index));
    if (ref != null)
      return (Image) ref;

    Image image = null;

    byte[] data = TextUtil.theme.loadBytes(new Integer(index));

    if (data != null) {
      image = Image.createImage(data, 0, data.length);
      cache.put(new Integer(index), image);
    }

    return image;

  }

  public static Image getImage(int index) {
    Image bitmap;
    try {
      // Indexes are shifted by 200 before lookup: getImage(5) reads and caches key 205. Missing
      // bytes give null without caching, and a decode failure is also turned into null.
      bitmap = loadImage(index + 200);
    } catch (Exception e) {
      bitmap = null;
    }
    return bitmap;
  }
}
