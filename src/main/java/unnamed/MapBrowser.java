/*
 * Drives the map screen. It owns a ConnectionMode controller and shows one of three screens by
 * phase: the map canvas (1), the save-to-favorites form (2) and the position info screen (3).
 * onCommand routes commands by the phase of the screen that sent them, and onKey forwards
 * NetworkHandler events to handleEvent. While the map waits for the server, this instance sits in
 * TaskScheduler as a timeout. Network events cancel it; if it fires, execute offers a retry (-106)
 * or a leave (-107) back through onCommand. clearHostStack detaches from the handler and cancels
 * the timeout before the screen is left.
 */
package unnamed;

import javax.microedition.lcdui.Displayable;

/**
 * 地图屏幕 - 显示地图菜单与位置信息对话框并根据用户选择执行操作
 * 包含对话框显示和菜单选项处理逻辑
 */
public final class MapBrowser extends NavScreen implements Task {
	/**
	 * Map canvas, created once by getInfoDialog. buildMainMenu reads it without a null check, so
	 * it must exist before any menu rebuild.
	 */
	private MainCanvas infoDialog;
	/**
	 * Set once the zoom key hint has been shown, so commands 150 and 151 stop offering it.
	 */
	private boolean tipShown;
	public boolean searchPending;
	private boolean firstShow = true;
	/**
	 * When set, cancel command 3 rebuilds the main menu and closes the alert instead of returning
	 * to the parent. Event 1007 also clears it.
	 */
	private boolean exitConfirmPending;
	private static String labelTraffic = "地图彩信";
	private static String labelFavorite = "保存至我的收藏";
	private static String labelSetDestination = "设为目的地";
	private static String labelSetStart = "设为始发地";
	private static String labelPositionInfo = "位置信息";
	private static String labelNearbySearch = "周边查询";
	private static String labelSetCenter = "设为中心点";
	public long lastActionTime;
	public ConnectionMode mapController;

	/**
	 * 构造函数1
	 */
	public MapBrowser(NavScreen parent, Address address) {
		super(parent);
		this.searchPending = false;
		this.tipShown = false;
		// If the RenderWorker callback is a NetworkHandler, registers this screen as its listener,
		// so that handler reports to this screen.
		this.returnToHost();
		// Only the address constructor resets the map layers; the coordinate constructors keep
		// them.
		MapView.getInstance().resetLayers();
		this.mapController = new ConnectionMode(this, address);
		this.initScreen();
	}

	/**
	 * 构造函数1
	 */
	public MapBrowser(NavScreen parent, int latitude, int longitude) {
		super(parent);
		this.searchPending = false;
		this.tipShown = false;
		this.returnToHost();
		this.mapController = new ConnectionMode(this, latitude, longitude, ConnectionMode.MODE_FIXED);
		this.initScreen();
	}

	/**
	 * 构造函数1
	 */
	public MapBrowser(NavScreen parent, int latitude, int longitude, String name) {
		super(parent);
		this.searchPending = false;
		this.tipShown = false;
		this.returnToHost();
		this.mapController = new ConnectionMode(this, latitude, longitude, ConnectionMode.MODE_FIXED, name);
		this.initScreen();
	}

	/**
	 * 初始化屏幕
	 */
	private void initScreen() {
		// buildMainMenu dereferences infoDialog, which only getInfoDialog creates, from
		// createDisplayable(1). For that reason screen 1 is shown before the menu is built.
		this.showScreen(1);
		this.buildMainMenu(this.mapController.mode);
		NavScreen.resetDisplay();
	}

	/**
	 * 根据屏幕编号创建对应的显示界面
	 */
	public final Displayable createDisplayable(int commandId) {
		ScreenCanvas displayable = null;
		switch(commandId) {
			case 1: {
				displayable = this.getInfoDialog();
				displayable.menu.wrapAround = false;
				// Each build of the map screen starts the response timeout. A schedule for a task
				// that is already queued keeps the earlier deadline.
				TaskScheduler.getInstance().schedule(this, RequestManager.responseTimeout);
				// Option 0 is disabled at zoom level 0, and option 1 at the top level. The top
				// level is 4 in the other modes and sizeTable.length - 1 in free and fixed mode;
				// with 10 sizes, option 1 turns off at level 9.
				if(this.mapController.zoomLevel == 0) {
					displayable.menu.options.setOption(0, false);
				}
				if(this.mapController.mode != ConnectionMode.MODE_FREE &&
					 this.mapController.mode != ConnectionMode.MODE_FIXED) {
					if(this.mapController.zoomLevel == 4) {
						displayable.menu.options.setOption(1, false);
					}
				}
				else if(this.mapController.zoomLevel == CacheRecord.sizeTable.length - 1) {
					displayable.menu.options.setOption(1, false);
				}
				break;
			}
			case 2: {
				displayable = new RecordPointForm(MapBrowser.labelFavorite, this.mapController.currentName());
				displayable.setPrimaryAction(2);
				displayable.listener = this;
				break;
			}
			case 3: {
				ScreenCanvas comp = new ScreenCanvas(true, true, 3);
				comp.setTitle(MapBrowser.labelPositionInfo);
				((ScreenCanvas)comp).setPrimaryAction(2);
				comp.listener = this;
				ComponentContainer layer = comp.container;
				ScrollLabel label = new ScrollLabel(DeviceInfo.formatAddress(this.mapController.targetPoint), TextUtil.resources.labelX, layer.width);
				((ScrollLabel)label).alignment = 0;
				label.x = 0;
				label.y = TextUtil.resources.labelY;
				layer.addChild(label);
				Menu menu = comp.menu;
				menu.clear();
				menu.addItem(MapBrowser.labelNearbySearch, 155);
				menu.addItem("返回首页", -211);
				menu.command = 44;
				comp.setSecondaryAction(44);
				displayable = comp;
				break;
			}
		}
		if(displayable != null) {
			// phase records which screen this is, so onCommand can dispatch commands by screen.
			displayable.phase = commandId;
		}
		return displayable;
	}

	/**
	 * 处理命令
	 * 检查条件
	 * 根据命令ID分支处理
	 * 处理退出逻辑
	 * 处理取消操作
	 */
	public final void onCommand(ScreenCanvas menuScreen, int command) {
		this.lastActionTime = System.currentTimeMillis();
		// Command 3 is handled before the phase switch, so it acts the same from every screen.
		if(command == 3) {
			if(this.exitConfirmPending) {
				this.buildMainMenu(this.mapController.mode);
				NavScreen.closeAlert();
				this.exitConfirmPending = false;
				return;
			}
			NavScreen.closeAlert();
			this.parent.onChildResult(this, -3);
			return;
		}
		switch(menuScreen.phase) {
			case 1: {
				switch(command) {
					// -107 is the leave choice of the timeout alert built in execute.
					case -107: {
						this.clearHostStack();
						this.mapController.stop();
						this.popScreen();
						NavScreen.resetDisplay();
						return;
					}
					case 2: {
						// 默认模式且地图尚未就绪时只重绘
						if(this.mapController.mode == ConnectionMode.MODE_FOLLOW && !this.mapController.locked) {
							// In follow mode with the view unlocked, this press locks onto the
							// target and requests a sync instead of leaving.
							this.mapController.pendingSync = true;
							this.mapController.lockToTarget();
							return;
						}
						this.clearHostStack();
						this.mapController.stop();
						this.popScreen();
						NavScreen.resetDisplay();
						return;
					}
					case -106: {
						// -106 is the retry choice from execute; it restarts the response timeout.
						TaskScheduler.getInstance().schedule(this, RequestManager.responseTimeout);
						return;
					}
					case 5601: {
						this.mapController.zoomIn();
						this.buildMainMenu(this.mapController.mode);
						return;
					}
					case 5602: {
						this.mapController.zoomOut();
						this.buildMainMenu(this.mapController.mode);
						return;
					}
					case 5611: {
						this.mapController.moveForward();
						return;
					}
					case 5612: {
						this.mapController.moveBackward();
						return;
					}
					case 5613: {
						this.mapController.moveLeft();
						return;
					}
					case 5614: {
						this.mapController.moveRight();
						return;
					}
					case 6618: {
						// Pans by the drag offsets that MapView holds.
						this.mapController.pan(MapView.getInstance().dragDx, MapView.getInstance().dragDy);
						return;
					}
					case 150: {
						// The key hint is tried on each zoom until showHint reports that it was
						// shown.
						if(!this.tipShown) {
							this.tipShown = DeviceInfo.showHint(10, "按\'1\'键放大地图,按\'3\'键缩小地图", menuScreen);
						}
						this.mapController.zoomIn();
						this.buildMainMenu(this.mapController.mode);
						return;
					}
					case 151: {
						if(!this.tipShown) {
							this.tipShown = DeviceInfo.showHint(10, "按\'1\'键放大地图,按\'3\'键缩小地图", menuScreen);
						}
						this.mapController.zoomOut();
						this.buildMainMenu(this.mapController.mode);
						return;
					}
					case 152: {
						this.refreshMap();
						return;
					}
					case 30: {
						this.searchPending = false;
						// Zoom levels above 4 drop to 1 before the position is sent again; level
						// 5, for example, becomes 1. refreshMap applies the same rule.
						if(this.mapController.zoomLevel > 4) {
							this.mapController.zoomLevel = 1;
						}
						this.buildMainMenu(this.mapController.mode);
						this.mapController.sendPositionNow();
						return;
					}
					case 32: {
						this.replaceScreen(2);
						NavScreen.resetDisplay();
						return;
					}
					case 153: {
						// Memory is released before the compose screen is built. The target is
						// filled in only when MMS sending is enabled.
						ConnectionMode.releaseMemory();
						ComposeScreen screen = new ComposeScreen(this);
						if(DeviceInfo.isMmsSendEnabled()) {
							screen.setTarget(-1, this.mapController.zoomLevel,
								this.mapController.currentAddress(), this.mapController.previousAddress());
						}
						screen.enter();
						return;
					}
					case 28: {
						this.clearHostStack();
						this.mapController.stop();
						this.clearScreens();
						// The controller is stopped and the screens cleared before the current
						// address goes to a new RoutePlanner. An address of type 3, the type
						// favorites are saved with below, also sets needsCountIncrement.
						RoutePlanner screen2 = new RoutePlanner(this, 4);
						screen2.restoreRoute();
						screen2.setSelectedAddress(this.mapController.currentAddress());
						if(this.mapController.currentAddress().typeCode == 3) {
							screen2.needsCountIncrement = true;
						}
						screen2.handleKeyPress(-2147483648);
						return;
					}
					case 156: {
						// Applies only when this map was opened from a RoutePlanner. The chosen
						// address is written into that planner and reported to its parent with
						// 219.
						if(!(this.parent instanceof RoutePlanner)) {
							return;
						}
						this.clearHostStack();
						this.mapController.stop();
						this.clearScreens();
						RoutePlanner screen3 = (RoutePlanner)this.parent;
						screen3.setSelectedAddress(this.mapController.currentAddress());
						this.parent.parent.onChildResult(screen3, 219);
						return;
					}
					case 155: {
						SearchController controller = new SearchController(this, 3);
						controller.startWithCondition(this.mapController.previousAddress());
						return;
					}
					case 154: {
						NavScreen.showAlert("信息读取中...");
						this.mapController.queryLocation();
						return;
					}
					case 211: {
						// The confirmation's two choices map to -211 and 19. This item is in the
						// menu only when NavScreen.mode is 7.
						int[] array = new int[2];
						array[0] = 18;
						array[1] = 19;
						String title = "确认要退出驾车路线并返回到首页吗？";
						int[] array2 = new int[2];
						array2[0] = -211;
						array2[1] = 19;
						NavScreen.showChoice(title, array, array2, false);
						return;
					}
					default: {
						return;
					}
				}
			}
			case 2: {
				switch(command) {
					case 4: {
						RecordPointForm recordForm = (RecordPointForm)menuScreen;
						// Blank or whitespace-only names are refused and the form stays open.
						if(recordForm.getInputText() == null || recordForm.getInputText().trim().length() < 1) {
							menuScreen.showMessage("不能为空,请输入");
							return;
						}
						FixRecord fixRecord = this.mapController.position;
						String inputText = recordForm.getInputText();
						String sourceString = inputText.trim();
						if(sourceString != null && !sourceString.equals("")) {
							Address srcRecord = new Address();
							srcRecord.name = sourceString;
							// The saved point takes its lat and lon from the last fix's position
							// fields. EntryBuffer.onOffsetChanged writes coordinates into
							// those fields.
							srcRecord.posX = fixRecord.lat;
							srcRecord.posY = fixRecord.lon;
							srcRecord.typeCode = 3;
							// A name already in favorites is refused, and item 0 is selected
							// again.
							boolean checkResult = AppDataStore.isFavoriteName(sourceString);
							if(checkResult) {
								((MenuScreen)menuScreen).selectItem(0);
								((MenuScreen)menuScreen).showMessage("该名称已存在,请使用其它名称");
								return;
							}
							// A failed add leaves the form open for a retry. On success
							// dailySequence grows by one and the form is popped.
							boolean settingResult = AppDataStore.addEntry(srcRecord, true);
							if(!settingResult) {
								menuScreen.showMessage("保存至我的收藏失败,请重试");
								return;
							}
							AppDataStore.dailySequence += 1;
							this.popScreen();
							NavScreen.resetDisplay();
							// The confirmation is shown on whatever screen is on top after the
							// pop, and only if that screen is a ScreenCanvas.
							Displayable currDisplay = NavScreen.currentDisplayable();
							if(currDisplay instanceof ScreenCanvas) {
								((ScreenCanvas)currDisplay).showMessage("已保存至我的收藏中", 2);
							}
							return;
						}
						break;
					}
					case 2: {
						this.popScreen();
						NavScreen.resetDisplay();
						return;
					}
					default: {
						return;
					}
				}
			}
			case 3: {
				switch(command) {
					case 2: {
						this.popScreen();
						NavScreen.resetDisplay();
						return;
					}
					case 155: {
						SearchController controller = new SearchController(this, 3);
						controller.startWithCondition(this.mapController.previousAddress());
						return;
					}
					default: {
						return;
					}
				}
			}
			default: {
				return;
			}
		}
	}

	/**
	 * 获取信息对话框
	 */
	private synchronized MainCanvas getInfoDialog() {
		// Created under this object's lock, so the canvas is built once. If construction throws,
		// the field stays null and a later call tries again.
		if(this.infoDialog == null) {
			try {
				this.infoDialog = new MainCanvas();
				((ScreenCanvas)this.infoDialog).setPrimaryAction(2);
				((ScreenCanvas)this.infoDialog).listener = this;
				RenderWorker.getInstance().startWorker();
			}
			catch(Exception ex) {}
		}
		return this.infoDialog;
	}

	/**
	 * 构建主菜单
	 */
	private void buildMainMenu(byte mode) {
		// Rebuilt on every zoom and mode change because the items depend on the controller mode
		// and NavScreen.mode. Position info appears only in fixed mode, and the route item is
		// start (mode 3), center (mode 2) or destination (otherwise).
		Menu menu = ((ScreenCanvas)this.infoDialog).menu;
		menu.clear();
		if(mode == ConnectionMode.MODE_FIXED) {
			menu.addItem(MapBrowser.labelPositionInfo, 154);
		}
		menu.addItem(MapBrowser.labelFavorite, 32);
		if(NavScreen.mode == 3) {
			menu.addItem(MapBrowser.labelSetStart, 28);
		}
		else if(NavScreen.mode == 2) {
			menu.addItem(MapBrowser.labelSetCenter, 156);
		}
		else {
			menu.addItem(MapBrowser.labelSetDestination, 28);
		}
		// The MMS item appears when either flag allows it.
		if(ComposeScreen.mmsSupported || DeviceInfo.isMmsSendEnabled()) {
			menu.addItem(MapBrowser.labelTraffic, 153);
		}
		// In mode 7 the home item sends 211, which asks for confirmation; otherwise it sends -211
		// directly.
		if(NavScreen.mode == 7) {
			menu.addItem("返回首页", 211);
		}
		else {
			menu.addItem("返回首页", -211);
		}
		menu.command = 44;
		((ScreenCanvas)this.infoDialog).setSecondaryAction(44);
	}

	/**
	 * 处理事件
	 */
	private void handleEvent(int eventKey) {
		// Events 1000, 1002, 1003, 1005 and 1007 cancel the response timeout. Events 1002, 1004,
		// 1005, 1006 and 1007 send the position now. Events 1001 and 1008 do nothing.
		switch(eventKey) {
			case 1009: {
				if(this.firstShow) {
					this.firstShow = false;
				}
				break;
			}
			case 1006: 
			case 1004: {
				this.mapController.sendPositionNow();
				break;
			}
			case 1002: 
			case 1005: {
				TaskScheduler.getInstance().cancel(this);
				this.mapController.sendPositionNow();
				break;
			}
			case 1008: 
			case 1001: {
				break;
			}
			case 1003: 
			case 1000: {
				TaskScheduler.getInstance().cancel(this);
				break;
			}
			case 1007: {
				NavScreen.closeAlert();
				this.exitConfirmPending = false;
				TaskScheduler.getInstance().cancel(this);
				this.mapController.sendPositionNow();
				break;
			}
		}
	}

	/**
	 * 刷新地图
	 */
	private void refreshMap() {
		this.lastActionTime = System.currentTimeMillis();
		MapView.getInstance().resetLayers();
		// Puts the controller in follow mode, locked with a pending sync, and resets zoom above 4
		// to 1 as command 30 does.
		this.mapController.mode = ConnectionMode.MODE_FOLLOW;
		if(this.mapController.zoomLevel > 4) {
			this.mapController.zoomLevel = 1;
		}
		this.buildMainMenu(this.mapController.mode);
		this.mapController.pendingSync = true;
		this.mapController.locked = true;
	}

	/**
	 * 处理按键
	 */
	public final void onKey(ObjectCache objCache, int keyCode) {
		// Events from a NetworkHandler go to handleEvent; any other source is treated as a key.
		if(objCache != null && objCache instanceof NetworkHandler) {
			this.handleEvent(keyCode);
			return;
		}
		if(keyCode == 1) {
			return;
		}
		if(keyCode == 2) {
			Displayable currDisplayable = ScreenNavigator.peek();
			// Key 2 is ignored while the map canvas is on top.
			if(currDisplayable instanceof MainCanvas) {
				return;
			}
		}
		else if(keyCode == 15) {
			NavScreen.closeAlert();
			this.replaceScreen(3);
			NavScreen.resetDisplay();
			return;
		}
		else if(keyCode == 16) {
			// Key 16 shows the controller title as a message.
			String message = this.mapController.title;
			if(message != null) {
				int length = message.length();
			}
			NavScreen.showMessage(this.mapController.title);
		}
	}

	public final void onTick(long eventKey) {
		
	}

	/**
	 * 处理回退
	 */
	public final void onBack() {
		this.clearHostStack();
	}

	/**
	 * 处理后退命令
	 */
	public final void onChildResult(NavScreen childScreen, int commandId) {
		// A -2 that comes neither from a ComposeScreen nor while this screen is the handler's
		// listener falls through into -4. The screens are then cleared and -4 goes to the parent.
		switch(commandId) {
			case -2: {
				if(childScreen instanceof ComposeScreen) {
					NavScreen.resetDisplay();
					return;
				}
				if(this.isCurrentHost()) {
					this.returnToHost();
					return;
				}
			}
			case -4: {
				this.clearScreens();
				this.parent.onChildResult(this, -4);
			}
		}
	}

	/**
	 * 返回到宿主
	 */
	private void returnToHost() {
		if(RenderWorker.getInstance().callback instanceof NetworkHandler) {
			NetworkHandler listener = (NetworkHandler)RenderWorker.getInstance().callback;
			listener.setListener((NavScreen)this);
		}
	}

	/**
	 * 检查是否为主机
	 */
	private boolean isCurrentHost() {
		if(!(RenderWorker.getInstance().callback instanceof NetworkHandler)) {
			return false;
		}
		NetworkHandler listener = (NetworkHandler)RenderWorker.getInstance().callback;
		// Compares by identity with the handler's current listener.
		if(listener.getListener() == this) {
			return true;
		}
		return false;
	}

	/**
	 * 清除主机栈
	 */
	private void clearHostStack() {
		// Detaches the listener before releasing the handler, so no further callbacks reach this
		// screen, and cancels the response timeout, which no callback can cancel now.
		TaskScheduler.getInstance().cancel(this);
		if(RenderWorker.getInstance().callback instanceof NetworkHandler) {
			NetworkHandler handler = (NetworkHandler)RenderWorker.getInstance().callback;
			handler.setListener(null);
			handler.release();
		}
	}

	/**
	 * 超时执行:在地图界面时提示无法连接服务器
	 */
	public final void execute() {
		// Assumes the top screen is a ScreenCanvas. The retry alert appears only if the map dialog
		// (screen 1) is on top.
		ScreenCanvas trafficScreen = (ScreenCanvas)ScreenNavigator.peek();
		if(trafficScreen.phase == 1) {
			// The choice ids come back to onCommand in phase 1. -106 reschedules the timeout, and
			// -107 stops the controller and leaves.
			int commands[] = new int[2];
			commands[0] = 12;
			commands[1] = 3;
			int commandIds[] = new int[2];
			commandIds[0] = -106;
			commandIds[1] = -107;
			NavScreen.showChoice("无法连接服务器,请稍后重试", commands, commandIds, true);
			return;
		}
	}
}
