/*
 * Drives the settings menu. createDisplayable builds a screen for a numeric index and, on its
 * shared tail, stores that index in the screen's phase. onCommand later dispatches user events by
 * the phase of the screen that raised them, while onKey reacts to result codes from the
 * UpdateChecker. currentScreen is shared by all three and holds the screen that later popups and
 * messages go to. preferenceIndex is filled when screen 3 is built and read when that screen
 * saves, and selectedVersion is set by showUpdateDialog and read when event 124 arrives.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Displayable;

/**
 * 设置菜单的逻辑控制部分。
 */
public final class MenuController extends NavScreen
{
    /**
     * These objects are used only as keys for UpdateChecker.get: errorTextKey for error text,
     * accountTextKey for account info.
     */
    public static Object errorTextKey = new Object();
    public static Object accountTextKey = new Object();
    /**
     * Built once in the constructor. onKey ignores results from any task other than this one, and
     * the version tree and texts it holds are reused across screens.
     */
    private UpdateChecker updateManager;
    /** 记录偏好列表中每一行对应的偏好编号。 */
    public Hashtable preferenceIndex = new Hashtable();
    /** 定义当前显示的Screen。 */
    private ScreenCanvas currentScreen;

    /**
     * 初始化菜单的选项。
     */
    public static final String menuItems[] =
    {
        "我的订购", "隐私设置方法", "软件升级", "", "帮助", "关于"
    };

    /**
     * Only showUpdateDialog assigns this. Event 124 on the main menu reads its message 3 as the
     * download address.
     */
    private TxNode selectedVersion = null; // Selected update version element

    public MenuController(NavScreen context)
    {
        super(context);
        updateManager = new UpdateChecker(this);
        AppDataStore.loadText("bt_name");
    }

    /**
     * Pushes the main menu (index 0) and then redraws, so leaving any submenu lands back on the
     * top-level list.
     */
    public final void exit()
    {
        pushScreen(0);
        NavScreen.resetDisplay();
    }

    /**
     * Most branches break to the shared tail, which sets phase, primary action 2, usually
     * secondary action 4, and the listener. Cases 4, 11, 13, 18 and 23 return early and skip that
     * tail, so phase is not set here for them; cases 4 and 13 set their own actions and listener.
     */
    public final Displayable createDisplayable(int screenIndex)
    {
        currentScreen = null;

        switch (screenIndex)
        {
            // Each non-empty entry gets command id i + 100. For example "帮助" at index 4 gives 104
            // and "关于" at index 5 gives 105. The empty slot at index 3 is skipped, so 103 is never
            // produced.
            case 0:
                //自已创建了一个菜单
                currentScreen = createMenu("业务设置");
                ((MenuScreen)currentScreen).dirty = true;

                // 对于为空的addItem，不让它显示。
                for (int i = 0; i < menuItems.length; i++)
                {
                    if (menuItems[i].length() != 0)
                    {
                        ((MenuScreen)currentScreen).addItemWithStyle(menuItems[i], 4, i + 100);
                    }
                }
                break;

            // Rows are packed: only ids 0 and 5 get a row, and preferenceIndex maps row number to
            // preference id. If both appear, row 0 maps to 0 and row 1 to 5. The save under event
            // 32 depends on this map.
            case 3:
                currentScreen = new MenuScreen();
                currentScreen.setTitle("设置使用偏好");
                currentScreen.setSecondaryAction(32);
                preferenceIndex.clear();

                int row = 0;
                for (int i = 0; i < LookupTables.prefIds.length; i++)
                {
                    int optionIndex = 0;
                    int id = AppDataStore.getIdAt(i);

                    // only preference ids 0 and 5 are listed
                    int[] indexes = AppDataStore.intsById(id);
                    if ((id == 0) || (id == 5))
                    {
                        // The initial selection is the position whose stored int equals the
                        // current prefValues[id]. If nothing matches it stays 0, and if several
                        // match the last one wins.
                        for (int j = 0; j < indexes.length; j++)
                        {
                            if (LookupTables.prefValues[id] == indexes[j])
                            {
                                optionIndex = j;
                            }
                        }
                        String name = AppDataStore.nameById(id);
                        String[] items = AppDataStore.stringsById(id);

                        ((MenuScreen)currentScreen).setPrimaryOptions(name + ":", items, optionIndex);
                        preferenceIndex.put(new Integer(row), new Integer(id));
                        row++;
                    }
                }
                break;

            // Help text comes from the server resource "HELP", and the built-in text is used when
            // that is null or only whitespace.
            case 4:
                currentScreen = new ScreenCanvas(false, true, 3);
                currentScreen.setTitle("帮助");
                currentScreen.setPrimaryAction(2);
                currentScreen.listener = this;
                ComponentContainer helpContainer = currentScreen.container;
                // The item container covers the whole screen container so the label can scroll
                // inside it. The label width subtracts the scrollbar width so text does not run
                // under the bar.
                ItemContainer itemContainer = new ItemContainer(helpContainer, 0, 0, helpContainer.width, helpContainer.height);
                int helpFont = TextUtil.resources.labelX;
                int helpTop = TextUtil.resources.labelY;
                String help = AppDataStore.getServerResourceValue("HELP");
                if(help==null||help.trim().length()==0)
                {
                  // fall back to the built-in help text
                  help= "1.本软件是示例通信推出的手机地图服务。主要提供我在哪里，你在哪里，城市热点信息查询，在提供的地图上能够浏览当前查询位置以及周围道路情况。可以把当前地图作为彩信发送给好友，同时提供驾车路线和公交换乘查询服务。\n2.本软件使用cmwap接入方式，建议申请WAP包月套餐。软件免费，使用服务需要订购。详情请咨询555-0100。";
                }
                ScrollLabel helpMsg = new ScrollLabel(help, helpFont, helpContainer.width - ItemContainer.SCROLLBAR_WIDTH);
                helpMsg.alignment = 0;
                helpMsg.x = 0;
                helpMsg.y = helpTop;
                itemContainer.addChild(helpMsg);
                helpContainer.addChild(itemContainer);
                currentScreen.setPrimaryAction(2);
                currentScreen.setSecondaryAction(45);
                return currentScreen;
                
            // Delegates to RoutePlanner and returns its displayable unchanged, bypassing the
            // shared tail.
            case 11:
                return RoutePlanner.create(this, 11, "88-SUPPORT-4");
                
            // Labels are stacked top to bottom. Each next y is the previous y plus that label's
            // height plus 5 pixels of gap.
            case 13:
                currentScreen = new ScreenCanvas(false, true, 3);
                currentScreen.setTitle("关于");
                currentScreen.setPrimaryAction(2);
                currentScreen.setSecondaryAction(45);
                currentScreen.listener = this;
                ComponentContainer aboutContainer = currentScreen.container;
                int aboutFont = TextUtil.resources.labelX;
                int aboutY = TextUtil.resources.labelY;
                ScrollLabel appNameLabel = new ScrollLabel("示例通信手机地图", aboutFont, aboutContainer.width - ItemContainer.SCROLLBAR_WIDTH);
                appNameLabel.alignment = 0;
                appNameLabel.x = 0;
                appNameLabel.y = aboutY;
                aboutY += appNameLabel.height + 5;
                aboutContainer.addChild(appNameLabel);

                // Reads the MIDlet-Version attribute through the MIDP getAppProperty call on the
                // running MIDlet.
                String aboutText = "版本：" + AppController.getInstance().midlet.getAppProperty("MIDlet-Version");

                ScrollLabel versionLabel = new ScrollLabel(aboutText, aboutFont, aboutContainer.width - ItemContainer.SCROLLBAR_WIDTH);
                versionLabel.alignment = 0;
                versionLabel.x = 0;
                versionLabel.y = aboutY;
                aboutY += versionLabel.height + 5;
                aboutContainer.addChild(versionLabel);

                ScrollLabel noticeLabel = new ScrollLabel("特别声明：本软件由示例软件有限公司开发完成，示例通信集团公司对外提供，未经授权许可不得擅自发布软件。", aboutFont, aboutContainer.width - ItemContainer.SCROLLBAR_WIDTH);
                noticeLabel.alignment = 0;
                noticeLabel.x = 0;
                noticeLabel.y = aboutY;
                aboutContainer.addChild(noticeLabel);
                return currentScreen;

            // In onCommand, any event from this screen other than 2 or 3 replaces it with screen
            // 11.
            case 15:
                currentScreen = DeviceInfo.createPage(screenIndex, "客服电话", "服务网站", 0x22, 2, this, null);
                break;

            case 16:
                currentScreen = createMenu("帐户管理");
                ((MenuScreen)currentScreen).addItemWithStyle("帐户信息", 4, 116);
                ((MenuScreen)currentScreen).addItemWithStyle("帐户充值", 4, 117);
                break;

            // Shows whatever text the checker holds under accountTextKey when the screen is built.
            case 18:
                currentScreen = DeviceInfo.createPage(screenIndex, "帐户信息", (String) updateManager.get(accountTextKey), 0x2d, 2, this, null);
                return currentScreen;

            case 19:
                currentScreen = createMenu("帐户充值");
                ((MenuScreen)currentScreen).addEntry("充值卡号", "", 1, 12);
                break;

            // Each child of the version tree becomes an item labelled with its message 5 and using
            // its value0 as the command id. onCommand's phase 20 branch matches events against
            // those same ids.
            case 20:
                currentScreen = createMenu("软件升级");
                for (int v = 0; v < updateManager.getVersionTree().getChildCount(); v++)
                {
                    ((MenuScreen)currentScreen).addItem(updateManager.getVersionTree().getChild(v).getMessage(5), updateManager.getVersionTree().getChild(v).getValue0());
                }
                break;

            case 23:
                String displayText = UpdateChecker.privacyText;

                currentScreen = DeviceInfo.createPage(screenIndex, "隐私设置方法", displayText, 0, 0x2d, 2, this, null);
                return currentScreen;

            default:
                break;
        }

        currentScreen.phase = screenIndex;
        currentScreen.setPrimaryAction(2);

        // Secondary action 4 is set for every index except those listed. Screen 3 instead keeps
        // the secondary action 32 it set earlier, which triggers the save.
        if ((screenIndex != 3) && (screenIndex != 2) && (screenIndex != 13) && (screenIndex != 14) && (screenIndex != 15) && (screenIndex != 4) && (screenIndex != 21))
        {
            currentScreen.setSecondaryAction(4);
        }
        currentScreen.listener = this;
        return currentScreen;
    }

    /**
     * Events 2 and 3 are handled first on every screen: 2 goes back one screen and 3 cancels the
     * checker and closes the alert. All other events are routed by the caller's phase.
     */
    public final void onCommand(ScreenCanvas caller, int event)
    {
        currentScreen = caller;
        int currentScreenId = currentScreen.phase;
        Displayable d;

        if (event == 2)
        {
            // After popping, currentScreen follows the new top screen when that is a MenuScreen,
            // so later onKey popups are dismissed on the visible menu.
            popScreen();

            d = NavScreen.currentDisplayable();
            if (d instanceof MenuScreen)
            {
                currentScreen = (MenuScreen)d;
            }

            NavScreen.resetDisplay();

            return;
        }
        else if (event == 3)
        {
            updateManager.cancel();
            NavScreen.closeAlert();
            return;
        }

        switch (currentScreenId)
        {
            case 0:

                switch (event)
                {
                    case 100:
                        // The alert goes up before the request, so a quick reply is not hidden
                        // under it.
                        NavScreen.showAlert("正在查询...");
                        NavigationHandler.getInstance().clearPending();
                        break;

                    // An empty privacy text means it has not been fetched yet, so an alert is
                    // shown and the checker reloads; result 17 in onKey then opens screen 23.
                    // Otherwise the cached text is shown at once.
                    case 101:
                        if (UpdateChecker.privacyText.length() == 0)
                        {
                            NavScreen.showAlert("");
                            updateManager.reload();
                        }
                        else
                        {
                            replaceScreen(23);
                        }
                        break;

                    // A null version tree means no check has run yet, and the outcome arrives in
                    // onKey as 15 or 16. With a cached tree, onKey is called directly with 15 to
                    // reuse it without a request.
                    case 102:
                        if (updateManager.getVersionTree() == null)
                        {
                            NavScreen.showAlert("检查版本...");
                            updateManager.startCheck();
                        }
                        else
                        {
                            this.onKey(updateManager, 15);
                        }
                        break;

                    case 104:
                        replaceScreen(4);
                        break;

                    case 105:
                        replaceScreen(13);
                        break;

                    case 106:
                        replaceScreen(2);
                        break;

                    // 124 is the id that showUpdateDialog passes in its second array. Choosing it
                    // opens the selected version's address and then exits the application.
                    case 124:
                        String updateUrl = selectedVersion.getMessage(3);
                        
                        if (null != updateUrl)
                        {
                            AppController.getInstance().openUrl(updateUrl);
                            AppController.getInstance().exitApp();
                        }
                        break;

                    default:
                        break;
                }

                break;

            case 3:

                // Event -101 only refreshes the selected row's shown answer and does not save
                // anything.
                if (event == -101)
                {
                    ListRow bar = ((MenuScreen)currentScreen).getSelectedItem();
                    bar.refreshAnswer();
                    return;
                }

                // Walks rows 0 to size - 1, looks up each row's preference id, and maps the chosen
                // position back to its stored int. For example, if row 1 maps to id 5 and the user
                // picked position 2, prefValues[5] becomes intsById(5)[2]. Everything is then
                // persisted in one call.
                if (event == 32)
                {
                    for (int i = 0; i < preferenceIndex.size(); i++)
                    {
                        ListRow bar = ((MenuScreen)currentScreen).getItemAt(i);
                        int sel = bar.getSelectedIndex();
                        int id = ((Integer)preferenceIndex.get(new Integer(i))).intValue();
                        int[] indexes = AppDataStore.intsById(id);
                        
                        // 保存此次批量设置的结果
                        LookupTables.prefValues[id] = indexes[sel];
                    }
                    try
                    {
                        AppDataStore.savePrefConfig();
                        ((MenuScreen)currentScreen).showMessage("保存成功", 2);
                    }
                    catch (Exception e)
                    {
                        ((MenuScreen)currentScreen).showMessage("保存失败,请重试", 2);
                    }
                    return;
                }

                // Event 36 closes the primary popup only when one exists and is visible.
                if (event == 36)
                {
                    if ((currentScreen.primaryPopup != null) && (currentScreen.primaryPopup.visible))
                    {
                        currentScreen.primaryPopup.hide();
                    }
                }

                return;

            case 15:
                replaceScreen(11);
                break;

            // Shows the update prompt for the version whose value0 equals the event id chosen on
            // the version list.
            case 20:
                currentScreen = createMenu("软件升级");
                for (int v = 0; v < updateManager.getVersionTree().getChildCount(); v++)
                {
                    if (updateManager.getVersionTree().getChild(v).getValue0() == event)
                    {
                        showUpdateDialog(event);
                    }
                }

                break;

            default:
                break;
        }
        NavScreen.resetDisplay();
    }

    /**
     * Before acting on any result code, this dismisses the popup on the current screen, whose
     * phase then selects the behaviour for code 4.
     */
    public final void onKey(ObjectCache task, int result)
    {
        if (task != updateManager)
        {
            return;
        }
        currentScreen.dismissPopup();
        int currentScreenId = currentScreen.phase;

        switch (result)
        {
            // After a save from phase 12, two screens are popped and the main menu replaces the
            // top. Otherwise one pop is enough. The success text is shown on whatever screen ends
            // up on top.
            case 4:
            {
                if (currentScreenId == 12)
                {
                    popScreen();
                    popScreen();
                    replaceScreen(0);
                }
                else
                {
                    popScreen();
                }
                NavScreen.resetDisplay();
                ScreenCanvas display = (ScreenCanvas) ScreenNavigator.peek();
                if (display != null)
                {
                    display.showMessage("保存成功");
                }
                return;
            }

            // Falls back to the network error text when the checker has no error text or only an
            // empty one.
            case 6:
            {
                String error = (String) updateManager.get(errorTextKey);
                if (error == null || error.length() == 0)
                {
                    error = "无法连接服务器,请稍后重试";
                }
                ScreenCanvas display = (ScreenCanvas) ScreenNavigator.peek();
                if (display != null)
                {
                    display.showMessage(error);
                }
                return;
            }

            case 8:
                replaceScreen(14);
                break;

            case 10:
            {
                String info = (String) updateManager.get(accountTextKey);
                currentScreen.showMessage(info);
                return;
            }

            case 12:
                replaceScreen(18);
                break;

            case 13:
                replaceScreen(18);
                break;

            case 14:
            {
                String error = (String) updateManager.get(errorTextKey);
                currentScreen.showMessage(error);
                return;
            }

            // With one version or none, the dialog opens directly with -1 (first child, or
            // "already latest" for none). With two or more, the list screen 20 lets the user pick.
            case 15:
                if (updateManager.getVersionTree().getChildCount() <= 1)
                {
                    showUpdateDialog(-1);
                    return;
                }
                replaceScreen(20);
                break;

            case 16:
                currentScreen.showMessage("检查版本失败,请稍后重试");
                return;

            case 17:
                replaceScreen(23);
                break;

            default:
                break;
        }
        NavScreen.resetDisplay();
    }

    /**
     * Result -4 empties this controller's screen stack and passes -4 up to the parent. Result -3
     * only redraws, and every other result is ignored.
     */
    public final void onChildResult(NavScreen caller, int result)
    {
        switch (result)
        {
            case -4:
                clearScreens();
                super.parent.onChildResult(this, -4);
                return;

            case -3:
                NavScreen.resetDisplay();
                break;

            default:
                break;
        }
        return;
    }

    /**
     * A value of -1 picks child 0. Any other value picks the first child whose value0 matches; if
     * none matches, selectedVersion keeps its earlier value. The prompt is the version's message
     * 4, or the default text when that is missing or empty.
     */
    private void showUpdateDialog(final int versionValue)
    {
        if (updateManager.getVersionTree().getChildCount() > 0)
        {
            String msg = "发现最新版本, 是否更新?";
            // Pick the requested version, or the first one when none is given
            if (versionValue != -1)
            {
                for (int i = 0; i < updateManager.getVersionTree().getChildCount(); ++i)
                {
                    if (updateManager.getVersionTree().getChild(i).getValue0() == versionValue)
                    {
                        selectedVersion = updateManager.getVersionTree().getChild(i);
                        break;
                    }
                }
            }
            else
            {
                selectedVersion = updateManager.getVersionTree().getChild(0);
            }

            int[] yesNo = new int[]
            {
                18, 19
            };
            int[] exitNo = new int[]
            {
                124, 19
            };
            
            String message = selectedVersion.getMessage(4);
            if (null == message || message.length() <= 0)
            {
                message = msg;
            }

            NavScreen.showChoice(message, yesNo, exitNo, false);
        }
        else
        {
            NavScreen.showMessage("当前程序已经是最新");
        }
    }

    /**
     * Returns a bare titled MenuScreen. Phase, actions and listener are added by
     * createDisplayable's tail only when the caller reaches it.
     */
    private static MenuScreen createMenu(String title)
    {
        MenuScreen menu = new MenuScreen();
        menu.setTitle(title);
        return menu;
    }
}
