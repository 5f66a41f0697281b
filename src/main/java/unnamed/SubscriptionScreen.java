/*
 * Drives a subscription flow over a PanelState session. onKey turns session.items into choice
 * dialogs and stores each choice's filter text in the session under the command code that will
 * pick it. handle reacts to those codes by showing a busy alert and calling session.setFilter, by
 * asking for confirmation, or by dismissing the menu. onCommand handles back, cancel and link
 * commands from the NavigationPage that createDisplayable builds.
 */
package unnamed;

import javax.microedition.lcdui.Displayable;

public final class SubscriptionScreen extends NavScreen {
	private PanelState session;
	public ScreenCanvas currentScreen;
	private String lastMessage = "";

	public SubscriptionScreen(NavScreen parent) {
		super(parent);
		session = new PanelState(this);
	}

	/**
	 * Only role 1 builds a new NavigationPage; any other role returns whatever screen was built last,
	 * which is null before the first role-1 call.
	 */
	public final Displayable createDisplayable(int role) {
		switch (role) {
		case 1:
			currentScreen = new NavigationPage(role, session.selected, 100);
			currentScreen.listener = this;
			return currentScreen;
		}
		return currentScreen;
	}

	public final boolean handle(ScreenCanvas owner, int code) {
		switch (code) {
		case 46:
		case 47:
		case 51: {
			String message = "处理中...";
			showAlert(message);
			// The text was stored under this code by onKey case 0, 1 or 2.
			session.setFilter((String) session.get(new Integer(code)));
			return true;
		}
		case 48: {
			int[] mappings;
			(mappings = new int[2])[0] = 51;
			mappings[1] = 52;
			String message = "确认退订?";
			// Offers 51, which handle treats as a filter pick, or 52, which dismisses the menu.
			showChoice("确认退订?", mappings, mappings, false);
			return true;
		}
		case 49:
		case 50:
		case 52:
			owner.dismissMenu();
			return true;
		}
		return false;
	}

	public final void onCommand(ScreenCanvas owner, int command) {
		String filterName;
		if (command == 2) {
			popScreen();
			resetDisplay();
			return;
		}
		// Closes the alert and releases the session.
		if (command == 3) {
			closeAlert();
			session.release();
			return;
		}
		// Commands of 100 and up come from NavigationPage links; an empty or null text means nothing
		// was picked, so the screen is popped instead.
		if (command >= 100) {
			if (owner instanceof NavigationPage) {
				if ((filterName = ((NavigationPage) owner).getLink(command)) != null
						&& filterName.length() > 0) {
					String message = "处理中...";
					showAlert(message);
					session.setFilter(filterName);
					return;
				}
				popScreen();
				resetDisplay();
				return;
			}
		} else if (command == 4) {
			// With a selection, one screen is popped and lastMessage, saved by onKey case 5, is
			// shown before refresh.
			if (session.hasSelection()) {
				popScreens(1);
				resetDisplay();
				showAlert(lastMessage);
				session.refresh();
				return;
			}
			popScreen();
			resetDisplay();
			return;
		}
	}

	public final void onKey(ObjectCache content, int which) {
		String filterName = null;
		String text;
		int[] targets;
		int[] targets2;
		int[] items;
		switch (which) {
		case 0: {
			// items[0] is the title and later entries come in label/value pairs. Only the first
			// two pairs become choices 46 and 47, and the last slot is 49. Example: 5 items give
			// [46, 47, 49], and 3 items give [46, 49].
			filterName = (String) session.items.elementAt(0);
			int itemCount = session.items.size();
			(items = new int[itemCount / 2 + 1])[itemCount / 2] = 49;
			for (int i = 1; i < itemCount; i += 2) {
				String itemLabel = (String) session.items.elementAt(i);
				int[] targets3;
				int slot, command;
				if (i == 1) {
					targets3 = items;
					slot = 0;
					command = 46;
					// Written into the shared softKeyLabels table at the command's index.
					UiLabels.softKeyLabels[46] = itemLabel;
					session.put(new Integer(46), session.items
							.elementAt(i + 1));
				} else {
					if (i != 3)
						continue;
					targets3 = items;
					slot = 1;
					command = 47;
					UiLabels.softKeyLabels[47] = itemLabel;
					session.put(new Integer(47), session.items
							.elementAt(i + 1));
				}
				targets3[slot] = command;
			}
			showChoice(filterName, items, items, false);
			return;
		}
		case 1: {
			filterName = (String) session.items.elementAt(0);
			session.put(new Integer(51), session.items.elementAt(1));
			(targets2 = new int[2])[0] = 51;
			targets2[1] = 52;
			showChoice(filterName, targets2, targets2, false);
			return;
		}
		case 2:
			filterName = (String) session.items.elementAt(0);
			text = (String) session.items.elementAt(1);
			filterName = filterName + text;
			// When mode equals pendingCount, the break leads to the single-choice dialog below,
			// which shows the joined text.
			if (session.mode != PanelState.pendingCount) {
				session.put(new Integer(51), session.items.elementAt(2));
				(items = new int[2])[0] = 48;
				items[1] = 49;
				showChoice(filterName, items, items, false);
				return;
			}
			break;
		case 3:
			filterName = (String) session.items.elementAt(0);
			break;
		case 5: {
			ScreenCanvas display = (ScreenCanvas) ScreenNavigator.getDisplay()
					.getCurrent();
			// The current Displayable must be a ScreenCanvas. For phase 1 one screen is popped;
			// otherwise its popup text is saved for command 4.
			if (display.phase == 1) {
				popScreens(1);
			} else {
				lastMessage = display.getPopupText();
			}
			display.dismissPopup();
			replaceScreen(1);
			resetDisplay();
			return;
		}
		default:
			filterName = "处理未成功, 请稍后再试";
		}
		(targets = new int[1])[0] = 50;
		// Case 2 when pending, case 3 and the default case end here with the one choice 50, which
		// handle answers by dismissing the menu.
		showChoice(filterName, targets, targets, false);
	}
}
