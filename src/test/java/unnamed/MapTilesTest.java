/*
 * Checks tile geometry and drawing. First, the ids TileSet picks for a view must cover each screen
 * pixel exactly once, and the tile under the centre must match the Mercator coordinates shifted
 * right by 9. Next, tile replies stored through SyncWorker must be drawn by RenderWorker into
 * MapView, and a pending tile must still draw after the view's images were released and the view
 * resized. Last, a whole-route task whose only step has no parts must still reach MapView. The
 * drawing tests poll, redrawing into a new image and reading one pixel until it turns green or the
 * tries run out.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class MapTilesTest {

    @Test
    public void viewRequestsTheTilesThatCoverItAndEachIdPlacesItsTile() {
        int lat = 3990000, lon = 11640000, level = 3, w = 240, h = 320;
        TileProjection.projection.setPosition(lat, lon, true);
        long[] ids = new TileSet(lat, lon, w, h, level).tiles.ids();
        int[] world = new int[2];
        int[] corner = new int[2];
        int covered = 0, underCentre = 0;
        for (int i = 0; i < ids.length; i++) {
            // Each id unpacks to world pixels, then to the tile's top-left corner on a w by h
            // screen; tiles are 64 pixels square.
            MercatorProjection.unpackToPixels(ids[i], level, world);
            TileProjection.pixelToTile(world, level, w, h, corner);
            assertTrue(corner[0] < w && corner[0] + 64 > 0 && corner[1] < h && corner[1] + 64 > 0);
            // Adds the tile's area clipped to the screen. For example, a tile at corner -10,300
            // adds 54 times 20, which is 1080. The total equals w*h only if the tiles neither
            // overlap nor leave gaps.
            covered += (Math.min(corner[0] + 64, w) - Math.max(corner[0], 0)) * (Math.min(corner[1] + 64, h) - Math.max(corner[1], 0));
            if (corner[0] <= w / 2 && w / 2 < corner[0] + 64 && corner[1] <= h / 2 && h / 2 < corner[1] + 64) {
                underCentre++;
                // The id holds the x index above bit 24 and the y index in the low 24 bits.
                assertEquals(MercatorProjection.lonToX(lon) >> 9, (int) (ids[i] >> 24));
                assertEquals(MercatorProjection.latToY(lat) >> 9, (int) (ids[i] & 0xFFFFFF));
            }
        }
        assertEquals(w * h, covered);
        assertEquals(1, underCentre);
    }

    /** A 64x64 green tile as the server sends it. */
    private static ByteArrayOutputStream greenTile() throws Exception {
        BufferedImage green = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < 64 * 64; i++) {
            green.setRGB(i % 64, i / 64, 0x00FF00);
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(green, "png", png);
        return png;
    }

    @Test
    public void storedTileReplyIsDrawnFromTheCache() throws Exception {
        Emu.init();
        AppController.getInstance().midlet = new com.TeleNavMidlet();
        ByteArrayOutputStream png = greenTile();
        RenderWorker.initialize(new NetworkHandler(null), new GeometryFactory(), MapRenderer.getInstance(),
                new TileCache(0), new TileCache(1), new TileCache(2));
        int lat = 3990000, lon = 11640000, level = 2;
        long[] ids = new TileSet(lat, lon, 100, 100, level).tiles.ids();
        for (int i = 0; i < ids.length; i++) {
            CacheRecord reply = new CacheRecord();
            // In this reply record, timestamp holds the tile id and size holds the zoom level.
            reply.timestamp = ids[i];
            reply.size = level;
            reply.data = png.toByteArray();
            SyncWorker.storeRecord(reply);
        }
        // The grid size and view bounds are both 100, matching the TileSet that chose the ids, so
        // the stored tiles cover the view.
        GridSettings.SIZE_X = 100;
        GridSettings.SIZE_Y = 100;
        MapView view = MapView.getInstance();
        view.setBounds(0, 0, 100, 100);
        SettingsData.mercatorTiles = true;
        SettingsData task = new SettingsData();
        task.centerLat = lat;
        task.centerLon = lon;
        task.mapZoom = level;
        RenderWorker.getInstance().enqueue(task);
        RenderWorker.getInstance().startWorker();
        Image frame = Image.createImage(100, 100);
        int[] centre = new int[1];
        // Reads the centre pixel every 100 ms for up to five seconds. 0xFF00FF00 is greenTile's
        // colour, made opaque.
        for (int tries = 0; tries < 50 && centre[0] != 0xFF00FF00; tries++) {
            Thread.sleep(100);
            view.draw(frame.getGraphics());
            frame.getRGB(centre, 0, 1, 50, 50, 1, 1);
        }
        assertEquals(0xFF00FF00, centre[0]);
    }

    @Test
    public void tileRecordsAreDrawnWhenTheViewIsSizedAgainAfterItsImagesWereReleased() throws Exception {
        Emu.init();
        AppController.getInstance().midlet = new com.TeleNavMidlet();
        MapView view = MapView.getInstance();
        // a map canvas that closed, then the next one sizing the view
        view.releaseImages();
        view.setBounds(0, 0, 100, 100);
        CacheRecord tile = new CacheRecord();
        tile.data = greenTile().toByteArray();
        RenderResult result = new RenderResult();
        result.pending = new Vector();
        result.pending.addElement(tile);
        // The view receives the tile as a pending record of the result and must decode it even
        // though its images were released before setBounds.
        view.update(new SettingsData(), result);
        Image frame = Image.createImage(100, 100);
        view.draw(frame.getGraphics());
        int[] pixel = new int[1];
        frame.getRGB(pixel, 0, 1, 30, 30, 1, 1);
        // Pixel 30,30 being green shows that the tile was drawn into the resized view.
        assertEquals(0xFF00FF00, pixel[0]);
    }

    @Test
    public void hiddenRouteWhoseFirstStepHasNoLinksIsStillRendered() throws Exception {
        Emu.init();
        AppController.getInstance().midlet = new com.TeleNavMidlet();
        RenderWorker.initialize(new NetworkHandler(null), new GeometryFactory(), MapRenderer.getInstance(),
                new TileCache(0), new TileCache(1), new TileCache(2));
        GridSettings.SIZE_X = 100;
        GridSettings.SIZE_Y = 100;
        MapView.getInstance().setBounds(0, 0, 100, 100);
        SegmentList route = new SegmentList();
        route.segments = new RouteNode[] {new RouteNode()};
        // The route's only step has an empty parts array.
        route.segments[0].parts = new Contour[0];
        SettingsData task = new SettingsData();
        task.centerLat = 3990000;
        task.centerLon = 11640000;
        task.mapZoom = 2;
        task.payload = route;
        task.wholeRoute = true;
        task.label = "route without links";
        SettingsData.mercatorTiles = true;
        RenderWorker.getInstance().enqueue(task);
        RenderWorker.getInstance().startWorker();
        // The != compares references, so the loop waits until debugText is this task's own label
        // string.
        for (int tries = 0; tries < 50 && MapView.getInstance().debugText != task.label; tries++) {
            Thread.sleep(100);
        }
        assertEquals(task.label, MapView.getInstance().debugText);
    }
}
