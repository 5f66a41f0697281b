package unnamed;

import com.TeleNavMidlet;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

/**
 * Application controller. Creates and bootstraps major services.
 */
public final class AppController {
    /**
     * Main MIDlet instance.
     * MIDlet 主类
     */
    public TeleNavMidlet midlet;

    private static AppController instance
            = null;

    public static GpsManager gpsSource;
    /**
     * Set to false when little memory is available.
     */
    public static boolean fullFeatures = true;

    /**
     * Root screen.
     * 根显示区域
     */
    public MapMenuController rootScreen;

    /** Screen notified when the application is shown again after a call. */
    private NavScreen callbackTarget;

    public static String statusText = "";

    /**
     * When set, all stores are deleted on exit.
     */
    public static boolean debugMode = false;

    public static SubscriptionScreen audioManager
            = null;
    private final int[] phoneKeyMap = {
            2, 2, 2, // A,B,C
            3, 3, 3, // D,E,F
            4, 4, 4, // G,H,I
            5, 5, 5, // J,K,L
            6, 6, 6, // M,N,O
            7, 7, 7, 7, // P,Q,R,S
            8, 8, 8, // T,U,V
            9, 9, 9, 9 // W,X,Y,Z
    };

    private AppController() {
    }

    /**
     * Returns the single instance of this class.
     * 返回唯一实例
     * 
     * @return The single instance of this class.
     */
    public static synchronized AppController getInstance() {
        if (instance == null) {
            instance
                    = new AppController();
        }

        return instance;
    }

    /** Starts the application. */
    public final void start(TeleNavMidlet midlet) {

        this.midlet = midlet;
        // 如果还没有显示
        if (Display.getDisplay(this.midlet).getCurrent() == null) {

            TextUtil.resources = new ThemeConfig();
            TextUtil.resources.initDefaults();

            TextUtil.imageIds = new DefaultImageIds();

            // 设置批量处理大小
			BatchSender.MAX_BATCH_SIZE = 25;
			BatchSender.MAX_TILE_COUNT = 25;
            TextUtil.mirrored = true;
            DeviceInfo.carrier = "xxxxx";
            TextUtil.mirrored = true;
            DeviceInfo.carrier = "SE_K818_L";
            TextUtil.mirrored = true;
            DeviceInfo.carrier = "SE_W910C_L";

            // 语言包加载
            TextUtil.imageIds.load();

            // Takes the number between the first dash and the next dot; above 7 means high
            // resolution. A value that fails to parse leaves the theme default.
            String sdk = System.getProperty("com.sonyericsson.java.platform");
            boolean highRes;

            if (sdk != null && (sdk.length() > 0)) {
                int dash = sdk.indexOf("-");
                if (dash > 0) {
                    int end = sdk.substring(dash + 1).indexOf(".");
                    if (end > 0) {
                        sdk = sdk.substring(dash + 1, dash + 1 + end);
                        try {
                            int value = Integer.parseInt(sdk);
                            highRes = (value > 7);
                            if (highRes) {
                                TextUtil.resources.highRes = true;
                                TextUtil.resources.labelOffsetY = -10;
                            } else {
                                TextUtil.resources.highRes = false;
                            }
                        }
                        catch (Exception e) { /* nothing to do */ }
                    }
                }
            } else {
                TextUtil.resources.highRes = false;
            }

            HttpFetcher.rawMode = true;
            // Must run after the resources are set up, before the screens are created.
            initServer();
            // 初始化记录存储
            initGps();

            // 创建显示区域
            rootScreen = new MapMenuController(null);
            rootScreen.awaitReady();

        } else {

            ScreenCanvas currentScreen = null;
            Displayable displayable = ScreenNavigator.peek();
            if ((displayable != null)
                    && (displayable instanceof ScreenCanvas)) {
                currentScreen
                        = (ScreenCanvas) displayable;
                if (currentScreen instanceof MapScreen) {
                    RenderWorker.getInstance()
                            .submitPending();
                }
            }

            ScreenNavigator.showCurrent();

            // The return screen is notified once, after the current screen is shown again, after a
            // platform request such as a call.
            if (callbackTarget != null) {
                // A phone call has been made, so listen for call back
                callbackTarget.onShow();
                callbackTarget = null;
            }
        }
    }

    /** Clears queued requests and notifies the current screen that it is hidden. */
    public static void pauseScreen() {
        RequestManager.clearQueue();
        Displayable displayable = ScreenNavigator.peek();
        if ((displayable != null) && (displayable instanceof ScreenCanvas)) {
            ScreenCanvas canvas = (ScreenCanvas) displayable;
            canvas.onHide();
        }
    }

    /**
     * Stops all the components of the application before the exit.
     * 停止所有组件，完成程序退出
     */
    public final void exitApp() {

        // Shutdown order: stop the scheduler and log, save counters, stop requests and the task
        // pool, then persist caches. Any failure skips the remaining steps but still exits.
        try {
            TaskScheduler.getInstance().stop();
            LogSettings.getInstance().flush();

            // 保存数据信息
            AppDataStore.saveTimeBase(AppDataStore.dateKey
                    + "-" + AppDataStore.dailySequence);
            AppDataStore.saveHelpCount();

            RequestManager.getInstance().shutdown();
            CommandTask.clearPool();
            AppDataStore.savePngTiles(((TileCache) (SyncWorker.getCacheStore()))
                    .store);
            SyncWorker.flushAll();
            RecordCache.clearShared();

            if (debugMode) {
                AppDataStore.deleteAllStores();
            }
        }
        catch (Exception e) { /* nothing to do */ }
        catch (Throwable t) { /* nothing to do */ }

        midlet.notifyDestroyed();
    }

    /**
     * Initializes {@link #gpsSource}.
     */
    private static void initGps() {
        // Takes the GpsManager singleton; a failure leaves gpsSource null.
        if (gpsSource != null) {
            gpsSource = null;
        }
        try {
            gpsSource = GpsManager.getInstance();
            GpsManager.setSource(12);
        }
        catch (Exception e) {
            return;
        }
    }

    private static void initServer() {

        String url = AppDataStore.loadServerAddress();

        // An empty or missing stored address falls back to serverUrls[1] and is saved.
        if ((url == null)
                || (url.length() == 0)) {
            url = AppDataStore.serverUrls[1];
            AppDataStore.saveServerAddress(url);
        }

        DeviceInfo.configureServer(url);
    }

    public static void initStaticData() {
        AppDataStore.loadColorConfig();
        AppDataStore.loadCityDefaults();
        AppDataStore.checkDailyReset();
        AppDataStore.loadHelpCount();
        AppDataStore.loadMenuData();
        AppDataStore.loadTrafficRule();
        AppDataStore.loadPngTiles(((TileCache) (SyncWorker.getCacheStore()))
                .store);

        DeviceInfo.isNetworkAllowed();
    }

    public final void initScreens() {
        checkMemory();

        TileCache a = new TileCache(
                0);
        TileCache b = new TileCache(
                1);
        TileCache c = new TileCache(
                2);

        NetworkHandler rendererCallback = new NetworkHandler(
                null);

        RenderWorker.initialize(rendererCallback, new GeometryFactory(),
                MapRenderer.getInstance(), a, b, c);

        ListenerHolder.setListener(rendererCallback);

        PolygonFiller.getInstance();

        LogSettings.getInstance().start();
        ResourceCache.getInstance().recordIndex = RecordCache.instance;

        // Applied after the renderer is initialised.
        MapView.getInstance().cacheLimit = 25;

        BatchSender.MAX_QUEUE_SIZE
                = 25;

        new RoutePlanner(
                null, 0);

        new SearchController(
                null, 0);
    }

    /**
     * Make a tel action on the specified phone number. On return from the
     * operation the controller will send an onShow() call to the specified
     * screen.
     * 
     * @param number
     *                   Concrete number to make a call to.
     */
    public final void callPhone(NavScreen returnScreen,
            String number) {
        try {
            callbackTarget = returnScreen;
            // E.g. "1-800-ABC" becomes "1800222".
            String phoneNum = toPhoneDigits(number);
            getInstance().midlet.platformRequest("tel:" + phoneNum);
        }
        catch (Exception e) { /* nothing to do */ }
    }

    /**
     * Opens the given address with the platform and exits.
     * 
     * @param address
     *                    Address of the page.
     */
    public final void openUrl(String address) {
        try {
            getInstance().midlet.platformRequest(address);
            // Exits only if platformRequest did not throw.
            exitApp();
        }
        catch (ConnectionNotFoundException e) { /* nothing to do */ }
    }

    public final void openUrlAndExit(String address,
            boolean exit) {
        try {
            getInstance().midlet.platformRequest(address);
            if (exit) {
                exitApp();
            }
        }
        catch (ConnectionNotFoundException e) { /* nothing to do */ }
    }

    /**
     * Converts a phone number into digits only, mapping letters to keypad digits.
     */
    private String toPhoneDigits(String number) {

        StringBuffer text = new StringBuffer();

        if ((number != null) && (number.length() > 0)) {

            number = number.toUpperCase();

            for (int i = 0; i < number.length(); i++) {
                char c = number.charAt(i);
                if ((c >= '0') && (c <= '9')) {
                    text.append(c);
                } else if ((c >= 'A') && (c <= 'Z')) {
                    // Letters index 0..25 map to keypad digits; other characters are dropped.
                    text.append(phoneKeyMap[c - 'A']);
                }
            }
        }

        return text.toString();
    }

    private static void checkMemory() {
        int available = MultiRecordStore
                .probeCapacity();
        // Below 100 KB reported by probeCapacity, the reduced feature set is used.
        if (available < 100 * 1024) {
            // Little memory available
            fullFeatures = false;
        }
    }
}
