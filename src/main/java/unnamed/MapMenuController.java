/*
 * Builds this map app's menu screens from numeric ids, dispatches their commands, and drives
 * startup. awaitReady spins on the static ready flag and then calls CommandTask.obtain. process(1)
 * shows the splash screen while run() does setup on a background thread, then opens LoginForm.
 * onChildResult routes child results, for example to the update prompt or the search screen.
 * onCommand and createDisplayable share the screen phase as a tag. They also share the last search
 * text in prefs, the pendingAction used for repeats, and a lazily created locator. onValue watches
 * key presses for a hidden debug sequence.
 */
package unnamed;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

public final class MapMenuController extends NavScreen implements Callback, IntListener, Runnable
{
  /**
   * Character codes of digit keys, compared directly with the value onValue receives; '1' is 49.
   */
  private static final int KEY_ONE   = '1';
  private static final int KEY_TWO   = '2';
  private static final int KEY_THREE = '3';
  private static final int KEY_FOUR  = '4';
  private static final int KEY_SIX   = '6';
  private static final int KEY_NINE  = '9';
  
  // 在3秒内依次按下 # * 1 3 进入隐藏的调试菜单
  private static final int[] keyCodes = {
      '#', '*', KEY_ONE, KEY_THREE };
  
  /**
   * Time of the first key in the hidden sequence. Later keys are measured against it, not against
   * the previous key, so the whole sequence must fit in 3000 ms from the first tap.
   */
  private long lastTapTime;
  
  /**
   * Index into keyCodes of the next expected key. Reset to 0 on timeout or on completion, so
   * keyCodes[tapCount] stays in range.
   */
  private int tapCount;
  /**
   * Set once the sequence completes. The next onValue call is consumed to pick a debug screen, and
   * the flag is cleared first, so an unmapped key also leaves the mode.
   */
  private boolean menuMode;
  /**
   * Holds the last search text under ResultScreen.LOCK, which prefills the input row each time the
   * search screen is rebuilt.
   */
  private ResultScreen prefs;
  /**
   * The static initializer sets this true. awaitReady clears it when full features are off and
   * then yields until it is true again.
   */
  public static boolean ready;

  /**
   * Creates commands 7 and 4, the same ids the search screen uses as its primary and secondary
   * actions, before any instance exists.
   */
  static
  {
    TextUtil.createLeftCommand(7);
    TextUtil.createRightCommand(4);
    ready = true;
  }

  /**
   * Registers itself as NavScreen.current. It creates the shared audioManager only when none
   * exists, so later instances reuse it.
   */
  public MapMenuController(NavScreen baseDisp)
  {
    super(baseDisp);
    this.prefs = new ResultScreen(this);
    NavScreen.current = this;
    if (AppController.audioManager == null)
    {
      AppController.audioManager = new SubscriptionScreen(this);
    }
  }

  /**
   * Busy-waits with Thread.yield rather than blocking, then passes this controller and 1 to
   * CommandTask.obtain.
   */
  public final void awaitReady()
  {
    if (!AppController.fullFeatures)
    {
      MapMenuController.ready = false;
      Logger.ErrorLog.log(new Exception("内存不足,这可能会影响本程序执行效果"));
    }
    while (!ready)
    {
      Thread.yield();
    }
    CommandTask.obtain(this, 1);
  }

  /**
   * Builds a fresh screen for each call and returns null for ids it does not handle. The phase set
   * on MenuScreens here is read back in onCommand as the tag; for example, -111 marks the search
   * screen and 2 marks the server menu.
   */
  public final Displayable createDisplayable(int id)
  {
    ScreenCanvas menu = null;
    String text;
    
    switch (id)
    {
    case -111: // 查找界面
    {
      // An existing locator resumes its menu before the search screen is rebuilt.
      if (this.locator != null)
      {
        this.locator.resumeMenu();
      }
      MenuScreen searchMenu = new MenuScreen(true, 0);
      searchMenu.setPrimaryAction(7);
      searchMenu.setSecondaryAction(4);
      searchMenu.listener = this;
      // Row order matters: row 0 is the range, row 1 the text input, row 2 "查询" and row 3
      // "更多查询方式". Commands 4 and 109 read the input from row 1.
      searchMenu.addItem("查找范围:" + AppDataStore.getSearchRange(), 108);
      String lastInput = (String) this.prefs.get(ResultScreen.LOCK);
      if (lastInput == null)
      {
        lastInput = "";
      }
      searchMenu.addSecondaryEntry("输入:", lastInput, 6, 30);
      searchMenu.addItem("查询", 109);
      searchMenu.addItem("更多查询方式", 101);
      // Parallel arrays indexed together. Index 2, for example, pairs key 4 with command 116 and
      // the hotspot label.
      int[] shortcutKeys = { 2, 3, 4, 5 };
      int[] shortcutCommands = { 112, 113, 116, 104 };
      String[] shortcutLabels = { "我在哪里", "你在哪里", "城市热点", "业务设置" };
      String hotspotLabel = AppDataStore.loadText("hotspot");
      // A stored non-empty "hotspot" text replaces only the label of command 116.
      if (hotspotLabel != null && hotspotLabel.length() > 0)
      {
        shortcutLabels[2] = hotspotLabel;
      }
      searchMenu.addShortcutItems(shortcutKeys, 2, shortcutCommands, shortcutLabels);
      searchMenu.phase = -111;
      menu = searchMenu;
      break;
    }
    case 1: // 启动画面
    {
      ScreenCanvas splash = new ScreenCanvas(false, false);
      Image image = AppDataStore.getSplashImage();
      // Falls back to the bundled splash image when the data store has none.
      if (image == null)
      {
        image = ImageRegistry.loadImage(TextUtil.imageIds.splash);
      }
      ScrollLabel imageView = new ScrollLabel(image);
      splash.container.addChild(imageView);
      menu = splash;
      break;
    }
    case 2:// 敬告用户
      menu = DeviceInfo.createPage(6, "敬告用户",
        "为了您的安全，请不要在行驶过程中操作手机导航软件。使用中出现电子地图与实际路况不符，请以实际路况为准",
        4, 7, this, null);
      break;
    case 4:// 确定退出界面
      menu = DeviceInfo.createPage(
        1, "确定",
        "您确认要退出手机地图吗?", 18,
        19, this, this);
      break;
    case 14: // 版本更新提示
      text = AppDataStore.getUpdateText();
      // Null or empty update text falls back to the default prompt.
      if (text == null || text.length() <= 0)
      {
        text = "发现最新版本, 是否更新?";
      }
      menu = DeviceInfo.createPage(14, "版本更新",
        text, 4, 39, this, null);
      break;
    case 6: // 服务器设置界面
      text = AppDataStore.loadServerAddress();
      // Null becomes "" so the equals comparison below cannot fail on null.
      if (text == null)
      {
        text = "";
      }
      MenuScreen serverMenu = new MenuScreen();
      serverMenu.phase = 2;
      serverMenu.listener = this;
      // Row 0 is an editable entry seeded with the carrier. The four preset lines follow, so row
      // k+1 shows serverUrls[k], and onCommand maps back with index - 1.
      serverMenu.addEntryDefault("DN", DeviceInfo.carrier, 6);
      serverMenu.getItemAt(0).inputField.editable = true;
      serverMenu.addLine(null, "stage");
      serverMenu.addLine(null, "product");
      serverMenu.addLine(null, "QA");
      serverMenu.addLine(null, "Dev");
      // When the saved address matches serverUrls[k], row k+1 is selected and the loop stops with
      // k below the length. With no match (a custom address or ""), k ends equal to the length and
      // the text goes into row 0.
      int k = 0;
      for (; k < AppDataStore.serverUrls.length; k++)
      {
        if (text.equals(AppDataStore.serverUrls[k]))
        {
          serverMenu.selectItem(k + 1);
          break;
        }
      }
      if (k >= AppDataStore.serverUrls.length)
      {
        ListRow entryBar = serverMenu.getItemAt(0);
        entryBar.setInputText(text);
      }
      serverMenu.setSecondaryAction(4);
      serverMenu.setPrimaryAction(2);
      menu = serverMenu;
      break;
    case 7:// 退出登录
      menu = DeviceInfo.createPage(3, "", "Log out", 4,
        -1, this, null);
      break;
    case 8: // RMS删除界面
      menu = DeviceInfo.createPage(4, "", "RMS deleted",
        4, -1, this, null);
      break;
    case 9:
      MenuScreen versionMenu = new MenuScreen();
      versionMenu.phase = 5;
      versionMenu.listener = this;
      versionMenu.setSecondaryAction(4);
      versionMenu.addLine(null, DeviceInfo.cachedId);
      String verStr = DeviceInfo.version + " " + DeviceInfo.carrier;
      versionMenu.addLine(null, verStr);
      menu = versionMenu;
      break;
    case 11:
      // hasLog is set by onValue just before it opens this screen.
      menu = DeviceInfo.createPage(7, "", this.hasLog ? "Send log" : "Has no log",
        4, -1, this, null);
      break;
    case 12: // 你在哪里 输入界面
      menu = new MenuScreen();
      menu.phase = 12;
      menu.setPrimaryAction(2);
      menu.setSecondaryAction(4);
      ((ScreenCanvas) menu).setTitle("你在哪里");
      MenuScreen locateMenu = (MenuScreen) menu;
      // Row 0 holds the phone number read by commands 4 and 115.
      locateMenu.addSecondaryEntry("对方手机号码:", "", 8, 11);

      locateMenu.addItem("查询", 115);
      ((ScreenCanvas) menu).listener = this;
      ((MenuScreen) menu).addLine("提示:",
        "查询他人位置须首先获得对方授权许可请对方将您设置为\"至爱亲朋\",设置后当你查询对方时，无须对方再次授权,系统在您查询对方位置时发送短信通知对方。详情请查看业务设置中的隐私设置方法。");
      break;
    case 13: // 隐私设置方法说明
      menu = DeviceInfo.createPage(-1, "你在哪里",
        "隐私设置方法\n每位用户均可设置自己的隐私保护，允许或拒绝他人查询自己的位置。任何客户查询他人位置或被他人查询均需首先经过对方许可。\n北京用户发送如下短信内容至10658010设置隐私保护：\n－发送“GK”，完全公开，任何他人均可查询您的位置；每次被查询时，系统会发送短信通知您。\n－发送“JJ”拒绝所有他人查询您的位置。\n－发送“MR”恢复状态为所有他人查询您的位置均需经过您的许可。\n－发送“GK+对方手机号码”，授权改号码可随时查询您的位置，每次被查询时，系统会发送短信通知您。\n－发送“JJ+手机号码”拒绝改号码查询您的位置。\n－发送“MR+手机号码”恢复该号码为“要我同意”状态。\n－发送“SZ”获得设置隐私保护提示信息。", 0,
        45, 2, this, null);
      break;
    case 5:
      menu = new MenuScreen();
      menu.setTitle("地图");
      menu.setPrimaryAction(2);
      menu.setSecondaryAction(4);

      menu.listener = this;

      MenuScreen mapMenu = (MenuScreen) menu;

      mapMenu.addItem("静态地图", 105);
      break;
    default:
      menu = null;
      break;
    }
    return menu;
  }

  public final void onCommand(ScreenCanvas screen, int cmd)
  {
    // The tag is the phase the screen was built with. Mode is set to 1 up front, and some branches
    // override it.
    int tag = screen.phase;
    NavScreen.mode = 1;
    switch (cmd)
    {
    case -109:
    case -100:
    case 27:
    {
      if (this.locator != null)
      {
        this.locator.onBack();
      }
    }
      break;
    case -106: // 重复上一次的查询动作
      // Re-dispatches the last remembered command on the same screen. pendingAction starts at -11,
      // which matches no case, so this does nothing until 109, 112 or 115 has run.
      onCommand(screen, this.pendingAction);
      break;
    case 2: // 返回
    
      popScreen();
      resetDisplay();
      break;
    case 3:
    {
      NavScreen.closeAlert();
      RequestManager.clearQueue();
      if (this.locator != null)
      {
        this.locator.onBack();
      }
    }
      break;
    case 4: // 菜单确定时
    {
      // On the search screen, confirming the input row (row 1) starts a query with that row's text.
      // Empty or blank text re-selects the row and alerts instead.
      if (tag == -111 && ((MenuScreen) screen).getAbsoluteIndex() == 1)
      {
        String addrText = ((MenuScreen) screen).getItemTextAt(1);
        if (addrText == null || addrText.trim().length() == 0)
        {
          ((MenuScreen) screen).selectIndex(1);
          screen.showMessage("请输入至少一个文字");
          return;
        }
        // Saved before querying so a rebuilt search screen shows the same text.
        this.prefs.put(ResultScreen.LOCK, addrText);
        NavScreen.mode = 1;
        SearchController addressSearch = new SearchController(this, 2);
        addressSearch.startQuery(addrText);
      }
      else if (tag == 2)
      {
        MenuScreen serverMenu = (MenuScreen) screen;
        // Index 0 uses the typed text; any other row picks a preset. Row 3 ("QA"), for example,
        // gives serverUrls[2].
        int index = serverMenu.getAbsoluteIndex();
        String url = null;
        if (index == 0)
        {
          ListRow entryBar = serverMenu.getItemAt(0);
          url = entryBar.getInputText();
        }
        else
        {
          url = AppDataStore.serverUrls[index - 1];
        }

        if (url != null)
        {
          AppDataStore.saveServerAddress(url);
          DeviceInfo.configureServer(url);
        }
        popScreen();
        resetDisplay();
      }
      else if (tag == 12) //你在哪里
      {
        String phoneNumber = ((MenuScreen) screen).getItemTextAt(0);
        // A trimmed length under 11 is rejected, so a 10-character entry keeps focus on row 0.
        // Unlike command 115, this path leaves pendingAction unchanged.
        if (phoneNumber == null || phoneNumber.trim().length() < 11)
        {
          ((MenuScreen) screen).selectIndex(0);
          screen.showMessage("未正确输入号码,请重新输入");
          return;
        }
        ensureLocator();
        this.locator.sendCommand(phoneNumber);
      }
      else if (tag == 14)
      {
        String url = AppDataStore.getUpdateUrl();
        AppController.getInstance().openUrl(url);
      }
      else
      {
        // Any other tag falls through to opening the search screen.
        pushScreen(-111);
        resetDisplay();
      }
    }
      break;
    case 7:
    {
      replaceScreen(4);
      resetDisplay();
    }
      break;
    case 18:
    {
      // Tag 6 ignores the command. The search screen switches to mode 6 and forwards key 6 to the
      // locator. Tags 3, 4, 7 and 5 pop; any other tag exits the app.
      if (tag == 6)
      {
        return;
      }
      if (tag == -111)
      {
        NavScreen.mode = 6;
        ensureLocator();
        this.locator.handleKeyPress(6);
      }
      else if ((tag != 3) && (tag != 4) && (tag != 7) && (tag != 5))
      {
        AppController.getInstance().exitApp();
      }
      else
      {
        popScreen();
        resetDisplay();
      }
    }
      break;
    case 19:
    {
      // The search screen and tag 6 ignore this command; every other tag pops one screen.
      if (tag == -111)
      {
      }
      else if (tag == 6)
      {
      }
      else
      {
        popScreen();
        resetDisplay();
      }
    }
      break;
    case 39:
    {
      // Only the update prompt reacts: it skips the update and opens the search screen.
      if (tag == 14)
      {
        pushScreen(-111);
        resetDisplay();
      }
    }
      break;
    case 101:
    {
      NavScreen.mode = 1;
      ensureLocator();
      this.locator.resumeMenu();
    }
      break;
    case 102:
    {
      SearchController engine = new SearchController(this, 2);
      engine.showMenu();
    }
      break;
    case 103:
    {
      RoutePlanner ts = new RoutePlanner(this, 4);
      ts.resumeMenu();
    }
      break;
    case 104:
    {
      MenuController serviceSettings = new MenuController(this);
      serviceSettings.exit();
    }
      break;
    // Both commands are accepted with no action.
    case 105:
    case 106:
      break;
    case 108:
    {
      // Non-blank text is stored; blank text leaves the stored value. A temporary RoutePlanner in
      // mode 2 then receives key 13.
      String addrText = ((MenuScreen) screen).getItemTextAt(2);
      if (addrText != null && addrText.trim().length() > 0)
      {
        this.prefs.put(ResultScreen.LOCK, addrText);
      }
      RoutePlanner rangeScreen = new RoutePlanner(this, 2);
      rangeScreen.handleKeyPress(13);
    }
      break;
    case 109:
    {
      // Reads the input row (row 1) but selects row 2 on error, unlike command 4, which selects row 1.
      String addrText = ((MenuScreen) screen).getItemTextAt(1);
      if (addrText == null || addrText.trim().length() == 0)
      {
        ((MenuScreen) screen).selectIndex(2);
        screen.showMessage("请输入至少一个文字");
        return;
      }
      this.prefs.put(ResultScreen.LOCK, addrText);
      SearchController fastSearch = new SearchController(this, 2);
      fastSearch.startQuery(addrText);
      // Recorded only after the query starts, so -106 repeats a search that passed validation.
      this.pendingAction = 109;
    }
      break;
    case 111:
    {
      ensureLocator();
      this.locator.handleKeyPress(30);
    }
      break;
    case 112: // 我在哪里
    {
      // Recorded before the locator call, so -106 can later ask for the user's own position again.
      this.pendingAction = 112;
      ensureLocator();
      this.locator.handleKeyPress(39);
    }
      break;
    case 113:
    {
      // Commands 113 and 114 replace the current screen rather than push, so back returns to the
      // screen below it.
      replaceScreen(12);
      resetDisplay();
    }
      break;
    case 114: //隐私设置方法
    {
      replaceScreen(13);
      resetDisplay();
    }
      break;
    case 115: //你在哪里 查询
    {
      String phoneNumber = ((MenuScreen) screen).getItemTextAt(0);
      if (phoneNumber == null || phoneNumber.trim().length() < 11)
      {
        ((MenuScreen) screen).selectIndex(0);
        screen.showMessage("未正确输入号码,请重新输入");
        return;
      }
      ensureLocator();
      // Recorded so -106 can resend to the same screen, which rereads the number from row 0.
      this.pendingAction = 115;
      this.locator.sendCommand(phoneNumber);
    }
      break;
    case 116:
    {
      SearchController com = new SearchController(this, 2);
      com.showHotspots();
    }
      break;
    }
  }

  public final void onChildResult(NavScreen child, int result)
  {
    // The cases cascade. -4 calls onBack, clears the stack and opens search; -2 skips onBack; 219
    // only opens search.
    switch (result)
    {
    case -7:
      pushScreen(4);
      resetDisplay();
      break;
    case -4:
      if (this.locator != null)
      {
        this.locator.onBack();
      }
    case -2:
      ScreenNavigator.clearStack();
      depth = 0;
    case 219:
    {
      pushScreen(-111);
      resetDisplay();
    }
      break;
    case -1:
      AppController.getInstance().exitApp();
      break;
    case 0: // 个人信息加载
    {
      // Each result 0 divides the timeout by 4, for example 20000 to 5000.
      RequestManager.responseTimeout >>= 2;
      AppDataStore.loadUpdate();
      if (AppDataStore.needsUpdate())
      {
        // Shows the update prompt when needed, otherwise search. The display resets before
        // preferences and static data load.
        pushScreen(14);
      }
      else
      {
        pushScreen(-111);
      }
      resetDisplay();
      AppDataStore.loadPrefConfig();
      AppController.initStaticData();

      break;
    }
    }
  }

  public final void process(int result)
  {
    switch (result)
    {
    // Shows the splash screen and runs screen setup on a low-priority thread. This thread sleeps
    // about 2 s and waits for the setup to finish before popping the splash and opening the login
    // form.
    case 1:
      pushScreen(1);
      resetDisplay();
      Thread t = new Thread(this);
      t.setPriority(Thread.MIN_PRIORITY);
      t.start();
      try
      {
        // The sleep starts after t.start, so the splash stays up at least about 2 s and join waits
        // for any remaining setup. Any exception is swallowed and startup continues.
        Thread.sleep(2000);
        t.join();
      } catch (Exception e)
      {
      }
      popScreen();
      // After the login form is created, control falls into case 2, which does nothing.
      new LoginForm(this);
    case 2:
    
      break;
    }
  }

  /**
   * Creates the locator lazily, mode 0, and reuses it afterwards. The other RoutePlanner instances
   * made in onCommand are temporary.
   */
  private void ensureLocator()
  {
    if (this.locator == null)
    {
      this.locator = new RoutePlanner(this, 0);
    }
  }
  
  /**
   * Constructs a DrivingRouteController with a null argument and discards it. run calls this on
   * the setup thread.
   */
  private static void initHelper()
  {
    new DrivingRouteController(null);
  }

  public final void onValue(int value)
  {
    if (this.menuMode)
    {
      this.menuMode = false;
      int state;
      // Key mapping: '1' server settings (6), '2' clears login info (7), '3' deletes all stores
      // (8), '4' version (9), '9' id 10, '6' log (11). Any other key returns without a screen
      // change.
      if (value == KEY_ONE)
      {
        state = 6;
      }
      else if (value == KEY_TWO)
      {
        AppDataStore.clearLoginInfo();
        state = 7;
      }
      else if (value == KEY_THREE)
      {
        AppDataStore.deleteAllStores();
        state = 8;
      }
      else if (value == KEY_FOUR)
      {
        state = 9;
      }
      else if (value == KEY_NINE)
      {
        state = 10;
      }
      else if (value == KEY_SIX)
      {
        LogSettings logSettings = LogSettings.getInstance();
        // hasLog mirrors the scheduled flag, for screen 11's text.
        if (logSettings.scheduled)
        {
          this.hasLog = true;
        }
        else
        {
          this.hasLog = false;
        }
        state = 11;
      }
      else
      {
        return;
      }
      replaceScreen(state);
      resetDisplay();
      return;
    }
    // Example: '#' at 0 s records the time and makes the count 1. '*' at 1 s and '1' at 2 s raise
    // it to 3. '3' at 2.5 s makes it 4, which opens menu mode; the same '3' at 3.2 s resets the
    // count to 0.
    if (value == keyCodes[this.tapCount])
    {
      if (this.tapCount == 0)
      {
        this.lastTapTime = System.currentTimeMillis();
        this.tapCount++;
      }
      else
      {
        if ((System.currentTimeMillis() - this.lastTapTime) < 3000)
        {
          this.tapCount++;
        }
        else
        {
          this.tapCount = 0;
        }
      }
    }
    if (this.tapCount >= keyCodes.length)
    {
      this.tapCount = 0;
      this.menuMode = true;
    }
  }

  /**
   * Runs on the low-priority thread that process(1) starts and joins.
   */
  public final void run()
  {
    AppController.getInstance().initScreens();
    MapMenuController.initHelper();
  }

  private boolean hasLog = false;
  /**
   * -11 matches no command case, so an early -106 is harmless.
   */
  private int pendingAction = -11;
  /**
   * Public and shared: created on demand by ensureLocator, and called by createDisplayable,
   * onCommand and onChildResult when set.
   */
  public RoutePlanner locator = null;
}
