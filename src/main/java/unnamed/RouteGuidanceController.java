/*
 * Sends driving-route requests through a RouteParser and turns its replies into route data and
 * results for the parent screen. Each request method records a numeric state before it sends, so
 * resumePending can replay the same kind of request. cancelActive sets a cancelled flag, and
 * onResult and onRequestFailed check it before they report anything. onResult dispatches on the
 * parser's messageType and the event code: some replies copy routes and lay out their segments,
 * others store values under the static keys with put and notify navScreen. switchRoute,
 * fitRouteToView and simplifyPath build a coarser copy of the chosen route and set the navigator's
 * centre and zoom so that the route fits the screen.
 */
package unnamed;

import java.util.Vector;

public final class RouteGuidanceController extends DataSyncBase implements Callback {
    /**
     * Distinct Object instances used as keys with put and get, so each key differs from every
     * other by reference only.
     */
    public static Object routeListKey = new Object();
    public static Object indexKey = new Object();
    public static Object pathKey = new Object();
    public static Object distanceKey = new Object();
    public static Object boundsKey = new Object();

    static {
        new Object();
    }

    public Address startPoint;
    public Address endPoint;
    public Address viaPoint;
    public int routeType;
    /**
     * Defaults to 1; the constructor maps lookup entry values 0, 1 and 2 to 1, 2 and 3, and leaves
     * 1 for any other value.
     */
    public int routePreference = 1;
    private boolean active;
    /**
     * Set by cancelActive; onResult does nothing while it is true, and several branches clear it
     * on the way out so the next reply is handled normally.
     */
    private boolean cancelled;
    private int segmentIndex;
    private DrivingRouteController navigator;
    public boolean pending;
    /**
     * goBack calls tickIfActive only when both this flag and hasRoute are true.
     */
    private boolean needsRefresh = false;
    private boolean hasRoute = false;
    public SegmentList[] routes;
    public int routeIndex;
    /**
     * Copy of routeIndex taken when routes are loaded; advanceSegment and process use it to pick
     * the route whose segments are fetched, even if the public routeIndex is changed later.
     */
    private int routeBaseIndex;
    /**
     * Set to -1 after routes load, meaning no segment has been fetched yet; a messageType 38 reply
     * with event 64 sets it to the parser's count, and advanceSegment requests the segment after
     * it.
     */
    private int pendingIndex;
    public SegmentList displayRoute;
    public PolylineDecoder routeTraffic;
    public boolean offRoute = false;
    /**
     * Set from routeIndex by switchRoute; isRouteComplete and fitRouteToView read the route at
     * this index.
     */
    public int targetIndex = 0;
    public SegmentList selectedRoute;

    private RouteParser routeEngine;
    /**
     * process waits on this monitor for up to 30000 ms before it sends a segment request.
     */
    private Object waitLock = new Object();
    /**
     * Kind of the last request sent: 33 by points, 32 by stored index, 34 full restart, 202 by
     * route code; resumePending replays by it, and 31 also makes cancelActive and onResult report
     * event 12.
     */
    public int state;

    /**
     * Starts active, so segment work in process and onResult is allowed until reset is called.
     */
    public RouteGuidanceController(DrivingRouteController navigator) {
        super(navigator);
        this.active = true;
        this.navigator = navigator;

        // Route preference follows lookup table entry 3
        if (LookupTables.prefValues[3] == 0) {
            this.routePreference = 1;
        } else if (LookupTables.prefValues[3] == 1) {
            this.routePreference = 2;
        } else if (LookupTables.prefValues[3] == 2) {
            this.routePreference = 3;
        }
    }

    /**
     * Also clears needsRefresh, so a later goBack does nothing until it is set again.
     */
    public final void reset() {
        // Clearing active first makes process and the messageType 38 branch of onResult skip any
        // further segment work.
        this.active = false;
        this.cancelActive();
        this.needsRefresh = false;
    }

    // Mark cancelled=false and active=true
    private void markActive() {
        this.cancelled = false;
        this.active = true;
    }

    // Store the route points and start the matching request
    public final void requestRoute(Address start, Address end, Address via, int type) {
        this.startPoint = start;
        this.endPoint = end;
        this.routeType = type;
        this.viaPoint = via;
        // With no end point, requestDefaultRoute tries a route from the GPS source instead;
        // otherwise any running request is cancelled and a new one with start, end and via is
        // sent.
        if (this.endPoint == null) {
            this.requestDefaultRoute();
        } else {
            this.restartRouteRequest();
        }
    }

    // Request a route from the start point over the via point
    private void requestRouteByPoints() {
        // Creates the parser on first use only; unlike restartRouteRequest it neither cancels nor
        // resets an existing one.
        DrivingRouteController.showGeneratingAlert();
        this.cancelled = false;
        if (this.routeEngine == null) {
            this.routeEngine = new RouteParser(this, DeviceInfo.getInstance());
        }
        BaseHandler.initLibrary();
        // Recorded before sending so that resumePending can repeat this request.
        this.state = 33;
        this.routeEngine.sendWithMode(this.startPoint, this.viaPoint, this.routeType, AppController.gpsSource, 3);
    }

    /**
     * Reads the route index stored under indexKey, so an Integer must be put there first, as
     * onResult and checkAlternatives do with 0; the parser is not created here and must already
     * exist.
     */
    public final void requestCurrentRoute() {
        if (DrivingRouteController.isSupported() || DrivingRouteController.isSearchMenuShown()) {
            this.navigator.showAlertText("正在生成驾车路线…");
        }
        this.cancelled = false;
        int index = (Integer) this.get(indexKey);
        this.state = 32;
        this.routeEngine.sendWithLocation(index, GpsManager.getInstance(), 3);
    }

    /**
     * Cancels anything in flight, then clears cancelled again so that onResult does not drop the
     * reply to this new request.
     */
    private void restartRouteRequest() {
        this.cancelActive();
        this.cancelled = false;
        if (this.routeEngine == null) {
            this.routeEngine = new RouteParser(this, DeviceInfo.getInstance());
        } else {
            // An existing parser is reset rather than replaced, so it keeps this object as its
            // callback.
            this.routeEngine.reset();
        }

        this.state = 34;
        // The alert goes up before the send, as in requestRouteByPoints: a reply that comes first would lose its
        // message under it.
        DrivingRouteController.showGeneratingAlert();
        this.routeEngine.sendTriple(this.startPoint, this.endPoint, this.viaPoint, this.routeType);
    }

    /**
     * Replays the request kind recorded in state; for any other value it does nothing.
     */
    public final void resumePending() {
        if (this.state == 33) {
            this.requestRouteByPoints();
        } else if (this.state == 32) {
            this.requestCurrentRoute();
        } else if (this.state == 34) {
            this.restartRouteRequest();
        } else if (this.state == 202) {
            // State 202 sends the route code of selectedRoute again, as switchRoute does, after
            // the same cancel and parser reset as restartRouteRequest.
            this.cancelActive();
            this.cancelled = false;
            if (this.routeEngine == null) {
                this.routeEngine = new RouteParser(this, DeviceInfo.getInstance());
            } else {
                this.routeEngine.reset();
            }
            this.navigator.showEmptyAlert();
            this.routeEngine.sendCode(this.selectedRoute.startIndex);
        }
    }

    // Fetch the next segment in the background
    private void advanceSegment() {
        // Does nothing while a request is pending. Example: with pendingIndex -1 and
        // findVisibleIndex(0) returning 2 on a route of 5 segments, segmentIndex becomes 3 and
        // CommandTask.obtain gets code 3, the case in process that sends the segment request; from
        // index 4 on, no request is made.
        if (!this.pending) {
            int lastIndex = this.pendingIndex;
            if (this.pendingIndex == -1) {
                lastIndex = this.routes[this.routeBaseIndex].findVisibleIndex(0);
            }

            if (lastIndex < this.routes[this.routeBaseIndex].segments.length - 1) {
                this.segmentIndex = lastIndex + 1;
                CommandTask.obtain(this, 3);
            }

        }
    }

    /**
     * Releases the render worker's callback only when it is a NetworkHandler, then marks the
     * controller cancelled and closes the alert; event 12 goes to navScreen only when state is 31.
     */
    public final void cancelActive() {
        if (RenderWorker.getInstance().callback instanceof NetworkHandler) {
            ((NetworkHandler) RenderWorker.getInstance().callback).release();
        }
        this.cancelled = true;
        if (this.routeEngine != null) {
            BaseHandler.initLibrary();
        }

        DrivingRouteController.closeAlert();
        if (this.state == 31) {
            this.navScreen.onChildResult(this, 12);
        }
    }

    /**
     * Copies the parser's routes and chosen index and resets pendingIndex to -1. It then lays out
     * every route's segments from the shared ResourceCache, filled with the reply records. The
     * cache is cleared before loading so records from an earlier reply are not used, and cleared
     * again once the segments are laid out.
     */
    private void applyRouteResult() {
        try {
            SyncWorker.decodeBatch(this.routeEngine.records);
        } catch (Exception e) {

        }

        this.routes = this.routeEngine.routes;
        this.routeIndex = this.routeEngine.routeIndex;
        this.routeBaseIndex = this.routeIndex;
        this.pendingIndex = -1;
        ResourceCache cache;
        (cache = ResourceCache.getInstance()).clear();
        if (this.routeEngine.reply != null) {
            cache.loadRecords(this.routeEngine.reply);
        }

        // The loop condition tests routes for null on each pass, so a reply without routes lays
        // out nothing.
        for (int index = 0; this.routes != null && index < this.routes.length; ++index) {
            this.routes[index].layoutSegments(cache);
        }

        cache.clear();
    }

    /**
     * Clears pending; a cancelled request only has its flag cleared, otherwise the navigator's
     * fromNavigation mark is dropped.
     */
    private void resetPending() {
        this.pending = false;
        if (this.cancelled) {
            this.cancelled = false;
        } else {
            this.navigator.fromNavigation = false;
        }
    }

    /**
     * Hides the popup on the top screen, then does nothing more if cancelled. Replies fall into
     * groups by messageType: 203, 204, 205, 207 and 208 go to the last branch; 31, 32, 33, 34 and
     * 206 are route results switched on the event; 38 and 202 are handled on their own.
     */
    public final void onResult(int event) {
        boolean resumeNavigation = false;
        ScreenCanvas topScreen;
        (topScreen = (ScreenCanvas) ScreenNavigator.peek()).setPopupVisible(false);
        ScreenCanvas currentScreen;
        if (!this.cancelled) {
            if (this.routeEngine == null || this.routeEngine.messageType != 205 && this.routeEngine.messageType != 203 && this.routeEngine.messageType != 207 && this.routeEngine.messageType != 208 && this.routeEngine.messageType != 204) {
                if (this.routeEngine.messageType != 33 && this.routeEngine.messageType != 32 && this.routeEngine.messageType != 31 && this.routeEngine.messageType != 34 && this.routeEngine.messageType != 206) {
                    if (this.routeEngine.messageType == 38) {
                        // Segment replies are used only while no request is pending and the
                        // controller is active; their records go into the cache and pendingIndex
                        // moves to the parser's count.
                        if (!this.pending && this.active) {
                            switch (event) {
                                case 64:
                                    ResourceCache.getInstance().loadRecords(this.routeEngine.reply);
                                    this.pendingIndex = this.routeEngine.count;
                            }
                        }
                    } else if (this.routeEngine.messageType != 103) {
                        if (this.routeEngine.messageType == 202) {
                            // Decodes the parser's blob into routeTraffic and switches the
                            // navigator to map mode.
                            this.routeTraffic = PolylineDecoder.fromBytes(this.routeEngine.blob);
                            this.navigator.enterMapMode();
                        }
                    }
                } else {
                    // A 206 reply with event 64 that arrives while fromNavigation is set is
                    // handled as event 68, and resumeNavigation makes that path report 18 instead
                    // of 8.
                    if (this.routeEngine.messageType == 206 && event == 64 && this.navigator.fromNavigation) {
                        event = 68;
                        this.markActive();
                        resumeNavigation = true;
                    }

                    switch (event) {
                        case 64:
                            this.applyRouteResult();
                            currentScreen = this.navigator.currentScreen;
                            // Event 12 is sent when state is 31, or when a current screen exists
                            // whose phase is not Integer.MIN_VALUE and neither isSupported nor
                            // isSearchMenuShown holds; in every other case event 19 is sent.
                            if (this.state != 31 && (currentScreen == null || currentScreen.phase == Integer.MIN_VALUE || DrivingRouteController.isSupported() || DrivingRouteController.isSearchMenuShown())) {
                                event = 19;
                            } else {
                                event = 12;
                            }

                            this.navScreen.onChildResult(this, event);
                            // A 206 reply also reports 18 and makes the controller active again.
                            if (this.routeEngine.messageType == 206) {
                                this.navScreen.onChildResult(this, 18);
                                this.markActive();
                            }

                            this.resetPending();
                            break;
                        // Unlike applyRouteResult, this path does not decode records, does not
                        // reset pendingIndex and leaves the cache filled after layout.
                        case 68:
                            this.navScreen.onChildResult(this, 12);
                            ResourceCache cache;
                            (cache = ResourceCache.getInstance()).clear();
                            if (this.routeEngine.reply != null) {
                                cache.loadRecords(this.routeEngine.reply);
                            }

                            this.routes = this.routeEngine.routes;
                            this.routeIndex = this.routeEngine.routeIndex;
                            this.routeBaseIndex = this.routeIndex;

                            for (int index = 0; this.routes != null && index < this.routes.length; ++index) {
                                this.routes[index].layoutSegments(cache);
                            }

                            // If cancelled was set during the calls above, the result stops here
                            // and the flag is cleared for the next request.
                            if (this.cancelled) {
                                this.cancelled = false;
                                return;
                            }

                            if (resumeNavigation) {
                                this.navScreen.onChildResult(this, 18);
                            } else {
                                this.navScreen.onChildResult(this, 8);
                            }
                            break;
                        case 69:
                            if (this.cancelled) {
                                this.cancelled = false;
                                return;
                            }

                            this.navScreen.onChildResult(this, 1);
                            break;
                        case 72:
                            // When the top screen's phase is not Integer.MIN_VALUE and neither
                            // isSupported nor isSearchMenuShown holds, route 0 is requested at
                            // once; otherwise the reply's alternatives go through
                            // checkAlternatives.
                            if ((topScreen = (ScreenCanvas) ScreenNavigator.peek()).phase != Integer.MIN_VALUE && !DrivingRouteController.isSupported() && !DrivingRouteController.isSearchMenuShown()) {
                                this.put(indexKey, new Integer(0));
                                this.requestCurrentRoute();
                            } else {
                                if (this.state == 31) {
                                    this.navScreen.onChildResult(this, 12);
                                }

                                if (this.cancelled) {
                                    this.cancelled = false;
                                    return;
                                }

                                this.checkAlternatives();
                            }
                    }
                }
            } else {
                // This branch always ends by resetting the parser, whatever the event. Event 90
                // closes the alert and, except for 204, shows a message on the top screen.
                if (event == 90) {
                    DrivingRouteController.closeAlert();
                    if (this.routeEngine.messageType != 204) {
                        ((ScreenCanvas) ScreenNavigator.peek()).showMessage("无更优路线");
                    }
                } else if (event == 64) {
                    // For 204 the current route is cleared and replaced by the reply's routes. For
                    // the other types a payload is stored under pathKey, distanceKey and boundsKey
                    // with event 17; with no payload, applyEvent(1) sends a follow-up request.
                    if (this.routeEngine.messageType == 204) {
                        this.navigator.clearRoute();
                        this.markActive();
                        this.applyRouteResult();
                        this.resetPending();
                    } else if (this.routeEngine.payload != null) {
                        this.put(pathKey, this.routeEngine.payload);
                        this.put(distanceKey, new Integer(this.routeEngine.extra));
                        // Bounds are stored in the order width, height, type, flags.
                        int[] bounds = new int[]{this.routeEngine.width, this.routeEngine.height, this.routeEngine.type, this.routeEngine.flags};
                        this.put(boundsKey, bounds);
                        this.navScreen.onChildResult(this, 17);
                    } else {
                        this.applyEvent(1);
                    }
                }

                this.routeEngine.reset();
            }
        }
    }

    /**
     * Preferences 1, 2 and 3 offer the reply's name list under routeListKey with event 10, and do
     * nothing if the list is null or empty; any other value requests route 0 directly.
     */
    private void checkAlternatives() {
        if (this.routePreference != 1 && this.routePreference != 3 && this.routePreference != 2) {
            this.put(indexKey, new Integer(0));
            this.requestCurrentRoute();
            return;
        }
        if (this.routeEngine.names != null && this.routeEngine.names.size() > 0) {
            this.put(routeListKey, this.routeEngine.names);
            this.navScreen.onChildResult(this, 10);
        }
    }

    /**
     * Always returns -1 after closing the alert. The first child's value decides what happens. For
     * 38, advanceSegment requests pendingIndex plus one again, since pendingIndex moves only on a
     * successful 38 reply. For 31, -8 and then 1 are reported. Any other value, or a node without
     * children, goes to the base handling unless the request was cancelled.
     */
    public final long onRequestFailed(TxNode node, int code) {
        DrivingRouteController.closeAlert();
        if (node == null || node.getChildCount() <= 0) {
            if (!this.cancelled) {
                super.onRequestFailed(node, code);
            }

            return -1L;
        } else {
            if (node.getChild(0).getValue0() == 38) {
                this.advanceSegment();
            } else if (node.getChild(0).getValue0() == 31) {
                this.navScreen.onChildResult(this, -8);
                this.navScreen.onChildResult(this, 1);
            } else if (!this.cancelled) {
                super.onRequestFailed(node, code);
            }

            return -1L;
        }
    }


    public final void onStatus(int mode) {
        DrivingRouteController.notifyProgress(mode);
    }

    private void tickIfActive() {
        if (this.active) {
            BaseHandler.initLibrary();
            if (this.active) {
            }
        }
    }

    /**
     * Only code 3 does work; it blocks the calling thread for up to 30000 ms on waitLock before it
     * sends.
     */
    public final void process(int event) {
        switch (event) {
            case 1:
                return;
            case 2:
                return;
            case 3:
                synchronized (this.waitLock) {
                    try {
                        this.waitLock.wait(30000L);
                    } catch (InterruptedException ignored) {
                    }
                }

                // The flags are checked after the wait, so a reset or a new request made during it
                // stops the send; the request asks for segment segmentIndex of the route at
                // routeBaseIndex.
                if (!this.pending && this.active) {
                    if (this.routeEngine == null) {
                        this.routeEngine = new RouteParser(this, DeviceInfo.getInstance());
                    }

                    this.routeEngine.sendPair(this.routes[this.routeBaseIndex].startIndex, this.segmentIndex);
                }

                return;
            default:
                return;
        }
    }


    /**
     * Null until routes are loaded; after that, the route at routeIndex.
     */
    public final SegmentList getSegments() {
        return this.routes == null ? null : this.routes[this.routeIndex];
    }

    /**
     * Requests a route from GPS points only when the source type is 12 and getRecentFixes(5)
     * returns non-null; otherwise event 6 is reported.
     */
    private void requestDefaultRoute() {
        Vector recent;
        if (GpsManager.getSourceType() == 12 && (recent = AppController.gpsSource.getRecentFixes(5)) != null) {
            this.requestRouteByPoints();
        } else {
            this.navScreen.onChildResult(this, 6);
        }
    }

    /**
     * Route type 7 passes a limit of 10 with the flag true; every other type passes -1 with the
     * flag false. Scoring starts from the first segment's value.
     */
    public final int computeSegmentCost(SegmentProvider provider) {
        int limit = -1;
        if (this.routeType == 7) {
            limit = 10;
        }

        return ScoreCalculator.computeScore(provider, 0, provider.getSegment(0).value, limit > 0, limit);
    }

    /**
     * Sends the event together with the navigator's fromNavigation flag; the parser must already
     * exist.
     */
    public final void applyEvent(int event) {
        this.routeEngine.sendFlag(event, this.navigator.fromNavigation);
        this.navigator.showEmptyAlert();
    }

    /**
     * needsRefresh is cleared on every call, so a tick happens at most once each time it is set.
     */
    public final void goBack() {
        if (this.needsRefresh && this.hasRoute) {
            this.tickIfActive();
        }

        this.needsRefresh = false;
    }

    /**
     * If every segment of the chosen route is loaded, the route is selected and map mode starts.
     * Otherwise the route code is sent with state 202, and map mode starts when the 202 reply
     * reaches onResult. A later call for the same incomplete route once traffic exists drops
     * displayRoute and enters map mode without a new request.
     */
    public final void switchRoute() {
        this.targetIndex = this.routeIndex;
        if (this.isRouteComplete()) {
            this.offRoute = false;
            this.selectedRoute = this.routes[this.targetIndex];
            // The display copy and the view fit are built only when no display copy exists, that
            // is after clearDisplayRoute or the branch below has dropped it.
            if (this.displayRoute == null) {
                this.fitRouteToView();
            }
        } else {
            this.offRoute = true;
            if (this.selectedRoute != this.routes[this.routeIndex] || this.routeTraffic == null) {
                this.selectedRoute = this.routes[this.routeIndex];
                this.routeTraffic = null;
                this.state = 202;
                this.routeEngine.sendCode(this.selectedRoute.startIndex);
                if (this.displayRoute == null) {
                    this.fitRouteToView();
                }

                return;
            }
            this.displayRoute = null;
        }
        this.navigator.enterMapMode();
    }

    /**
     * Builds displayRoute as a simplified copy of the route at targetIndex with a shift of 7, and
     * gathers the overall bounding box from cached or newly computed per-segment bounds. A segment
     * that is null or has no parts still gets an empty RouteNode, so indexes line up with the
     * source route.
     */
    private void fitRouteToView() {
        int minX = Integer.MAX_VALUE;
        int minY = Integer.MAX_VALUE;
        int maxX = Integer.MIN_VALUE;
        int maxY = Integer.MIN_VALUE;
        SegmentList route = this.routes[this.targetIndex];
        this.displayRoute = new SegmentList();
        this.displayRoute.segments = new RouteNode[route.getSegmentCount()];
        for (int segment = 0; segment < route.getSegmentCount(); segment++) {
            RouteNode source = route.getSegment(segment);
            RouteNode simplified = new RouteNode();
            this.displayRoute.segments[segment] = simplified;
            if (source != null && source.parts != null) {
                simplifyPath(simplified, source, 7);
                int nodeMinX = Integer.MAX_VALUE;
                int nodeMinY = Integer.MAX_VALUE;
                int nodeMaxX = Integer.MIN_VALUE;
                int nodeMaxY = Integer.MIN_VALUE;
                if (source.hasBounds) {
                    nodeMinX = source.minX;
                    nodeMaxX = source.maxX;
                    nodeMinY = source.minY;
                    nodeMaxY = source.maxY;
                } else {
                    // Compute the segment's bounding box once and cache it
                    for (int partIndex = 0; partIndex < source.parts.length; partIndex++) {
                        Contour contour;
                        if ((contour = source.parts[partIndex]) != null) {
                            for (int pointIndex = 0; pointIndex < contour.pointCount(); pointIndex++) {
                                int x = contour.getX(pointIndex);
                                int y = contour.getY(pointIndex);
                                if (x < nodeMinX) {
                                    nodeMinX = x;
                                }
                                if (x > nodeMaxX) {
                                    nodeMaxX = x;
                                }
                                if (y < nodeMinY) {
                                    nodeMinY = y;
                                }
                                if (y > nodeMaxY) {
                                    nodeMaxY = y;
                                }
                            }
                        }
                    }
                    source.minX = nodeMinX;
                    source.maxX = nodeMaxX;
                    source.minY = nodeMinY;
                    source.maxY = nodeMaxY;
                    source.hasBounds = true;
                }
                if (minX > nodeMinX) {
                    minX = nodeMinX;
                }

                if (maxX < nodeMaxX) {
                    maxX = nodeMaxX;
                }

                if (minY > nodeMinY) {
                    minY = nodeMinY;
                }

                if (maxY < nodeMaxY) {
                    maxY = nodeMaxY;
                }
            }
        }

        // Each zoom step doubles the covered span; the x span is tested against the shifted height
        // and the y span against the shifted width. Example: with height 300, width 240 and a span
        // of 1000 by 500, zoom 1 gives 600 and 480, and 600 does not exceed 1000; zoom 2 gives
        // 1200 and 960, which exceed both spans, so the loop stops at 2.
        int zoom = 1;
        int spanX = maxX - minX;
        int spanY = maxY - minY;
        int screenWidth = TextUtil.resources.screenWidth;
        int screenHeight = TextUtil.resources.screenHeight - TextUtil.resources.topInset;
        // Find the first zoom level at which the whole route fits the screen
        for (; zoom < ZoomLimits.maxZoom + 1 && (screenHeight << zoom <= spanX || screenWidth << zoom <= spanY); zoom++) {
        }

        // When no zoom up to maxZoom fits, zoom is fixed at maxZoom and the points of
        // selectedRoute are added one by one until their box exceeds the limits; the view is
        // centred on that box. If the box never exceeds them, the offsets stay unchanged and only
        // the zoom is set below.
        if (zoom > ZoomLimits.maxZoom) {
            zoom = ZoomLimits.maxZoom;
            int visibleMinX = Integer.MAX_VALUE;
            int visibleMinY = Integer.MAX_VALUE;
            int visibleMaxX = Integer.MIN_VALUE;
            int visibleMaxY = Integer.MIN_VALUE;
            int widthLimit = screenWidth << zoom;
            int heightLimit = screenHeight << zoom;

            for (int segment = 0; segment < this.selectedRoute.getSegmentCount(); ++segment) {
                RouteNode node = this.selectedRoute.getSegment(segment);
                if (node != null && node.parts != null) {
                    for (int partIndex = 0; partIndex < node.parts.length; ++partIndex) {
                        Contour contour = node.parts[partIndex];

                        for (int pointIndex = 0; contour != null && pointIndex < contour.pointCount(); pointIndex++) {
                            int x = contour.getX(pointIndex);
                            int y = contour.getY(pointIndex);
                            if (x > visibleMaxX) {
                                visibleMaxX = x;
                            }

                            if (x < visibleMinX) {
                                visibleMinX = x;
                            }

                            if (y > visibleMaxY) {
                                visibleMaxY = y;
                            }

                            if (y < visibleMinY) {
                                visibleMinY = y;
                            }

                            // Center on the leading part of the route that still fits
                            if (visibleMaxX - visibleMinX > heightLimit || visibleMaxY - visibleMinY > widthLimit) {
                                // The shift binds looser than the addition, so this is the
                                // midpoint (visibleMinX + visibleMaxX) / 2.
                                this.navigator.offsetX = visibleMinX + visibleMaxX >> 1;
                                this.navigator.offsetY = visibleMinY + visibleMaxY >> 1;
                                this.navigator.zoomLevel = zoom;
                                return;
                            }
                        }
                    }
                }
            }
        } else {
            this.navigator.offsetX = minX + maxX >> 1;
            this.navigator.offsetY = minY + maxY >> 1;
        }

        // Reached only when the route fits or never exceeds the limits; the early return above
        // keeps maxZoom.
        if (zoom < ZoomLimits.minZoom) {
            zoom = ZoomLimits.minZoom;
        }

        this.navigator.zoomLevel = zoom;
    }

    /**
     * Flattens all parts of the source into one contour in target, snapping each coordinate down
     * to a multiple of 2 to the power shift. The first point is always kept. Later points are
     * dropped while both snapped coordinates are within 2 grid cells of the last kept point. The
     * final point of the last part is kept without moving lastX and lastY.
     */
    private static void simplifyPath(RouteNode target, RouteNode source, int shift) {
        int lastX = 0;
        int lastY = 0;
        target.parts = new Contour[1];
        Vector points = new Vector();

        for (int partIndex = 0; partIndex < source.parts.length; ++partIndex) {
            Contour contour;
            if ((contour = source.parts[partIndex]) != null) {
                for (int pointIndex = 0; pointIndex < contour.pointCount(); ++pointIndex) {
                    int x = contour.getX(pointIndex);
                    int y = contour.getY(pointIndex);
                    // With shift 7, x 1000 snaps to 896, cell 7; a next point at x 1300 snaps to
                    // 1280, cell 10, which is 3 cells away, so the point is kept.
                    int snappedX = x >> shift << shift;
                    int snappedY = y >> shift << shift;
                    if (pointIndex != 0 || partIndex != 0) {
                        // The final point is always kept
                        if (partIndex == source.parts.length - 1 && pointIndex == contour.pointCount() - 1) {
                            points.addElement(new int[]{snappedX, snappedY});
                            continue;
                        }
                        // Skip points close to the last kept one
                        if (Math.abs((snappedX >> shift) - (lastX >> shift)) <= 2 && Math.abs((snappedY >> shift) - (lastY >> shift)) <= 2) {
                            continue;
                        }
                    }
                    points.addElement(new int[]{snappedX, snappedY});
                    lastX = snappedX;
                    lastY = snappedY;
                }
            }
        }

        int count;
        // Kept points are packed as x, y pairs, so coords holds two entries per point.
        int[] coords = new int[(count = points.size()) << 1];

        for (int index = 0; index < count; ++index) {
            int[] point = (int[]) points.elementAt(index);
            coords[(index << 1) + 0] = point[0];
            coords[(index << 1) + 1] = point[1];
        }

        Contour simplified;
        (simplified = new Contour()).coords = coords;
        target.parts[0] = simplified;
    }

    /**
     * Returns false as soon as any segment, its parts array or any part is null; a route with no
     * segments counts as complete.
     */
    private boolean isRouteComplete() {
        SegmentList route = this.routes[this.targetIndex];

        for (int segment = 0; segment < route.getSegmentCount(); ++segment) {
            RouteNode node;
            if ((node = route.getSegment(segment)) == null || node.parts == null) {
                return false;
            }

            for (int partIndex = 0; partIndex < node.parts.length; ++partIndex) {
                if (node.parts[partIndex] == null) {
                    return false;
                }
            }
        }

        return true;
    }



    /**
     * Lets the next switchRoute rebuild displayRoute and fit the view again.
     */
    public final void clearDisplayRoute() {
        this.displayRoute = null;
    }
}
