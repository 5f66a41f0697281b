/*
 * Keeps a static stack of Displayables and shows its top on the shared Display. push and pop only
 * change the stack; showCurrent makes the top visible, calling onHide and onShow for ScreenCanvas
 * screens, and currentScreen records what was last shown. setDisplay must come before showCurrent
 * or isBusy.
 */
package unnamed;

import java.util.Stack;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

public final class ScreenNavigator {
	private static Stack screenStack = new Stack();
	private static Display display;
	public static Displayable currentScreen = null;

	public static void setDisplay(Display val) {
		display = val;
	}

	public static Display getDisplay() {
		return display;
	}

	public static void showCurrent() {
		if (size() == 0) {
			return;
		}
		Displayable toShow;
		// Returns early if the top is already shown, so onShow is not repeated.
		if ((toShow = peek()) == currentScreen) {
			return;
		}
		if ((currentScreen != null) && (currentScreen instanceof ScreenCanvas)) {
			((ScreenCanvas) currentScreen).onHide();
		}
		if ((toShow != null) && (toShow instanceof ScreenCanvas)) {
			currentScreen = toShow;
			((ScreenCanvas) toShow).onShow();
		}
		if (toShow != null) {
			currentScreen = toShow;
			display.setCurrent(toShow);
		}
	}

	public static void push(Displayable screen) {
		screenStack.push(screen);
	}

	/**
	 * Calls onResume on the newly exposed top but does not display it. On an empty stack,
	 * Stack.pop throws.
	 */
	public static Displayable pop() {
		Displayable removed = (Displayable) screenStack.pop();
		if (size() > 0) {
			notifyResumed();
		}
		return removed;
	}

	/**
	 * Unlike pop, this never calls onResume and returns null when the stack is empty.
	 */
	public static Displayable popIfAny() {
		if (size() > 0) {
			return (Displayable) screenStack.pop();
		}
		return null;
	}

	private static void notifyResumed() {
		Displayable toShow;
		if (((toShow = peek()) != null) && (toShow instanceof ScreenCanvas)) {
			((ScreenCanvas) toShow).onResume();
		}
	}

	public static Displayable peek() {
		if (size() > 0) {
			return (Displayable) screenStack.peek();
		}
		return null;
	}

	public static int size() {
		return screenStack.size();
	}

	/**
	 * True when the stack top is not what the Display shows, for example after a push and before
	 * showCurrent.
	 */
	public static boolean isBusy() {
		if (screenStack.size() == 0) {
			return false;
		}
		if (screenStack.peek() != display.getCurrent()) {
			return true;
		}
		return false;
	}

	/**
	 * Index 0 is the bottom of the stack; returns -1 when no ScreenCanvas has that phase.
	 */
	public static int indexOfScreen(int tagId) {
		for (int i = 0; i < screenStack.size(); i++) {
			ScreenCanvas screen;
			Displayable item;
			if (((item = (Displayable) screenStack.elementAt(i)) instanceof ScreenCanvas)
					&& ((screen = (ScreenCanvas) item).phase == tagId)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Both ends are inclusive, and removal runs from the end so lower indices stay valid;
	 * removeRange(2, 4) removes three screens.
	 */
	public static void removeRange(int start, int end) {
		if (end < start) {
			return;
		}
		for (int i = end; i >= start; i--) {
			screenStack.elementAt(i);
			screenStack.removeElementAt(i);
		}
	}

	public static void clearStack() {
		while (screenStack.size() > 0) {
			pop();
		}
	}

	/**
	 * Makes the next showCurrent display the top even if it was shown before.
	 */
	public static void reset() {
		currentScreen = null;
	}
}
