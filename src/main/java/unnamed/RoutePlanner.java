/*
 * Runs the address-picking and route-planning screens. `createDisplayable` builds a screen for
 * each numeric screen id, `onCommand` reacts to menu commands keyed by the screen's phase, and
 * `onKey` reacts to completion events from this planner's `AddressStore`. Picked addresses live in
 * `addressStore` under the static identity keys, and static copies of the origin, destination and
 * via point carry them across child screens such as the place search. `pickMode` decides which of
 * these a picked address fills, and which titles and action ids the screens show. Route requests
 * go through `startRouteSearch` or `startNavigation`, which record the addresses as recent entries
 * and start a `DrivingRouteController`.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Displayable;

/**
 * Implements `Task` so that `autoStartTimer` can call back `execute` and `onTick`. The route
 * summary schedules this object with a 7000 ms delay when it is built, and back or the start paths
 * cancel it.
 */
public final class RoutePlanner extends unnamed.NavScreen implements unnamed.Task {
    /**
     * Title shared by the scope form and the city list. `handleKeyPress(13)` and
     * `buildQueryForm(13)` set it to the scope title, `createListScreen(32)` sets it back to the
     * city title, and screen 33 shows whichever was set last.
     */
    public static String cityLabel;
    /**
     * Indexed by `pickMode`, so it needs one entry per mode, 0 to 6, like `pageTitles`,
     * `setActionLabels` and `actionIds`.
     */
    private byte[] modeDefaults;
    /**
     * Each static `...Key` object is an identity token for an `addressStore` entry. `Object`
     * equality is identity, so values are found only through these exact instances, which the
     * static initializer creates once. A key replaced later would no longer reach the values
     * stored under the old one.
     */
    public static Object addressKey;
    public static Object nameKey;
    /**
     * Holds a `Vector` of `Address` results that screens 18 and 33 list, with row ids 100 + index.
     */
    public static Object resultsKey;
    public static Object dataKey;
    public static Object routeTypeKey;
    /**
     * `startKey`, `destKey` and `viaKey` hold the route's origin, destination and via `Address`. A
     * missing start is allowed: the route is then requested with a null start.
     */
    public static Object startKey;
    public static Object destKey;
    public static Object viaKey;
    /**
     * Holds the `PlaceRecord` picked from a search. `poiSelected` tells whether screens should
     * read it instead of the plain address under `addressKey`.
     */
    public static Object poiKey;
    /**
     * Filled by screen 27 with the place's number when that field holds more than 3 characters.
     * Screen 24 dials it only while `poiSelected` is true.
     */
    public static Object phoneKey;
    public static Object websiteKey;
    /**
     * Message string written by the store on failures. `onKey` shows it, or a fixed fallback text
     * when it is null or empty.
     */
    public static Object errorKey;
    public static Object viaNameKey;
    public static Object keywordKey;
    /**
     * `Boolean` read on event 10 from the house-number or crossroad form. True opens the
     * city-choice screen 33 instead of the result list 18. A missing value counts as false.
     */
    public static Object flagKey;
    /**
     * `savedModeKey` and `savedAddressKey` are read back when leaving the route summary with back
     * (2). They restore `pickMode` and the address under `addressKey`.
     */
    public static Object savedModeKey;
    public static Object savedAddressKey;
    public static Object houseNumberKey;
    public static Object streetKey;
    public static Object crossRoadKey;
    public static Object cityNameKey;
    public static Object provinceKey;
    /**
     * `Vector` of plan strings, one per bus-transfer plan. Screen 40 numbers them from 1.
     */
    public static Object busPlansKey;
    /**
     * This planner's own store. `onKey` returns at once for events from any other cache, so only
     * this instance drives the screens.
     */
    public unnamed.AddressStore addressStore;
    /**
     * True while favorites are in use, false for recent entries. It picks delete id 222 or 223 and
     * rename or save on screen 20, and which list `onKey` reloads after events 7/8.
     */
    private boolean favoriteMode;
    /**
     * Set when a filtered result or a single address comes back from a query. While true, screen
     * 20 offers map, set and save-to-favorites only, with no rename or delete. `handleListCommand`
     * clears it.
     */
    private boolean searchActive;
    /**
     * Chooses between renaming the address under `addressKey` (true) and saving it as a new
     * favorite (false) on screen 22.
     */
    private boolean renameMode;
    /**
     * True when the current item is a `PlaceRecord` under `poiKey` rather than a plain `Address`.
     * It also makes screen 24 dial the place number instead of the voice-service number.
     */
    private boolean poiSelected;
    /**
     * True for map mode 4. The "set as" row is hidden, and found addresses go through
     * `useAddress`, which records them and opens the map for modes other than 0 and 1.
     */
    private boolean readOnly;
    /**
     * Values 0 to 6 index `pageTitles`, `setActionLabels`, `actionIds` and `modeDefaults`. A value
     * outside that range throws when the pick menu or a detail screen is built.
     */
    public int pickMode;

    /**
     * Label of the fourth summary row. `onTick` appends a second counter to it, and the start
     * paths reset it.
     */
    public String routeName;
    /**
     * Set when the user dials from call page 23. `onShow` and `onKey` events 7/8 consume it to
     * take the newest recent entry as destination.
     */
    private boolean pendingLocate;
    public String[] menuLabels;
    /**
     * Each visible menu row gets command id 100 + its entry here. The -110 branch of `onCommand`
     * decodes the ids again by that offset.
     */
    public byte[] menuIndexes;
    public String[] pageTitles;
    public String[] setActionLabels;
    public int[] actionIds;

    /**
     * Shared list whose element type follows the screen built last. It holds `Address` for screens
     * 15, 18, 30, 31 and 33, and `String` for the province and city lists 34 and 32. Selections
     * index it with id - 100, so it must not change between building a list and handling a pick
     * from it.
     */
    private Vector results;
    public unnamed.MenuScreen currentScreen;

    /**
     * Last vector passed to `showResults` with type 1 or 5. `onBack` empties it.
     */
    public Vector pendingResults;
    /**
     * Worker that runs typed-filter searches for the record lists. It is created lazily by
     * `handleListCommand` and stopped on back or when a form is submitted.
     */
    private unnamed.SearchWorker suggestThread;
    private unnamed.SearchListener searchListener;
    /**
     * Set to 0 for the current-position row, 1 when a record list is loaded, 3 for the scope form,
     * and 5 for the house-number and crossroad forms and for a center taken from a query result.
     */
    public int queryMode;
    /**
     * Controller of the route this planner started. The static `activeRouteQuery` points at the
     * same object so that a later request, or another planner, can clear the old route first.
     */
    public unnamed.DrivingRouteController routeQuery;
    public unnamed.MapBrowser mapPage;

    public unnamed.SearchController poiSearch;

    /**
     * Result handed to the parent with result id 219. The parent reads it through
     * `getSelectedAddress`. The current-position row sets it to null before reporting.
     */
    private static unnamed.Address selectedAddress;
    /**
     * Size of `results` after the last reload. It is kept static beside the list.
     */
    private static int resultCount;
    /**
     * Last whole second written into the summary label. It stops `onTick` from rebuilding the
     * label more than once per second.
     */
    private int lastSecond;
    public static unnamed.TaskScheduler autoStartTimer;
    /**
     * Index of the top screen on the navigator stack when this planner was created, that is size
     * minus one.
     */
    private int stackBase;
    /**
     * Text of the last filter run on a list. A repeat of the same text is skipped.
     * `fillRecordList` resets it to "".
     */
    private String lastQuery;
    /**
     * Set to true just before screen 33 starts an address query with the chosen city, and cleared
     * when a form field is edited (-104). Its value is passed on to `fetchAddresses`.
     */
    private boolean fieldEdited;
    /**
     * Number shown on the call page and dialed by command 34. Only `create` writes it.
     */
    public static String phoneNumber;
    /**
     * True once event 7 has reported the records as loaded. Until then, opening favorites or
     * recent entries first starts `fetchData`. It is cleared again before dialing.
     */
    private static boolean dataLoaded;
    public static unnamed.DrivingRouteController activeRouteQuery;
    /**
     * Static copies of origin, destination and via. The place-search child (`onCommand` id 104)
     * saves them, and `handleKeyPress(27)` puts them back into the store. `onBack` clears them,
     * and `restoreRoute` re-inserts them.
     */
    private static unnamed.Address originAddress;
    private static unnamed.Address destAddress;
    private static unnamed.Address viaAddress;
    /**
     * When true, the next route request increments `AppDataStore.dailySequence` once and clears
     * the flag. That counter ends the default favorite names built for screen 22.
     */
    public boolean needsCountIncrement;

    /**
     * `mode` becomes `pickMode`, and mode 4 makes the planner read-only. The store is created
     * here, so every instance has its own key-value state, while the address copies above are
     * shared statics.
     */
    public RoutePlanner(unnamed.NavScreen parent, int mode) {
        super(parent);
        // The first menu row for each value of `pickMode`, from 0 to 6.
        this.modeDefaults = new byte[]{2, 1, 1, 0, 1, 2, 2};
        this.routeName = "";
        this.favoriteMode = true;
        this.searchActive = false;
        this.renameMode = false;
        this.poiSelected = false;
        this.readOnly = false;
        this.pendingLocate = false;
        this.menuLabels = new String[]{"求路类型", "当前位置", "我的收藏", "最近使用", "查找", "交叉路", "门牌号"};
        this.menuIndexes = new byte[]{0, 1, 2, 3, 4, 5, 6, 7};
        this.pageTitles = new String[]{"设定目的地", "设定始发地", "修改查询中心点", "修改参考点", "显示地图", "设定途经点", "设定目的地"};
        this.setActionLabels = new String[]{"设为目的地", "设为始发地", "设为中心点", "设为中心点", "显示地图", "设为途经点", "设为目的地"};
        // The command id for the "set" action of each `pickMode`. Modes 2 and 3 share 219.
        this.actionIds = new int[]{207, 210, 219, 219, 209, 233, 238};
        this.fieldEdited = false;
        new Object();
        this.needsCountIncrement = false;
        // The store gets this planner as owner. Its events come back through `onKey`, which checks
        // that they come from this same store.
        this.addressStore = new unnamed.AddressStore(this);
        this.pickMode = mode;
        this.readOnly = mode == 4;
        this.stackBase = unnamed.ScreenNavigator.size() - 1;
    }

    /**
     * Clears only this instance's reference. The static `activeRouteQuery` is left as it is.
     */
    public final void clearRouteQuery() {
        this.routeQuery = null;
    }

    /**
     * Returns to the pick menu with the place and map flags cleared. Removing `routeTypeKey` makes
     * the next summary take the saved preference `prefValues[0]` again. Under global mode 1 the
     * menu switches to destination mode 0.
     */
    public final void resumeMenu() {
        this.poiSelected = false;
        this.readOnly = false;
        this.addressStore.remove(routeTypeKey);
        if (unnamed.NavScreen.mode == 1) {
            this.pickMode = 0;
        }

        this.showScreen(-110);
        unnamed.NavScreen.resetDisplay();
    }

    /**
     * Opens a screen by id, preparing state first for some ids. Every path starts by dropping
     * `routeTypeKey`, so route requests made from here use the stored preference. Any id not
     * listed falls through to `resumeMenu`, which shows the pick menu.
     */
    public final void handleKeyPress(int i) {
        this.addressStore.remove(routeTypeKey);
        // Id 27 comes back from a place search. The search's selected record becomes the shown
        // place, and the statics saved before the search go back into the store for the fields
        // this mode does not fill. For example, with `pickMode` 1 (setting the start) the
        // destination and any via point are restored before screen 27 is shown.
        if (i == 27) {
            if (super.parent instanceof unnamed.SearchController) {
                unnamed.PlaceRecord placeRecord = ((unnamed.SearchController) super.parent).selectedItem;
                this.addressStore.put(poiKey, placeRecord);
                this.poiSelected = true;
                if (this.pickMode == 1) {
                    this.addressStore.put(destKey, destAddress);
                    if (viaAddress != null) {
                        this.addressStore.put(viaKey, viaAddress);
                    }
                } else if (this.pickMode == 0) {
                    this.addressStore.put(startKey, originAddress);
                    if (viaAddress != null) {
                        this.addressStore.put(viaKey, viaAddress);
                    }
                } else if (this.pickMode == 5) {
                    this.addressStore.put(startKey, originAddress);
                    this.addressStore.put(destKey, destAddress);
                }
            }

            this.showScreen(i);
            unnamed.NavScreen.resetDisplay();
            return;
        }

        // The route summary, screen 24 and screen 25 are shown with `poiSelected` cleared, so they
        // use the plain address and the voice-service number.
        if (i == Integer.MIN_VALUE) {
            this.poiSelected = false;
            this.showScreen(i);
            unnamed.NavScreen.resetDisplay();
            return;
        }

        if (i == 24) {
            this.poiSelected = false;
            this.showScreen(i);
            unnamed.NavScreen.resetDisplay();
            return;
        }

        // The scope form reuses the form builder with id 13. `cityLabel` and `queryMode` are set
        // here, before the build reads them.
        if (i == 13) {
            cityLabel = "修改查询范围";
            this.queryMode = 3;
            this.showScreen(13);
            unnamed.NavScreen.resetDisplay();
            return;
        }

        if (i == 25) {
            this.poiSelected = false;
            this.showScreen(i);
            unnamed.NavScreen.resetDisplay();
            return;
        }

        // Switches to destination mode 6 and rebuilds the pick menu. `modeDefaults[6]` is 2, so
        // the route-type and current-position rows are hidden.
        if (i == 6) {
            this.pickMode = 6;
            this.readOnly = false;
            this.showScreen(-110);
            unnamed.NavScreen.resetDisplay();
            return;
        }

        // Opens favorites the same way as menu id 102, except that the wait text is a global
        // alert. When the records are not loaded yet, the list appears later from `onKey` events
        // 7/8, which read the `favoriteMode` set here.
        if (i == 30) {
            this.favoriteMode = true;
            if (dataLoaded) {
                this.queryMode = 1;
                this.results = unnamed.AddressStore.fetchEntries(null, true);
                if (this.results.size() == 0) {
                    this.showScreen(37);
                    unnamed.NavScreen.resetDisplay();
                    return;
                }

                resultCount = this.results.size();
                this.showScreen(30);
                unnamed.NavScreen.resetDisplay();
            } else {
                unnamed.NavScreen.showAlert("数据获取中...");
                this.addressStore.fetchData();
            }

            return;
        }

        // Routes at once to the first special entry as destination, with no start or via point.
        // The route type is made sure to be in the store because `startRouteSearch` unboxes it and
        // would throw a NullPointerException on a missing value.
        if (i == 38) {
            int i1 = 0;
            Integer storedType = (Integer) this.addressStore.get(routeTypeKey);
            if (storedType != null) {
                i1 = storedType.intValue();
            } else {
                i1 = unnamed.LookupTables.prefValues[0];
                this.addressStore.put(routeTypeKey, new Integer(i1));
            }

            this.addressStore.remove(startKey);
            this.addressStore.remove(viaKey);
            this.addressStore.put(destKey, unnamed.AppDataStore.firstSpecialEntry());
            this.startRouteSearch();
            return;
        }
        // Only starts the location request. The answer arrives as `onKey` event 20 (open the map
        // at the position) or 21 (show the error).
        if (i == 39) {
            unnamed.NavScreen.showAlert("位置读取中...");
            this.addressStore.requestLocation();
            return;
        }

        this.resumeMenu();
    }

    /**
     * Passes `s` to the store with the same waiting alert as a location request. The outcome comes
     * back through `onKey`.
     */
    public final void sendCommand(String s) {
        unnamed.NavScreen.showAlert("位置读取中...");
        this.addressStore.send(s);
    }

    /**
     * Builds the screen for `screenId`. Most ids get a fresh `MenuScreen` or `ScrollablePanel`
     * with this object as listener, phase set to the id, and actions 2 and 4. Some cases swap in a
     * screen made by a helper, and the info pages 24, 36, 37 and 40 return a separate canvas
     * instead of `currentScreen`.
     */
    public final Displayable createDisplayable(int screenId) {
        // Before the summary is rebuilt, any copy of it lower in the stack is handled by removing
        // the range from the bottom up to that copy.
        if (screenId == Integer.MIN_VALUE) {
            this.resetStackIndex();
        }

        // These ids use the menu layout. Every other id, including the forms that helpers replace
        // anyway, starts as a scrollable panel.
        if (screenId == -110 || screenId == 3 || screenId == 30 || screenId == 31 || screenId == 18 || screenId == 15
                || screenId == Integer.MIN_VALUE || screenId == 27 || screenId == 20 || screenId == 25) {
            this.currentScreen = new unnamed.MenuScreen();
        } else {
            this.currentScreen = new unnamed.ScrollablePanel();
        }

        this.currentScreen.listener = this;
        this.currentScreen.phase = screenId;
        // `onCommand` handles 2 as back on every screen except 32 and 34. Several screens treat 4
        // as confirm.
        this.currentScreen.setPrimaryAction(2);
        this.currentScreen.setSecondaryAction(4);
        switch (screenId) {
            // Route summary: destination, start and route type rows (style 31), then the
            // route-name row (211) and the edit (224) and bus-transfer (216) rows.
            case Integer.MIN_VALUE: {
                this.currentScreen.setTitle("路径规划");
                unnamed.Address start = (unnamed.Address) this.addressStore.get(startKey);
                unnamed.Address dest = (unnamed.Address) this.addressStore.get(destKey);
                unnamed.Address via = (unnamed.Address) this.addressStore.get(viaKey);
                // A via point equal to the start or the destination is dropped
                if (start != null && start.isDuplicateOf(via) || dest.isDuplicateOf(via)) {
                    via = null;
                    this.addressStore.remove(viaKey);
                    viaAddress = null;
                }
                // The statics are refreshed from the store so that a later place search can put
                // these addresses back.
                originAddress = start;
                destAddress = dest;
                this.routeName = "驾车路线";
                int routeType;
                // A route type missing from the store is filled from the preference here, because
                // the later route request unboxes it without a null check.
                Integer storedType = (Integer) this.addressStore.get(routeTypeKey);
                if (storedType != null) {
                    routeType = storedType.intValue();
                } else {
                    routeType = unnamed.LookupTables.prefValues[0];
                    this.addressStore.put(routeTypeKey, new Integer(routeType));
                }
                String destText = unnamed.DeviceInfo.formatAddress(dest);
                this.currentScreen.addLabeledEntry("目的地:", destText, 31, 213);
                if (via != null) {
                    unnamed.DeviceInfo.formatAddress(via);
                }
                this.currentScreen.addLabeledEntry("始发地:", unnamed.DeviceInfo.formatAddress(start), 31, 212);
                this.currentScreen.addLabeledEntry("求路类型:",
                        unnamed.AppDataStore.nameFor(unnamed.LookupTables.prefIds[0], routeType), 31, 214);
                // The route-name row must stay at index 3. `selectItem(3)`, `onTick` and both
                // start paths address it by that index.
                this.currentScreen.addItemWithStyle(this.routeName, 4, 211);
                this.currentScreen.addItemWithStyle("修改路径信息", 31, 224);
                this.currentScreen.addItemWithStyle("公交换乘", 4, 216);
                this.currentScreen.selectItem(3);
                this.currentScreen.getItemAt(3).listener = this;
                // Schedules `execute` after 7000 ms, which starts navigation unless back or a
                // start path cancels it first. The `onTick` callbacks update the label of row 3
                // meanwhile.
                autoStartTimer.schedule(this, 7000L);
                break;
            }
            // Pick menu, titled by `pageTitles[pickMode]`, with rows from `modeDefaults[pickMode]`
            // up to the last label.
            case -110: {
                this.currentScreen.dirty = true;
                this.currentScreen.setTitle(this.pageTitles[this.pickMode]);
                int length = this.menuLabels.length;
                // `modeDefaults` gives the first menu row for each `pickMode`. For example, mode 0
                // starts at row 2, so the route-type and current-position rows are hidden. Each
                // row's command id is 100 + `menuIndexes[row]`, and the -110 branch of `onCommand`
                // handles ids 100 to 106.
                for (byte index = this.modeDefaults[this.pickMode]; index < length; index++) {
                    // Modes 2 and 3 (center and reference point) leave out the search row, index
                    // 4.
                    if (this.pickMode != 2 && this.pickMode != 3 || index != 4) {
                        this.currentScreen.addItemWithStyle(this.menuLabels[index], 4, 100 + this.menuIndexes[index]);
                    }
                }
                return this.currentScreen;
            }
            // Cases 3, 12 and 13 replace the screen with the form from `buildQueryForm`, which
            // sets its own listener and phase.
            case 3:
                this.currentScreen = this.buildQueryForm(3);
                break;
            case 12:
                this.currentScreen = this.buildQueryForm(12);
                break;
            case 13:
                this.currentScreen = this.buildQueryForm(13);
                break;
            case 15:
                break;
            // Query results. Each row carries id 100 + i so that a pick maps back into `results`.
            // The search field below filters the rows through command -100.
            case 18:
                this.currentScreen.setListType(7);
                this.currentScreen.dirty = true;
                this.results = (Vector) this.addressStore.get(resultsKey);
                this.currentScreen
                        .setTitle(new StringBuffer().append("查询结果[").append(this.results.size()).append("]").toString());
                for (int i1 = 0; i1 < this.results.size(); ++i1) {
                    unnamed.Address rowAddress = (unnamed.Address) this.results.elementAt(i1);
                    this.currentScreen.addIndexedEntry(unnamed.DeviceInfo.formatAddress(rowAddress), 4, 100 + i1);
                }

                this.currentScreen.addSearchField("在记录中查找:", 6, "");
                this.currentScreen.setSecondaryChecked(true);
                unnamed.NavScreen.buildMenu(this.currentScreen, (byte) 3);
                this.currentScreen.setPrimaryAction(2);
                this.currentScreen.removeSecondaryList();
                this.currentScreen.selectIndex(0);
                break;
            // Address detail. Row 0 is a non-selectable header, so selection starts at row 1.
            case 20: {
                this.currentScreen.setTitle("地址详情");
                unnamed.Address placeAddress = (unnamed.Address) this.addressStore.get(addressKey);
                // `formatShortAddress` gives a title and a detail separated by '%'. For example,
                // "Cafe%,Main St" gives the title "Cafe" and the detail "Main St" once the leading
                // ',' is dropped. A '%' in the last position leaves the detail empty.
                if (placeAddress.name != null && placeAddress.name.length() > 0) {
                    String label = unnamed.DeviceInfo.formatShortAddress(placeAddress);
                    int i1 = label.indexOf('%');
                    String titleText = label.substring(0, i1);
                    String detailText = i1 < label.length() - 1 ? label.substring(i1 + 1) : "";
                    if (detailText.length() > 0 && (detailText.charAt(0) == ',' || detailText.charAt(0) == '%')) {
                        detailText = detailText.substring(1);
                    }

                    this.currentScreen.addSecondaryEntry(titleText, detailText, 4, -1);
                } else {
                    this.currentScreen.addSecondaryEntry(null, unnamed.DeviceInfo.formatAddress(placeAddress), 4, -1);
                }
                // After a query result (`searchActive`) only map, set-as and save rows are
                // offered. A record from the lists also gets rename (favorites) or save (recent)
                // and a delete row.
                if (this.searchActive) {
                    this.currentScreen.addItemWithStyle("查看地图", 4, 209);
                    if (!this.readOnly) {
                        this.currentScreen.addItemWithStyle(this.setActionLabels[this.pickMode], 4, this.actionIds[this.pickMode]);
                    }

                    this.currentScreen.addItemWithStyle("保存至我的收藏", 4, 208);
                } else {
                    this.currentScreen.addItemWithStyle("查看地图", 4, 209);
                    if (!this.readOnly) {
                        this.currentScreen.addItemWithStyle(this.setActionLabels[this.pickMode], 4, this.actionIds[this.pickMode]);
                    }

                    if (this.favoriteMode) {
                        this.currentScreen.addItemWithStyle("修改名称", 4, 217);
                    } else {
                        this.currentScreen.addItemWithStyle("保存至我的收藏", 4, 208);
                    }

                    // 222 deletes a favorite and 223 a recent entry. Both ask for confirmation in
                    // `onCommand` first.
                    this.currentScreen.addItemWithStyle("删除记录", 4, this.favoriteMode ? 222 : 223);
                }

                this.currentScreen.addItemWithStyle("返回首页", 4, -211);
                this.currentScreen.getItemAt(0).setInteractive(false);
                this.currentScreen.getItemAt(0).selectable = false;
                this.currentScreen.selectItem(1);
                break;
            }
            // Route types. Row k has id 100 + k, and the row whose id matches the saved preference
            // is preselected, otherwise row 0. `idArray` is read with the same index, so both
            // tables must be the same length.
            case 21: {
                this.currentScreen.setTitle("求路类型");
                String[] strArray = unnamed.AppDataStore.stringsById(unnamed.LookupTables.prefIds[0]);
                int[] idArray = unnamed.AppDataStore.intsById(unnamed.LookupTables.prefIds[0]);
                int selected = unnamed.LookupTables.prefValues[0];
                int idx = 0;
                for (int k = 0; strArray != null && k < strArray.length; k++) {
                    this.currentScreen.addItemWithStyle(strArray[k], 4, 100 + k);
                    if (selected == idArray[k]) {
                        idx = k;
                    }
                }

                this.currentScreen.selectItem(idx);
                break;
            }
            // Name entry. Renaming starts from the current name, and a new favorite gets "记录点-" +
            // `dateKey` + "-" + `dailySequence`.
            case 22: {
                String initialName;
                if (this.renameMode) {
                    this.currentScreen.setTitle("修改名称");
                    unnamed.Address placeAddress = (unnamed.Address) this.addressStore.get(addressKey);
                    initialName = placeAddress.name;
                } else {
                    this.currentScreen.setTitle("保存到我的收藏中");
                    this.currentScreen.setStyle(5);
                    initialName = new StringBuffer().append("记录点-").append(unnamed.AppDataStore.dateKey).append("-")
                            .append(unnamed.AppDataStore.dailySequence).toString();
                }
                this.currentScreen.addEntry("输入名称", initialName, 6, -1);
                this.currentScreen.getItemAt(0).inputField.changed = true;

                this.currentScreen.addItemWithStyle("确定", 4, 4);
                break;
            }
            // Builds call page 23. With a place selected it shows the place number from
            // `phoneKey`, otherwise `AppDataStore.lastError`, which `create` recognises as the
            // voice-service number.
            case 24:
                return create(this, 23,
                        this.poiSelected ? (String) this.addressStore.get(phoneKey) : unnamed.AppDataStore.lastError);
            case 25: {
                this.currentScreen.setTitle("语音服务");
                this.currentScreen.dirty = true;
                this.currentScreen.phase = 25;
                this.currentScreen.addItemWithStyle("设定目的地", 4, 230);
                this.currentScreen.addItemWithStyle("业务咨询", 4, 231);
                break;
            }
            // Place detail. For a `PlaceRecord`, its position becomes the shown address, named
            // after the record's street field when it has no name, and is stored under
            // `addressKey`. Otherwise the stored address takes the name kept under `nameKey`.
            case 27: {
                unnamed.PlaceRecord poiRecord = null;
                unnamed.Address placeAddress;
                if (this.poiSelected) {
                    this.currentScreen.setTitle("地址详情");
                    poiRecord = (unnamed.PlaceRecord) this.addressStore.get(poiKey);
                    placeAddress = poiRecord.position;
                    if ((placeAddress.name == null) || (placeAddress.name.length() <= 0)) {
                        placeAddress.name = poiRecord.street;
                    }
                    this.addressStore.put(addressKey, placeAddress);
                } else {
                    this.currentScreen.setTitle("Airport");
                    placeAddress = (unnamed.Address) this.addressStore.get(addressKey);
                    placeAddress.name = (String) this.addressStore.get(nameKey);
                }
                String entryName = this.poiSelected ? poiRecord.street : placeAddress.name;
                if (this.poiSelected) {
                    if (poiRecord != null) {
                        String label = "";
                        String detailText = unnamed.DeviceInfo.formatShortAddress(placeAddress);
                        int i1;
                        // Only the text after a '%' found past position 0 is kept as the detail,
                        // and a leading ',' is then dropped.
                        if ((i1 = detailText.indexOf("%")) > 0) {
                            detailText = detailText.substring(i1 + 1);
                        }
                        if ((detailText.length() > 0) && (detailText.charAt(0) == ',')) {
                            detailText = detailText.substring(1);
                        }
                        // A remark or a zip field switches to the detail entry with a line list.
                        // The list is built only from the zip text, one element per '\n'-separated
                        // line, so "a\nb" gives ["a", "b"].
                        if (((poiRecord.remark != null) && (poiRecord.remark.length() > 0))
                                || ((poiRecord.zip != null) && (poiRecord.zip.length() > 0))) {
                            Vector vector = new Vector();
                            if ((poiRecord.zip != null) && (poiRecord.zip.length() > 0)) {
                                String restText = poiRecord.zip;
                                String scanText = poiRecord.zip;
                                int lineEnd;
                                // One entry per line of the text
                                while ((lineEnd = scanText.indexOf("\n")) != -1) {
                                    vector.addElement(restText.substring(0, lineEnd));
                                    scanText = restText = restText.substring(lineEnd + 1);
                                }
                                vector.addElement(restText);
                            }
                            this.currentScreen.addDetailEntry(new StringBuffer().append(label).append(entryName).toString(),
                                    detailText, 4, this.actionIds[this.pickMode], vector);
                        } else if (poiRecord.type > 0) {
                            this.currentScreen.addSecondaryEntry(new StringBuffer().append(label).append(entryName).toString(),
                                    detailText, 4, this.actionIds[this.pickMode]);
                            if ((placeAddress.name == null) || (placeAddress.name.length() == 0)) {
                                placeAddress.name = entryName;
                                this.addressStore.put(addressKey, placeAddress);
                            }
                        } else {
                            this.currentScreen.addSecondaryEntry(entryName, detailText, 4, this.actionIds[this.pickMode]);
                        }
                    }
                } else {
                    this.currentScreen.addIconEntry(entryName, unnamed.DeviceInfo.formatAddress(placeAddress), 4, this.actionIds[this.pickMode]);
                }

                this.currentScreen.addItemWithStyle("查看地图", 4, 209);
                if (!this.readOnly) {
                    this.currentScreen.addItemWithStyle(this.setActionLabels[this.pickMode], 4, this.actionIds[this.pickMode]);
                }

                this.currentScreen.addItemWithStyle("保存至我的收藏", 4, 208);

                // A call row appears only when the record's city field holds more than 3
                // characters, and that text is stored for screen 24. In the same way, a name field
                // longer than 3 characters is stored under `websiteKey` for id 235.
                if (this.poiSelected) {
                    if ((poiRecord.city != null) && (poiRecord.city.length() > 3)) {
                        this.addressStore.put(phoneKey, poiRecord.city);
                        this.currentScreen.addItemWithStyle(new StringBuffer().append("拨打电话 ").append(poiRecord.city).toString(),
                                4, 218);
                    }

                    if ((poiRecord.name != null) && (poiRecord.name.length() > 3)) {
                        this.addressStore.put(websiteKey, poiRecord.name);
                        this.currentScreen.addItemWithStyle("更多信息", 4, 235);
                    }
                }
                // While a driving route is active, the home row uses 211, which asks for
                // confirmation in `onCommand`. Otherwise it uses -211.
                if (activeRouteQuery != null) {
                    this.currentScreen.addItemWithStyle("返回首页", 4, 211);
                } else {
                    this.currentScreen.addItemWithStyle("返回首页", 4, -211);
                }
                this.currentScreen.getItemAt(0).setInteractive(false);
                this.currentScreen.getItemAt(0).selectable = false;
                this.currentScreen.selectItem(1);
                break;
            }
            // The list screens need a `MenuScreen(true, 4)`, so the screen made above is replaced
            // and its listener, phase and actions are set again.
            case 30: {
                this.currentScreen = new unnamed.MenuScreen(true, 4);
                this.currentScreen.listener = this;
                this.currentScreen.phase = screenId;
                this.currentScreen.setPrimaryAction(2);
                this.currentScreen.setSecondaryAction(4);
                this.fillRecordList(true);
                break;
            }
            case 31: {
                this.currentScreen = new unnamed.MenuScreen(true, 4);
                this.currentScreen.listener = this;
                this.currentScreen.phase = screenId;
                this.currentScreen.setPrimaryAction(2);
                this.currentScreen.setSecondaryAction(4);
                this.fillRecordList(false);
                break;
            }
            // Province list (34) and city list (32). Both replace `results` with `String` names.
            case 32:
                this.currentScreen = this.createListScreen(32, (String) this.addressStore.get(keywordKey));
                break;
            // City choices after an ambiguous query. Rows 100 + i index the `Address` results, and
            // `cityLabel` serves as the title.
            case 33:
                this.currentScreen.setTitle(cityLabel);
                this.results = (Vector) this.addressStore.get(resultsKey);
                for (int i1 = 0; i1 < this.results.size(); ++i1) {
                    unnamed.Address rowAddress = (unnamed.Address) this.results.elementAt(i1);
                    this.currentScreen.addPrimaryTextEntry(null, unnamed.DeviceInfo.formatAddress(rowAddress), 4, 100 + i1);
                }

                break;
            case 34:
                this.currentScreen = this.createListScreen(34, (String) this.addressStore.get(keywordKey));
                break;
            // Fixed pages shown when the recent list (36) or the favorites (37) are empty.
            case 36: {
                unnamed.ScreenCanvas infoPage = unnamed.DeviceInfo.createPage(36, "最近使用", "没有最近使用过的地址", 45, 2, this, null);
                return infoPage;
            }
            case 37: {
                unnamed.ScreenCanvas infoPage = unnamed.DeviceInfo.createPage(37, "我的收藏", "你没有保存地址到我的收藏中", 45, 2, this, null);
                return infoPage;
            }
            // Bus-transfer plans page. Each plan becomes a label "方案N:" + text, stacked with a 4
            // px gap. For example, two labels 30 and 20 px high get y = 0 and y = 34.
            case 40: {
                unnamed.ScreenCanvas infoPage = new unnamed.ScreenCanvas(false, true, 3);

                infoPage.setTitle("公交换乘信息");
                infoPage.setPrimaryAction(2);
                infoPage.setSecondaryAction(45);
                infoPage.listener = this;
                unnamed.ComponentContainer pageContainer = infoPage.container;
                unnamed.ItemContainer planPanel = new unnamed.ItemContainer(pageContainer, 0, unnamed.TextUtil.resources.titleHeight, pageContainer.width, pageContainer.height);
                planPanel.y = 0;
                int textStyle = unnamed.TextUtil.resources.textStyle;
                int height = 0;
                Vector vector = (Vector) this.addressStore.get(busPlansKey);
                // A null vector counts as zero plans, so a failed query still produces the page,
                // with only the failure text.
                int size = vector != null ? vector.size() : 0;
                if (vector != null && size > 0) {
                    for (int planIndex = 0; planIndex < size; planIndex++) {
                        String text = "方案" + (planIndex + 1) + ":" + (String) vector.elementAt(planIndex);
                        unnamed.ScrollLabel item = new unnamed.ScrollLabel(text, textStyle, planPanel.width - unnamed.ItemContainer.SCROLLBAR_WIDTH);
                        item.alignment = 0;
                        item.y = height;
                        height += item.height + 4;
                        planPanel.addChild(item);
                    }
                } else {
                    unnamed.ScrollLabel item = new unnamed.ScrollLabel("查询公交换乘失败, 请稍后重试", textStyle, planPanel.width - 6);
                    item.alignment = 0;
                    item.x = 0;
                    item.y = 0;
                    planPanel.addChild(item);
                }
                pageContainer.addChild(planPanel);
                return infoPage;
            }
            default:
                break;
        }
        return this.currentScreen;
    }

    /**
     * Builds the call page with phase `i`. The title and hint depend on whether `dialNumber`
     * equals `lastError`, so `dialNumber` must not be null. The number is kept in `phoneNumber`
     * for command 34.
     */
    public static unnamed.ScreenCanvas create(unnamed.ScreenListener pageListener, int i, String dialNumber) {
        phoneNumber = dialNumber;
        String hint = "按\"拨号\"键, 由客服人员帮助您完成目的地地址输入。输入完成后，挂断电话，按\"返回\" 键,到'最近使用'点击,您的地址会在导航确认画面中显示.";
        String title;
        if (dialNumber.equals(unnamed.AppDataStore.lastError)) {
            title = "语音服务";
        } else {
            title = "查询电话";
            hint = "按\"拨号\"键, 拨打所查信息电话。拨打完成后，挂断电话，您将自动回到本程序";
        }

        // Leading dashes are skipped two characters at a time
        int pos;
        for (pos = 0; pos < dialNumber.length() && dialNumber.charAt(pos) == '-'; pos += 2) {
        }

        // For "-x-12" the loop stops at position 4 and the number shown becomes "12". The
        // character after each dash is skipped without being checked.
        if (pos > 0) {
            dialNumber = dialNumber.substring(pos);
        }
        // The page text is the title, the number and then the hint, for example "查询电话:12.   "
        // followed by the hint.
        String pageText = new StringBuffer().append(title).append(":").append(dialNumber).append(".   ").append(hint)
                .toString();
        return unnamed.DeviceInfo.createPage(i, title, pageText, 34, 2, pageListener, null);
    }

    /**
     * Handles a command from one of this planner's screens, keyed by the screen's phase. Back (2)
     * and command 3 are handled for every screen first, except that back on the province and city
     * lists (32, 34) goes to their own cases. All other commands go to the case for the screen id,
     * and a `break` there ends with no action.
     */
    public final void onCommand(unnamed.ScreenCanvas screen, int commandId) {
        int screenId = screen.phase;
        if (screen instanceof unnamed.MenuScreen) {
            // Tracking the screen that sent the command keeps the later `currentScreen` reads on
            // the right screen when several menus are stacked.
            this.currentScreen = (unnamed.MenuScreen) screen;
        }
        // Back. Leaving the route summary stops the auto-start, restores the saved mode and
        // address, and clears the active route. The global mode becomes 5 unless it is already 1
        // or 5.
        if (commandId == 2 && screenId != 32 && screenId != 34) {
            if (screenId == Integer.MIN_VALUE) {
                autoStartTimer.cancel(this);
                Integer savedMode = (Integer) this.addressStore.get(savedModeKey);
                if (savedMode != null) {
                    this.pickMode = savedMode.intValue();
                }

                unnamed.Address placeAddress = (unnamed.Address) this.addressStore.get(savedAddressKey);
                this.addressStore.put(addressKey, placeAddress);
                if (activeRouteQuery != null) {
                    activeRouteQuery.clearRoute();
                    activeRouteQuery = null;
                }

                if (unnamed.NavScreen.mode != 5 && unnamed.NavScreen.mode != 1) {
                    unnamed.NavScreen.mode = 5;
                }
            }

            // With a map as parent, map smoothing is turned on when the map is in free mode or
            // preference 2 is not 2. Fixed scale is switched off, the position is resent, and only
            // this screen is popped.
            if (super.parent instanceof unnamed.MapBrowser) {
                unnamed.MapBrowser parentMap = (unnamed.MapBrowser) super.parent;
                if (parentMap.mapController.mode == unnamed.ConnectionMode.MODE_FREE
                        || unnamed.LookupTables.prefValues[2] != 2) {
                    unnamed.RenderWorker.smoothing = true;
                }

                unnamed.TileProjection.useFixedScale = false;
                parentMap.mapController.sendPositionNow();
                this.popScreen();
                unnamed.NavScreen.resetDisplay();
                return;
            }

            // Stops the filter worker so that no search keeps running once its list is left.
            if (this.suggestThread != null) {
                this.suggestThread.stop();
                this.suggestThread = null;
            }

            if (screenId == Integer.MIN_VALUE && this.readOnly) {
                if (this.mapPage.mapController.mode == unnamed.ConnectionMode.MODE_FREE
                        || unnamed.LookupTables.prefValues[2] != 2) {
                    unnamed.RenderWorker.smoothing = true;
                }

                unnamed.TileProjection.useFixedScale = false;
                this.mapPage.mapController.sendPositionNow();
            }

            // The scope form's two text entries are saved to `cityNameKey` and `provinceKey`
            // before the pop, so the form's values survive leaving it.
            if (screenId == 13) {
                this.addressStore.put(cityNameKey, this.currentScreen.getItemAt(0).getInputText());
                this.addressStore.put(provinceKey, this.currentScreen.getItemAt(1).getInputText());
            }

            // Leaving the pick menu tells a search-controller parent with result -2.
            if (screenId == -110 && super.parent instanceof unnamed.SearchController) {
                super.parent.onChildResult(this, -2);
            }

            this.popScreen();
            unnamed.ScreenCanvas shownScreen = (unnamed.ScreenCanvas) unnamed.NavScreen.currentDisplayable();
            // When nothing is left on screen the parent pushes screen -111. Otherwise a favorites
            // list underneath is reloaded and rebuilt, and a recent list gets only its data
            // reloaded, so that `results` again matches the list rows after edits or deletes.
            if (shownScreen == null) {
                super.parent.pushScreen(-111);
            } else if (this.depth > 0) {
                if (shownScreen.phase == 30) {
                    this.results = unnamed.AddressStore.fetchEntries(null, true);
                    this.popScreens(1);
                    this.showScreen(30);
                } else if (shownScreen.phase == 31) {
                    this.results = unnamed.AddressStore.fetchEntries(null, false);
                }
            }

            unnamed.NavScreen.resetDisplay();
            return;
        }

        // Command 3 drops the static route reference and closes any alert, then passes the command
        // on to the route controller or the map page when one exists. Otherwise it clears the
        // store and closes the menu.
        if (commandId == 3) {
            activeRouteQuery = null;
            unnamed.NavScreen.closeAlert();
            if (screenId == Integer.MIN_VALUE) {
                if (this.routeQuery != null) {
                    this.routeQuery.onCommand(this.currentScreen, commandId);
                }
            } else if (screenId == -110 && this.readOnly) {
                if (this.mapPage != null) {
                    this.mapPage.onCommand(this.currentScreen, commandId);
                } else {
                    this.addressStore.clearAll();
                    unnamed.NavScreen.closeAlert();
                }
            } else if (screenId == 20 && this.readOnly) {
                if (this.mapPage != null) {
                    this.mapPage.onCommand(this.currentScreen, commandId);
                } else {
                    this.addressStore.clearAll();
                    unnamed.NavScreen.closeAlert();
                }
            } else if (screenId == 23) {
                unnamed.ScreenCanvas callPage = (unnamed.ScreenCanvas) unnamed.ScreenNavigator.getDisplay().getCurrent();
                this.addressStore.clearAll();
                callPage.dismissMenu();
            } else {
                if (this.routeQuery != null) {
                    this.routeQuery.onCommand(this.currentScreen, commandId);
                }

                this.addressStore.clearAll();
                this.currentScreen.dismissMenu();
            }

            unnamed.NavScreen.resetDisplay();
            return;
        }

        switch (screenId) {
            case Integer.MIN_VALUE:
                switch (commandId) {
                    // -106 re-enters this method as 211, which starts navigation again.
                    case -106:
                        this.onCommand(this.currentScreen, 211);
                        break;
                    // Closes the popup, removes the navigator range from 0 to size - 2 and clears
                    // the active route. `activeRouteQuery` must be non-null when this command
                    // arrives.
                    case 18:
                        this.currentScreen.dismissPopup();
                        unnamed.ScreenNavigator.removeRange(0, unnamed.ScreenNavigator.size() - 2);
                        activeRouteQuery.clearRoute();
                        activeRouteQuery = null;
                        break;
                    case 19:
                        this.popScreen();
                        unnamed.NavScreen.resetDisplay();
                        break;
                    case 36:
                        if (this.currentScreen.optionPopup != null
                                && this.currentScreen.optionPopup.visible) {
                            this.currentScreen.optionPopup.hide();
                        }
                        break;
                    // 211 (the route-name row) and 215 both start navigation at once.
                    case 211:
                        this.startNavigation();
                        break;
                    // Change start: the destination and the current address are saved first, then
                    // the pick menu opens in start mode 1 with global mode 3. `setSelectedAddress`
                    // maps global mode 3 to `startKey`.
                    case 212: {
                        destAddress = (unnamed.Address) this.addressStore.get(destKey);
                        unnamed.Address placeAddress = (unnamed.Address) this.addressStore.get(addressKey);
                        this.addressStore.put(savedAddressKey, placeAddress);
                        this.pickMode = 1;
                        unnamed.NavScreen.mode = 3;
                        this.showScreen(-110);
                        break;
                    }
                    // Change destination: the start is saved, and the pick menu opens in
                    // destination mode 0 with global mode 5.
                    case 213:
                        originAddress = (unnamed.Address) this.addressStore.get(startKey);
                        this.pickMode = 0;
                        unnamed.NavScreen.mode = 5;
                        this.showScreen(-110);
                        break;
                    case 214:
                        this.showScreen(21);
                        break;
                    case 215:
                        this.startNavigation();
                        break;
                    case 216:
                        this.searchBusTransfer();
                        break;
                    // With a via point set, the popup leaves out "修改目的地", so only the start and
                    // the route type can be changed. The ids reuse 212 and 214 (and 213 when there
                    // is no via point) handled above.
                    case 224: {
                        this.currentScreen.optionPopup = new OptionPopup("修改路径信息", null);
                        String[] labels;
                        int[] ids;
                        if (this.addressStore.get(viaKey) != null) {
                            labels = new String[]{"修改始发地", "修改求路类型"};
                            ids = new int[]{212, 214};
                        } else {
                            labels = new String[]{"修改始发地", "修改目的地", "修改求路类型"};
                            ids = new int[]{212, 213, 214};
                        }
                        this.currentScreen.optionPopup.setOptionsWithIds(labels, ids);
                        this.currentScreen.optionPopup.canvas = this.currentScreen;
                        this.currentScreen.optionPopup.show();
                        break;
                    }
                    // Add via point: the menu opens in mode 5 with global mode 4, which
                    // `handleDataEvent` maps back to `pickMode` 5.
                    case 232: {
                        unnamed.Address placeAddress = (unnamed.Address) this.addressStore.get(addressKey);
                        this.addressStore.put(savedAddressKey, placeAddress);
                        this.pickMode = 5;
                        unnamed.NavScreen.mode = 4;
                        this.showScreen(-110);
                        break;
                    }
                    // Removing the via point pops this summary and builds a new one without it.
                    case 234:
                        this.addressStore.remove(viaKey);
                        viaAddress = null;
                        this.popScreen();
                        this.showScreen(Integer.MIN_VALUE);
                        break;
                    default:
                        break;
                }
                unnamed.NavScreen.resetDisplay();
                return;
            // Pick-menu rows carry 100 + `menuIndexes[row]`, so 100 is the route-type row and 106
            // the house-number row.
            case -110:
                switch (commandId) {
                    case 100:
                        super.parent.onChildResult(this, 220);
                        return;
                    // Current position. Modes 2 and 3 report a null `selectedAddress` to the
                    // parent. Start mode 1 removes the stored start and returns to the summary.
                    // Map mode requests a location. Any other mode does nothing.
                    case 101:
                        this.queryMode = 0;
                        if (this.pickMode != 2 && this.pickMode != 3) {
                            if (this.pickMode == 1) {
                                this.addressStore.remove(startKey);
                                unnamed.ScreenNavigator.size();
                                this.trimScreenStack();
                                this.showScreen(Integer.MIN_VALUE);
                                unnamed.NavScreen.resetDisplay();
                                return;
                            }
                            if (this.readOnly) {
                                unnamed.NavScreen.showAlert("位置读取中...");
                                this.addressStore.requestLocation();
                            }
                            return;
                        }
                        selectedAddress = null;
                        super.parent.onChildResult(this, 219);
                        return;
                    // Favorites (102) and recent entries (103) follow the same steps. If the
                    // records are loaded, the list opens, or its empty page (37 or 36) when there
                    // are none. Otherwise a fetch starts, and `onKey` events 7/8 open the list
                    // later.
                    case 102:
                        this.favoriteMode = true;
                        if (dataLoaded) {
                            this.queryMode = 1;
                            this.results = unnamed.AddressStore.fetchEntries(null, true);
                            if (this.results.size() == 0) {
                                this.showScreen(37);
                                unnamed.NavScreen.resetDisplay();
                                return;
                            }
                            resultCount = this.results.size();
                            this.showScreen(30);
                            unnamed.NavScreen.resetDisplay();
                            return;
                        }
                        this.currentScreen.showPopupMessage("数据获取中...");
                        this.addressStore.fetchData();
                        return;
                    case 103:
                        this.favoriteMode = false;
                        if (dataLoaded) {
                            this.queryMode = 1;
                            this.results = unnamed.AddressStore.fetchEntries(null, false);
                            if (this.results.size() == 0) {
                                this.showScreen(36);
                                unnamed.NavScreen.resetDisplay();
                                return;
                            }
                            resultCount = this.results.size();
                            this.showScreen(31);
                            unnamed.NavScreen.resetDisplay();
                            return;
                        }
                        this.currentScreen.showPopupMessage("数据获取中...");
                        this.addressStore.fetchData();
                        return;
                    // Place search. The addresses this mode keeps are saved to the statics first,
                    // because `handleKeyPress(27)` restores them when the search returns. Modes 1
                    // and 5 open the search with `show(false)`, and every other mode with
                    // `show(true)`.
                    case 104:
                        if (this.pickMode == 1) {
                            destAddress = (unnamed.Address) this.addressStore.get(destKey);
                            viaAddress = (unnamed.Address) this.addressStore.get(viaKey);
                            this.poiSearch = new unnamed.SearchController(this, 3);
                            this.poiSearch.show(false);
                            return;
                        }
                        if (this.pickMode == 5) {
                            destAddress = (unnamed.Address) this.addressStore.get(destKey);
                            originAddress = (unnamed.Address) this.addressStore.get(startKey);
                            this.poiSearch = new unnamed.SearchController(this, 3);
                            this.poiSearch.show(false);
                            return;
                        }
                        originAddress = (unnamed.Address) this.addressStore.get(startKey);
                        this.poiSearch = new unnamed.SearchController(this, 3);
                        this.poiSearch.show(true);
                        viaAddress = (unnamed.Address) this.addressStore.get(viaKey);
                        return;
                    // 105 opens the crossroad form (12) and 106 the house-number form (3). Both
                    // set `queryMode` to 5.
                    case 105:
                        this.queryMode = 5;
                        this.showScreen(12);
                        unnamed.NavScreen.resetDisplay();
                        return;
                    case 106:
                        this.queryMode = 5;
                        this.showScreen(3);
                        unnamed.NavScreen.resetDisplay();
                        return;
                    // 107 goes to the home screen and flushes the store.
                    case 107:
                        unnamed.NavScreen.showHome();
                        this.addressStore.flush();
                        return;
                    default:
                        return;
                }
            // House-number form. Rows 0 and 1 are the province and city choices, row 2 the text
            // field, row 3 the done entry.
            case 3: {
                // Confirm (4) submits only while the done entry is visible. 203 (done) and -106
                // (retry) submit in every case.
                if (commandId == 4 && this.currentScreen.getItemAt(3).visible) {
                    this.saveSelectedLocation(2, -1, 1);
                    return;
                }
                if (commandId != 203 && commandId != -106) {
                    // -117 on the text field writes rows 1 and 0 back only when both hold text,
                    // then updates the done entry and selects it.
                    if (commandId == -117 && this.currentScreen.getAbsoluteIndex() == 2) {
                        String text = this.currentScreen.getItemAt(1).getInputText();
                        String value = this.currentScreen.getItemAt(0).getInputText();
                        if (text != null && text.length() > 0 && value != null && value.length() > 0) {
                            this.currentScreen.getItemAt(1).setInputText(text);
                            this.currentScreen.getItemAt(0).setInputText(value);
                            this.updateRouteField(9);
                            this.currentScreen.selectItem(3);
                            return;
                        }
                        break;
                    }
                    if (commandId != -100 && commandId != 1008) {
                        if (commandId == -104 && (this.currentScreen.getAbsoluteIndex() == 1
                                || this.currentScreen.getAbsoluteIndex() == 0)) {
                            // A field edit (-104) on row 0 or 1 clears `fieldEdited` and updates
                            // the done entry from the text field.
                            this.fieldEdited = false;
                            this.updateRouteField(3);
                            return;
                        }
                        // Row 100 (province) keeps the typed house number and opens the province
                        // list. Row 101 (city) does the same with the city list, but only when the
                        // province has more than one city.
                        if (commandId - 100 == 0) {
                            this.addressStore.put(houseNumberKey, this.currentScreen.getItemTextAt(2));
                            this.showScreen(34);
                            unnamed.NavScreen.resetDisplay();
                            return;
                        }
                        if (commandId - 100 == 1) {
                            this.addressStore.put(houseNumberKey, this.currentScreen.getItemTextAt(2));
                            if (this.hasMultipleCities()) {
                                this.showScreen(32);
                                unnamed.NavScreen.resetDisplay();
                                return;
                            }
                        }
                        break;
                    }
                    // For -100 or 1008, the selected row decides the action. On the text field the
                    // done entry is updated. On the province row the typed keyword is stored and
                    // the province list opens.
                    if (this.currentScreen.getAbsoluteIndex() == 2) {
                        this.updateRouteField(3);
                        return;
                    }
                    if (this.currentScreen.getAbsoluteIndex() == 0) {
                        String text = this.currentScreen.getItemTextAt(0);
                        this.addressStore.put(keywordKey, text);
                        this.currentScreen.getSelectedItem();
                        if (commandId == 1008) {
                            this.currentScreen.getSelectedItem().getInputValue().length();
                        } else {
                            this.currentScreen.getSelectedItem();
                        }
                        this.showScreen(34);
                        unnamed.NavScreen.resetDisplay();
                        return;
                    }
                    break;
                }
                this.saveSelectedLocation(2, -1, 1);
                return;
            }
            // Crossroad form. Rows 2 and 3 are street and crossroad, and row 4 is the done entry,
            // so visibility is checked on row 4.
            case 12: {
                if (commandId == 4 && this.currentScreen.getItemAt(4).visible) {
                    this.saveSelectedLocation(2, 3, 1);
                    return;
                }
                if (commandId != 203 && commandId != -106) {
                    if (commandId != -100 && commandId != 1008) {
                        if (commandId == -104 && (this.currentScreen.getAbsoluteIndex() == 1
                                || this.currentScreen.getAbsoluteIndex() == 0)) {
                            this.fieldEdited = false;
                            this.updateRouteField(12);
                            return;
                        }
                        if (commandId - 100 == 0) {
                            this.addressStore.put(streetKey, this.currentScreen.getItemTextAt(2));
                            this.addressStore.put(crossRoadKey, this.currentScreen.getItemTextAt(3));
                            this.showScreen(34);
                            unnamed.NavScreen.resetDisplay();
                            return;
                        }
                        if (commandId - 100 == 1 && this.hasMultipleCities()) {
                            this.addressStore.put(streetKey, this.currentScreen.getItemTextAt(2));
                            this.addressStore.put(crossRoadKey, this.currentScreen.getItemTextAt(3));
                            this.showScreen(32);
                            unnamed.NavScreen.resetDisplay();
                            return;
                        }
                        break;
                    }
                    // -100 or 1008 on the city row keeps its text under `viaNameKey` and opens the
                    // city list. On the province row both street fields are saved before the
                    // province list opens.
                    if (this.currentScreen.getAbsoluteIndex() == 1) {
                        String text = this.currentScreen.getItemTextAt(1);
                        this.addressStore.put(viaNameKey, text);
                        this.currentScreen.getSelectedItem();
                        if (commandId == 1008) {
                            this.currentScreen.getSelectedItem().getInputValue().length();
                        } else {
                            this.currentScreen.getSelectedItem();
                        }
                        this.showScreen(32);
                        unnamed.NavScreen.resetDisplay();
                        return;
                    }
                    if (this.currentScreen.getAbsoluteIndex() == 0) {
                        this.addressStore.put(streetKey, this.currentScreen.getItemTextAt(2));
                        this.addressStore.put(crossRoadKey, this.currentScreen.getItemTextAt(3));
                        this.showScreen(34);
                        unnamed.NavScreen.resetDisplay();
                        return;
                    }
                    if (this.currentScreen.getAbsoluteIndex() == 1 && this.hasMultipleCities()) {
                        this.addressStore.put(streetKey, this.currentScreen.getItemTextAt(2));
                        this.addressStore.put(crossRoadKey, this.currentScreen.getItemTextAt(3));
                        this.showScreen(32);
                        unnamed.NavScreen.resetDisplay();
                        return;
                    }
                    // Any other row position re-checks the done entry against the street field.
                    this.updateRouteField(12);
                    return;
                }
                this.saveSelectedLocation(2, 3, 1);
                return;
            }
            // Scope form. Rows 0 and 1 are the province and city choices, row 2 the done entry.
            case 13: {
                String city = (String) this.addressStore.get(cityNameKey);
                String province = (String) this.addressStore.get(provinceKey);
                if (commandId != 203 && commandId != -106) {
                    if (commandId != 4 && commandId != 100) {
                        // At this point `commandId` is neither 4 nor 100, so only 101 on row 1
                        // opens the city list, and only when the province has more than one city.
                        if (commandId != 4 && commandId != 101 || this.currentScreen.getAbsoluteIndex() != 1
                                || !this.hasMultipleCities()) {
                            break;
                        }
                        this.showScreen(32);
                        unnamed.NavScreen.resetDisplay();
                        return;
                    }
                    if (this.currentScreen.getAbsoluteIndex() == 0) {
                        this.showScreen(34);
                        unnamed.NavScreen.resetDisplay();
                        return;
                    }
                    break;
                }
                // Done or retry saves the scope as the default city. `Address.province` takes the
                // `cityNameKey` value and `Address.city` the `provinceKey` value, the same pairing
                // that `saveSelectedLocation` and `ensureDefaultCity` use.
                unnamed.Address scopeCity = new unnamed.Address();
                scopeCity.province = city;
                scopeCity.city = province;
                unnamed.AppDataStore.saveDefaultCity(scopeCity);
                // Outside modes 2 and 3, the found city is used as an address: the map gets it in
                // read-only mode, and the detail screen 20 shows it otherwise.
                if (this.pickMode != 2 && this.pickMode != 3) {
                    if (this.readOnly) {
                        this.useAddress(unnamed.AppDataStore.findCity(city, province));
                        return;
                    }
                    unnamed.Address found = unnamed.AppDataStore.findCity(city, province);
                    this.addressStore.put(addressKey, found);
                    this.showScreen(20);
                    unnamed.NavScreen.resetDisplay();
                    return;
                }

                // Unless "全省" (the whole province) is chosen, the scope is replaced by the city
                // record that is found, which is also the default city with its position.
                if (!city.equalsIgnoreCase("全省")) {
                    scopeCity = unnamed.AppDataStore.findCity(city, province);
                    unnamed.AppDataStore.saveDefaultCity(scopeCity);
                }

                selectedAddress = scopeCity;
                super.parent.onChildResult(this, 219);
                return;
            }
            // Rows 100 to 199 pick `results[commandId - 100]`. Modes 2 and 3 report it to the
            // parent, and other modes open it in place detail 27.
            case 15: {
                if (commandId >= 100 && commandId < 200) {
                    unnamed.Address placeAddress = (unnamed.Address) this.results.elementAt(commandId - 100);
                    this.addressStore.put(addressKey, placeAddress);
                    if (this.pickMode != 2 && this.pickMode != 3) {
                        this.showScreen(27);
                        unnamed.NavScreen.resetDisplay();
                        return;
                    }

                    selectedAddress = placeAddress;
                    super.parent.onChildResult(this, 219);
                    return;
                }
                break;
            }
            // Query results. Any command here sets `searchActive`, so the detail screen opened
            // next offers no rename or delete.
            case 18: {
                this.searchActive = true;
                if (commandId == -100) {
                    String query = this.currentScreen.getSecondaryText();
                    // A query equal to the last one is skipped. `lastQuery` holds the trimmed
                    // text, so "路 " after "路" still refilters, with "路".
                    if (this.lastQuery != null && this.lastQuery.equals(query)) {
                        return;
                    }
                    String trimmed = query.trim();
                    this.lastQuery = trimmed;
                    this.results = (Vector) this.addressStore.get(resultsKey);
                    int matchCount = 0;
                    this.currentScreen.resetLists();

                    for (int index = 0; index < this.results.size(); ++index) {
                        unnamed.Address rowAddress = (unnamed.Address) this.results.elementAt(index);
                        String text = unnamed.DeviceInfo.formatAddress(rowAddress);
                        // An empty query lists everything. Each kept row keeps the id of its
                        // original position. For example, filtering ["A路1号", "B路"] with "1号" shows
                        // one row with id 100 and the title "查询结果[1]".
                        if (trimmed.length() <= 0 || text.indexOf(trimmed) >= 0) {
                            this.currentScreen.addIndexedEntry(unnamed.DeviceInfo.formatAddress(rowAddress), 4, 100 + index);
                            ++matchCount;
                        }
                    }

                    this.currentScreen
                            .setTitle(new StringBuffer().append("查询结果[").append(matchCount).append("]")
                                    .toString());
                    unnamed.NavScreen.buildMenu(this.currentScreen, (byte) 3);
                    // With no matches the select action is removed, so nothing can be picked from
                    // the empty list.
                    if (matchCount == 0) {
                        this.currentScreen.setSecondaryAction(-1);
                    }

                    this.currentScreen.repaint();
                    return;
                }
                if (commandId == -118) {
                    return;
                }
                if (commandId == -109) {
                    return;
                }
                // The selected row's id minus 100 is its position in `results`, which stays
                // correct after filtering because row ids keep the original index.
                int index = this.currentScreen.getSelectedItem().itemIndex - 100;
                this.handleDataEvent(commandId, (unnamed.Address) this.results.elementAt(index));
                return;
            }
            case 20: {
                unnamed.Address placeAddress = (unnamed.Address) this.addressStore.get(addressKey);
                switch (commandId) {
                    // -223 and -222 are the confirmed deletes of a recent entry or a favorite. On
                    // failure a message is shown and nothing is popped. On success two screens are
                    // popped, the list is reloaded and rebuilt, or its empty page shown, and the
                    // success message goes to the screen now displayed.
                    case -223: {
                        try {
                            unnamed.AppDataStore.deleteEntry(placeAddress, false);
                        } catch (Exception e) {
                            this.currentScreen.showMessage("操作失败,请重试");
                            return;
                        }
                        this.popScreen();
                        this.popScreen();
                        this.results = unnamed.AddressStore.fetchEntries(null, false);
                        resultCount = this.results.size();
                        this.showScreen(this.results.size() > 0 ? 31 : 36);
                        unnamed.NavScreen.resetDisplay();
                        Displayable displayable = unnamed.NavScreen.currentDisplayable();
                        if (displayable instanceof unnamed.ScreenCanvas) {
                            ((unnamed.ScreenCanvas) displayable).showMessage("删除成功", 2);
                        }
                        break;
                    }
                    case -222: {
                        try {
                            unnamed.AppDataStore.deleteEntry(placeAddress, true);
                        } catch (Exception e) {
                            this.currentScreen.showMessage("操作失败,请重试");
                            return;
                        }
                        this.popScreen();
                        this.popScreen();
                        this.results = unnamed.AddressStore.fetchEntries(null, true);
                        resultCount = this.results.size();
                        this.showScreen(this.results.size() > 0 ? 30 : 37);
                        unnamed.NavScreen.resetDisplay();
                        Displayable displayable = unnamed.NavScreen.currentDisplayable();
                        if (displayable instanceof unnamed.ScreenCanvas) {
                            ((unnamed.ScreenCanvas) displayable).showMessage("删除成功", 2);
                        }
                        break;
                    }
                    // Set as destination. `trimScreenStack` cuts the stack back at the summary
                    // before it is rebuilt, so the picking screens are dropped.
                    case 207: {
                        this.addressStore.put(destKey, placeAddress);
                        destAddress = placeAddress;
                        unnamed.ScreenNavigator.size();
                        this.trimScreenStack();
                        this.showScreen(Integer.MIN_VALUE);
                        unnamed.NavScreen.resetDisplay();
                        break;
                    }
                    // Saves as a favorite. A selected place is saved from its record's position,
                    // renamed to the street field. Either way a failure shows a message and
                    // success a short notice.
                    case 208: {
                        this.renameMode = false;
                        if (this.poiSelected) {
                            unnamed.PlaceRecord poiRecord = (unnamed.PlaceRecord) this.addressStore.get(poiKey);
                            unnamed.Address record = poiRecord.position;
                            record.name = poiRecord.street;
                            try {
                                unnamed.AppDataStore.addEntry(record, true);
                            } catch (Exception e) {
                                this.currentScreen.showMessage("操作失败,请重试");
                                return;
                            }

                            this.currentScreen.showMessage("保存成功", 2);
                            return;
                        }

                        try {
                            unnamed.AppDataStore.addEntry(placeAddress, true);
                        } catch (Exception ex) {
                            this.currentScreen.showMessage("操作失败,请重试");
                            return;
                        }
                        this.currentScreen.showMessage("保存成功", 2);
                        return;
                    }
                    // Opens the map at this address. The map page keeps this planner as its
                    // parent.
                    case 209: {
                        this.mapPage = new unnamed.MapBrowser(this, placeAddress);
                        break;
                    }
                    case 210: {
                        this.addressStore.put(startKey, placeAddress);
                        unnamed.ScreenNavigator.size();
                        this.trimScreenStack();
                        this.showScreen(Integer.MIN_VALUE);
                        unnamed.NavScreen.resetDisplay();
                        break;
                    }
                    // Rename opens screen 22, and `renameMode` makes it edit the name instead of
                    // saving a new entry.
                    case 217: {
                        this.renameMode = true;
                        this.showScreen(22);
                        unnamed.NavScreen.resetDisplay();
                        break;
                    }
                    case 219:
                        selectedAddress = placeAddress;
                        super.parent.onChildResult(this, 219);
                        break;
                    // Both deletes only ask for confirmation here. The choice sends back -222 or
                    // -223, handled above.
                    case 222: {
                        unnamed.NavScreen.showChoice("您确认要删除记录吗?", new int[]{18, 19}, new int[]{-222, 19}, false);
                        break;
                    }
                    case 223: {
                        unnamed.NavScreen.showChoice("您确认要删除记录吗?", new int[]{18, 19}, new int[]{-223, 19}, false);
                        break;
                    }
                    // Via point: the address goes under `viaKey`, and the static origin copy is
                    // set to it as well.
                    case 233: {
                        this.addressStore.put(viaKey, placeAddress);
                        originAddress = placeAddress;
                        unnamed.ScreenNavigator.size();
                        this.trimScreenStack();
                        this.showScreen(Integer.MIN_VALUE);
                        unnamed.NavScreen.resetDisplay();
                        break;
                    }
                    default:
                        break;
                }
                return;
            }
            // Route type picked. For example, row id 102 takes `idArray[2]` as the new preference.
            case 21: {
                if (commandId >= 100 && commandId < 200) {
                    int[] idArray = unnamed.AppDataStore.intsById(unnamed.LookupTables.prefIds[0]);
                    int value = idArray[commandId - 100];
                    unnamed.LookupTables.prefValues[0] = value;
                    try {
                        unnamed.AppDataStore.savePrefConfig();
                    } catch (Exception ex) {
                    }

                    this.addressStore.put(routeTypeKey, new Integer(value));
                    // Two pops remove the type list and the old summary before a new summary with
                    // the chosen type is built.
                    this.popScreen();
                    this.popScreen();
                    this.showScreen(Integer.MIN_VALUE);
                    unnamed.NavScreen.resetDisplay();
                    return;
                }
                break;
            }
            // Name entry. A blank name or one already used by a favorite is rejected, with a
            // message and no change.
            case 22:
                if (commandId == 4) {
                    if (this.currentScreen.getItemTextAt(0).trim().length() < 1) {
                        this.currentScreen.showMessage("不能为空,请输入");
                        return;
                    }

                    unnamed.Address placeAddress = (unnamed.Address) this.addressStore.get(addressKey);
                    if (unnamed.AppDataStore.isFavoriteName(this.currentScreen.getItemTextAt(0))) {
                        this.currentScreen.selectItem(0);
                        this.currentScreen.showMessage("该名称已存在,请使用其它名称");
                        return;
                    }

                    // Saving a new favorite names the address, stores it and pops the entry
                    // screen. The success message goes to the menu screen left on top.
                    if (!this.renameMode) {
                        String s = new StringBuffer().append("记录点-").append(unnamed.AppDataStore.dateKey).append("-")
                                .append(unnamed.AppDataStore.dailySequence).toString();
                        placeAddress.name = this.currentScreen.getItemTextAt(0);
                        placeAddress.name.equalsIgnoreCase(s);
                        this.addressStore.put(addressKey, placeAddress);
                        try {
                            unnamed.AppDataStore.addEntry(placeAddress, true);
                        } catch (Exception ex) {
                            this.currentScreen.showMessage("操作失败,请重试");
                            return;
                        }

                        this.popScreens(1);
                        unnamed.NavScreen.resetDisplay();
                        this.currentScreen = (unnamed.MenuScreen) unnamed.ScreenNavigator.peek();
                        this.currentScreen.showMessage("保存成功", 2);
                        return;
                    }

                    // Renaming writes to storage only for favorites. A recent entry is renamed
                    // only in memory. Two screens are popped and the detail screen is rebuilt with
                    // the new name.
                    if (this.favoriteMode) {
                        try {
                            unnamed.AppDataStore.updateFavoriteEntry(placeAddress, this.currentScreen.getItemTextAt(0));
                        } catch (Exception ex) {
                            this.currentScreen.showMessage("操作失败,请重试");
                            return;
                        }
                    }
                    placeAddress.name = this.currentScreen.getItemTextAt(0);
                    this.addressStore.put(addressKey, placeAddress);
                    this.popScreens(2);
                    this.showScreen(20);
                    unnamed.NavScreen.resetDisplay();
                    this.currentScreen = (unnamed.MenuScreen) unnamed.ScreenNavigator.peek();
                    this.currentScreen.showMessage("保存成功", 2);
                    return;
                }
                break;
            // 34 is the dial command that the static initializer registers as a right command.
            case 23:
                if (commandId == 34) {
                    // `dataLoaded` is cleared before dialing so that, on return, `onShow`
                    // fetches the records again; the operator may have added an address during the
                    // call.
                    dataLoaded = false;
                    this.pendingLocate = true;
                    unnamed.AppController.getInstance().callPhone(this, phoneNumber);
                    return;
                }
                break;
            // 230 goes home. 231 calls the first service number, taken from preference list 9 when
            // it has entries, otherwise from the numbers already in `servicePhones`.
            case 25:
                if (commandId == 230) {
                    unnamed.NavScreen.showHome();
                    this.addressStore.flush();
                    return;
                }
                if (commandId == 231) {
                    String[] mobilePhones = unnamed.AppDataStore.stringsById(unnamed.LookupTables.prefIds[9]);
                    if (mobilePhones != null && mobilePhones.length != 0) {
                        unnamed.AppDataStore.servicePhones = mobilePhones;
                    }
                    unnamed.AppController.getInstance()
                            .callPhone(this, unnamed.AppDataStore.servicePhones[0]);
                    return;
                }
                break;
            // Place detail. The row ids come from `actionIds` and the fixed rows built in case 27
            // of `createDisplayable`.
            case 27: {
                unnamed.Address placeAddress = (unnamed.Address) this.addressStore.get(addressKey);
                switch (commandId) {
                    case 207: {
                        this.addressStore.put(destKey, placeAddress);
                        destAddress = placeAddress;
                        unnamed.ScreenNavigator.size();
                        this.trimScreenStack();
                        this.showScreen(Integer.MIN_VALUE);
                        unnamed.NavScreen.resetDisplay();
                        return;
                    }
                    // Saving from here also sets `favoriteMode` to false, so a following detail
                    // screen treats the address as a recent entry.
                    case 208:
                        this.renameMode = false;
                        this.favoriteMode = false;
                        if (this.poiSelected) {
                            this.currentScreen.showMessage("保存成功", 2);
                            unnamed.PlaceRecord poiRecord = (unnamed.PlaceRecord) this.addressStore.get(poiKey);
                            unnamed.Address record = poiRecord.position;
                            record.name = poiRecord.street;
                            unnamed.AppDataStore.addEntry(record, true);
                            return;
                        }
                        this.currentScreen.showMessage("保存成功", 2);
                        unnamed.AppDataStore.addEntry(placeAddress, true);
                        return;
                    case 209:
                        this.mapPage = new unnamed.MapBrowser(this, placeAddress);
                        return;
                    case 210: {
                        this.addressStore.put(startKey, placeAddress);
                        originAddress = placeAddress;
                        unnamed.ScreenNavigator.size();
                        this.trimScreenStack();
                        this.showScreen(Integer.MIN_VALUE);
                        unnamed.NavScreen.resetDisplay();
                        return;
                    }
                    // 211 asks for confirmation only while a driving route is active. The choice
                    // then sends back -211.
                    case 211:
                        if (activeRouteQuery != null) {
                            String text = "确认要退出驾车路线并返回到首页吗？";
                            unnamed.NavScreen.showChoice("确认要退出驾车路线并返回到首页吗？", new int[]{18, 19},
                                    new int[]{-211, 19}, false);
                        }
                        break;
                    // Opens call page 24 with the place number stored under `phoneKey`.
                    case 218:
                        this.poiSelected = true;
                        this.showScreen(24);
                        unnamed.NavScreen.resetDisplay();
                        return;
                    case 219:
                        selectedAddress = placeAddress;
                        super.parent.onChildResult(this, 219);
                        return;
                    case 233:
                        this.addressStore.put(viaKey, placeAddress);
                        unnamed.ScreenNavigator.size();
                        this.trimScreenStack();
                        this.showScreen(Integer.MIN_VALUE);
                        unnamed.NavScreen.resetDisplay();
                        return;
                    // Opens the link stored under `websiteKey` by case 27 of `createDisplayable`.
                    case 235: {
                        this.poiSelected = true;
                        String site = (String) this.addressStore.get(websiteKey);
                        unnamed.AppController.getInstance().openUrlAndExit(site, false);
                        return;
                    }
                    default:
                        break;
                }
                break;
            }
            // The favorites (30) and recent (31) lists share one handler, with the list kind as a
            // flag.
            case 30:
                this.handleListCommand(commandId, true);
                return;
            case 31:
                this.handleListCommand(commandId, false);
                return;
            // Province and city lists. Confirm (4) or a row (100 and up) pops the list and applies
            // the choice to the form now on top. Back (2) only pops. Other ids are ignored.
            case 32:
                if (commandId != 4 && commandId < 100) {
                    if (commandId == 2) {
                        this.popScreen();
                        unnamed.NavScreen.resetDisplay();
                        return;
                    }
                    break;
                }
                this.popScreen();
                this.currentScreen = (unnamed.MenuScreen) unnamed.NavScreen.currentDisplayable();
                this.showHistoryList(this.currentScreen, false, commandId);
                return;
            // City choices. Rows 100 and up copy the chosen city into the stored address.
            case 33: {
                if (commandId < 100 && commandId != -106) {
                    break;
                }
                unnamed.Address storedAddress = (unnamed.Address) this.addressStore.get(addressKey);
                // -106, the retry after a failed request, sends the city already picked again.
                if (commandId != -106) {
                    unnamed.Address chosenCity = (unnamed.Address) this.results.elementAt(commandId - 100);
                    storedAddress.province = chosenCity.province;
                    storedAddress.city = chosenCity.city;
                }
                // `fieldEdited` is set before the query so that `fetchAddresses` is told the city
                // was picked.
                this.fieldEdited = true;
                this.addressStore.put(addressKey, storedAddress);
                this.currentScreen.dismissPopup();
                this.addressStore.fetchAddresses(this.fieldEdited);
                return;
            }
            case 34:
                if (commandId != 4 && commandId < 100) {
                    if (commandId == 2) {
                        this.popScreen();
                        unnamed.NavScreen.resetDisplay();
                        return;
                    }
                    break;
                }
                this.popScreen();
                this.currentScreen = (unnamed.MenuScreen) unnamed.NavScreen.currentDisplayable();
                this.showHistoryList(this.currentScreen, true, commandId);
                return;
            default:
                break;
        }
    }

    /**
     * Handles completion events from `addressStore`. If no screen was built yet, the displayed
     * `MenuScreen` is adopted, and nothing happens when none is shown. Cases that `return` handle
     * the event fully, `break done` skips to `resetDisplay`, and a plain `break` first shows the
     * bus-transfer error when the route summary is the current screen.
     */
    public final void onKey(unnamed.ObjectCache store, int eventId) {
        if (store != this.addressStore) {
            return;
        }
        if (this.currentScreen == null) {
            Displayable displayable = unnamed.NavScreen.currentDisplayable();
            if (!(displayable instanceof unnamed.MenuScreen)) {
                return;
            }
            this.currentScreen = (unnamed.MenuScreen) displayable;
        }
        int screenId = this.currentScreen.phase;
        done: {
            switch (eventId) {
                case -6:
                    // -6 updates the popup progress with the store's current value.
                    this.currentScreen.setPopupProgress(this.addressStore.progress);
                    return;
                case 6: {
                    String s = (String) this.addressStore.get(errorKey);
                    this.currentScreen.showMessage(s);
                    return;
                }
                // 7 and 8 both arrive when a record fetch ends. 7 marks the records as loaded,
                // while 8 leaves `dataLoaded` false, so the next request fetches again.
                case 7:
                case 8: {
                    // After a call from page 23, the newest recent entry, at index 0, becomes the
                    // destination and the route summary opens. With no entries the event is
                    // ignored.
                    if (this.pendingLocate) {
                        this.pendingLocate = false;
                        Vector vector = unnamed.AppDataStore.getEntries(false);
                        if (vector != null && vector.size() > 0) {
                            unnamed.Address placeAddress = (unnamed.Address) vector.elementAt(0);
                            this.addressStore.put(destKey, placeAddress);
                            this.showScreen(Integer.MIN_VALUE);
                            break done;
                        }
                        return;
                    }
                    dataLoaded = eventId == 7;
                    this.queryMode = 1;
                    // Without a pending call, the list of the kind chosen last (favorites or
                    // recent) opens, or its empty page.
                    this.results = unnamed.AddressStore.fetchEntries(null, this.favoriteMode);
                    if (this.results.size() == 0) {
                        this.showScreen(this.favoriteMode ? 37 : 36);
                        unnamed.NavScreen.resetDisplay();
                        return;
                    }
                    resultCount = this.results.size();
                    this.showScreen(this.favoriteMode ? 30 : 31);
                    unnamed.NavScreen.resetDisplay();
                    return;
                }
                // 10 means several results. From the house-number or crossroad form, `flagKey`
                // decides between the city choices (33) and the result list (18). Phase 7 opens
                // list 15, and the scope form opens list 18.
                case 10: {
                    switch (screenId) {
                        case 3:
                        case 12: {
                            Boolean flag = (Boolean) this.addressStore.get(flagKey);
                            boolean showCities = false;
                            if (flag != null) {
                                showCities = flag.booleanValue();
                            }
                            if (showCities) {
                                this.showScreen(33);
                                break;
                            }
                            this.showScreen(18);
                            break;
                        }
                        case 7:
                            this.showScreen(15);
                            break;
                        case 13:
                            this.showScreen(18);
                            break;
                        default:
                            break;
                    }
                    unnamed.NavScreen.resetDisplay();
                    return;
                }
                // 11 means one address was found. Map mode uses it at once. Modes 2 and 3 report
                // it to the parent with 219, and the other modes show it in detail 20, or in 27
                // when it came from phase 7.
                case 11: {
                    switch (screenId) {
                        case 3:
                        case 12:
                        case 13:
                            if (this.readOnly) {
                                this.useAddress((unnamed.Address) this.addressStore.get(addressKey));
                                return;
                            }
                            this.searchActive = true;
                            if (this.pickMode != 2 && this.pickMode != 3) {
                                this.showScreen(20);
                                break;
                            }
                            this.queryMode = 5;
                            selectedAddress = (unnamed.Address) this.addressStore.get(addressKey);
                            super.parent.onChildResult(this, 219);
                            break;
                        case 7:
                            if (this.readOnly) {
                                unnamed.Address placeAddress;
                                // On phase 7 in map mode, a selected place is first copied into
                                // `addressKey`, so later screens see its position.
                                if (this.poiSelected) {
                                    unnamed.PlaceRecord place = (unnamed.PlaceRecord) this.addressStore.get(poiKey);
                                    placeAddress = place.position;
                                    this.addressStore.put(addressKey, placeAddress);
                                } else {
                                    placeAddress = (unnamed.Address) this.addressStore.get(addressKey);
                                }
                                this.useAddress(placeAddress);
                                return;
                            }
                            if (this.pickMode != 2 && this.pickMode != 3) {
                                this.showScreen(27);
                                break;
                            }
                            selectedAddress = (unnamed.Address) this.addressStore.get(addressKey);
                            super.parent.onChildResult(this, 219);
                            break;
                        default:
                            break;
                    }
                    unnamed.NavScreen.resetDisplay();
                    return;
                }
                // 19 and 21 are location failures. The store's error is shown, or a fixed text
                // when it is null or empty.
                case 19: {
                    unnamed.NavScreen.closeAlert();
                    String s = (String) store.get(errorKey);
                    unnamed.NavScreen.showMessageWithType(s != null && !s.equals("") ? s
                            : "无法获取对方位置，请对方确认是否开通被定位权限，详情请咨询10086。", (byte) 0);
                    return;
                }
                // 20 opens a new map page at the located position. 28 does the same with the
                // store's filter text.
                case 20: {
                    unnamed.Address location = (unnamed.Address) this.addressStore.get(unnamed.AddressStore.locationKey);
                    this.mapPage = null;
                    this.mapPage = new unnamed.MapBrowser(this, location.posX, location.posY);
                    return;
                }
                case 21: {
                    unnamed.NavScreen.closeAlert();
                    String s = (String) store.get(errorKey);
                    unnamed.NavScreen.showMessage(s != null && !s.equals("") ? s : "未能读取位置信息,请重试");
                    return;
                }
                // 22 opens call page 24 with the number known at that time.
                case 22:
                    this.showScreen(24);
                    break done;
                case 23:
                    unnamed.NavScreen.closeAlert();
                    unnamed.NavScreen.showMessage("获取输入电话失败, 请稍后再试");
                    return;
                case 25:
                    return;
                // 26 opens the bus plans page only from the summary or from page 40 itself. From
                // any other screen it only redraws.
                case 26:
                    if (screenId != Integer.MIN_VALUE && screenId != 40) {
                        break;
                    }
                    unnamed.NavScreen.closeAlert();
                    this.showScreen(40);
                    break done;
                // 27 falls through to the summary check below, so it shows the store's error, or
                // the default bus-transfer text, when the summary is the current screen.
                case 27:
                    break;
                case 28: {
                    unnamed.NavScreen.closeAlert();
                    unnamed.Address location = (unnamed.Address) this.addressStore.get(unnamed.AddressStore.locationKey);
                    this.mapPage = null;
                    this.mapPage = new unnamed.MapBrowser(this, location.posX, location.posY, this.addressStore.filterText);
                    return;
                }
                default:
                    break done;
            }
            if (screenId == Integer.MIN_VALUE) {
                unnamed.NavScreen.closeAlert();
                String s = (String) store.get(errorKey);
                if (s == null) {
                    s = "查询公交换乘失败, 请稍后重试";
                }
                unnamed.NavScreen.showMessage(s);
                return;
            }
        }
        unnamed.NavScreen.resetDisplay();
    }

    /**
     * Results from child screens. -4 is passed up to this planner's parent, -3 closes the current
     * menu, and every other id, including -2, is ignored.
     */
    public final void onChildResult(unnamed.NavScreen child, int resultId) {
        switch (resultId) {
            case -4:
                super.parent.onChildResult(this, -4);
                return;
            case -3:
                this.currentScreen.dismissMenu();
                unnamed.NavScreen.resetDisplay();
                break;
            case -2:
                return;
            default:
                break;
        }
    }

    /**
     * Receives search output; `synchronized` keeps calls from different threads from overlapping.
     * Types 4, 5 and 1 feed `searchListener` when one is set, while types 2 and 3 rebuild the
     * favorites and recent lists, matching the `searchType` values `handleListCommand` passes to
     * its worker.
     */
    public final synchronized void showResults(Vector items, int type, boolean replace, String query) {
        // Type 4 updates the listener only while no popup is shown on the current screen.
        if (type == 4) {
            if (this.searchListener != null && !this.currentScreen.isPopupShown()) {
                this.searchListener.update(items);
                return;
            }
        } else if (type == 5) {
            this.pendingResults = items;
            if (this.searchListener != null) {
                this.searchListener.update(items);
                return;
            }
        } else if (type == 1) {
            this.pendingResults = items;
            Vector vector = new Vector();
            if (items != null && items.size() > 0) {
                for (int i1 = 0; i1 < items.size(); i1++) {
                    String cityName = ((unnamed.Address) items.elementAt(i1)).province;
                    String provinceName = ((unnamed.Address) items.elementAt(i1)).city;
                    vector.addElement(new StringBuffer().append(cityName).append(",").append(provinceName).toString());
                }
            }
            if (this.searchListener != null) {
                this.searchListener.update(vector);
                return;
            }
        } else if (type == 2 || type == 3) {
            // `replace` swaps in a new result set. Otherwise the items are appended, but only if
            // `query` still equals the screen's filter text, so the output of an older query is
            // dropped.
            if (replace) {
                this.results = items;
                resultCount = this.results.size();
            } else {
                if (!query.equals(this.currentScreen.getFilterText())) {
                    return;
                }
                for (int i1 = 0; i1 < items.size(); i1++) {
                    this.results.addElement(items.elementAt(i1));
                }
            }
            this.currentScreen.resetLists();
            if (this.results != null && this.results.size() > 0) {
                if (type == 2) {
                    for (int i1 = 0; i1 < this.results.size(); i1++) {
                        unnamed.Address placeAddress = (unnamed.Address) this.results.elementAt(i1);
                        // Entries with type code 2 are not listed, but they keep their place in
                        // `results`, so the row id 100 + i still points at the right element.
                        if (placeAddress.typeCode != 2) {
                            this.currentScreen.addIndexedEntry(unnamed.DeviceInfo.formatShortAddress(placeAddress), 4, 100 + i1);
                        }
                    }
                } else if (type == 3) {
                    for (int i1 = 0; i1 < this.results.size(); i1++) {
                        unnamed.Address placeAddress = (unnamed.Address) this.results.elementAt(i1);
                        if (placeAddress.typeCode != 2) {
                            this.currentScreen.addIndexedEntry(unnamed.DeviceInfo.formatAddress(placeAddress), 4, 100 + i1);
                        }
                    }
                }
                // Favorites (type 2) use the short format and menu variant 1, and recent entries
                // (type 3) the full format and variant 2, as in `fillRecordList`.
                unnamed.NavScreen.buildMenu(this.currentScreen, type == 2 ? (byte) 1 : (byte) 2);
                this.currentScreen.removeSecondaryList();
            } else {
                // With no results the select action is removed.
                this.currentScreen.setSecondaryAction(-1);
            }
            this.currentScreen.setPrimaryAction(2);
            this.currentScreen.repaint();
        }
    }

    /**
     * Read by the parent after this planner reports result 219. It may be null, as from the
     * current-position row.
     */
    public static unnamed.Address getSelectedAddress() {
        return selectedAddress;
    }

    /**
     * Stores the address as current, then routes it by the global mode: 3 fills the start, 2 sets
     * only `selectedAddress`, and any other mode fills the destination.
     */
    public final void setSelectedAddress(unnamed.Address address) {
        this.addressStore.put(addressKey, address);
        if (unnamed.NavScreen.mode == 3) {
            this.addressStore.put(startKey, address);
        } else {
            if (unnamed.NavScreen.mode == 2) {
                RoutePlanner.selectedAddress = address;
                return;
            }
            this.addressStore.put(destKey, address);
        }
    }

    // Enables the "done" entry of the house-number or crossroad form once the first field holds text
    private void updateRouteField(int formId) {
        // `anchor` becomes the secondary action: 4 when the done entry becomes visible, -1 when it
        // is hidden. Each branch returns early when the entry is already in the wanted state, so
        // the action changes only on a transition. For example, typing the first character into
        // form 3's field shows row 3 and sets action 4.
        int anchor;
        if (formId == 3) {
            if (this.currentScreen.getItemTextAt(2) != null && this.currentScreen.getItemTextAt(2).trim().length() > 0) {
                if (this.currentScreen.getItemAt(3) == null || this.currentScreen.getItemAt(3).visible) {
                    return;
                }
                this.currentScreen.getItemAt(3).setVisible(true);
                this.currentScreen.getItemAt(3).selectable = true;
                anchor = 4;
            } else {
                if (this.currentScreen.getItemAt(3) == null || !this.currentScreen.getItemAt(3).visible) {
                    return;
                }
                this.currentScreen.getItemAt(3).setVisible(false);
                this.currentScreen.getItemAt(3).selectable = false;
                anchor = -1;
            }
        } else {
            // Form 12 checks the street field (row 2) and shows or hides row 4. Any other form id
            // is ignored.
            if (formId != 12) {
                return;
            }
            if (this.currentScreen.getItemTextAt(2) != null && this.currentScreen.getItemTextAt(2).trim().length() > 0) {
                if (this.currentScreen.getItemAt(4) == null || this.currentScreen.getItemAt(4).visible) {
                    return;
                }
                this.currentScreen.getItemAt(4).setVisible(true);
                this.currentScreen.getItemAt(4).selectable = true;
                anchor = 4;
            } else {
                if (this.currentScreen.getItemAt(4) == null || !this.currentScreen.getItemAt(4).visible) {
                    return;
                }
                this.currentScreen.getItemAt(4).setVisible(false);
                this.currentScreen.getItemAt(4).selectable = false;
                anchor = -1;
            }
        }
        this.currentScreen.setSecondaryAction(anchor);
    }

    /**
     * Fills a favorites or recent list from `results`. Row ids 100 + i keep positions even where
     * entries with type code 2 are skipped.
     */
    private void fillRecordList(boolean favorites) {
        this.currentScreen.setListType(7);
        this.currentScreen.dirty = false;
        // Resetting `lastQuery` to "" makes a first filter event with empty text a no-op, so the
        // unfiltered list is not reloaded for nothing.
        this.lastQuery = "";
        if (favorites) {
            // The favorites title is set only when there are results, while the recent list always
            // gets its title.
            if (this.results != null && this.results.size() > 0) {
                this.currentScreen.setTitle("我的收藏");
                for (int i = 0; i < this.results.size(); i++) {
                    unnamed.Address placeAddress = (unnamed.Address) this.results.elementAt(i);
                    if (placeAddress.typeCode != 2) {
                        this.currentScreen.addIndexedEntry(unnamed.DeviceInfo.formatShortAddress(placeAddress), 4, 100 + i);
                    }
                }
            }
        } else {
            this.currentScreen.setTitle("最近使用");
            if (this.results != null && this.results.size() > 0) {
                for (int i = 0; i < this.results.size(); i++) {
                    unnamed.Address placeAddress = (unnamed.Address) this.results.elementAt(i);
                    if (placeAddress.typeCode != 2) {
                        this.currentScreen.addIndexedEntry(unnamed.DeviceInfo.formatAddress(placeAddress), 4, 100 + i);
                    }
                }
            }
        }
        this.currentScreen.addSearchField("在记录中查找:", 6, "");
        this.currentScreen.setSecondaryChecked(true);
        unnamed.NavScreen.buildMenu(this.currentScreen, favorites ? (byte) 1 : (byte) 2);
        this.currentScreen.setPrimaryAction(2);
        this.currentScreen.removeSecondaryList();
        this.currentScreen.selectIndex(0);
    }

    /**
     * Handles commands on the favorites and recent lists. It sets the list kind, runs typed
     * filters through the background worker, and passes row picks to `handleDataEvent`.
     */
    private void handleListCommand(int commandId, boolean favorites) {
        this.favoriteMode = favorites;
        this.searchActive = false;
        if (commandId == -100) {
            String query = this.currentScreen.getSecondaryText();
            if (this.lastQuery != null && this.lastQuery.equals(query)) {
                return;
            }
            this.lastQuery = query;
            int searchType = favorites ? 2 : 3;
            // The worker is created and started on the first filter. Later filters reuse it,
            // restart it if it stopped, and update its search type, so one worker serves both
            // lists.
            if (this.suggestThread == null) {
                this.suggestThread = new unnamed.SearchWorker(this, this.addressStore, searchType);
                this.suggestThread.running = true;
                this.suggestThread.start();
                this.suggestThread.search(query);
                return;
            }
            if (!this.suggestThread.running) {
                this.suggestThread.running = true;
                this.suggestThread.searchType = searchType;
                if (!this.suggestThread.isAlive()) {
                    this.suggestThread.start();
                }
            }
            this.suggestThread.search(query);
            return;
        }
        if (commandId == -118) {
            return;
        }
        // -107 clears the store and calls back on the route controller and the map page, if
        // present.
        if (commandId == -107) {
            this.addressStore.clearAll();
            if (activeRouteQuery != null) {
                activeRouteQuery.onBack();
            }
            activeRouteQuery = null;
            if (this.mapPage != null) {
                this.mapPage.onBack();
            }
            return;
        }
        // Any other command below -100 is ignored. Ids from -100 upward are treated as actions on
        // the selected row.
        if (commandId < -100) {
            return;
        }
        // The selected row's id minus 100 indexes `results`, which `fillRecordList` or
        // `showResults` filled for this list.
        int index = this.currentScreen.getSelectedItem().itemIndex - 100;
        this.handleDataEvent(commandId, (unnamed.Address) this.results.elementAt(index));
    }

    /**
     * Uses a found address. In map mode it is first recorded as a recent entry. Mode 0 makes it
     * the destination and mode 1 the start, each returning to the summary. Any other mode opens
     * the map at it.
     */
    private void useAddress(unnamed.Address address) {
        if (address != null && this.readOnly) {
            unnamed.AppDataStore.addEntry(address, false);
        }
        if (this.pickMode == 0) {
            this.addressStore.put(destKey, address);
            unnamed.ScreenNavigator.size();
            this.trimScreenStack();
            this.showScreen(Integer.MIN_VALUE);
            unnamed.NavScreen.resetDisplay();
            return;
        }
        if (this.pickMode == 1) {
            this.addressStore.put(startKey, address);
            unnamed.ScreenNavigator.size();
            this.trimScreenStack();
            this.showScreen(Integer.MIN_VALUE);
            unnamed.NavScreen.resetDisplay();
            return;
        }
        this.mapPage = null;
        this.mapPage = new unnamed.MapBrowser(this, address);
    }

    /**
     * Called by `autoStartTimer` when the summary's 7000 ms delay expires. It starts navigation as
     * if the route-name row were picked.
     */
    public final void execute() throws Exception {
        this.startNavigation();
    }

    /**
     * Writes the whole seconds plus one into the label of summary row 3, once per change. For
     * example, `elapsed` 3400 gives second 3 and the label "驾车路线        <4>".
     */
    public final void onTick(long elapsed) throws Exception {
        int second = (int) elapsed / 1000;
        if (second != this.lastSecond) {
            this.lastSecond = second;
            this.currentScreen.getItemAt(3)
                    .setLabelText(new StringBuffer().append(this.routeName).append("        <").append(second + 1).append(">").toString());
        }
    }

    /**
     * When a start is set, the request is handed to `startNavigation`.
     */
    private void startRouteSearch() {
        // The countdown suffix is removed from the summary label, and the pending auto-start is
        // cancelled so it cannot fire a second request.
        if (this.currentScreen != null && this.currentScreen.phase == Integer.MIN_VALUE) {
            this.currentScreen.getItemAt(3).setLabelText(this.routeName);
        }
        if (autoStartTimer != null) {
            autoStartTimer.cancel(this);
        }
        // With a start set, the request is handed over fully, as the comment above says. The start
        // is recorded here, and `startNavigation` records it again along with the destination.
        unnamed.Address start = (unnamed.Address) this.addressStore.get(startKey);
        if (start != null) {
            unnamed.AppDataStore.addEntry(start, false);
            this.startNavigation();
            return;
        }
        // Without a start, the destination is recorded as a recent entry, the daily counter is
        // bumped if required, and the previous active route is cleared before a new controller is
        // made.
        unnamed.Address dest = (unnamed.Address) this.addressStore.get(destKey);
        unnamed.AppDataStore.addEntry(dest, false);
        unnamed.Address via = (unnamed.Address) this.addressStore.get(viaKey);
        if (this.needsCountIncrement) {
            unnamed.AppDataStore.dailySequence++;
            this.needsCountIncrement = false;
        }
        if (activeRouteQuery != null) {
            activeRouteQuery.clearRoute();
        }
        try {
            Thread.sleep(500L);
        } catch (Exception e) {
        }
        this.routeQuery = new unnamed.DrivingRouteController(this);
        activeRouteQuery = this.routeQuery;
        // `routeTypeKey` must hold an `Integer` at this point. Callers store it first, because a
        // missing value would throw here.
        this.routeQuery.start(dest, start, via, ((Integer) this.addressStore.get(routeTypeKey)).intValue());
    }

    /**
     * Starts a driving route from the stored start, destination and via point. It records the
     * addresses as recent entries, clears any earlier active route, sets the map to level 12 and
     * heading 180 centred on the start, then starts a new controller that becomes the active
     * route.
     */
    private void startNavigation() {
        if (this.currentScreen != null && this.currentScreen.phase == Integer.MIN_VALUE) {
            this.currentScreen.getItemAt(3).setLabelText(this.routeName);
        }
        // Not null-checked here. The static initializer sets `autoStartTimer`.
        autoStartTimer.cancel(this);
        unnamed.Address start = (unnamed.Address) this.addressStore.get(startKey);
        if (start != null) {
            unnamed.AppDataStore.addEntry(start, false);
        }
        unnamed.Address dest = (unnamed.Address) this.addressStore.get(destKey);
        unnamed.Address via = (unnamed.Address) this.addressStore.get(viaKey);
        unnamed.AppDataStore.addEntry(dest, false);
        if (this.needsCountIncrement) {
            unnamed.AppDataStore.dailySequence++;
            this.needsCountIncrement = false;
        }
        if (activeRouteQuery != null) {
            activeRouteQuery.clearRoute();
        }
        System.gc();
        if (unnamed.MapState.getLevel() != 12) {
            try {
                unnamed.MapState.setLevel(12);
            } catch (Exception e) {
            }
        }
        // Without a start, the map is centred at (0, 0) and the controller gets a null start.
        int x = 0;
        int y = 0;
        if (start != null) {
            x = start.posX;
            y = start.posY;
        }
        unnamed.MapState.setHeading(180);
        unnamed.MapState.setCenter(x, y);
        this.routeQuery = new unnamed.DrivingRouteController(this);
        activeRouteQuery = this.routeQuery;
        this.routeQuery.start(dest, start, via, ((Integer) this.addressStore.get(routeTypeKey)).intValue());
    }

    /**
     * Records the start and destination when present and asks the store for bus-transfer plans.
     * Page 40, opened by `onKey` event 26, shows the plans under `busPlansKey`.
     */
    private void searchBusTransfer() {
        unnamed.Address start = (unnamed.Address) this.addressStore.get(startKey);
        unnamed.Address dest = (unnamed.Address) this.addressStore.get(destKey);
        if (start != null) {
            unnamed.AppDataStore.addEntry(start, false);
        }
        if (dest != null) {
            unnamed.AppDataStore.addEntry(dest, false);
        }
        this.addressStore.queryBusTransfer(start, dest);
    }

    /**
     * Builds the house-number (3), crossroad (12) or scope (13) form. Rows 0 and 1 are always the
     * province and city choices, with ids 100 and 101, so row indexes in `onCommand` and
     * `updateRouteField` count from there. The secondary action is 4 when the form can be
     * submitted at once, otherwise 45.
     */
    private unnamed.MenuScreen buildQueryForm(int screenId) {
        boolean ready = false;
        unnamed.MenuScreen form = new unnamed.MenuScreen();
        form.listener = this;
        form.phase = screenId;
        form.setPrimaryAction(2);
        // The default city is loaded before the two rows read `provinceKey` and `cityNameKey`, so
        // they never show a missing value.
        this.ensureDefaultCity();
        String province = (String) this.addressStore.get(provinceKey);
        String city = (String) this.addressStore.get(cityNameKey);
        form.addIndexedEntry(new StringBuffer().append("省份:").append(province).toString(), 4, 100);
        form.addIndexedEntry(new StringBuffer().append("城市:").append(city).toString(), 4, 101);
        if (screenId == 3) {
            String houseNumber = (String) this.addressStore.get(houseNumberKey);
            boolean hasText;
            // The done entry (row 3) is shown and selected only when a house number is already
            // stored. Otherwise the text field is selected.
            if (houseNumber != null && houseNumber.trim().length() > 0) {
                hasText = true;
            } else {
                houseNumber = "";
                hasText = false;
            }
            ready = hasText;
            form.setTitle("门牌号");
            form.addInputField("地址", houseNumber, 6, 30);
            form.getItemAt(2).setHint("例如:宁波路1号");
            form.addItemWithStyle("完成", 4, 203);
            form.getItemAt(3).setVisible(ready);
            form.getItemAt(3).selectable = ready;
            if (ready) {
                form.selectItem(3);
            } else {
                form.selectItem(2);
            }
        } else if (screenId == 12) {
            String street = (String) this.addressStore.get(streetKey);
            String crossRoad = (String) this.addressStore.get(crossRoadKey);
            // The crossroad form is ready when a street is stored. An empty crossroad becomes "",
            // and its hint "*" is treated as empty when submitting.
            ready = street != null && street.trim().length() > 0;
            if (crossRoad == null || crossRoad.trim().length() <= 0) {
                crossRoad = "";
            }
            form.setTitle("交叉路");
            form.addInputField("街道", street, 6, 30);
            form.addInputField("交叉路", crossRoad, 6, 30);
            form.getItemAt(2).setHint("例如:某某街道");
            form.getItemAt(3).setHint("*");
            form.addItemWithStyle("完成", 4, 203);
            form.getItemAt(4).setVisible(ready);
            form.getItemAt(4).selectable = ready;
            if (ready) {
                form.selectItem(4);
            } else {
                form.selectItem(2);
            }
        } else if (screenId == 13) {
            cityLabel = "修改查询范围";
            form.setTitle(cityLabel);
            form.addItemWithStyle("完成", 4, 203);
            form.getItemAt(2).setVisible(true);
            form.getItemAt(2).selectable = true;
            form.selectItem(0);
            ready = true;
        }
        form.setSecondaryAction(ready ? 4 : 45);
        return form;
    }

    /**
     * Builds the address to query from the open form. `crossIndex` -1 means the house-number form;
     * otherwise the street and crossroad are joined with " at ". For example, "A" and "B" give "A
     * at B", and an empty or "*" crossroad gives "A at  ". The scope is copied only when row
     * `scopeIndex` is visible. The answer arrives as `onKey` event 10 or 11.
     */
    private void saveSelectedLocation(int textIndex, int crossIndex, int scopeIndex) {
        if (this.suggestThread != null) {
            this.suggestThread.stop();
            this.suggestThread = null;
        }
        unnamed.Address placeAddress = new unnamed.Address();
        if (crossIndex == -1) {
            placeAddress.street = this.currentScreen.getItemTextAt(textIndex);
            this.addressStore.put(houseNumberKey, this.currentScreen.getItemTextAt(2));
        } else {
            String cross = this.currentScreen.getItemTextAt(crossIndex);
            // A blank or "*" crossroad is replaced by a single space, so the query text always has
            // the " at " form.
            if (cross == null || cross.trim().length() <= 0 || cross.trim().equals("*")) {
                cross = " ";
            }
            placeAddress.street = new StringBuffer().append(this.currentScreen.getItemTextAt(textIndex)).append(" at ").append(cross)
                    .toString();
            this.addressStore.put(streetKey, this.currentScreen.getItemTextAt(2));
            this.addressStore.put(crossRoadKey, this.currentScreen.getItemTextAt(3));
        }
        if (this.currentScreen.getItemAt(scopeIndex).visible) {
            placeAddress.province = (String) this.addressStore.get(cityNameKey);
            placeAddress.city = (String) this.addressStore.get(provinceKey);
        }
        this.addressStore.put(addressKey, placeAddress);
        // The scope of every submitted query is saved as the default city, so the next form opens
        // with it.
        unnamed.Address scope = new unnamed.Address();
        scope.province = placeAddress.province;
        scope.city = placeAddress.city;
        unnamed.AppDataStore.saveDefaultCity(scope);
        unnamed.NavScreen.showAlert("获取地址数据…");
        this.addressStore.fetchAddresses(false);
    }

    /**
     * Cuts the navigator stack back at the route summary, removing the range from its index to
     * size - 1 before the summary is shown again. Nothing happens when the summary is absent (-1)
     * or at index 0.
     */
    private static void trimScreenStack() {
        int index = unnamed.ScreenNavigator.indexOfScreen(Integer.MIN_VALUE);
        if (index > 0) {
            unnamed.ScreenNavigator.removeRange(index, unnamed.ScreenNavigator.size() - 1);
        }
    }

    /**
     * Fills the city and province once, from the saved default city when either field has text,
     * otherwise with "北京" for both. `cityNameKey` takes `Address.province` and `provinceKey` takes
     * `Address.city`, the pairing used wherever an `Address` meets these keys.
     */
    private void ensureDefaultCity() {
        String city = (String) this.addressStore.get(cityNameKey);
        if (city == null) {
            unnamed.Address defaultCity = unnamed.AppDataStore.loadDefaultCity();
            if (defaultCity != null && (defaultCity.province != null && defaultCity.province.length() > 0
                    || defaultCity.city != null && defaultCity.city.length() > 0)) {
                this.addressStore.put(cityNameKey, defaultCity.province);
                this.addressStore.put(provinceKey, defaultCity.city);
            } else {
                this.addressStore.put(cityNameKey, "北京");
                this.addressStore.put(provinceKey, "北京");
            }
        }
    }

    /**
     * When the route summary is in the stack but not on top, the range from the bottom up to its
     * index is removed. With the summary on top or absent the stack is left alone.
     */
    private static void resetStackIndex() {
        int index = unnamed.ScreenNavigator.indexOfScreen(Integer.MIN_VALUE);
        if (index != -1 && index != unnamed.ScreenNavigator.size() - 1) {
            unnamed.ScreenNavigator.removeRange(0, index);
        }
    }

    /**
     * True only when the province under `provinceKey` has more than one city. A null or
     * single-city list gives false, and the forms then skip the city list.
     */
    private boolean hasMultipleCities() {
        String province = (String) this.addressStore.get(provinceKey);
        Vector vector = unnamed.AppDataStore.citiesOf(province);
        if (vector != null && vector.size() > 1) {
            return true;
        }
        return false;
    }

    /**
     * Builds the province list (34) from all names, or the city list (32) for the stored province.
     * Rows carry 100 + i, and `results` is replaced with the `String` names so that
     * `showHistoryList` can read the pick.
     */
    private unnamed.MenuScreen createListScreen(int screenId, String keyword) {
        unnamed.MenuScreen list = new unnamed.MenuScreen(true, 4);
        list.setListType(8);
        list.listener = this;
        list.phase = screenId;
        list.setPrimaryAction(2);
        list.setSecondaryAction(4);
        String province = (String) this.addressStore.get(provinceKey);
        if (screenId == 34) {
            this.results = unnamed.AppDataStore.listCityNames();
            list.setTitle("省份");
            for (int i = 0; this.results != null && i < this.results.size(); i++) {
                list.addIndexedEntry((String) this.results.elementAt(i), 4, 100 + i);
            }
        } else if (screenId == 32) {
            cityLabel = "城市";
            list.setTitle(cityLabel);
            this.results = unnamed.AppDataStore.citiesOf(province);
            for (int i = 0; this.results != null && i < this.results.size(); i++) {
                list.addIndexedEntry((String) this.results.elementAt(i), 4, 100 + i);
            }
        }
        list.selectItem(0);
        return list;
    }

    /**
     * Applies a province or city pick to the form below it and rebuilds that form. A new province
     * also resets the city: to the province's first city, or to the province name itself when it
     * has only one. For example, a single-city province "X" sets both fields to "X". Commands
     * below 100 leave `choice` as "".
     */
    private void showHistoryList(unnamed.MenuScreen form, boolean provinceChosen, int commandId) {
        String choice = "";
        int screenId = form.phase;
        if (commandId >= 100) {
            choice = (String) this.results.elementAt(commandId - 100);
        }
        if (provinceChosen) {
            String province = (String) this.addressStore.get(provinceKey);
            if (!province.equals(choice)) {
                form.getItemAt(0).setInputText(choice);
                this.addressStore.put(provinceKey, choice);
                String city;
                if (!this.hasMultipleCities()) {
                    city = choice;
                } else {
                    city = (String) unnamed.AppDataStore.citiesOf(choice).elementAt(0);
                }
                this.addressStore.put(cityNameKey, city);
            }
        } else {
            String city = (String) this.addressStore.get(cityNameKey);
            if (!city.equals(choice)) {
                form.getItemAt(1).setInputText(choice);
                this.addressStore.put(cityNameKey, choice);
            }
        }
        // The form is popped and rebuilt with the same phase, so its rows show the new values from
        // the store.
        this.popScreen();
        this.showScreen(screenId);
        unnamed.NavScreen.resetDisplay();
    }

    /**
     * Applies a list or menu action to an `Address` or a `PlaceRecord`. A record is reduced to its
     * position, named after its street field when unnamed, and marks `poiSelected`. It returns
     * true when the command was handled, and false for 211 and for unknown ids.
     */
    public final boolean handleDataEvent(int commandId, Object item) {
        boolean handled = false;
        this.poiSelected = false;
        unnamed.PlaceRecord place = null;
        // Global mode 6 forces `pickMode` to 6, and global mode 4 forces it to 5, before the command
        // is handled.
        if (unnamed.NavScreen.mode == 6) {
            this.pickMode = 6;
        } else if (unnamed.NavScreen.mode == 4) {
            this.pickMode = 5;
        }
        unnamed.Address placeAddress;
        if (item instanceof unnamed.Address) {
            placeAddress = (unnamed.Address) item;
        } else {
            place = (unnamed.PlaceRecord) item;
            placeAddress = place.position;
            if (placeAddress.name == null || placeAddress.name.length() <= 0) {
                placeAddress.name = place.street;
            }
            this.poiSelected = true;
        }
        // 207, 210 and 233 set the destination, start or via point, cut the stack back to the
        // summary and rebuild it.
        switch (commandId) {
            case 207:
                this.addressStore.put(destKey, placeAddress);
                unnamed.ScreenNavigator.size();
                this.trimScreenStack();
                this.showScreen(Integer.MIN_VALUE);
                unnamed.NavScreen.resetDisplay();
                return true;
            // For a place, the address is renamed to the record's street field before saving. The
            // message goes to whatever canvas is displayed.
            case 208: {
                if (this.poiSelected) {
                    placeAddress.name = place.street;
                    unnamed.AppDataStore.addEntry(placeAddress, true);
                }
                Displayable displayable = unnamed.NavScreen.currentDisplayable();
                unnamed.ScreenCanvas screen = null;
                if (displayable instanceof unnamed.ScreenCanvas) {
                    screen = (unnamed.ScreenCanvas) displayable;
                }
                screen.showMessage("保存成功", 2);
                unnamed.AppDataStore.addEntry(placeAddress, true);
                return true;
            }
            case 209:
                this.mapPage = null;
                this.mapPage = new unnamed.MapBrowser(this, placeAddress);
                return true;
            case 210:
                this.addressStore.put(startKey, placeAddress);
                unnamed.ScreenNavigator.size();
                this.trimScreenStack();
                this.showScreen(Integer.MIN_VALUE);
                unnamed.NavScreen.resetDisplay();
                return true;
            // 211 only asks for confirmation while a route is active and still returns false.
            case 211:
                if (activeRouteQuery != null) {
                    String text = "确认要退出驾车路线并返回到首页吗？";
                    unnamed.NavScreen.showChoice("确认要退出驾车路线并返回到首页吗？", new int[]{18, 19},
                            new int[]{-211, 19}, false);
                }
                return handled;
            case 217:
                this.addressStore.put(addressKey, placeAddress);
                this.renameMode = true;
                this.showScreen(22);
                unnamed.NavScreen.resetDisplay();
                return true;
            // From a list, 222 and 223 delete at once, with no confirmation. One screen is popped
            // and the matching list, or its empty page, is rebuilt.
            case 222: {
                try {
                    unnamed.AppDataStore.deleteEntry(placeAddress, true);
                } catch (Exception e) {
                    this.currentScreen.showMessage("操作失败,请重试");
                    return true;
                }
                this.popScreen();
                this.results = unnamed.AddressStore.fetchEntries(null, true);
                resultCount = this.results.size();
                this.showScreen(resultCount > 0 ? 30 : 37);
                unnamed.NavScreen.resetDisplay();
                Displayable displayable = unnamed.NavScreen.currentDisplayable();
                if (displayable instanceof unnamed.ScreenCanvas) {
                    ((unnamed.ScreenCanvas) displayable).showMessage("删除成功", 2);
                }
                return true;
            }
            case 223: {
                try {
                    unnamed.AppDataStore.deleteEntry(placeAddress, false);
                } catch (Exception e) {
                    this.currentScreen.showMessage("操作失败,请重试");
                    return true;
                }
                this.popScreen();
                this.results = unnamed.AddressStore.fetchEntries(null, false);
                resultCount = this.results.size();
                this.showScreen(this.results.size() > 0 ? 31 : 36);
                unnamed.NavScreen.resetDisplay();
                Displayable displayable = unnamed.NavScreen.currentDisplayable();
                if (displayable instanceof unnamed.ScreenCanvas) {
                    ((unnamed.ScreenCanvas) displayable).showMessage("删除成功", 2);
                }
                return true;
            }
            case 233:
                this.addressStore.put(viaKey, placeAddress);
                unnamed.ScreenNavigator.size();
                this.trimScreenStack();
                this.showScreen(Integer.MIN_VALUE);
                unnamed.NavScreen.resetDisplay();
                return true;
            // 236 reports the address to the parent as the chosen center.
            case 236:
                selectedAddress = placeAddress;
                super.parent.onChildResult(this, 219);
                return true;
            // 237 opens the detail screen: 20 for a plain address, or 27 with the record stored
            // under `poiKey`.
            case 237: {
                handled = true;
                this.addressStore.put(addressKey, placeAddress);
                if (!this.poiSelected) {
                    this.showScreen(20);
                } else {
                    this.addressStore.put(poiKey, place);
                    this.showScreen(27);
                }
                unnamed.NavScreen.resetDisplay();
                return handled;
            }
            // 239 routes straight to this address. The start and via point are removed, and the
            // summary is built without trimming the stack.
            case 239:
                this.addressStore.remove(startKey);
                this.addressStore.remove(viaKey);
                this.addressStore.put(destKey, placeAddress);
                this.showScreen(Integer.MIN_VALUE);
                unnamed.NavScreen.resetDisplay();
                return true;
            default:
                return handled;
        }
    }

    /**
     * Tears down the planner's state: the filter worker, pending results, the scheduled
     * auto-start, the store and the active route and map. It also clears the static origin,
     * destination and via copies, so a later search return restores nothing.
     */
    public final void onBack() {
        if (this.suggestThread != null && this.suggestThread.running) {
            this.suggestThread.stop();
        }
        if (this.pendingResults != null) {
            this.pendingResults.removeAllElements();
        }
        if (autoStartTimer != null) {
            autoStartTimer.cancel(this);
        }
        this.addressStore.clearAll();
        if (activeRouteQuery != null) {
            activeRouteQuery.onBack();
        }
        activeRouteQuery = null;
        if (this.mapPage != null) {
            this.mapPage.onBack();
        }
        destAddress = null;
        originAddress = null;
        viaAddress = null;
    }

    /**
     * Puts the static origin, destination and via copies back into the store. Null copies are
     * stored as they are.
     */
    public final void restoreRoute() {
        this.addressStore.put(destKey, destAddress);
        this.addressStore.put(startKey, originAddress);
        this.addressStore.put(viaKey, viaAddress);
    }

    /**
     * Runs when the planner is shown again. It appends trace letters to the status text. After a
     * dial from page 23, with no place selected and the records not loaded, it starts a fetch
     * whose `onKey` event 7 or 8 then takes the newest recent entry as destination.
     */
    public final void onShow() {
        unnamed.AppController.statusText = new StringBuffer().append(unnamed.AppController.statusText).append("e").toString();
        if (this.pendingLocate) {
            unnamed.AppController.statusText = new StringBuffer().append(unnamed.AppController.statusText).append("d").toString();
            unnamed.ScreenCanvas current = (unnamed.ScreenCanvas) unnamed.ScreenNavigator.getDisplay().getCurrent();
            int screenId = current.phase;
            if (!this.poiSelected && screenId == 23 && !dataLoaded) {
                unnamed.AppController.statusText = new StringBuffer().append(unnamed.AppController.statusText).append("f").toString();
                current.showPopupMessage("数据获取中...");
                this.addressStore.fetchData();
            }
        }
    }

    static {
        // The store keys are created once here as plain objects. Every lookup depends on these
        // same instances.
        cityLabel = "城市";
        addressKey = new Object();
        nameKey = new Object();
        resultsKey = new Object();
        dataKey = new Object();
        new Object();
        routeTypeKey = new Object();
        startKey = new Object();
        destKey = new Object();
        viaKey = new Object();
        poiKey = new Object();
        phoneKey = new Object();
        websiteKey = new Object();
        new Object();
        errorKey = new Object();
        viaNameKey = new Object();
        keywordKey = new Object();
        flagKey = new Object();
        new Object();
        savedModeKey = new Object();
        new Object();
        new Object();
        savedAddressKey = new Object();
        houseNumberKey = new Object();
        streetKey = new Object();
        crossRoadKey = new Object();
        cityNameKey = new Object();
        provinceKey = new Object();
        busPlansKey = new Object();
        // Registers commands 2 and 34 as the left and right commands. 2 is treated as back in
        // `onCommand`, and 34 as dial on call page 23.
        unnamed.TextUtil.createLeftCommand(2);
        unnamed.TextUtil.createRightCommand(34);
        selectedAddress = null;
        // The shared scheduler must be ready before any summary is built, since building it calls
        // `schedule` without a null check.
        autoStartTimer = unnamed.TaskScheduler.getInstance();
        phoneNumber = null;
        dataLoaded = false;
    }
}
