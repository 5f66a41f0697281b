/*
 * Drives the driving-route screens: it asks a RouteGuidanceController for a route, then shows the
 * result as an overview list (id 5, phase 105), a map (id 6, phase 106) or a list of
 * current-position lines (id 7, phase 107). Events from the controller arrive in onKey and pick
 * the next screen, while user commands arrive in onCommand and pan, zoom, toggle traffic or leave.
 * Map drawing is done by building SettingsData and handing it to the shared RenderWorker. In map
 * mode the view is positioned by offsetX, offsetY and zoomLevel. Otherwise panning edits
 * routeDataCopy, which is filled from routeData on the first edit and drawn until markDataValid
 * switches drawing back to routeData.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

public final class DrivingRouteController extends NavScreen implements IntListener, Task {
	public String routeListTitle;
	public String routeOverviewTitle;
	public String routeName;
	private boolean hintShown;
	/**
	 * Key codes that onValue expects in this order. A match is counted only while keyIndex points
	 * at the matching entry.
	 */
	private static int[] keySequence = new int[]{'2', '5', '2'};
	/**
	 * Time of the first key of the current sequence attempt. Keys after it must arrive within 3000
	 * ms of this value.
	 */
	private long lastKeyTime;
	private int keyIndex;
	/**
	 * Set when the sequence completes. The next onValue call only clears the flag, so that key is
	 * not counted.
	 */
	private boolean keyResetPending;
	/**
	 * Cleared by controller event -8. While false, command 27 exits the route once and sets the
	 * flag back instead of going back a step.
	 */
	private boolean canGoBack;
	private ItemListScreen overviewScreen;
	private MapScreen mapScreen;
	/**
	 * Only 4 is ever assigned here, directly or through defaultMode. finishRoute and resetMode
	 * open the overview only when it is 4.
	 */
	private byte mapMode;
	private RouteGuidanceController routeController;
	/**
	 * routeData is the state drawn outside map mode while routeDataValid is true. routeDataCopy
	 * holds pending pan edits while routeDataValid is false.
	 */
	public SettingsData routeData;
	public SettingsData routeDataCopy;
	/**
	 * zoomShift + phase is the shift applied to the pan step of 10 outside map mode. For example,
	 * a sum of 2 moves 40 units.
	 */
	public int zoomShift;
	public int phase;
	public boolean inMapMode;
	public boolean trafficVisible;
	public int zoomLevel;
	/**
	 * Map-mode centre. The X value is kept within ±8505112 by the pan and drag commands and is
	 * drawn as centerLat by pushRouteData.
	 */
	public int offsetX;
	public int offsetY;
	/**
	 * Set by map event 1007. After that, turning traffic on no longer shows the generating alert.
	 */
	public boolean zoomWarned;
	/**
	 * Shared with getOverviewScreen, which appends it to the overview title.
	 */
	public static String currentRouteName = "";
	/**
	 * True while routeData is current. markRouteDirty clears it, and markDataValid sets it again.
	 */
	public boolean routeDataValid;
	/**
	 * True when start received a source address. In that case the back command leaves phases 106
	 * and 108 without resetting the mode, and event 18 rebuilds the overview instead of clearing
	 * the route.
	 */
	public boolean fromNavigation;
	public ScreenCanvas currentScreen;

	public DrivingRouteController(NavScreen parentScreen) {
		super(parentScreen);
		this.routeListTitle = "路线列表";
		this.routeOverviewTitle = "路线概览";
		this.routeName = "";
		this.hintShown = false;
		this.canGoBack = true;
		this.mapMode = 4;
		this.routeData = new SettingsData();
		this.routeDataCopy = new SettingsData();
		this.zoomShift = 0;
		this.phase = 0;
		this.inMapMode = false;
		this.trafficVisible = false;
		// The map starts fully zoomed to the minimum level, and zoom commands move zoomLevel
		// between ZoomLimits.minZoom and ZoomLimits.maxZoom.
		this.zoomLevel = ZoomLimits.minZoom;
		this.zoomWarned = false;
		this.routeDataValid = true;
		this.fromNavigation = false;
		System.currentTimeMillis();
		this.routeController = new RouteGuidanceController(this);
		this.mapMode = defaultMode();
	}

	/**
	 * Begins a new route request. The parent is told -5 first, the route name is stored for
	 * titles, map layers are reset, and this controller becomes the map handler's listener before
	 * the controller is asked for the route.
	 */
	public final void start(Address address, Address sourceAddress, Address extraAddress, int flags) {
		// A non-null source address marks the route as started from navigation, which changes how
		// back and event 18 behave.
		this.fromNavigation = sourceAddress != null;
		super.parent.onChildResult(this, -5);
		this.routeName = DeviceInfo.formatAddress(address);
		currentRouteName = this.routeName;
		AppState.routeTitle = address.name != null && address.name.trim().length() > 0 ? this.routeName : address.name;
		MapView.getInstance().resetLayers();
		this.detachMapListener();
		this.routeController.requestRoute(address, sourceAddress, extraAddress, flags);
	}

	/**
	 * Called once per dirty period by markRouteDirty, so the copy starts from routeData with the
	 * cursor placed at routeData's centre and GPS display off. ready is left false until
	 * markDataValid sets routeData.ready.
	 */
	private void copyRouteData() {
		this.routeDataCopy.showGps = false;
		this.routeDataCopy.gpsLat = this.routeData.gpsLat;
		this.routeDataCopy.gpsLon = this.routeData.gpsLon;
		this.routeDataCopy.showCursor = true;
		this.routeDataCopy.cursorLat = this.routeData.centerLat;
		this.routeDataCopy.cursorLon = this.routeData.centerLon;
		this.routeDataCopy.active = this.routeData.active;
		this.routeDataCopy.mapZoom = this.routeData.mapZoom;
		this.routeDataCopy.quantity = this.routeData.quantity;
		this.routeDataCopy.centerLat = this.routeData.centerLat;
		this.routeDataCopy.centerLon = this.routeData.centerLon;
		this.routeDataCopy.startLat = this.routeData.startLat;
		this.routeDataCopy.startLon = this.routeData.startLon;
		this.routeDataCopy.endLat = this.routeData.endLat;
		this.routeDataCopy.endLon = this.routeData.endLon;
		this.routeDataCopy.requestTime = this.routeData.requestTime;
		this.routeDataCopy.heading = this.routeData.heading;
		this.routeDataCopy.distanceStep = this.routeData.distanceStep;
		this.routeDataCopy.maxWidth = this.routeData.maxWidth;
		this.routeDataCopy.payload = this.routeData.payload;
		this.routeDataCopy.items = this.routeData.items;
		this.routeDataCopy.contour = this.routeData.contour;
		this.routeDataCopy.step = this.routeData.step;
		this.routeDataCopy.ready = false;
	}

	/**
	 * Always false.
	 */
	public static boolean isSupported() {
		return false;
	}

	/**
	 * True only when the navigator is idle and the top screen is the position menu built for id 7.
	 */
	public static boolean isSearchMenuShown() {
		if (ScreenNavigator.isBusy()) {
			return false;
		} else {
			return ((ScreenCanvas) ScreenNavigator.peek()).phase == 107;
		}
	}

	public final void showEmptyAlert() {
		showAlertSafe(false, null, null);
	}

	public final void showAlertText(String text) {
		showAlertSafe(false, text, null);
	}

	/**
	 * The alert is skipped while the navigator is busy unless force is true. Both callers pass
	 * false, so they never force it.
	 */
	private static void showAlertSafe(boolean force, String text, Image image) {
		if (!ScreenNavigator.isBusy() || force) {
			NavScreen.showAlertImage(1, text, image);
		}

	}

	public static void showGeneratingAlert() {
		NavScreen.closeAlert();
		NavScreen.showAlert("正在生成驾车路线…");
	}

	/**
	 * Forwards a progress value to the displayed screen's onIdle. If nothing is displayed, the
	 * value is dropped.
	 */
	public static void notifyProgress(int value) {
		ScreenCanvas current;
		if ((current = (ScreenCanvas) NavScreen.currentDisplayable()) != null) {
			current.onIdle(value);
		}

	}

	public static void dismissShownPopup() {
		ScreenCanvas current;
		if ((current = (ScreenCanvas) NavScreen.currentDisplayable()) != null) {
			current.dismissPopup();
		}

	}

	/**
	 * Builds the screen for a display id. Ids 5, 6 and 7 give phases 105, 106 and 107, and any
	 * other id returns null. The result is also stored in currentScreen.
	 */
	public final Displayable createDisplayable(int id) {
		ScreenCanvas result = null;
		ScreenCanvas screen;
		switch (id) {
			case 5:
				NavScreen.closeAlert();
				// The overview is cached by getOverviewScreen. Its menu is cleared first so that
				// repeated opens do not stack duplicate commands.
				ItemListScreen overview = this.getOverviewScreen();
				screen = overview;
				overview.menu.clear();
				screen.phase = 105;
				this.setMenuLabel(screen);
				screen.setPrimaryAction(26);
				result = screen;
				break;
			case 6:
				MapScreen map = this.getMapScreen();
				screen = map;
				// getMapScreen creates the map screen lazily and starts the render worker on first
				// use.
				map.onShow();
				screen.menu.clear();
				screen.setPrimaryAction(26);
				if (ComposeScreen.mmsSupported || DeviceInfo.isMmsSendEnabled()) {
					screen.menu.addCommand("地图彩信", 154);
				}

				screen.setMenuType(9);
				// Zoom options are disabled at the limits: option 0 at zoom level 0 and option 1
				// at ZoomLimits.maxZoom.
				if (this.zoomLevel == 0) {
					screen.menu.options.setOption(0, false);
				}

				if (this.zoomLevel == ZoomLimits.maxZoom) {
					screen.menu.options.setOption(1, false);
				}

				screen.menu.enabled = false;
				screen.phase = 106;
				this.setMenuLabel(screen);
				result = screen;
				break;
			case 7:
				MenuScreen menuScreen = new MenuScreen();
				screen = menuScreen;
				screen.phase = 107;
				screen.setTitle("您的当前位置处于");
				screen.listener = this;
				// Each element of the controller's route list becomes one menu line, in list
				// order. Selecting a line is handled by command 4 in phase 107.
				Vector lines = (Vector) this.routeController.get(RouteGuidanceController.routeListKey);
				for (int index = 0; index < lines.size(); ++index) {
					menuScreen.addLine(null, (String) lines.elementAt(index));
				}

				screen.setMenuType(4);
				screen.setPrimaryAction(26);
				result = screen;
				break;
			default:
				break;
		}

		this.currentScreen = result instanceof ScreenCanvas ? (ScreenCanvas) result : null;
		return result;
	}

	/**
	 * The overview screen (phase 105) gets the overview command 116. Every other screen gets the
	 * list command 115. onCommand ignores each command on the screen whose phase it targets.
	 */
	private void setMenuLabel(ScreenCanvas screen) {
		if (screen.phase == 105) {
			screen.menu.addCommand(this.routeOverviewTitle, 116);
		} else {
			screen.menu.addCommand(this.routeListTitle, 115);
		}

		screen.setMenuType(9);
	}

	/**
	 * Only two results are acted on: -2 from a ComposeScreen resets the display, and -4 is passed
	 * up to the parent. All other results are ignored.
	 */
	public final void onChildResult(NavScreen child, int result) {
		if (result == -2) {
			if (child instanceof ComposeScreen) {
				NavScreen.resetDisplay();
				return;
			}
		} else if (result == -4) {
			super.parent.onChildResult(this, result);
		}

	}

	/**
	 * Rebuilds the map screen's menu after a zoom or traffic change, so it holds the MMS entry
	 * when sending is possible plus the list command.
	 */
	private void showMapMenu() {
		ScreenCanvas screen;
		(screen = this.getMapScreen()).menu.clear();
		if (ComposeScreen.mmsSupported || DeviceInfo.isMmsSendEnabled()) {
			screen.menu.addCommand("地图彩信", 154);
		}

		this.setMenuLabel(screen);
	}

	/**
	 * Handles every command from the screens this controller owns. Pan commands end at the refresh
	 * label, zoom-in commands leave the switch normally, and zoom-out commands break out of
	 * zoomOut. All three paths finish with a redraw through refreshRoute.
	 */
	public final void onCommand(ScreenCanvas screen, int command) {
		int screenPhase = screen.phase;
		System.currentTimeMillis();
		// Command 38 is ignored completely. Any other command first drops the pathKey entry
		// from the controller.
		if (command != 38) {
			if (this.routeController.get(RouteGuidanceController.pathKey) != null) {
				this.routeController.remove(RouteGuidanceController.pathKey);
			}

			// In phase 110, commands 42 and 4 clear the route, unlock input on the top screen and
			// send event 1 to the controller. Command 43 steps back and pops the screen. The
			// command still goes on to the main switch afterwards.
			if (screen.phase == 110) {
				if (command == 42 || command == 4) {
					this.clearRoute();
					Displayable shown;
					if ((shown = ScreenNavigator.peek()) instanceof ScreenCanvas) {
						((ScreenCanvas) shown).inputLocked = false;
					}

					this.routeController.applyEvent(1);
				} else if (command == 43) {
					this.routeController.goBack();
					this.popScreen();
					NavScreen.resetDisplay();
				}
			}

			long position;
			int heading;
			refresh:
			{
				zoomOut:
				{
					switch (command) {
						case -112:
							this.exitRoute();
							return;
						case -109:
							TaskScheduler.getInstance().cancel(this);
							return;
						case -107:
							if (this.routeController.state != 1 && this.routeController.state != 2 && this.routeController.state != 3) {
								return;
							}

							return;
						case -106:
							this.routeController.resumePending();
							return;
						// Command 2 acts by phase. Phases 106 and 108 pop the screen and, unless
						// the route came from navigation, reset to the overview. Phase 107 reports
						// -2 to the parent.
						case 2:
							switch (screenPhase) {
								case 103:
								case 104:
									this.markDataValid();
									return;
								case 105:
									this.popScreen();
									NavScreen.resetDisplay();
									return;
								case 106:
									this.inMapMode = false;
									this.routeController.clearDisplayRoute();
									this.trafficVisible = false;
									this.popScreen();
									NavScreen.resetDisplay();
									if (this.fromNavigation) {
										return;
									}
									break;
								case 107:
									super.parent.onChildResult(this, -2);
									return;
								case 108:
									this.popScreen();
									NavScreen.resetDisplay();
									if (this.fromNavigation) {
										return;
									}
									break;
								case 109:
									this.popScreen();
									NavScreen.resetDisplay();
									return;
								default:
									return;
							}

							this.resetMode();
							return;
						// In map mode with traffic shown, the command first turns traffic off and
						// redraws. A pending request then exits the route entirely; otherwise the
						// active request is cancelled and the top screen's phase decides any
						// further step.
						case 3:
							if (this.inMapMode && this.trafficVisible) {
								this.trafficVisible = false;
								this.showMapMenu();
								this.refreshRoute(this.trafficVisible);
							}

							if (this.routeController.pending) {
								this.exitRoute();
								return;
							}

							this.routeController.cancelActive();
							Displayable current;
							if ((current = ScreenNavigator.peek()) instanceof ScreenCanvas) {
								int currentPhase;
								if ((currentPhase = ((ScreenCanvas) current).phase) == Integer.MIN_VALUE) {
									super.parent.onChildResult(this, -3);
									return;
								}

								if (currentPhase == 103 || currentPhase == 104 || currentPhase == 101) {
									if (this.fromNavigation) {
										return;
									}

									return;
								}

								if (currentPhase == 108) {
									this.routeController.goBack();
									return;
								}

								return;
							}

							return;
						case 4:
							switch (screenPhase) {
								case 105:
									if (screen instanceof ItemListScreen) {
										((ItemListScreen) screen).openDetail();
									}
									break;
								// Selecting a position line cancels the scheduled auto-selection,
								// so execute does not request the same index a second time.
								case 107:
									TaskScheduler.getInstance().cancel(this);
									int selected = ((MenuScreen) screen).getAbsoluteIndex();
									this.routeController.put(RouteGuidanceController.indexKey, new Integer(selected));
									this.routeController.requestCurrentRoute();
									return;
							}

							return;
						case 13:
							this.markDataValid();
							this.refreshMap();
							return;
						case 26:
							// Confirmation choice: the first option sends -112, which runs
							// exitRoute, and the second sends -107.
							NavScreen.showChoice("确认要退出驾车路线并返回到首页吗？", new int[]{18, 19}, new int[]{-112, -107}, false);
							return;
						case 27:
							// canGoBack is false only after controller event -8. The first back
							// then exits the route and reports -4, and later backs step back
							// normally.
							if (!this.canGoBack) {
								this.canGoBack = true;
								this.exitRoute();
								this.onChildResult(this, -4);
								return;
							}

							this.routeController.goBack();
							return;
						case 36:
							if (screen.primaryPopup != null && screen.primaryPopup.visible) {
								screen.primaryPopup.hide();
								return;
							}

							return;
						case 115:
							if (screenPhase != 105) {
								this.showOverview();
							}

							return;
						case 116:
							if (screenPhase != 106) {
								this.returnFromMap();
							}

							return;
						case 118:
							this.mapMode = defaultMode();
							this.resetMode();
							return;
						case 119:
							return;
						case 120:
							this.trafficVisible = !this.trafficVisible;
							this.showMapMenu();
							this.refreshRoute(this.trafficVisible);
							// The generating alert is shown only in map mode with traffic on, when
							// showHint returns false and no warning has yet been given. Event
							// 1007 sets zoomWarned and so suppresses it afterwards.
							if (this.inMapMode && this.trafficVisible && !DeviceInfo.showHint(5, null, this.getMapScreen()) && !this.zoomWarned) {
								showGeneratingAlert();
							}

							return;
						case 150:
							// The zoom hint is shown until showHint reports success once, and
							// after that it is never shown again.
							if (!this.hintShown) {
								this.hintShown = DeviceInfo.showHint(10, "按'1'键放大地图,按'3'键缩小地图", screen);
							}
							break zoomOut;
						case 151:
							if (!this.hintShown) {
								this.hintShown = DeviceInfo.showHint(10, "按'1'键放大地图,按'3'键缩小地图", screen);
							}
							break;
						case 154:
							// The MMS target is set only when sending is enabled. It uses the
							// current zoom level, the map offsets as the centre, and the start
							// index of the controller's segments.
							ComposeScreen compose = new ComposeScreen(this);
							if (DeviceInfo.isMmsSendEnabled()) {
								Address center;
								(center = new Address()).posX = this.offsetX;
								center.posY = this.offsetY;
								compose.setTarget(this.routeController.getSegments().startIndex, this.zoomLevel, center, null);
							}

							compose.enter();
							return;
						// 5601 zooms out like 150 and 5602 zooms in like 151, but without the
						// hint.
						case 5601:
							break zoomOut;
						case 5602:
							break;
						case 5611:
							if (this.inMapMode) {
								// In map mode, the pan step is 10 << zoomLevel. For example, zoom
								// 5 moves 320 units. A move that would pass 8505112 shows an
								// out-of-range message and leaves offsetX unchanged.
								if ((position = this.offsetX + (10 << this.zoomLevel)) > 8505112L) {
									NavScreen.showMessage("超出地图范围");
									return;
								}

								this.offsetX = (int) position;
								break refresh;
							}

							// Outside map mode the first pan copies routeData into routeDataCopy
							// and drops the cached overview. Later pans then edit only the copy's
							// cursor.
							this.markRouteDirty();
							heading = this.routeDataCopy.heading;
							// Outside map mode the pan is rotated by the heading stored in routeDataCopy.heading.
							// The step of 10 is shifted by zoomShift + phase, so with both at 0
							// the move is 10 units split between cursorLon and cursorLat by sine and
							// cosine.
							this.routeDataCopy.cursorLon = (int) ((long) this.routeDataCopy.cursorLon + FixedMath.scaleByCosine(10L << this.zoomShift + this.phase, heading));
							this.routeDataCopy.cursorLat = (int) ((long) this.routeDataCopy.cursorLat + FixedMath.scaleBySine(10L << this.zoomShift + this.phase, heading));
							this.refreshMap();
							return;
						case 5612:
							if (this.inMapMode) {
								if ((position = this.offsetX - (10 << this.zoomLevel)) < -8505112L) {
									NavScreen.showMessage("超出地图范围");
									return;
								}

								this.offsetX = (int) position;
								break refresh;
							}

							this.markRouteDirty();
							heading = this.routeDataCopy.heading;
							this.routeDataCopy.cursorLon = (int) ((long) this.routeDataCopy.cursorLon - FixedMath.scaleByCosine(10L << this.zoomShift + this.phase, heading));
							this.routeDataCopy.cursorLat = (int) ((long) this.routeDataCopy.cursorLat - FixedMath.scaleBySine(10L << this.zoomShift + this.phase, heading));
							this.refreshMap();
							return;
						case 5613:
							if (this.inMapMode) {
								// Vertical pans in map mode are not bounds-checked, unlike the
								// horizontal ones.
								this.offsetY -= 10 << this.zoomLevel;
								break refresh;
							}

							this.markRouteDirty();
							heading = this.routeDataCopy.heading;
							this.routeDataCopy.cursorLon = (int) ((long) this.routeDataCopy.cursorLon - FixedMath.scaleBySine(10L << this.zoomShift + this.phase, heading));
							this.routeDataCopy.cursorLat = (int) ((long) this.routeDataCopy.cursorLat + FixedMath.scaleByCosine(10L << this.zoomShift + this.phase, heading));
							this.refreshMap();
							return;
						case 5614:
							if (this.inMapMode) {
								this.offsetY += 10 << this.zoomLevel;
								break refresh;
							}

							this.markRouteDirty();
							heading = this.routeDataCopy.heading;
							this.routeDataCopy.cursorLon = (int) ((long) this.routeDataCopy.cursorLon + FixedMath.scaleBySine(10L << this.zoomShift + this.phase, heading));
							this.routeDataCopy.cursorLat = (int) ((long) this.routeDataCopy.cursorLat - FixedMath.scaleByCosine(10L << this.zoomShift + this.phase, heading));
							this.refreshMap();
							return;
						case 6618:
							// Dragging is handled only when routeDataCopy.heading is 0; with a
							// rotated view this command does nothing.
							if (this.routeDataCopy.heading != 0) {
								return;
							}

							this.markRouteDirty();
							if (this.inMapMode) {
								// The drag's dragDy is added to offsetX and its dragDx is
								// subtracted from offsetY, each scaled by 1 << zoomLevel. Only the
								// new offsetX is checked against ±8505112, and both offsets stay
								// unchanged when it is out of range.
								if ((position = this.offsetX + (MapView.getInstance().dragDy << this.zoomLevel)) <= 8505112L && position >= -8505112L) {
									this.offsetY -= MapView.getInstance().dragDx << this.zoomLevel;
									this.offsetX = (int) position;
									break refresh;
								}

								NavScreen.showMessage("超出地图范围");
								return;
							}

							return;
						default:
							return;
					}

					// commands that leave the switch normally zoom in
					if (this.inMapMode && this.zoomLevel < ZoomLimits.maxZoom) {
						++this.zoomLevel;
						this.showMapMenu();
						if (RenderWorker.getInstance().callback instanceof NetworkHandler) {
							((NetworkHandler) RenderWorker.getInstance().callback).release();
						}

						MapView.getInstance().zoom(MapView.ZOOM_OUT);
						break refresh;
					}

					return;
				}

				// commands that break out of zoomOut zoom out
				if (!this.inMapMode || this.zoomLevel <= ZoomLimits.minZoom) {
					return;
				}

				--this.zoomLevel;
				if (RenderWorker.getInstance().callback instanceof NetworkHandler) {
					((NetworkHandler) RenderWorker.getInstance().callback).release();
				}

				MapView.getInstance().zoom(MapView.ZOOM_IN);
				this.showMapMenu();
			}

			this.refreshRoute(this.trafficVisible);
		}

	}

	/**
	 * Handles events from the network map handler. Events 1002 and 1004 redraw the pending copy
	 * while routeDataValid is false, and 1004 only outside map mode. Events 1005 and 1007 redraw
	 * the route in map mode. Renderer exceptions on enqueue are ignored.
	 */
	private void handleMapKey(int key) {
		switch (key) {
			case 1000:
				return;
			case 1001:
				if (!this.routeDataValid) {
					return;
				}

				return;
			case 1002:
				if (this.routeDataValid) {
					return;
				}

				try {
					RenderWorker.getInstance().enqueue(this.routeDataCopy);
					return;
				} catch (Exception e) {
					return;
				}
			case 1003:
				return;
			case 1004:
				if (!this.routeDataValid && !this.inMapMode) {
					try {
						RenderWorker.getInstance().enqueue(this.routeDataCopy);
						return;
					} catch (Exception e) {
						return;
					}
				}

				return;
			case 1005:
			case 1007:
				if (this.inMapMode && key == 1007) {
					NavScreen.closeAlert();
					this.zoomWarned = true;
				}

				if (this.inMapMode) {
					this.refreshRoute(this.trafficVisible);
					return;
				}

				return;
			case 1006:
				return;
			default:
				break;
		}
	}

	/**
	 * Events from a NetworkHandler source are map events and go to handleMapKey. All other events
	 * come from the route controller and choose which screen to show next.
	 */
	public final void onKey(ObjectCache source, int event) {
		if (source != null && source instanceof NetworkHandler) {
			this.handleMapKey(event);
		} else {
			switch (event) {
				case -8:
					this.canGoBack = false;
					return;
				case 1:
					NavScreen.showMessage("RouteMate 此次未能找到路线信息,请稍后重试");
					this.clearRoute();
					return;
				case 2:
					this.showScreen(1);
					NavScreen.resetDisplay();
					return;
				case 6:
					return;
				case 7:
					this.replaceScreen(6);
					NavScreen.resetDisplay();
					return;
				case 8:
					this.showOverview();
					this.showScreen(5);
					NavScreen.resetDisplay();
					return;
				case 9:
					return;
				case 10:
					// An already shown position menu is popped before it is replaced, so only one
					// stays on the stack.
					if (isSearchMenuShown()) {
						this.popScreen();
					}

					this.replaceScreen(7);
					NavScreen.resetDisplay();
					// If the user picks nothing within 6000 ms, execute runs and requests the
					// route for the currently highlighted line.
					TaskScheduler.getInstance().schedule(this, 6000L);
					return;
				case 13:
					return;
				case 15:
					this.replaceScreen(8);
					NavScreen.resetDisplay();
					return;
				case 17:
					this.replaceScreen(10);
					NavScreen.resetDisplay();
					return;
				case 18:
					dismissShownPopup();
					if (this.fromNavigation) {
						// From navigation, the cached overview is dropped so that showOverview
						// builds a new one from the current segments.
						this.overviewScreen = null;
						this.showOverview();
						return;
					}

					this.clearRoute();
					// Otherwise the route is cleared, two screens are popped, and the navigator is
					// reset before the overview is shown again.
					this.popScreens(2);
					this.mapMode = defaultMode();
					this.finishRoute();
					this.resetMode();
					return;
				case 19:
					this.finishRoute();
			}
		}

	}

	/**
	 * Empties the navigator stack. Then, since mapMode is only ever 4, it opens the overview
	 * screen before refreshing the display.
	 */
	private void finishRoute() {
		ScreenNavigator.reset();
		if (this.mapMode == 4) {
			this.showScreen(5);
		}

		NavScreen.resetDisplay();
	}

	/**
	 * Synchronized so that the map screen is created and the render worker started only once. The
	 * screen reports commands back to this controller.
	 */
	private synchronized MapScreen getMapScreen() {
		if (this.mapScreen == null) {
			this.mapScreen = new MapScreen();
			this.mapScreen.listener = this;
			this.mapScreen.phase = 6;
			RenderWorker.getInstance().startWorker();
		}

		return this.mapScreen;
	}

	/**
	 * Returns null while the controller has no segments. Otherwise the screen is built once and
	 * reused until markRouteDirty or event 18 clears the field.
	 */
	private synchronized ItemListScreen getOverviewScreen() {
		SegmentList segments;
		if (this.overviewScreen == null && (segments = this.routeController.getSegments()) != null) {
			this.overviewScreen = new ItemListScreen(segments.segments, 1);
			// The cost computed from the segments becomes the list's item count. The route name is
			// appended to the screen's default title.
			this.overviewScreen.itemCount = this.routeController.computeSegmentCost(segments);
			StringBuffer buffer = new StringBuffer();
			ItemListScreen overview = this.overviewScreen;
			overview.title = buffer.append(overview.title).append(currentRouteName).toString();
			this.overviewScreen.buildOverviewLayout();
			this.overviewScreen.listener = this;
			this.overviewScreen.phase = 5;
		}

		return this.overviewScreen;
	}

	/**
	 * With no segments yet, the top screen shows a retry message and the mode is left unchanged.
	 */
	private void showOverview() {
		if (this.routeController.getSegments() != null) {
			this.mapMode = 4;
			this.returnToOverview();
		} else {
			ScreenCanvas current;
			if ((current = (ScreenCanvas) ScreenNavigator.peek()) != null) {
				current.showMessage("未能得到路线概览,请稍后重试");
			}

		}
	}

	/**
	 * A list screen closes its detail view; any other screen gets onLeave. A null screen is
	 * ignored.
	 */
	private static void releaseScreen(ScreenCanvas screen) {
		if (screen != null) {
			if (screen instanceof ItemListScreen) {
				((ItemListScreen) screen).closeDetail();
			} else {
				screen.onLeave();
			}
		}

	}

	public final void enterMapMode() {
		MapView.getInstance().resetLayers();
		// refreshRoute receives inMapMode as it was before this call, so its traffic flag is false
		// unless map mode was already on.
		this.refreshRoute(this.inMapMode);
		this.inMapMode = true;
		this.replaceScreen(6);
		NavScreen.resetDisplay();
	}

	/**
	 * Sets this controller as the map handler's listener, releases the displayed screen, and has
	 * the controller switch routes.
	 */
	private void returnFromMap() {
		this.detachMapListener();
		releaseScreen((ScreenCanvas) NavScreen.currentDisplayable());
		this.routeController.switchRoute();
	}

	private void returnToOverview() {
		this.showScreen(5);
		NavScreen.resetDisplay();
	}

	/**
	 * Only the first call after data became valid copies routeData. Later calls keep the edited
	 * copy and only drop the overview cache.
	 */
	private void markRouteDirty() {
		this.overviewScreen = null;
		if (this.routeDataValid) {
			this.routeDataValid = false;
			this.copyRouteData();
		}

	}

	/**
	 * Ends a pending edit by marking routeData current again and ready. It does nothing when the
	 * data is already valid.
	 */
	private void markDataValid() {
		if (!this.routeDataValid) {
			this.routeDataValid = true;
			this.routeData.ready = true;
		}

	}

	// tracks the key sequence, which must be completed within 3 seconds of its first key
	public final void onValue(int key) {
		// Each matching key advances keyIndex. A wrong key, or a later key more than 3000 ms after
		// the first, resets it to 0. For example, the keys 2, 5, 2 pressed within 3 s reach index
		// 3, which resets the index and sets keyResetPending.
		if (this.keyResetPending) {
			this.keyResetPending = false;
		} else {
			if (key == keySequence[this.keyIndex]) {
				if (this.keyIndex == 0) {
					this.lastKeyTime = System.currentTimeMillis();
					++this.keyIndex;
				} else if (System.currentTimeMillis() - this.lastKeyTime > 3000L) {
					this.keyIndex = 0;
				} else {
					++this.keyIndex;
				}
			} else {
				this.keyIndex = 0;
			}

			if (this.keyIndex >= keySequence.length) {
				this.keyIndex = 0;
				this.keyResetPending = true;
			}

		}
	}

	/**
	 * Sets this controller as the listener of the network map handler, when that handler is the
	 * current render callback.
	 */
	private void detachMapListener() {
		if (RenderWorker.getInstance().callback instanceof NetworkHandler) {
			((NetworkHandler) RenderWorker.getInstance().callback).setListener(this);
		}

	}

	/**
	 * Undoes the map link: the handler loses its listener, is released, and the map view loses its
	 * parent. It does nothing when the callback is not a NetworkHandler.
	 */
	private static void detachMapRenderer() {
		if (RenderWorker.getInstance().callback instanceof NetworkHandler) {
			NetworkHandler handler;
			(handler = (NetworkHandler) RenderWorker.getInstance().callback).setListener(null);
			handler.release();
			MapView.getInstance().parent = null;
		}

	}

	/**
	 * Picks the route shape to draw. routeTraffic is used when off route, selectedRoute below zoom
	 * 7, and displayRoute from zoom 7 up. For example, zoom 6 on route draws selectedRoute.
	 */
	private void refreshRoute(boolean showTraffic) {
		SegmentProvider segments;
		if (this.routeController.offRoute) {
			segments = this.routeController.routeTraffic;
		} else if (this.zoomLevel < 7) {
			segments = this.routeController.selectedRoute;
		} else {
			segments = this.routeController.displayRoute;
		}

		this.pushRouteData(segments, showTraffic);
	}

	/**
	 * Builds a new map-mode render request. The centre comes from the offsets, the endpoints from
	 * the controller, heading is 0, and the whole route is shown. mercatorTiles is set globally
	 * before the request is queued.
	 */
	private void pushRouteData(SegmentProvider segments, boolean showTraffic) {
		SettingsData data;
		(data = new SettingsData()).mapZoom = this.zoomLevel;
		data.quantity = 10;
		data.startLat = this.routeController.startPoint.posX;
		data.startLon = this.routeController.startPoint.posY;
		// Without an end point, the end fields keep SettingsData's initial values.
		if (this.routeController.endPoint != null) {
			data.endLat = this.routeController.endPoint.posX;
			data.endLon = this.routeController.endPoint.posY;
		}

		data.heading = 0;
		// The data is built fresh for every redraw. The copy of the map offsets into cursorLat and
		// cursorLon mirrors what copyRouteData does.
		data.payload = this.convertSegments(segments);
		data.step = this.routeData.step;
		data.centerLat = this.offsetX;
		data.centerLon = this.offsetY;
		data.showCursor = true;
		data.cursorLat = data.centerLat;
		data.cursorLon = data.centerLon;
		// routeData is checked for null after it has already been read above, so only gpsLat and
		// gpsLon depend on this check.
		if (this.routeData != null) {
			data.showGps = false;
			data.gpsLat = this.routeData.gpsLat;
			data.gpsLon = this.routeData.gpsLon;
		}

		data.active = false;
		data.wholeRoute = true;
		SettingsData.mercatorTiles = true;
		RenderWorker.getInstance().enqueue(data);
	}

	// at coarse zoom levels, drops points that lie close to the previously kept one
	private SegmentProvider convertSegments(SegmentProvider source) {
		// Below zoom 6, the segments are passed through unchanged. From zoom 6 on, each segment
		// becomes one Contour whose coords hold the kept points as x,y pairs.
		if (this.zoomLevel < 6) {
			return source;
		} else {
			SegmentList result;
			(result = new SegmentList()).segments = new RouteNode[source.getSegmentCount()];
			int segmentCount = source.getSegmentCount();
			// lastX and lastY start at 0 and carry over between segments. A point within range of
			// the previously kept point, even one from an earlier segment, is dropped.
			int lastX = 0;
			int lastY = 0;

			for (int index = 0; index < segmentCount; ++index) {
				RouteNode node = source.getSegment(index);
				RouteNode simplified;
				(simplified = new RouteNode()).parts = new Contour[1];
				Vector points = new Vector();
				// A null segment, or one without parts, leaves its slot in the result null.
				if (node != null && node.parts != null) {
					for (int part = 0; part < node.parts.length; ++part) {
						int pointCount = node.parts[part].pointCount();

						for (int point = 0; point < pointCount; ++point) {
							int x = node.parts[part].getX(point);
							int y = node.parts[part].getY(point);
							if (!this.isWithinRange(lastX, lastY, x, y)) {
								lastX = x;
								lastY = y;
								points.addElement(new int[]{x, y});
							}
						}
					}

					int size;
					int[] coords = new int[(size = points.size()) << 1];

					for (int i = 0; i < size; ++i) {
						int[] pair = (int[]) points.elementAt(i);
						coords[(i << 1) + 0] = pair[0];
						coords[(i << 1) + 1] = pair[1];
					}

					Contour contour;
					(contour = new Contour()).coords = coords;
					simplified.parts[0] = contour;
					result.segments[index] = simplified;
				}
			}

			return result;
		}
	}

	/**
	 * Both axis differences must be at most 4 << zoomLevel. For example, at zoom 6 the limit is
	 * 256, so a gap of 200 by 300 is out of range and the point is kept.
	 */
	private boolean isWithinRange(int x1, int y1, int x2, int y2) {
		int limit = 4 << this.zoomLevel;
		int dx = abs(x1 - x2);
		int dy = abs(y1 - y2);
		return dx <= limit && dy <= limit;
	}

	private static int abs(int value) {
		return value < 0 ? 0 - value : value;
	}

	/**
	 * In map mode this redraws through refreshRoute. Otherwise it turns off mercatorTiles and
	 * draws routeData, or the pending copy while an edit is open.
	 */
	private void refreshMap() {
		try {
			if (this.inMapMode) {
				this.refreshRoute(this.inMapMode);
			} else {
				SettingsData.mercatorTiles = false;
				if (this.routeDataValid) {
					RenderWorker.getInstance().enqueue(this.routeData);
				} else {
					// A pending edit is drawn from the copy, with its working position (cursorLat and
					// cursorLon) promoted to centerLat and centerLon. Renderer exceptions are swallowed here.
					this.routeDataCopy.showGps = true;
					this.routeDataCopy.gpsLat = this.routeData.gpsLat;
					this.routeDataCopy.gpsLon = this.routeData.gpsLon;
					this.routeDataCopy.centerLat = this.routeDataCopy.cursorLat;
					this.routeDataCopy.centerLon = this.routeDataCopy.cursorLon;
					RenderWorker.getInstance().enqueue(this.routeDataCopy);
				}

			}
		} catch (Exception e) {
		}
	}

	/**
	 * Runs from the TaskScheduler 6000 ms after the position menu opens. If the menu is still on
	 * top, it requests the route for the highlighted line.
	 */
	public final void execute() {
		ScreenCanvas current;
		if ((current = (ScreenCanvas) ScreenNavigator.peek()) instanceof MenuScreen) {
			int selected = ((MenuScreen) current).getAbsoluteIndex();
			this.routeController.put(RouteGuidanceController.indexKey, new Integer(selected));
			this.routeController.requestCurrentRoute();
		}

	}

	/**
	 * Unlinks the map handler and resets the controller. Unlike exitRoute, it keeps the route
	 * shapes and caches.
	 */
	public final void clearRoute() {
		detachMapRenderer();
		this.routeController.reset();
	}

	/**
	 * Fully leaves the route. The active query and route shapes are dropped, the parent is told
	 * -4, and then caches, the render worker and sync data are freed, with any failure there
	 * ignored.
	 */
	private void exitRoute() {
		RoutePlanner.activeRouteQuery = null;
		detachMapRenderer();
		this.routeController.reset();
		this.routeController.displayRoute = null;
		this.routeController.routeTraffic = null;
		this.routeController.selectedRoute = null;
		super.parent.onChildResult(this, -4);

		try {
			ResourceCache.getInstance().clear();
			this.routeController.clear();
			RecordCache.clearShared();
			RenderWorker.getInstance().stop();
			SyncWorker.flushPrimary();
			System.gc();
		} catch (Exception e) {
		}
	}

	/**
	 * Leaves map mode and, since mapMode is 4, reopens the overview when segments exist.
	 */
	private void resetMode() {
		this.inMapMode = false;
		if (this.mapMode == 4) {
			this.showOverview();
		}

	}

	private static byte defaultMode() {
		return 4;
	}

	/**
	 * Going back from this controller clears the route through clearRoute.
	 */
	public final void onBack() {
		this.clearRoute();
	}

	public final void onTick(long time) {
	}
}
