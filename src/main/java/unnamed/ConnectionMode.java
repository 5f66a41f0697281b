/*
 * Drives a map view around one position: user moves and zoom changes edit the shared position fix,
 * and each edit sends a SettingsData render request to RenderWorker. In follow mode a background
 * thread polls GPS fixes every refreshInterval, records the latest fix as the target and
 * re-centres on it while locked; fifteen seconds after the host's last user action it locks again.
 * positionLock guards the position and request building, while waitLock paces the poll thread and
 * is notified to wake it early. Every constructor runs init, which starts the thread, and then
 * sends a first request.
 */
package unnamed;

import java.util.Vector;

public final class ConnectionMode extends DataSyncBase implements Runnable {

    /**
     * Mode values: follow tracks GPS fixes; free and fixed show a home place marker, fixed adding
     * a circle around it.
     */
    public static byte MODE_FOLLOW = 1;

    public static byte MODE_FREE = 2;

    public static byte MODE_FIXED = 3;

    public MapBrowser host;

    public FixRecord position = new FixRecord();

    public Address startPoint = new Address();

    public Address targetPoint;

    public String title;

    public int zoomLevel;

    /**
     * Base move distance, shifted left by zoomLevel: 15 becomes 30 at zoom 1 and 60 at zoom 2.
     */
    public static int stepSize = 15;

    private static int refreshInterval = 1300;

    private boolean running;

    private Object positionLock;

    private Object waitLock;

    private int idleCount;

    public byte mode;

    /**
     * True while the view follows the GPS target; the move methods clear it.
     */
    public boolean locked;

    /**
     * Set when the thread re-locks, so the next poll sends a request even without a new fix.
     */
    public boolean pendingSync;

    /**
     * Coordinates of the latest GPS fix, used by lockToTarget and the follow-mode GPS marker.
     */
    private int targetX;

    private int targetY;

    private String locationName;

    private String shortName;

    /**
     * Home place used for the place marker; left at 0 when a coordinate constructor starts in
     * follow mode.
     */
    private int homeX;

    private int homeY;

    private RoutePage locationQuery;

    /**
     * Screens narrower than 180 start one zoom step higher: 2 instead of 1.
     */
    private void updateZoomLevel() {
        int screenWidth = TextUtil.resources.screenWidth;
        zoomLevel = screenWidth < 180 ? 2 : 1;
    }

    public ConnectionMode(NavScreen parent, Address address) {
        super(parent);
        targetPoint = null;
        title = null;
        running = false;
        positionLock = new Object();
        waitLock = new Object();
        idleCount = 0;
        mode = MODE_FREE;
        locked = false;
        locationName = "";
        shortName = "";
        locationQuery = null;

        updateZoomLevel();
        // This constructor always starts free, so its thread exits at once; home is set after init
        // but before the first request.
        init(parent, address.posX, address.posY, MODE_FREE);
        startPoint = address;
        homeX = address.posX;
        homeY = address.posY;
        locationName = "";
        if (address.name != null && address.name.length() > 0) {
            locationName = address.name;
        } else {
            locationName = address.street;
        }
        // Names over 9 characters are cut to 8 plus an ellipsis, so a 12-character name shows 8
        // characters then the dots, while a 9-character name stays whole.
        if (locationName.length() > 9) {
            shortName = locationName.substring(0, 8) + "...";
        } else {
            shortName = locationName;
        }
        mode = MODE_FREE;
        sendPositionNow();
    }

    public ConnectionMode(NavScreen parent, int positionIndex, int targetIndex, byte modeValue) {
        super(parent);
        targetPoint = null;
        title = null;
        running = false;
        positionLock = new Object();
        waitLock = new Object();
        idleCount = 0;
        mode = MODE_FREE;
        locked = false;
        locationName = "";
        shortName = "";
        locationQuery = null;

        updateZoomLevel();
        init(parent, positionIndex, targetIndex, modeValue);
        // In follow mode home stays 0 and the name stays empty, so the place fields only come from
        // fixed or free starts.
        if (modeValue != MODE_FOLLOW) {
            homeX = positionIndex;
            homeY = targetIndex;
            locationName = "当前位置";
        }
        shortName = locationName;
        sendPositionNow();
    }

    public ConnectionMode(NavScreen parent, int positionIndex, int targetIndex, byte modeValue, String placeName) {
        super(parent);
        targetPoint = null;
        title = null;
        running = false;
        positionLock = new Object();
        waitLock = new Object();
        idleCount = 0;
        mode = MODE_FREE;
        locked = false;
        locationName = "";
        shortName = "";
        locationQuery = null;

        updateZoomLevel();
        init(parent, positionIndex, targetIndex, modeValue);
        if (modeValue != MODE_FOLLOW) {
            homeX = positionIndex;
            homeY = targetIndex;
            locationName = placeName;
        }
        shortName = locationName;
        // shortName keeps the bare place name for the fixed-mode marker, while the full name gains
        // a current-position suffix.
        if (placeName != null && placeName.length() > 0) {
            locationName = locationName + "的当前位置";
        }
        sendPositionNow();
    }

    private void init(NavScreen parent, int positionIndex, int targetIndex, byte modeValue) {
        host = (MapBrowser) parent;
        MapView.getInstance().resetLayers();
        position.lat = positionIndex;
        position.lon = targetIndex;
        locked = false;
        mode = modeValue;
        startThread();
    }

    /**
     * The view is rotated by the fix heading only when following; other modes use 0.
     */
    private int getHeadingOffset() {
        boolean following = mode == MODE_FOLLOW;
        int offset = 0;
        if (following) {
            offset = position.heading;
        }
        return offset;
    }

    /**
     * The move uses angle 360 minus the heading offset. Leaving the bound shows a message and
     * changes and sends nothing.
     */
    public final void moveForward() {
        locked = false;
        int offset = 360 - getHeadingOffset();
        synchronized (positionLock) {
            // At zoom 1 the distance is 15 << 1 = 30; latitude moves by its cosine share and
            // longitude by its sine share, and only the upper latitude bound is checked before
            // anything changes.
            long distance = stepSize << zoomLevel;
            long x = position.lat + FixedMath.scaleByCosine(distance, offset);
            if (x > 8505112L) {
                NavScreen.showMessage("超出地图范围");
                return;
            }
            position.lon = (int) (position.lon + FixedMath.scaleBySine(distance, offset));
            position.lat = (int) x;
        }
        sendPositionNow();
    }

    public final void pan(int dx, int dy) {
        // Panning is ignored while the view is rotated. For example, at zoom 1 a dy of 10 moves 20
        // units.
        if (getHeadingOffset() != 0) {
            return;
        }
        locked = false;
        synchronized (positionLock) {
            long y = position.lat + (dy << zoomLevel);
            if (y < -8505112L || y > 8505112L) {
                NavScreen.showMessage("超出地图范围");
                return;
            }
            // Longitude moves against dx while latitude moves with dy; the bound check happens
            // before either is written.
            position.lon -= dx << zoomLevel;
            position.lat = (int) y;
        }
        sendPositionNow();
    }

    public final void moveBackward() {
        locked = false;
        int offset = 360 - getHeadingOffset();
        synchronized (positionLock) {
            long distance = stepSize << zoomLevel;
            // Mirror of moveForward: the same step is subtracted, and only the lower latitude
            // bound is checked.
            long x = position.lat - FixedMath.scaleByCosine(distance, offset);
            if (x < -8505112L) {
                NavScreen.showMessage("超出地图范围");
                return;
            }
            position.lon = (int) (position.lon - FixedMath.scaleBySine(distance, offset));
            position.lat = (int) x;
        }
        sendPositionNow();
    }

    public final void moveLeft() {
        locked = false;
        int offset = 360 - getHeadingOffset();
        synchronized (positionLock) {
            long distance = stepSize << zoomLevel;
            // Sideways moves swap the cosine and sine shares so the step is perpendicular to
            // moveForward, and no bound is checked.
            position.lon = (int) (position.lon - FixedMath.scaleByCosine(distance, offset));
            position.lat = (int) (position.lat + FixedMath.scaleBySine(distance, offset));
        }
        sendPositionNow();
    }

    public final void moveRight() {
        locked = false;
        int offset = 360 - getHeadingOffset();
        synchronized (positionLock) {
            long distance = stepSize << zoomLevel;
            position.lon = (int) (position.lon + FixedMath.scaleByCosine(distance, offset));
            position.lat = (int) (position.lat - FixedMath.scaleBySine(distance, offset));
        }
        sendPositionNow();
    }

    public final void zoomIn() {
        // A network handler still bound to the render worker is released before the zoom changes.
        if (RenderWorker.getInstance().callback instanceof NetworkHandler) {
            NetworkHandler networkHandler = (NetworkHandler) RenderWorker.getInstance().callback;
            networkHandler.release();
        }
        // Zoom never drops below 0, but a request is sent even when it cannot change.
        if (zoomLevel > 0) {
            zoomLevel--;
            MapView.getInstance().zoom(MapView.ZOOM_IN);
        }
        sendPositionNow();
    }

    public final void zoomOut() {
        if (RenderWorker.getInstance().callback instanceof NetworkHandler) {
            NetworkHandler networkHandler = (NetworkHandler) RenderWorker.getInstance().callback;
            networkHandler.release();
        }
        boolean freeOrFixed = mode == MODE_FREE || mode == MODE_FIXED;
        // Free and fixed modes may zoom out to the last CacheRecord.sizeTable index; follow mode
        // stops at 15.
        int maxZoom = freeOrFixed ? CacheRecord.sizeTable.length - 1 : 15;
        if (zoomLevel < maxZoom) {
            zoomLevel++;
            MapView.getInstance().zoom(MapView.ZOOM_OUT);
        }
        sendPositionNow();
    }

    /**
     * Snaps the position to the last fix and wakes the poll thread so it need not wait the full
     * interval; it sends no request itself.
     */
    public final void lockToTarget() {
        locked = true;
        position.lat = targetX;
        position.lon = targetY;
        synchronized (waitLock) {
            waitLock.notify();
        }
    }

    private void sendPosition(boolean immediate) {
        // Held for the whole build so a move on another thread cannot change the position midway;
        // any exception is swallowed and no request is queued.
        synchronized (positionLock) {
            try {
                SettingsData settings = new SettingsData();
                boolean followLocked = mode == MODE_FOLLOW && locked;
                settings.ready = followLocked;
                // Follow shows the GPS marker at the last fix; fixed shows the short name with a
                // 270-radius circle; free shows the full name.
                if (mode == MODE_FOLLOW) {
                    settings.showGps = true;
                    settings.gpsLat = targetX;
                    settings.gpsLon = targetY;
                } else if (mode == MODE_FIXED) {
                    settings.showGps = false;
                    settings.showPlace = true;
                    settings.showCircle = true;
                    settings.placeName = shortName;
                    settings.placeLat = homeX;
                    settings.placeLon = homeY;
                    settings.circleRadius = 270;
                    settings.circleColor = -1717501953;
                } else {
                    settings.showGps = false;
                    settings.showPlace = true;
                    settings.placeName = locationName;
                    settings.placeLat = homeX;
                    settings.placeLon = homeY;
                }
                // False only when following and locked. In every other case the request is marked
                // showCursor.
                boolean hasPosition = !followLocked || mode != MODE_FOLLOW;
                if (hasPosition) {
                    settings.showCursor = true;
                    // Cursor coordinates are only set once the position has left home.
                    if (homeX != position.lat || homeY != position.lon) {
                        settings.cursorLat = position.lat;
                        settings.cursorLon = position.lon;
                    }
                }
                settings.centerLat = position.lat;
                settings.centerLon = position.lon;
                // updateTracking stores the fix heading negated, so this sends the fix's own
                // heading back out.
                settings.heading = -position.heading;
                settings.active = !host.searchPending && mode == MODE_FOLLOW;
                // Quantity is 3 when following with a search pending, 2 when following otherwise,
                // and 10 in the other modes; mapZoom is sent unless following without a search.
                settings.quantity = (mode == MODE_FOLLOW) ? (host.searchPending ? 3 : 2) : 10;
                if (host.searchPending || mode != MODE_FOLLOW) {
                    settings.mapZoom = zoomLevel;
                }
                settings.distanceStep = RoadPalette.distanceFor(zoomLevel);
                settings.requestTime = System.currentTimeMillis();
                SettingsData.mercatorTiles = true;
                RenderWorker.getInstance().enqueue(settings);
            } catch (Exception e) {
            }
        }
    }

    public final void sendPositionNow() {
        sendPosition(false);
    }

    private void startThread() {
        // The running check keeps a second call from starting another thread.
        if (!running) {
            running = true;
            new Thread(this).start();
        }
    }

    public final void stop() {
        if (!running) {
            return;
        }
        running = false;
        // Notifying wakes a waiting poll so the loop sees running is false without sleeping out
        // the interval.
        synchronized (waitLock) {
            waitLock.notify();
        }
        ImageRegistry.clearValues();
    }

    public static void releaseMemory() {
        ImageRegistry.clearValues();
        System.gc();
    }

    /**
     * A fix with the same fixTime as the last one counts as no new fix.
     */
    private FixRecord nextUpdate() {
        // Only the first element of the one requested shifted fix is used; null or empty means
        // none.
        Vector fixes = GpsManager.getShiftedFixes(1);
        if (fixes == null || fixes.size() <= 0) {
            return null;
        }
        FixRecord fix = (FixRecord) fixes.firstElement();
        if (fix.fixTime == position.fixTime) {
            return null;
        }
        // Storing fixTime in position is what makes the next poll see this fix as old.
        position.fixTime = fix.fixTime;
        return fix;
    }

    public final Address previousAddress() {
        Address address = new Address();
        address.name = locationName;
        address.posX = homeX;
        address.posY = homeY;
        if (mode == MODE_FIXED) {
            // Only fixed mode tags the address with type 9.
            address.typeCode = 9;
        }
        return address;
    }

    /**
     * A new fix reports 2 and records the target. While locked, the view re-centres on a pending
     * sync, when fix.speed exceeds 30, or when the offset length exceeds 50. More than 15 empty
     * polls, about 19.5 s at 1300 ms, report 1.
     */
    private void updateTracking() {
        FixRecord fix = nextUpdate();
        if (fix != null) {
            screen.onChildResult(this, 2);
            idleCount = 0;
            // The target is updated on every new fix, locked or not, so lockToTarget always uses
            // the latest one.
            targetX = fix.lat;
            targetY = fix.lon;
            if (locked) {
                if (pendingSync
                        || fix.speed > 30
                        || FixedMath.vectorLength(fix.lat - position.lat, fix.lon - position.lon) > 50) {
                    synchronized (positionLock) {
                        position.lat = fix.lat;
                        position.lon = fix.lon;
                        position.heading = -fix.heading;
                        position.fixTime = fix.fixTime;
                        position.source = fix.source;
                    }
                    sendPositionNow();
                }
                // pendingSync clears after any locked fix, whether or not the view moved.
                pendingSync = false;
            }
        } else {
            if (locked && pendingSync) {
                sendPositionNow();
                pendingSync = false;
            }
            idleCount++;
            if (idleCount > 15) {
                screen.onChildResult(this, 1);
                idleCount = 0;
            }
        }
        // Re-lock onto the GPS position after 15 seconds without user interaction
        if (!locked && System.currentTimeMillis() - host.lastActionTime > 15000L) {
            // lockToTarget sets locked again and snaps to the target; pendingSync makes the next
            // poll send the request.
            locked = true;
            pendingSync = true;
            lockToTarget();
        }
    }

    public final void run() {
        // Throwables are logged and the loop continues; only stop or leaving MODE_FOLLOW
        // ends it.
        while (running) {
            try {
                if (mode == MODE_FOLLOW) {
                    updateTracking();
                    synchronized (waitLock) {
                        // Waits up to refreshInterval, 1300 ms, or until lockToTarget or stop
                        // notifies.
                        waitLock.wait(refreshInterval);
                    }
                    continue;
                }
                // Any mode other than follow ends the thread on its first pass.
                return;
            } catch (Throwable t) {
                Logger.ErrorLog.log(t);
            }
        }
    }

    private static String buildPointName() {
        // Name for a point away from home, built from the stored date key and daily sequence.
        return "记录点-" + AppDataStore.dateKey + "-" + AppDataStore.dailySequence;
    }

    public final Address currentAddress() {
        if (mode != MODE_FREE && mode != MODE_FIXED) {
            return null;
        }
        Address address = new Address();
        address.posX = position.lat;
        address.posY = position.lon;
        address.typeCode = 3;
        // At the start point the start address object itself is returned, not a copy; otherwise
        // the new type-3 address gets the location name at home or a generated name elsewhere.
        if (startPoint.posX == address.posX && startPoint.posY == address.posY) {
            address = startPoint;
        } else if (position.lat == homeX && position.lon == homeY) {
            address.name = locationName;
        } else {
            address.name = buildPointName();
        }
        return address;
    }

    public final String currentName() {
        if (position.lat == homeX && position.lon == homeY) {
            return locationName;
        }
        return null;
    }

    public final void queryLocation() {
        if (locationQuery == null) {
            // The route page is created once and reused; the request carries home as decimal
            // strings.
            locationQuery = new RoutePage(this, DeviceInfo.getInstance());
        }
        locationQuery.requestRoute("" + homeX, "" + homeY);
    }

    public final void onResult(int resultCode) {
        // Assumes queryLocation ran first, since locationQuery is read here; only message type 123
        // is handled, with 64 storing the path and reporting 15, anything else storing the status
        // text and reporting 16.
        switch (locationQuery.messageType) {
            case 123:
                if (resultCode == 64) {
                    targetPoint = locationQuery.pathInfo;
                    screen.onChildResult(this, 15);
                } else {
                    title = locationQuery.statusText;
                    screen.onChildResult(this, 16);
                }
                break;
        }
    }
}
