/*
 * Renders a map screen into an offscreen buffer from three layer vectors, which update and
 * resetLayers swap in under lock, then copies that buffer to the screen in draw. CacheRecord
 * images from the sprite layer are also painted into backBuffer. zoom rescales backBuffer into
 * snapshot, a centred preview that draw overlays while snapshotDirty is set. snapshotImage
 * composes backBuffer with markers and tiles into a new image. Pointer and key handlers turn input
 * into numeric actions for the root's listener. The private constructor is used only for the
 * static INSTANCE returned by getInstance, and draw paints nothing until setBounds or
 * createBuffers has made the buffers.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MapView extends Widget {
    public static byte defaultMode = 1;
    /**
     * Offset of the release from the press point, set by handleRelease only while a press is
     * pending.
     */
    public int dragDx = 0;
    public int dragDy = 0;
    /**
     * -1 means no press is pending; handleDrag resets both coordinates, so a drag cancels the
     * release gesture.
     */
    private int pressX = -1;
    private int pressY = -1;
    /**
     * The three layers come from a RenderResult via loadLayers: effects from closed, sprites from
     * pending, tiles from active; draw copies each reference to a local while holding lock.
     */
    private Vector effects = null;
    private Vector sprites = null;
    private Vector tiles = null;
    /**
     * Held by update and resetLayers while swapping layers and by draw for the whole frame, so a
     * frame never mixes old and new layers.
     */
    public Object lock = new Object();
    /**
     * 2 when settings.active, else 1 (see update); in mode 2 the banner is drawn, notifier codes 3
     * and 4 are skipped, and keys 49 and 51 do nothing.
     */
    private byte viewMode = 2;
    public Image banner;
    /**
     * Cleared by draw whenever it paints a PathBase, a CacheRecord or the empty hint.
     */
    private boolean blank = false;
    public boolean showEmptyHint = false;
    /**
     * Stamped by update; when debugText is set, draw prints the milliseconds elapsed since then.
     */
    public long startTime;
    public String debugText = null;
    /**
     * Passed to ThickPolyline.buildTile every time draw needs a polyline's tile.
     */
    private GeometryFactory drawContext = new GeometryFactory();
    /**
     * Frame that draw assembles in full and then copies to the screen in one drawImage.
     */
    private Image buffer;
    /**
     * Receives only the CacheRecord images of the sprite layer over a highlight-colour fill; zoom
     * and snapshotImage start from it.
     */
    private Image backBuffer;
    /**
     * Zoomed image made by zoom; draw centres it over the PathBase sprites while snapshotDirty is
     * set.
     */
    private Image snapshot;
    public byte cacheLimit = 16;
    /**
     * Sized from cacheLimit at field initialisation; createBuffers or setBounds rebuilds it with
     * the current cacheLimit after releaseImages has dropped it.
     */
    private LongKeyCache imageCache = new LongKeyCache(cacheLimit);
    /**
     * Recomputed by each draw's first sprite pass: true when any sprite is a CacheRecord. zoom
     * then takes backBuffer's size as its base instead of the last zoom size.
     */
    private boolean hasSpriteImages = false;
    /**
     * Set by zoom; cleared by direction keys, by a release outside both top corner zones and by
     * setBounds.
     */
    private boolean snapshotDirty = false;
    public static byte ZOOM_IN = (byte)0;
    public static byte ZOOM_OUT = (byte)1;
    private static MapView INSTANCE = new MapView();
    /**
     * Size reached by the last zoom step before any cropping; the base for the next step when
     * there are no sprite images.
     */
    private int zoomWidth;
    private int zoomHeight;

    /**
     * Loads the banner once; it stays for the life of the instance.
     */
    private MapView() {

        super();
        this.banner = ImageRegistry.loadImage(TextUtil.imageIds.mapBanner);
    }

    public static MapView getInstance() {
        return INSTANCE;
    }

    /**
     * After this, draw returns at once until createBuffers or setBounds recreates the buffers, and
     * snapshot stays null until the next zoom.
     */
    public final void releaseImages() {
        this.buffer = null;
        this.backBuffer = null;
        this.snapshot = null;
        this.imageCache = null;
    }

    /**
     * Uses the current width and height; unlike setBounds it leaves snapshotDirty as it is.
     */
    public final void createBuffers() {

        this.imageCache = new LongKeyCache((int)this.cacheLimit);
        this.buffer = Image.createImage(this.width, this.height);
        this.backBuffer = Image.createImage(this.width, this.height);
    }

    /**
     * Paints in a fixed order: background fill, PathBase sprites, the zoom preview, sprite
     * under-parts, widgets and images, sprite tiles, the tile layer's under then upper parts,
     * immediate notifiers and Consumers, banner, held notifiers, empty hint, debug text.
     */
    public final void draw(Graphics graphics) {

        Object unused = null;
        if (this.buffer == null) {
            return;
        }

        Graphics bufGraphics = this.buffer.getGraphics();
        boolean hasSprites = false;
        this.blank = true;
        synchronized (this.lock) {
            // Save original clip
            int clipX = bufGraphics.getClipX();
            int clipY = bufGraphics.getClipY();
            int clipWidth = bufGraphics.getClipWidth();
            int clipHeight = bufGraphics.getClipHeight();

            // The clip covers the whole buffer so an earlier clip cannot limit painting; the saved
            // clip is put back once the frame is copied out.
            bufGraphics.setClip(0, 0, this.width, this.height);

            Vector sprites = this.sprites;
            Vector tiles = this.tiles;
            Vector effects = this.effects;

            bufGraphics.setColor(RoadPalette.highlightColor);
            bufGraphics.fillRect(0, 0, this.width, this.height);

            // The first pass draws only PathBase sprites and notes whether any sprite is a
            // CacheRecord, so backBuffer is cleared before images are painted into it.
            if (sprites != null) {

                this.hasSpriteImages = false;
                for (int i = 0; i < sprites.size(); i++) {
                    Object obj;
                    if ((obj = sprites.elementAt(i)) instanceof PathBase) {
                        hasSprites = true;
                        this.blank = false;
                        ((PathBase)obj).draw(bufGraphics);
                    } else if (obj instanceof CacheRecord) {
                        this.hasSpriteImages = true;
                    }
                }

                // The preview is centred: for a 240x320 view and a 120x160 snapshot, dx =
                // (240-120)/2 = 60 and dy = (320-160)/2 = 80. It appears only when a PathBase was
                // drawn, and lies under everything drawn later.
                if (this.snapshotDirty && this.snapshot != null && hasSprites) {
                    int imgW = this.snapshot.getWidth();
                    int imgH = this.snapshot.getHeight();
                    int dx = (this.width - imgW) / 2;
                    int dy = (this.height - imgH) / 2;
                    bufGraphics.drawImage(this.snapshot, dx, dy, 20);
                }

                // backBuffer is cleared only when the layer holds a CacheRecord; otherwise it
                // keeps its earlier content.
                Graphics g = this.backBuffer.getGraphics();
                if (this.hasSpriteImages) {
                    g.setColor(RoadPalette.highlightColor);
                    g.fillRect(0, 0, this.width, this.height);
                }

                // The second pass draws, in list order, the under-parts of tiles and polylines,
                // StyledWidgets, and cached images.
                for (int i = 0; i < sprites.size(); i++) {
                    Object obj;
                    if ((obj = sprites.elementAt(i)) instanceof Tile) {
                        Tile tile;
                        (tile = (Tile)obj).drawUnder(bufGraphics);
                    } else if (obj instanceof StyledWidget) {
                        StyledWidget widget;
                        (widget = (StyledWidget)obj).draw(bufGraphics);
                    } else if (obj instanceof ThickPolyline) {
                        // buildTile runs here and again in the third pass, so each polyline builds
                        // a tile twice per frame.
                        ThickPolyline line;
                        Tile tile;
                        (tile = (Tile)(line = (ThickPolyline)obj).buildTile(this.drawContext)).drawUnder(bufGraphics);
                    } else if (obj instanceof CacheRecord) {
                        this.blank = false;
                        CacheRecord cr;
                        // Decoded images are cached by timestamp so a repeated record skips
                        // createImage; a record with null data or an image that fails to decode is
                        // skipped silently.
                        if ((cr = (CacheRecord)obj).data != null) {
                            try {
                                Image img;
                                if ((img = (Image)this.imageCache.touch(cr.timestamp)) == null) {
                                    img = Image.createImage(cr.data, 0, cr.data.length);
                                    this.imageCache.put(cr.timestamp, img);
                                }

                                // cr.offset and cr.flags serve as x and y, with anchor 20
                                // (TOP|LEFT); the same image also goes to backBuffer for zooming.
                                bufGraphics.drawImage(img, cr.offset, cr.flags, 20);
                                g.drawImage(img, cr.offset, cr.flags, 20);
                            } catch (Exception e) {
                            }
                        }
                    }
                }

                // Upper parts are drawn only after every under-part, so no under-part is painted
                // over a tile's main drawing.
                for (int i = 0; i < sprites.size(); i++) {
                    Object obj;
                    Tile tile;
                    if ((obj = sprites.elementAt(i)) instanceof Tile) {
                        tile = (Tile)obj;
                    } else if (obj instanceof ThickPolyline) {
                        ThickPolyline line;
                        tile = (Tile)(line = (ThickPolyline)obj).buildTile(this.drawContext);
                    } else {
                        continue;
                    }

                    tile.draw(bufGraphics);
                }
            }

            // Same two-pass order for the tile layer; Overlays and CacheRecords are drawn in the
            // second pass.
            if (tiles != null) {
                for (int i = 0; i < tiles.size(); i++) {
                    Object obj;
                    if ((obj = tiles.elementAt(i)) instanceof Tile) {
                        Tile tile;
                        (tile = (Tile)obj).drawUnder(bufGraphics);
                    }
                }

                for (int i = 0; i < tiles.size(); i++) {
                    Object obj;
                    if ((obj = tiles.elementAt(i)) instanceof Overlay) {
                        Overlay overlay;
                        (overlay = (Overlay)obj).draw(bufGraphics);
                    } else if (obj instanceof Tile) {
                        Tile tile;
                        (tile = (Tile)obj).draw(bufGraphics);
                    } else if (obj instanceof CacheRecord) {
                        this.blank = false;
                        CacheRecord cr;
                        if ((cr = (CacheRecord)obj).data != null) {
                            try {
                                // Not cached: this image is decoded again on every frame.
                                bufGraphics.drawImage(Image.createImage(cr.data, 0, cr.data.length), cr.offset, cr.flags, 20);
                            } catch (Exception e) {
                            }
                        }
                    }
                }
            }

            // Markers with these codes are held and drawn later, after the banner, so they sit on
            // top of everything else.
            Notifier codeThreeNotifier = null;
            Notifier codeFourNotifier = null;
            Notifier gpsMarker = null;
            Notifier cursorMarker = null;
            Notifier codeNineNotifier = null;
            Notifier codeEightNotifier = null;
            if (effects != null) {
                for (int i = 0; i < effects.size(); i++) {
                    Object obj;
                    if ((obj = effects.elementAt(i)) instanceof Notifier) {
                        Notifier overlay;
                        // Codes 2, 6 and 10 draw at once in list order; codes 0, 1, 3, 4, 8 and 9
                        // are held, the last one of each code winning; other codes are ignored.
                        switch ((overlay = (Notifier)obj).code) {
                            case 0:
                                gpsMarker = overlay;
                                break;
                            case 1:
                                cursorMarker = overlay;
                                break;
                            case 2:
                                overlay.draw(bufGraphics);
                                break;
                            case 3:
                                codeThreeNotifier = overlay;
                                break;
                            case 4:
                                codeFourNotifier = overlay;
                                break;
                            case 6:
                                overlay.draw(bufGraphics);
                                break;
                            case 8:
                                codeEightNotifier = overlay;
                                break;
                            case 9:
                                codeNineNotifier = overlay;
                                break;
                            case 10:
                                overlay.draw(bufGraphics);
                                break;
                            default:
                                break;
                        }
                    } else if (obj instanceof Consumer) {
                        Consumer consumer;
                        (consumer = (Consumer)obj).draw(bufGraphics);
                    }
                }
            }

            boolean hasContent = sprites != null && sprites.size() != 0
                 || tiles != null && tiles.size() != 0
                 || effects != null && effects.size() != 0;

            // Tiled across screenWidth: with screenWidth 240 and a 100-wide banner, count =
            // 239/100 + 1 = 3 copies at x 0, 100 and 200. If the banner is taller than height/8 it
            // is shifted up, e.g. height 320 and banner 50 give y = 40 - 50 = -10.
            if (this.banner != null && this.viewMode == 2 && hasContent) {
                int count = (TextUtil.resources.screenWidth - 1) / this.banner.getWidth() + 1;

                for (int i = 0; i < count; i++) {
                    bufGraphics.drawImage(this.banner, i * this.banner.getWidth(),
                            this.height / 8 - this.banner.getHeight() > 0 ? 0 : this.height / 8 - this.banner.getHeight(), 20);
                }
            }

            // Codes 4 and 3 are drawn only outside mode 2, the mode that shows the banner.
            if (this.viewMode != 2) {
                if (codeFourNotifier != null) {
                    codeFourNotifier.draw(bufGraphics);
                }

                if (codeThreeNotifier != null) {
                    codeThreeNotifier.draw(bufGraphics);
                }
            }

            // Held markers go on in a fixed order: 0, 1, 9, then 8 on top.
            if (gpsMarker != null) {
                gpsMarker.draw(bufGraphics);
            }

            if (cursorMarker != null) {
                cursorMarker.draw(bufGraphics);
            }

            if (codeNineNotifier != null) {
                codeNineNotifier.draw(bufGraphics);
            }

            if (codeEightNotifier != null) {
                codeEightNotifier.draw(bufGraphics);
            }

            // The hint shows when nothing was drawn and showEmptyHint is set, or whenever all
            // three layers are null or empty, since && binds tighter than ||.
            if (!hasSprites && (sprites == null || sprites.size() == 0)
                 && (tiles == null || tiles.size() == 0)
                 && this.showEmptyHint || !hasContent) {
                bufGraphics.setColor(0);

                String hint;
                // Centred by measured width and font height: a 100-pixel hint on a 240-wide view
                // starts at x 70.
                bufGraphics.drawString(hint = UiLabels.uiLabels[7], (this.width - bufGraphics.getFont().charsWidth(hint.toCharArray(), 0, hint.length())) / 2, (this.height - bufGraphics.getFont().getHeight()) / 2, 20);
                this.blank = false;
            }

            bufGraphics.setColor(0);
            // System.gc runs first so the free-memory figure follows a collection; freeMemory >>
            // 10 gives kilobytes, e.g. 524288 bytes prints as 512.
            if (this.debugText != null) {
                bufGraphics.drawString(this.debugText, 5, 20, 20);
                System.gc();
                long elapsed = System.currentTimeMillis() - this.startTime;
                long freeMemory = Runtime.getRuntime().freeMemory();
                bufGraphics.drawString(new StringBuffer().append(elapsed).append(",").append(freeMemory >> 10).toString(), 5, 40, 20);
            }

            graphics.drawImage(this.buffer, 0, 0, 20);
            UnitFormat.checkRateLimit();

            // Restore original clip
            bufGraphics.setClip(clipX, clipY, clipWidth, clipHeight);
        }
    }

    /**
     * Doubles or halves the base size and rebuilds snapshot. Example with a 240x320 view: zooming
     * in from 240x320 gives 480x640, so the centre 120x160 at (60, 80) is cropped and scaled back
     * to 240x320; zooming out gives 120x160, scaled down from backBuffer.
     */
    public final void zoom(byte direction) {

        int baseW = 0;
        int baseH = 0;
        if (this.hasSpriteImages) {
            baseW = this.backBuffer.getWidth();
            baseH = this.backBuffer.getHeight();
        } else {
            if (this.snapshot == null) {
                return;
            }
            // Once the last size reached 1 on either side, both directions are blocked, so halving
            // cannot reach zero.
            if (zoomWidth == 1 || zoomHeight == 1) {
                return;
            }
            baseW = zoomWidth;
            baseH = zoomHeight;
        }

        int newWidth;
        int newHeight;
        if (direction == ZOOM_IN) {
            newWidth = baseW * 2;
            newHeight = baseH * 2;
        } else {
            if (direction != ZOOM_OUT) {
                return;
            }
            newWidth = baseW / 2;
            newHeight = baseH / 2;

        }

        this.zoomWidth = newWidth;
        this.zoomHeight = newHeight;
        this.snapshotDirty = true;
        Image source = this.backBuffer;
        // At exactly the view width, snapshot is backBuffer itself rather than a copy, so later
        // painting into backBuffer shows in the preview.
        if (newWidth == this.width) {
            this.snapshot = this.backBuffer;
            return;
        }

        int cropWidth;
        int cropHeight;
        if (newWidth > this.width) {
            // Crop the centre part that fills the screen at the new scale
            cropWidth = this.width * this.width / newWidth;
            cropHeight = this.height * this.height / newHeight;
            int cropX = this.width / 2 - cropWidth / 2;
            int cropY = this.height / 2 - cropHeight / 2;
            // A zoom larger than width times the view would give a zero-size crop, which
            // createImage rejects.
            if (cropWidth == 0) {
                cropWidth = 1;
            }
            if (cropHeight == 0) {
                cropHeight = 1;
            }
            source = Image.createImage(this.backBuffer, cropX, cropY, cropWidth, cropHeight, 0);
            newWidth = this.width;
            newHeight = this.height;
        }

        // Scaled from the crop to the full view, or from the whole backBuffer to the smaller size
        // when zooming out.
        this.snapshot = scaleImage(source, newWidth, newHeight);
    }

    /**
     * Records the press point; every press is consumed.
     */
    public final boolean handlePress(int x, int y) {
        this.pressX = x;
        this.pressY = y;
        return true;
    }

    /**
     * Any drag cancels the pending press, so the next release does nothing.
     */
    public final boolean handleDrag(int x, int y) {
        this.pressX = -1;
        this.pressY = -1;
        return true;
    }

    /**
     * Acts only on a pending press at positive coordinates. Movement over 15 pixels on either axis
     * sends 6618 to the root listener and makes the release point the new press point; e.g. press
     * (100,100) and release (130,105) give dragDx 30.
     */
    public final boolean handleRelease(int x, int y) {
        if (this.pressX > 0 && this.pressY > 0) {
            this.dragDx = x - this.pressX;
            this.dragDy = y - this.pressY;
            // The corner button's width and height set the size of the two top corner zones, left
            // and right.
            Image arrow = ImageRegistry.loadImage(TextUtil.imageIds.cornerButton);
            // Outside both top corner buttons the zoom preview is dropped
            if ((x <= 0 || x >= arrow.getWidth() || y <= 0 || y >= arrow.getHeight())
                    && (x >= this.width || x <= this.width - arrow.getWidth() || y <= 0 || y >= arrow.getHeight())) {
                this.snapshotDirty = false;
            }

            if (Math.abs(this.dragDx) > 15 || Math.abs(this.dragDy) > 15) {
                this.pressX = x;
                this.pressY = y;
                getRoot().listener.invoke(getRoot(), 6618);
                return true;
            }
        }

        return false;
    }

    /**
     * Negative key codes are mapped through toGameAction first. Codes 1, 2, 5 and 6 also clear
     * snapshotDirty; 49 and 51 act only outside view mode 2.
     */
    public final boolean handleKey(int keyCode) {
        ScreenCanvas display;
        if ((display = this.getRoot()) == null) {
            return false;
        } else {
            int action = 0;
            // Positive codes are used as they are; negative ones go through toGameAction, so both
            // key codes and game actions can give, for example, 5611 from value 1.
            switch (keyCode > 0 ? keyCode : toGameAction(keyCode)) {
                case 1:
                    action = 5611;
                    this.snapshotDirty = false;
                    break;
                case 2:
                    action = 5613;
                    this.snapshotDirty = false;
                    break;
                case 5:
                    action = 5614;
                    this.snapshotDirty = false;
                    break;
                case 6:
                    action = 5612;
                    this.snapshotDirty = false;
                    break;
                case 49:
                    if (this.viewMode != 2) {
                        action = 5601;
                    }
                    break;
                case 51:
                    if (this.viewMode != 2) {
                        action = 5602;
                    }
            }

            // Returns false, and sends nothing, for keys with no mapping.
            if (action != 0) {
                display.listener.invoke(display, action);
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Uses the same mapping as handleKey for 1, 2, 5 and 6, so the listener gets the same action
     * on press and release; it leaves snapshotDirty as it is and ignores 49 and 51.
     */
    public final boolean handleKeyRelease(int keyCode) {
        ScreenCanvas display;
        if ((display = this.getRoot()) == null) {
            return false;
        } else {
            int action = 0;
            if (keyCode > 0) {
                switch (keyCode) {
                    case 1:
                        action = 5611;
                        break;
                    case 2:
                        action = 5613;
                        break;
                    case 5:
                        action = 5614;
                        break;
                    case 6:
                        action = 5612;
                }
            } else {
                switch (toGameAction(keyCode)) {
                    case 1:
                        action = 5611;
                        break;
                    case 2:
                        action = 5613;
                        break;
                    case 5:
                        action = 5614;
                        break;
                    case 6:
                        action = 5612;
                }
            }

            if (action != 0) {
                display.listener.invoke(display, action);
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Stores references, not copies; both callers hold lock while calling it.
     */
    private void loadLayers(RenderResult result) {
        this.sprites = result.pending;
        this.effects = result.closed;
        this.tiles = result.active;
    }

    /**
     * startTime is stamped before taking lock, so the debug figure includes any wait. An
     * exception, such as from a null argument, is swallowed: the repaint is skipped and fields set
     * before the failure keep their new values.
     */
    public final void update(SettingsData settings, RenderResult result) {
        try {
            this.startTime = System.currentTimeMillis();
            synchronized (this.lock) {
                this.showEmptyHint = result.showEmptyHint;
                this.viewMode = (byte)(settings.active ? 2 : 1);
                this.debugText = settings.label;
                this.loadLayers(result);
            }
            this.requestRepaint();
        } catch (Exception e) {
        }

    }

    /**
     * The second argument is ignored; the next update replaces the mode with one taken from
     * settings.active.
     */
    public final void setViewMode(byte mode, byte unused) {
        this.viewMode = mode;
    }

    /**
     * Resizing recreates both buffers at the new size and the image cache, and drops the zoom
     * preview, whose size would no longer match.
     */
    public final void setBounds(int x, int y, int w, int h) {
        super.setBounds(x, y, w, h);
        // Keeps the shared PolygonFiller sized to the view.
        PolygonFiller.getInstance().reset(w, h);
        this.imageCache = new LongKeyCache((int)this.cacheLimit);
        this.buffer = Image.createImage(w, h);
        this.snapshotDirty = false;
        this.backBuffer = Image.createImage(w, h);
        this.snapshot = null;
    }

    /**
     * Swaps in three new empty vectors, so the next draw shows the empty hint; unlike update it
     * does not request a repaint.
     */
    public final void resetLayers() {
        RenderResult result;
        (result = new RenderResult()).closed = new Vector();
        result.active = new Vector();
        result.pending = new Vector();
        synchronized (this.lock) {
            this.loadLayers(result);
        }
    }

    // Nearest-neighbour scaling: columns first, then rows
    public static Image scaleImage(Image src, int width, int height) {

        // Scaling is done in two passes through an intermediate image, each one column or row at a
        // time under a one-pixel clip.
        int srcWidth = src.getWidth();
        int srcHeight = src.getHeight();
        Image xScaled = Image.createImage(width, srcHeight);
        Graphics gX = xScaled.getGraphics();
        // 16.16 fixed-point step, starting half a step in to sample mid-span: scaling 240 columns
        // to 120 gives a step of 2<<16, so target column x shows source column 2x+1.
        int scaleXFactor = (srcWidth << 16) / width;
        int offsetX = scaleXFactor / 2;

        for (int x = 0; x < width; x++) {
            gX.setClip(x, 0, 1, srcHeight);
            gX.drawImage(src, x - (offsetX >> 16), 0, 20);
            offsetX += scaleXFactor;
        }

        // offsetY first holds the intermediate height, used to compute the row step, and then
        // becomes the row position.
        int offsetY = xScaled.getHeight();
        Image result = Image.createImage(width, height);
        Graphics gXY = result.getGraphics();
        int scaleYFactor = (offsetY << 16) / height;
        offsetY = scaleYFactor / 2;

        for (int y = 0; y < height; y++) {
            gXY.setClip(0, y, width, 1);
            gXY.drawImage(xScaled, 0, y - (offsetY >> 16), 20);
            offsetY += scaleYFactor;
        }

        return result;
    }

    /**
     * Copies backBuffer into a new image, then draws markers in the order 0, 10, 9, 8, 6, 2, then
     * the tile layer's under-parts and upper parts; codes 1, 3, 4, 5, 7 and others are left out.
     */
    public final Image snapshotImage() {
        Image img = Image.createImage(this.backBuffer.getWidth(), this.backBuffer.getHeight());

        img.getGraphics().drawImage(this.backBuffer, 0, 0, 20);

        Vector effects = this.effects;
        Notifier gpsMarker = null;
        Notifier codeNineNotifier = null;
        Notifier codeEightNotifier = null;
        Notifier codeSixNotifier = null;
        Notifier codeTwoNotifier = null;
        Notifier codeTenNotifier = null;

        if (effects != null) {
            for (int i = 0; i < effects.size(); i++) {
                Object obj;
                if ((obj = effects.elementAt(i)) instanceof Notifier) {
                    Notifier overlay;
                    switch ((overlay = (Notifier)obj).code) {
                        case 0:
                            gpsMarker = overlay;
                            break;
                        case 1:
                        case 3:
                        case 4:
                        case 5:
                        case 7:
                        default:
                            break;
                        case 2:
                            codeTwoNotifier = overlay;
                            break;
                        case 6:
                            codeSixNotifier = overlay;
                            break;
                        case 8:
                            codeEightNotifier = overlay;
                            break;
                        case 9:
                            codeNineNotifier = overlay;
                            break;
                        case 10:
                            codeTenNotifier = overlay;
                    }
                }
            }
        }

        Graphics g = img.getGraphics();
        if (gpsMarker != null) {
            gpsMarker.draw(g);
        }

        if (codeTenNotifier != null) {
            codeTenNotifier.draw(g);
        }

        if (codeNineNotifier != null) {
            codeNineNotifier.draw(g);
        }

        if (codeEightNotifier != null) {
            codeEightNotifier.draw(g);
        }

        if (codeSixNotifier != null) {
            codeSixNotifier.draw(g);
        }

        if (codeTwoNotifier != null) {
            codeTwoNotifier.draw(g);
        }

        Vector tiles = this.tiles;
        if (tiles != null) {
            for (int i = 0; i < tiles.size(); i++) {
                Object obj;
                if ((obj = tiles.elementAt(i)) instanceof Tile) {
                    Tile tile;
                    (tile = (Tile)obj).drawUnder(g);
                }
            }

            for (int i = 0; i < tiles.size(); i++) {
                Object obj;
                if ((obj = tiles.elementAt(i)) instanceof Overlay) {
                    Overlay overlay;
                    (overlay = (Overlay)obj).draw(g);
                }

                if (obj instanceof Tile) {
                    Tile tile;
                    (tile = (Tile)obj).draw(g);
                }
            }
        }

        return img;
    }
}
