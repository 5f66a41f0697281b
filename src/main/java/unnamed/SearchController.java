/*
 * Drives a point-of-interest search flow on Java ME screens. A selection menu leads to a category,
 * typed-keyword or history search. Each ends on a confirmation screen that confirms itself after a
 * countdown and submits a paged query through the SearchRequest held in store. All screen builders
 * and command handlers share the search parameters stored there under the static key objects:
 * query, data id, scope address, range and offset. createDisplayable builds a screen per phase
 * number, onCommand handles that screen's commands by phase, and onKey handles request events such
 * as results arriving. Address and scope choices go to a RoutePlanner child, whose outcome comes
 * back through onChildResult.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;

/**
 * Acts as the listener of every screen it builds and as the task run by the idle timer, so both
 * screen commands and the countdown come back into this instance.
 */
public final class SearchController extends NavScreen implements Task {

    /**
     * Limit passed to every submit and submitRanged call. startQuery and confirmSearch put it back
     * to this initial value before a fresh search.
     */
    public int resultLimit = 7230;
    /**
     * Each key is a distinct Object whose equals is identity, so no two keys in store can collide.
     */
    public static final Object conditionKey = new Object();
    public static final Object messageKey = new Object();
    public static final Object queryKey = new Object();
    public static final Object dataIdKey = new Object();
    public static final Object offsetKey = new Object();
    public static final Object rangeKey = new Object();
    public static final Object limitKey = new Object();
    public static final Object nameKey = new Object();
    /**
     * Static, so the value given to the most recent constructor applies to every instance. Value 1
     * turns off the address scope in showMenu, switches the no-scope label to the route wording,
     * keeps conditionKey when doSearch finds no range, and picks RoutePlanner mode 3 instead of 2.
     */
    public static int searchMode;
    /**
     * Offset of the page last sent. onKey falls back to it when doSearch has removed offsetKey.
     */
    private int pageOffset;
    /**
     * True submits with the condition address as scope; false uses submitRanged. showMenu clears
     * it for searchMode 1, and picker results 219 and 220 set and clear it.
     */
    private boolean useRangeScope = true;
    /**
     * RoutePlanner child used for address, range or result handling. Set to null when it finishes
     * with -2, 219 or 220.
     */
    public RoutePlanner pickerScreen;
    public SearchRequest store;
    /**
     * Results vector read when a list screen is built. Rows carry command id 100 plus their index
     * here, and onCommand subtracts 100 to find the record.
     */
    private Vector results;
    /**
     * History lines loaded for phase 21, each either plain text or text@id. Commands 100 to 199
     * index into it.
     */
    private Vector recentHistory;
    /**
     * Last record picked on the phase 8 list. It stays as is when a later command arrives with no
     * row selected.
     */
    public PlaceRecord selectedItem;


    public ScreenCanvas currentScreen;
    /**
     * Label path handed to buildCategoryMenu for phase 4; while empty, the root node's own
     * children are listed. It also prefixes the queryMap keys.
     */
    private String queryPrefix = "";
    /**
     * Maps a label path to a node id; buildCategoryMenu fills it for leaf rows.
     */
    private Hashtable queryMap = new Hashtable();
    /**
     * Set after picking a history line without an id, so onKey records the history entry as bare
     * text.
     */
    private boolean isPlainName;
    /**
     * Passed to scrollTo on list screens. It is set to 0 for a fresh list or a filter change and
     * raised by 3 per appended page. On phase 8 a value of 0 also makes createDisplayable list
     * rows from index 0.
     */
    private int scrollPos;
    /**
     * Last whole second written into the countdown label, so onTick relabels once per second
     * rather than on every tick.
     */
    private int lastSecond;
    /**
     * Category tree loaded once from AppDataStore and reused by phases 0, 4 and 11 and by
     * hasItemWithId. Phases 0 and 11 overwrite its label.
     */
    public MenuNode rootItem = null;
    /**
     * Shared scheduler for the confirmation countdown; schedule and cancel both take this instance
     * as the task.
     */
    public static TaskScheduler idleTimer = TaskScheduler.getInstance();
    /**
     * True opens a phase 8 result through RoutePlanner mode 0, false through mode 1; set by show.
     */
    public boolean exactMatch = true;
    /**
     * Navigation mode saved when a menu is shown or before the picker switches mode to 2. It is
     * restored on back, on picker cancel and when the result list is built. It is -1 until first
     * set, and startQuery fixes it at 1.
     */
    private byte savedState = -1;
    /**
     * Back-stack entry last restored. It is pushed again when the picker switches to the no-scope
     * search.
     */
    private Object lastEntry = "";
    /**
     * One entry per selection that led to the confirmation screen: a Long category id, a raw
     * history line, or "KEYWORD" followed by typed text. restoreEntry turns an entry back into
     * query, name and data id.
     */
    private Stack backStack = new Stack();
    /**
     * Holds one address per build of the confirmation screen. Leaving that screen pops it and puts
     * the address beneath back as the condition.
     */
    private Stack conditionStack = new Stack();
    /**
     * Trimmed text of the in-list search field. Only rows containing it are listed, and the -115
     * next-page command works only while it is empty.
     */
    private String filterText = "";
    /**
     * Last applied filter text, so submitting unchanged text does not rebuild the list.
     */
    private String lastFilterText = "";

    /**
     * Passes this instance to the new request and writes the mode to the static field shared by
     * all instances.
     */
    public SearchController(NavScreen previous, int searchMode) {
        super(previous);
        this.store = new SearchRequest(this);
        SearchController.searchMode = searchMode;
    }

    /**
     * Opens the search-method menu. For searchMode 1 the scope is dropped and mode is set to 7
     * first, so savedState captures 7.
     */
    public final void showMenu() {
        if (searchMode == 1) {
            this.useRangeScope = false;
            mode = 7;
        }
        this.showScreen(10);
        resetDisplay();
        this.savedState = mode;
    }

    /**
     * Opens the hotspot category menu (phase 11) and records the mode to return to.
     */
    public final void showHotspots() {
        this.showScreen(11);
        resetDisplay();
        this.savedState = mode;
    }

    /**
     * Runs a keyword search directly, skipping the menus. The query and display name are the given
     * text, there is no data id, and it uses range 3 around the default city, empty results and
     * offset 0.
     */
    public final void startQuery(String query) {
        this.savedState = 1;
        this.store.put(queryKey, query);
        this.store.put(offsetKey, new Integer(0));
        this.store.put(nameKey, query);
        // Removing the data id matters because doSearch sends a keyword only when no id is stored.
        this.store.remove(dataIdKey);
        this.store.put(rangeKey, new Integer(3));

        this.pageOffset = 0;

        this.store.put(conditionKey, AppDataStore.loadDefaultCity());
        this.store.put(SearchRequest.RESULTS_KEY, new Vector());
        this.resultLimit = 7230;
        this.doSearch(0, this.useRangeScope);
    }

    /**
     * Sets whether an opened result uses RoutePlanner mode 0 or 1, then opens the method menu.
     */
    public final void show(boolean value) {
        this.exactMatch = value;
        this.showMenu();
    }

    /**
     * Presets range 0 and the given address as the search condition, then shows the method menu.
     * Later choices fill conditionKey only when it is null, so they keep this address.
     */
    public final void startWithCondition(Address condition) {
        this.store.put(rangeKey, new Integer(0));
        this.store.put(conditionKey, condition);
        this.showScreen(10);
        resetDisplay();
        this.savedState = mode;
    }

    /**
     * Builds the screen for a phase. Cases that return do their own setup. Cases 5 and 21 break,
     * and case 2 runs off the end; these three share the setup at the end of the method. Every
     * built screen sends its commands to onCommand because listener is this.
     */
    public final Displayable createDisplayable(int phase) {
        switch (phase) {
            case 0: {
                MenuNode categoryTree;
                // Reuses the cached tree so selections and hasItemWithId see the same nodes.
                if (this.rootItem != null) {
                    categoryTree = this.rootItem;
                } else {
                    categoryTree = AppDataStore.loadCatTree();
                    this.rootItem = categoryTree;
                }
                categoryTree.label = "分类查找";
                CategoryMenuScreen menu2 = new CategoryMenuScreen(categoryTree, 3);
                this.currentScreen = menu2;
                this.currentScreen.setPrimaryAction(2);
                this.currentScreen.setSecondaryAction(4);
                this.currentScreen.phase = phase;
                this.currentScreen.listener = this;
                return this.currentScreen;
            }
            case 10: {
                MenuScreen selectionMenu = new MenuScreen();
                selectionMenu.dirty = true;
                selectionMenu.listener = this;
                selectionMenu.phase = phase;
                selectionMenu.setPrimaryAction(2);
                selectionMenu.setSecondaryAction(4);
                // The three rows send 132, 130 and 131, which onCommand maps to phases 0, 2 and
                // 21.
                selectionMenu.addItem("分类查找", 4, 132);
                selectionMenu.addItem("输入查找", 4, 130);
                selectionMenu.addItem("历史查找", 4, 131);
                selectionMenu.setTitle("选择查找方式");
                return selectionMenu;
            }
            case 11: {
                MenuNode menuNode;
                if (this.rootItem != null) {
                    menuNode = this.rootItem;
                } else {
                    menuNode = AppDataStore.loadCatTree();
                    this.rootItem = menuNode;
                }
                this.rootItem.label = "城市热点";
                String hotspotHeader = AppDataStore.loadText("hotspot");
                // The stored hotspot text, when non-empty, replaces the default label of the
                // shared root.
                if (hotspotHeader != null && hotspotHeader.length() > 0) {
                    this.rootItem.label = hotspotHeader;
                }
                CategoryMenuScreen menu2 = new CategoryMenuScreen(menuNode, 3, true);
                this.currentScreen = menu2;
                this.currentScreen.setPrimaryAction(2);
                this.currentScreen.setSecondaryAction(4);
                this.currentScreen.phase = phase;
                this.currentScreen.listener = this;
                return this.currentScreen;
            }
            case 30: {
                this.currentScreen = null;
                int itemOffset = 0;
                int itemIndex = 0;

                MenuScreen menu = new MenuScreen(true, 5);
                this.currentScreen = menu;
                menu.setScrollPosition(7);
                menu.dirty = false;
                this.filterText = "";
                this.results = (Vector) this
                        .store
                        .get(SearchRequest.RESULTS_KEY);
                String title = (String) this.store.get(queryKey);
                // Only the part after the first '>' is shown: a query "A>B>C" gets the title
                // "B>C". A '>' at index 0 is left in place.
                int markerIdx = title.indexOf(">");
                if (markerIdx > 0) {
                    title = title.substring(markerIdx + 1);
                }
                this.currentScreen.setTitle(title);
                // Row text is the street, plus the position name when one exists.
                for (int i = 0; i < this.results.size(); i++) {
                    PlaceRecord rec = (PlaceRecord) this.results
                            .elementAt(i);
                    String trimmed = rec.street;
                    if (rec.position != null && rec.position.name != null) {
                        trimmed = trimmed + " " + rec.position.name;
                    }
                    if (this.filterText.length() <= 0 || trimmed.indexOf(this.filterText) >= 0) {
                        itemIndex++;
                        ((MenuScreen) this.currentScreen).addIndexedEntry(trimmed, 4,
                                100 + i);
                    }
                }
                // Paging and the saved scroll position apply only to the unfiltered list.
                // Next-page is allowed when COUNT_KEY is above 0, and a missing count counts as 0.
                if (this.filterText.length() == 0) {
                    Integer countValue = (Integer) this.store
                            .get(SearchRequest.COUNT_KEY);
                    int total = 0;
                    if (countValue != null) {
                        total = countValue.intValue();
                    }
                    ((MenuScreen) this.currentScreen).nextPageAllowed = (total > 0);
                    ((MenuScreen) this.currentScreen).scrollTo(this.scrollPos);
                }
                ((MenuScreen) this.currentScreen).selectIndex(0);
                this.currentScreen.phase = phase;
                this.currentScreen.setSecondaryAction(4);
                this.currentScreen.setPrimaryAction(2);
                // With no rows, the secondary action is switched off (-1).
                if (itemIndex == 0) {
                    this.currentScreen.setSecondaryAction(-1);
                }
                this.currentScreen.listener = this;
                return this.currentScreen;
            }
            // Confirmation screen. Each build pushes the current condition onto conditionStack, or
            // an empty Address when none is set; the back handler pops it again.
            case 5: {
                Address targetCondition = (Address) this.store.get(conditionKey);
                if (targetCondition == null) {
                    targetCondition = new Address();
                }
                this.conditionStack.push(targetCondition);

                // If a confirmation screen is already on top it is popped first, so a rebuild
                // after the picker returns replaces it instead of stacking a second one.
                Displayable displayed = NavScreen.currentDisplayable();
                if (displayed instanceof ScreenCanvas
                        && ((ScreenCanvas) displayed).phase == 5) {
                    this.popScreen();
                }
                MenuScreen conditionMenu = new MenuScreen();
                this.currentScreen = conditionMenu;
                this.currentScreen.setTitle("确认查找信息");
                String queryValue = (String) this.store
                        .get(queryKey);
                queryValue = queryValue.trim();

                conditionMenu.addLabeledEntryFlag("查询条件:",
                        queryValue, null, 31, 208, false);
                // With a scope, the row shows the formatted condition address. Without one, it
                // shows the current-position text, or the current-route text in searchMode 1.
                if (this.useRangeScope) {
                    conditionMenu.addEntryNoSplit("查询范围/查询中心点:",
                            DeviceInfo
                                    .formatAddress(targetCondition), 31,
                            218);
                } else {
                    String fallback = "当前位置";
                    if (searchMode == 1) {
                        fallback = "当前路线";
                    }
                    conditionMenu.addEntryNoSplit("查询范围/查询中心点:",
                            fallback, 31, 218);
                }
                // The confirm row sits at index 2 in both layouts. With scope the rows are
                // condition, scope, confirm, change range, change center, change condition;
                // without scope they are condition, scope, confirm, change condition. selectItem,
                // onTick and confirmSearch all rely on index 2.
                conditionMenu.addItem("确认", 4, 202);
                if (this.useRangeScope) {
                    conditionMenu.addItem("修改查询范围", 31,
                            218);
                    conditionMenu.addItem("修改查询中心点", 31,
                            219);
                }
                conditionMenu.addItem("修改查询条件", 31, 208);
                conditionMenu.selectItem(2);
                ListRow confirmField = conditionMenu
                        .getItemAt(2);
                confirmField.listener = this;
                // Arms the auto-confirm after 7 s; execute() fires it and the back command cancels it.
                idleTimer.schedule(this, 7000L);
                break;
            }
            case 8: {
                // Restores the mode that was saved before the search.
                NavScreen.mode = this.savedState;
                this.currentScreen = null;
                Displayable current = ScreenNavigator.peek();
                int startIndex = 1;
                int itemIndex = 0;
                // When the top screen is already a phase 8 list (next page or filter change), that
                // screen is reused and the in-list search field is not opened again. Otherwise a
                // new list is created with the filter cleared.
                if (current != null
                        && current instanceof MenuScreen
                        && ((MenuScreen) current).phase == 8) {
                    this.currentScreen = (MenuScreen) current;
                    itemIndex = ((MenuScreen) this.currentScreen).primaryList.getItemCount();
                    if (this.scrollPos == 0) {
                        itemIndex = 0;
                    }
                    this.currentScreen.dismissPopup();
                    startIndex = 0;
                } else {
                    this.currentScreen = new MenuScreen(true, 5);
                    ((MenuScreen) this.currentScreen).setScrollPosition(7);
                    ((MenuScreen) this.currentScreen).dirty = false;
                    this.filterText = "";
                }
                this.results = (Vector) this
                        .store.get(SearchRequest.RESULTS_KEY);
                int visibleCount = 0;
                // Starts after the rows already listed. With scrollPos 0 the whole list is rebuilt
                // from 0.
                for (int i = itemIndex; i < this.results.size(); i++) {
                    PlaceRecord rec = (PlaceRecord) this.results
                            .elementAt(i);
                    StringBuffer sb = new StringBuffer();
                    // Row text is "[remark]street" when a remark exists. Otherwise it is
                    // "[distance]street" when type is positive, formatted by
                    // UnitFormat.formatDistance, else "street positionName".
                    if (!(rec.remark != null && rec.remark.length() != 0)) {
                        if (rec.type > 0) {
                            sb.append("[");
                            sb.append(UnitFormat
                                    .formatDistance(rec.type));
                            sb.append("]");
                            sb.append(rec.street);
                        } else {
                            sb.append(rec.street);
                            sb.append(" ");
                            sb.append(rec.position.name);
                        }
                    } else {
                        sb.append("[");
                        sb.append(rec.remark);
                        sb.append("]");
                        sb.append(rec.street);
                    }
                    // Skipped rows do not shift the ids of listed rows, which keep 100 plus their
                    // index, so a selection still maps to the right record.
                    if (this.filterText.length() <= 0 || sb.toString().indexOf(this.filterText) >= 0) {
                        visibleCount++;
                        ((MenuScreen) this.currentScreen)
                                .addIndexedEntry(sb.toString(), 4, 100 + i);
                    }
                }
                // The bracketed count is the number of rows added during this call.
                this.currentScreen.setTitle("查询结果[" + visibleCount + "]");
                if (this.filterText.length() == 0) {
                    Integer countMeta = (Integer) this.store
                            .get(SearchRequest.COUNT_KEY);
                    int total = 0;
                    if (countMeta != null) {
                        total = countMeta.intValue();
                    }
                    ((MenuScreen) this.currentScreen).nextPageAllowed = (total > 0);
                    ((MenuScreen) this.currentScreen).scrollTo(this.scrollPos);
                }
                // Only a newly created list gets the in-list search field. Its text is read back
                // by command -100 in onCommand.
                if (startIndex != 0) {
                    ((MenuScreen) this.currentScreen).openSubList("在记录中查找:", 6, "");
                    ((MenuScreen) this.currentScreen).setSecondaryChecked(true);
                    ((MenuScreen) this.currentScreen).selectIndex(0);
                }
                this.currentScreen.phase = phase;
                NavScreen.buildMenu((MenuScreen) this.currentScreen,
                        (byte) 3);
                this.currentScreen.setPrimaryAction(2);
                if (visibleCount == 0) {
                    this.currentScreen.setSecondaryAction(-1);
                }
                this.currentScreen.listener = this;
                ((Canvas) this.currentScreen).repaint();
                return this.currentScreen;
            }
            case 21: {
                // History list. When AppDataStore has no saved words, a single information line is
                // shown instead of rows.
                MenuScreen historyScreen = new MenuScreen(true, 5);
                this.currentScreen = historyScreen;
                this.currentScreen.setTitle("历史查找");
                historyScreen.setScrollPosition(7);
                historyScreen.dirty = true;
                this.recentHistory = AppDataStore.loadSearchWords();
                if (this.recentHistory == null
                        || this.recentHistory.size() <= 0) {
                    historyScreen.addLine(null, "没有最近使用过的POI搜索");
                } else {
                    String selectedEntry = null;
                    String display;
                    for (int i = 0; i < this.recentHistory.size(); i++) {
                        String line = (String) this.recentHistory
                                .elementAt(i);
                        line = line.trim();

                        // Lines saved as text@id show only the text; the id is parsed again when
                        // the row is picked.
                        int atIdx = line.indexOf('@');
                        if (atIdx != -1) {
                            selectedEntry = line.substring(0, atIdx);
                            display = selectedEntry;
                        } else {
                            display = line;
                        }
                        historyScreen.addIndexedEntry(display, 4,
                                100 + i);
                    }

                }
                break;
            }
            case 4: {
                // Builds the menu for the node reached by queryPrefix. buildCategoryMenu returns
                // null when the path matches no child label.
                this.currentScreen = this.buildCategoryMenu(this.rootItem,
                        this.queryPrefix);
                this.currentScreen.setPrimaryAction(2);
                this.currentScreen.setSecondaryAction(4);
                this.currentScreen.phase = phase;
                this.currentScreen.setTitle(this.queryPrefix);
                this.currentScreen.listener = this;
                return this.currentScreen;
            }
            case 2: {
                this.currentScreen = new MenuScreen();
                this.currentScreen.setTitle("输入查找");
                // Prefills the field with the last name, which the back command saves from this
                // screen.
                String nameValue = (String) this.store.get(nameKey);
                ((MenuScreen) this.currentScreen).addEntry("输入名称", nameValue, 6, 52);
                ((MenuScreen) this.currentScreen).addItem("继续", 4, 4);
                ((MenuScreen) this.currentScreen).getItemAt(0).setInputLocked(true);
            }
        }
        this.currentScreen.phase = phase;
        this.currentScreen.setPrimaryAction(2);
        this.currentScreen.setSecondaryAction(4);
        this.currentScreen.listener = this;
        return this.currentScreen;
    }

    /**
     * Handles commands from screens built here. Command 2 is back and command 3 cancels the
     * search, in any phase; other ids are read according to the phase of the sending screen.
     * Handlers that break end with resetDisplay, while those that return manage the display
     * themselves.
     */
    public final void onCommand(ScreenCanvas activity, int commandId) {
        this.currentScreen = activity;
        int activePhase = activity.phase;
        if (commandId == 2) {
            NavScreen.mode = this.savedState;
            if (activePhase == 2) {
                // Keeps the typed text so the field is prefilled when the screen is built again.
                String enteredText = ((MenuScreen) this.currentScreen).getItemAt(0)
                        .getInputText();
                this.store.put(nameKey, enteredText);
            } else if (activePhase == 0) {
                // Back from the category menu restores the latest entry without removing it.
                if (this.backStack.size() > 0) {
                    this.lastEntry = this.backStack.peek();
                    this.restoreEntry(this.lastEntry);
                }
            } else if (activePhase == 5) {
                // Back from confirmation undoes the selection that led to it. It pops and restores
                // the entry, pops this screen's condition and reinstates the previous one, then
                // stops the countdown and the running request. An entry must be present, since
                // Stack.pop throws EmptyStackException when empty.
                this.lastEntry = this.backStack.pop();
                this.restoreEntry(this.lastEntry);
                this.conditionStack.pop();
                if (this.conditionStack.size() > 0) {
                    this.store.put(SearchController.conditionKey,
                            this.conditionStack.peek());
                }
                idleTimer.cancel(this);
                this.store.stopSearch();
            } else if (activePhase == 11) {
                // Back from hotspots pops one screen and returns, skipping the generic pop below.
                this.popScreens(1);
                resetDisplay();
                return;
            }
            this.popScreen();
            Displayable activeDisplay = NavScreen.currentDisplayable();
            if (activeDisplay instanceof ScreenCanvas) {
                this.currentScreen = (ScreenCanvas) activeDisplay;
            }
            // When the pop leaves nothing displayed, current is asked to push screen -111.
            if (activeDisplay == null) {
                this.current.pushScreen(-111);
            }
            resetDisplay();
            return;
        }
        // Cancel stops the request, closes any popup, clears queued requests and passes the back
        // on to an open picker.
        if (commandId == 3) {
            this.store.stopSearch();
            this.currentScreen.dismissPopup();
            RequestManager.clearQueue();

            if (this.pickerScreen != null) {
                 this.pickerScreen.onBack();
            }
            resetDisplay();
            return;
        }
        switch (activePhase) {
            case 10: {
                if (commandId == 131) {
                    this.showScreen(21);
                    break;
                } else if (commandId == 130) {
                    this.showScreen(2);
                    break;
                } else if (commandId == 132) {
                    this.showScreen(0);
                    break;
                }
                // other commands fall through to the category handling
            }
            // Picking a category stores its id as the data id and its name as the query. Range 0
            // is set only when no condition exists, so an earlier address keeps its range. The id
            // is pushed on backStack for the back handler.
            case 0: {
                if (commandId == -102) {
                    long selectedId = ((CategoryMenuScreen) this.currentScreen)
                            .getItemId();
                    this.isPlainName = false;
                    this.store.put(dataIdKey, new Long(selectedId));
                    String selectedName = ((CategoryMenuScreen) this.currentScreen)
                            .getItemName();
                    this.store.put(queryKey, selectedName);
                    if (this.store.get(conditionKey) == null) {
                        this.store.put(rangeKey, new Integer(0));
                    }
                    this.backStack.push(new Long(selectedId));
                    this.showScreen(5);
                }
                break;
            }
            case 2: {
                if (commandId == 4) {
                    MenuScreen namePage = (MenuScreen) this.currentScreen;
                    final String enteredName = namePage.getItemTextAt(0);
                    // Null, empty or whitespace-only input is refused with a message, and the
                    // screen stays.
                    if (enteredName == null || enteredName.trim().length() == 0) {
                        this.currentScreen.showMessage("请输入至少一个文字");
                        return;
                    }
                    this.store.put(queryKey, enteredName);
                    this.store.put(nameKey, enteredName);
                    this.store.remove(dataIdKey);
                    // With no condition yet, the search defaults to range 3 around the default
                    // city. Both checks see the same null, so both keys are set together.
                    if (this.store.get(conditionKey) == null) {
                        this.store.put(rangeKey, new Integer(3));
                    }
                    if (this.store.get(conditionKey) == null) {
                        this.store.put(conditionKey, AppDataStore.loadDefaultCity());
                    }
                    // The prefix lets the back handler restore the name field as well as the
                    // query.
                    this.backStack.push("KEYWORD"
                            + enteredName);
                    this.showScreen(5);
                }
                break;
            }
            case 5:
                // The confirm row (202) and -106 run the search. 208 returns to the method menu,
                // 219 opens the picker's menu to choose a center, and 218 creates the picker and
                // sends it key 13.
                if (commandId != 202 && commandId != -106) {
                    if (commandId == 208) {
                        this.showScreen(10);
                        resetDisplay();
                        break;
                    }
                    if (commandId == 219) {
                        // Saves the mode before switching to 2 so that onChildResult can restore
                        // it.
                        this.savedState = mode;
                        mode = 2;
                        // RoutePlanner mode 2 serves searchMode 2 and 3; mode 3 serves searchMode
                        // 1.
                        if (searchMode == 2 || searchMode == 3) {
                            this.pickerScreen = new RoutePlanner(this, 2);
                        } else if (searchMode == 1) {
                            this.pickerScreen = new RoutePlanner(this, 3);
                        }
                        this.pickerScreen.resumeMenu();
                        break;
                    }
                    if (commandId == 218) {
                        if (searchMode == 2 || searchMode == 3) {
                            this.pickerScreen = new RoutePlanner(this, 2);
                        } else if (searchMode == 1) {
                            this.pickerScreen = new RoutePlanner(this, 3);
                        }
                        this.pickerScreen.handleKeyPress(13);
                    }
                    break;
                }
                this.confirmSearch();
                break;
            case 8: {
                if (commandId == -100) {
                    // A changed filter is applied only when its trimmed text differs from the last
                    // one. The list is cleared and rebuilt in place, because createDisplayable(8)
                    // finds this phase 8 screen on top.
                    this.filterText = ((MenuScreen) this.currentScreen)
                            .getSecondaryText();
                    if (this.filterText == null) {
                        this.filterText = "";
                    }
                    this.filterText = this.filterText.trim();
                    if (this.filterText.equals(this.lastFilterText)) {
                        break;
                    }
                    this.lastFilterText = this.filterText;
                    ((MenuScreen) this.currentScreen).resetLists();
                    this.scrollPos = 0;
                    this.createDisplayable(8);
                    break;
                }
                if (commandId == -118) {
                    return;
                }
                // -106, or -115 while no filter is set, fetches the page at offsetKey, which onKey
                // already moved 30 past the previous page. After the first page it holds 30.
                if ((commandId == -115 && this.filterText.length() == 0)
                        || commandId == -106) {
                    this.pageOffset = ((Integer) this.store.get(offsetKey))
                            .intValue();
                    this.doSearch(this.pageOffset, this.useRangeScope);
                    break;
                }
                // Any other command opens the selected record in a new RoutePlanner and passes the
                // command id through to handleDataEvent.
                ListRow selectedItem = ((MenuScreen) this.currentScreen).getSelectedItem();
                if (selectedItem != null) {
                    int selectedIndex = ((MenuScreen) this.currentScreen).getSelectedItem().itemIndex;
                    int rowIndex = selectedIndex - 100;
                    this.selectedItem = (PlaceRecord) this.results
                            .elementAt(rowIndex);
                }
                if (this.exactMatch) {
                    this.pickerScreen = new RoutePlanner(this, 0);
                } else {
                    this.pickerScreen = new RoutePlanner(this, 1);
                }
                this.pickerScreen.restoreRoute();
                this.pickerScreen.handleDataEvent(commandId,
                        this.selectedItem);
                return;
            }
            case 11:
                // Key 27 and the selection command only close the menu while it is open.
                if (commandId == 27 && this.currentScreen.isMenuActive()) {
                    this.currentScreen.dismissMenu();
                    return;
                } else if (commandId == -102) {
                    if (this.currentScreen.isMenuActive()) {
                        this.currentScreen.dismissMenu();
                        return;
                    }
                    // Picking a hotspot clears the results and stores its id and name. If
                    // hasItemWithId finds the category, it searches at once with range 3 from
                    // offset 0; any other pick goes through the confirmation screen.
                    long selectedId = ((CategoryMenuScreen) this.currentScreen)
                            .getItemId();
                    this.isPlainName = false;
                    this.store.put(dataIdKey, new Long(selectedId));
                    String selectedName = ((CategoryMenuScreen) this.currentScreen)
                            .getItemName();
                    this.store.put(queryKey, selectedName);
                    this.backStack.push(new Long(selectedId));
                    this.store.put(SearchRequest.RESULTS_KEY, new Vector());

                    if (this.hasItemWithId(this.rootItem, selectedId)) {
                        this.store.put(rangeKey, new Integer(3));
                        this.doSearch(0, this.useRangeScope);
                        break;
                    }
                    if (this.store.get(conditionKey) == null) {
                        this.store.put(rangeKey, new Integer(0));
                    }
                    this.showScreen(5);
                    break;
                } else if (commandId == -106) {
                    this.doSearch(0, this.useRangeScope);
                }
                break;
            case 21: {
                // Row ids 100 to 199 map to history indexes. A plain line becomes a keyword search
                // with no data id, defaulting to range 3 around the default city. A text@id line
                // uses the text as the query and the digits after '@' as the data id. Both push
                // the raw line on backStack.
                if (commandId >= 100 && commandId < 200) {
                    int selectedIndex = commandId - 100;
                    String historyEntry = (String) this.recentHistory
                            .elementAt(selectedIndex);
                    int atIndex = historyEntry.indexOf('@');
                    if (atIndex == -1) {
                        this.isPlainName = true;
                        this.store.put(queryKey, historyEntry);
                        this.backStack.push(historyEntry);
                        this.store.remove(dataIdKey);
                        if (this.store.get(conditionKey) == null) {
                            this.store.put(rangeKey, new Integer(3));
                            this.store.put(conditionKey, AppDataStore.loadDefaultCity());
                        }
                    } else {
                        this.isPlainName = false;
                        String plainText = historyEntry.substring(0, atIndex);
                        this.store.put(queryKey, plainText);
                        this.backStack.push(historyEntry);
                        Long dataId = new Long(Long.parseLong(historyEntry
                                .substring(atIndex + 1)));
                        this.store.put(dataIdKey, dataId);
                    }
                    // The plain path has just filled the condition, so this changes only the range
                    // of an id pick made without a condition.
                    if (this.store.get(conditionKey) == null) {
                        this.store.put(rangeKey, new Integer(0));
                    }
                    this.showScreen(5);
                }
                break;
            }
            case 30: {
                if (commandId == -100) {
                    this.filterText = ((MenuScreen) this.currentScreen)
                            .getSecondaryText();
                    if (this.filterText == null) {
                        this.filterText = "";
                    }
                    this.filterText = this.filterText.trim();
                    if (this.filterText.equals(this.lastFilterText)) {
                        break;
                    }
                    this.lastFilterText = this.filterText;
                    ((MenuScreen) this.currentScreen).resetLists();
                    this.scrollPos = 0;
                    this.createDisplayable(30);
                    break;
                }
                if (commandId == -118) {
                    return;
                }
                if ((commandId == -115 && this.filterText.length() == 0)
                        || commandId == -106) {
                    this.pageOffset = ((Integer) this.store.get(offsetKey))
                            .intValue();
                    this.doSearch(this.pageOffset, this.useRangeScope);
                    break;
                }
                // Only the open command 4 and row ids from 100 go on to open a record; other small
                // ids are ignored.
                if (commandId != 4 && commandId < 100) {
                    break;
                }
                ListRow selectedItem = ((MenuScreen) this.currentScreen).getSelectedItem();
                if (selectedItem != null) {
                    int selectedIndex = ((MenuScreen) this.currentScreen).getSelectedItem().itemIndex;
                    int rowIndex = selectedIndex - 100;
                    this.selectedItem = (PlaceRecord) this.results
                            .elementAt(rowIndex);
                    // Opens the record's link and exits through openItem.
                    openItem(this.selectedItem);
                }
                return;
            }
        }
        resetDisplay();
    }

    /**
     * Handles request events: 6 when a page of results is ready, 16 to show the text under
     * messageKey, and 5 after search entries were updated. Other values are ignored. With no
     * current screen, the phase is taken as 5.
     */
    public final void onKey(ObjectCache store, int dataEvent) {
        int currentPhase = this.currentScreen == null ? 5
                : this.currentScreen.phase;
        switch (dataEvent) {
            case 6: {
                if (currentPhase != 8) {
                    if (currentPhase == 5 || currentPhase == 11) {
                        int matchedCategory = 0;
                        // A data id naming a marked, unflagged category node counts as a direct
                        // hit: no history entry, no paging, and the results go to handleResults.
                        Long pk = (Long) this.store.get(dataIdKey);
                        if (this.rootItem == null) {
                            this.rootItem = AppDataStore.loadCatTree();
                        }
                        if (pk != null && this.hasItemWithId(this.rootItem, pk.longValue())) {
                            matchedCategory = 1;
                        }
                        if (matchedCategory == 0) {
                            String key = (String) this.store.get(queryKey);
                            // The history line is query@id when a data id is set and the pick was
                            // not a plain history line; otherwise it is the bare query. Phase 21
                            // later splits it on '@'.
                            if (this.isPlainName
                                    || this.store.get(dataIdKey) == null) {
                                AppDataStore.addSearchWord(key);
                            } else {
                                String entry = key
                                        + "@"
                                        + ((Long) this.store
                                            .get(dataIdKey)).toString();
                                AppDataStore.addSearchWord(entry);
                            }
                            // Moves the stored offset on by the page size 30 for the next-page
                            // command, so a search sent at offset 0 leaves 30. With offsetKey
                            // removed, counting starts from 0.
                            this.pageOffset = this.store.get(offsetKey) != null
                                    ? ((Integer) this.store.get(offsetKey)).intValue()
                                    : 0;
                            this.pageOffset += 30;
                            this.store.put(offsetKey, new Integer(this.pageOffset));
                            this.scrollPos = 0;
                        }
                        if (matchedCategory != 0) {
                            Vector searchResults = (Vector) this
                                    .store
                                    .get(SearchRequest.RESULTS_KEY);
                            this.handleResults(searchResults);
                        } else {
                            this.showScreen(8);
                            resetDisplay();
                        }
                        return;
                    }
                    return;
                }
                // A next-page result on the result list: advance the offset by 30 and append the
                // rows. In case 8, createDisplayable starts reading at scrollPos-derived index *
                // 7. Without a stored offset (doSearch removed it), the offset just sent is used.
                Integer storedOffset = (Integer) this.store.get(offsetKey);
                if (storedOffset != null) {
                    this.pageOffset = storedOffset.intValue();
                }
                this.pageOffset += 30;
                this.store.put(offsetKey, new Integer(this.pageOffset));
                this.scrollPos += 3;
                this.createDisplayable(8);
                resetDisplay();
                closeAlert();
                return;
            }
            case 16: {
                // Shows the request's message on whatever screen is currently displayed.
                String alertMessage = (String) this.store
                        .get(messageKey);
                ScreenCanvas alertTarget = (ScreenCanvas) NavScreen
                        .currentDisplayable();
                alertTarget.showMessage(alertMessage);
                return;
            }
            case 5: {
                // popScreen is called twice, to pop two screens, before the category menu
                // is shown again.
                this.popScreen();
                this.popScreen();
                this.showScreen(0);
                resetDisplay();
                ScreenCanvas updated = (ScreenCanvas) NavScreen
                        .currentDisplayable();
                updated.showMessage("搜索条目更新成功");
                return;
            }
        }
    }

    /**
     * -3 only redraws, -4 is passed up to the parent, and -2 (picker cancelled) restores the mode
     * and previous condition and discards the picker. A RoutePlanner child may also return 219
     * with a chosen address or 220 for the no-scope search; both rebuild the confirmation screen.
     */
    public final void onChildResult(NavScreen child, int childResult) {
        switch (childResult) {
            case -3:
                resetDisplay();
                break;
            case -4:
                super.parent.onChildResult(this, -4);
                break;
            case -2:
                NavScreen.mode = this.savedState;
                if (this.conditionStack.size() > 0) {
                    this.store.put(conditionKey,
                            this.conditionStack.peek());
                }
                if (child instanceof RoutePlanner) {
                    child.clearScreens();
                    this.pickerScreen = null;
                }
                break;
        }
        if (child instanceof RoutePlanner) {
            if (childResult == 219) {
                this.useRangeScope = true;
                // The picker's queryMode is read here, before pickerScreen is set to null below,
                // and becomes the range.
                Address picked = RoutePlanner
                        .getSelectedAddress();
                int scope = this.pickerScreen.queryMode;
                // With no address chosen, an address at position 0,0 stands in;
                // doSearch then drops offsetKey after submitting.
                if (picked == null) {
                    this.store.remove(conditionKey);
                    picked = new Address();
                    picked.posX = 0;
                    picked.posY = 0;
                }
                this.store.put(conditionKey, picked);
                this.store.put(rangeKey, new Integer(scope));
                if (child instanceof RoutePlanner) {
                    child.clearScreens();
                    this.pickerScreen = null;
                }
                // Rebuilding phase 5 pushes the new address onto conditionStack, so a later back
                // restores the earlier one.
                this.showScreen(5);
                NavScreen.mode = this.savedState;
                resetDisplay();
            } else if (childResult == 220) {
                this.useRangeScope = false;
                // The rebuilt confirmation screen's back handler pops one entry, so the last
                // restored entry is pushed again first.
                this.backStack.push(this.lastEntry);
                if (child instanceof RoutePlanner) {
                    child.clearScreens();
                    this.pickerScreen = null;
                }
                this.showScreen(5);
                resetDisplay();
            }
        }
    }

    /**
     * Submits a search from the stored parameters at the given offset and records that offset in
     * offsetKey. A stored data id makes the keyword null, so id and keyword searches never mix;
     * with no id, dataId stays -1. The id is narrowed to int for the request.
     */
    private void doSearch(int offset, boolean includeLocation) {
        Integer searchRange = (Integer) this.store.get(rangeKey);
        // With no range stored, range 0 is used. Outside searchMode 1 the condition is also
        // dropped, so the scope becomes an empty Address.
        if (searchRange == null) {
            searchRange = new Integer(0);
            if (searchMode != 1) {
                this.store.remove(conditionKey);
            }
        }
        Address scope = (Address) this.store.get(conditionKey);
        if (scope == null) {
            scope = new Address();
        }
        Long idValue = (Long) this.store.get(dataIdKey);
        long dataId = -1L;
        if (idValue != null) {
            dataId = idValue.longValue();
        }
        String keyword = null;
        if (dataId == -1L) {
            keyword = (String) this.store.get(queryKey);
        }
        this.pageOffset = offset;
        this.store.put(offsetKey, new Integer(this.pageOffset));
        NavScreen.showAlert("查找中…");
        if (includeLocation) {
            // The page size 30 matches the step by which onKey advances offsetKey.
            this.store.submit(keyword, (int) dataId,
                    this.resultLimit,
                    scope, searchRange.intValue(), 30, this.pageOffset);
            // scope is never null at this point. An address without a position, unless
            // its province is "全省", has offsetKey removed; case 8 and case 30 read offsetKey back
            // for the next page.
            if (scope != null
                    && (scope.posX == 0 || scope.posY == 0)
                    && !scope.province.equals("全省")) {
                this.store.remove(offsetKey);
            }
        } else {
            // The no-scope path sends the value under limitKey (0 when unset), the stored
            // condition as is, possibly null, the fixed value 7 and page size 30.
            Integer limitValue = (Integer) this.store.get(limitKey);
            int rawLimit = 0;
            if (limitValue != null) {
                rawLimit = limitValue.intValue();
            }
            Address location = (Address) this.store
                    .get(conditionKey);
            this.store.submitRanged(keyword, (int) dataId,
                    this.resultLimit, rawLimit, location,
                    7, 30,
                    this.pageOffset);
        }
    }

    /**
     * Runs when the 7-second confirmation timer expires, with the same effect as pressing confirm.
     */
    public final void execute() throws Exception {
        this.confirmSearch();
    }

    /**
     * Turns the remaining milliseconds into whole seconds and, when that number changes, labels
     * the confirm row with one more. 6999 ms gives 6 and shows <7>; 999 ms gives 0 and shows <1>.
     */
    public final void onTick(long remaining) throws Exception {
        int seconds = (int) remaining / 1000;
        if (seconds != this.lastSecond) {
            this.lastSecond = seconds;
            ((MenuScreen) this.currentScreen).getItemAt(2).setLabelText(
                    "确认               <" + (seconds + 1) + ">");
        }
    }

    /**
     * Reached from the confirm row or the timer. It restores the plain label and cancels the timer
     * so it cannot start a second search. It then clears results and searches from offset 0 with
     * the default limit.
     */
    private void confirmSearch() {
        ((MenuScreen) this.currentScreen).getItemAt(2).setLabelText("确认");
        idleTimer.cancel(this);
        this.store.put(SearchRequest.RESULTS_KEY, new Vector());
        this.resultLimit = 7230;
        this.doSearch(0, this.useRangeScope);
    }

    /**
     * Turns a backStack entry back into search parameters. A Long sets only the data id and keeps
     * the query. A plain string becomes the query with no id, and "name@42" becomes query "name"
     * with id 42.
     */
    private void restoreEntry(Object entry) {
        if (entry instanceof Long) {
            this.store.put(dataIdKey, entry);
        } else if (entry instanceof String) {
            String value = (String) entry;
            int atIdx = value.indexOf('@');
            if (atIdx == -1 || value.startsWith("KEYWORD")) {
                this.store.put(queryKey, entry);
                this.store.remove(dataIdKey);
            } else {
                String baseText = value.substring(0, atIdx);
                this.store.put(queryKey, baseText);
                Long dataId = new Long(Long.parseLong(value
                        .substring(atIdx + 1)));
                this.store.put(dataIdKey, dataId);
            }
            // A "KEYWORD" entry skips the '@' split above and always ends up as a plain keyword
            // with no data id, even when the typed text contains '@'.
            if (value.startsWith("KEYWORD")) {
                // "KEYWORDcafe" gives query and name "cafe".
                String keywordValue = value.substring("KEYWORD".length());
                this.store.put(queryKey, keywordValue);
                this.store.put(nameKey, keywordValue);
                this.store.remove(dataIdKey);
            }
        }
    }

    /**
     * Depth-first search below node for a child with the id. A child with that id counts only if
     * it is marked and not flagged. If it fails, its subtree is skipped but later siblings are
     * still searched. Children whose children are null are leaves and are not descended into. The
     * given node's own children must be non-null.
     */
    private boolean hasItemWithId(MenuNode node, long targetId) {
        Vector children = node.getChildren();
        int count = children.size();
        boolean found = false;
        for (int i = 0; i < count; i++) {
            MenuNode child = (MenuNode) children.elementAt(i);
            if (child.getId() == targetId) {
                if (child.isMarked() && !child.isFlagged()) {
                    return true;
                }
            } else if (child.getChildren() != null) {
                if (this.hasItemWithId(child, targetId)) {
                    return true;
                }
            }
        }
        return found;

    }

    /**
     * Exactly one record opens its link at once, after the popup is closed. None or several show
     * the flat list of phase 30.
     */
    private void handleResults(Vector results) {
        int resultCount = results.size();
        if (resultCount == 1) {
            this.currentScreen.dismissPopup();
            PlaceRecord only = (PlaceRecord) results.elementAt(0);
            openItem(only);
        } else {
            this.showScreen(30);
            resetDisplay();
        }
    }

    /**
     * The record's name field is used as the link handed to AppController.openUrlAndExit with
     * false.
     */
    private static void openItem(PlaceRecord rec) {

        String url = rec.name;
        AppController.getInstance().openUrlAndExit(url, false);

    }

    /**
     * Follows filterPath, labels separated by '>', down from menuNode and lists the children of
     * the node reached; returns null when a label matches no child. "A>B" picks child A, then A's
     * child B, then lists B's children. A null or empty path lists menuNode's own children.
     */
    private MenuScreen buildCategoryMenu(MenuNode menuNode, String filterPath) {
        if (filterPath == null || filterPath.equals("")
                || filterPath.length() == 0) {
            boolean forQuery = false;

            String value = menuNode.getLabel().trim();
            // A node with this label is treated as a query node. Its first child, when a leaf,
            // becomes the name entry field, and its second child is left out.
            if ("查找".equals(value)) {
                forQuery = true;
            }

            MenuScreen screen = new MenuScreen();
            screen.dirty = false;
            if (menuNode != null && menuNode.getChildren() != null
                    && menuNode.getChildren().size() > 0) {
                Vector childVec = menuNode.getChildren();
                int childCount = childVec.size();
                for (int idx = 0; idx < childCount; idx++) {
                    if (forQuery && idx == 1) {
                        continue;
                    }
                    MenuNode child = (MenuNode) childVec.elementAt(idx);
                    // Leaves get command 100 plus their index and a queryMap entry. Nodes with
                    // children are shown with a leading '+'.
                    if (child.getChildren() == null) {
                        if (idx == 0 && forQuery) {
                            String currentName = (String) this.store
                                    .get(nameKey);
                            screen.addEntry("输入名称", currentName, 6, 52);
                        } else {
                            screen.addItem(child.getLabel(), 4,
                                    100 + idx);
                            if (forQuery) {
                                this.queryMap.put(this.queryPrefix
                                        + child.getLabel(), new Long(
                                        child.getId()));
                            } else {
                                this.queryMap.put(this.queryPrefix
                                        + ">" + child.getLabel(), new Long(
                                        child.getId()));
                            }
                        }
                    } else {
                        screen.addItem("+" + child.getLabel(), 4,
                                100 + idx);
                    }
                }

            }
            return screen;
        }
        int separatorIdx = filterPath.indexOf('>');
        // A '>' at index 0 is not a separator, so such a path is compared as one whole label.
        if (separatorIdx > 0) {
            String nodeName = filterPath.substring(0, separatorIdx);
            String remainder = filterPath.substring(separatorIdx + 1);
            if (menuNode != null && menuNode.getChildren() != null
                    && menuNode.getChildren().size() > 0) {
                Vector children = menuNode.getChildren();
                int total = children.size();
                for (int n = 0; n < total; n++) {
                    MenuNode candidate = (MenuNode) children.elementAt(n);
                    if (nodeName.equals(candidate.getLabel())) {
                        return this.buildCategoryMenu(candidate, remainder);
                    }
                }
                return null;

            }
            return null;

        }
        if (menuNode != null && menuNode.getChildren() != null
                && menuNode.getChildren().size() > 0) {
            Vector children = menuNode.getChildren();
            int total = children.size();
            for (int n = 0; n < total; n++) {
                MenuNode candidate = (MenuNode) children.elementAt(n);
                if (filterPath.equals(candidate.getLabel())) {
                    return this.buildCategoryMenu(candidate, null);
                }
            }
            return null;

        }
        return null;
    }

    /**
     * Passes back navigation to the open picker, if there is one.
     */
    public final void onBack() {
        if (this.pickerScreen != null) {
            this.pickerScreen.onBack();
        }
    }


}
