/*
 * MIDlet lifecycle entry point. On start it installs the shared error logger first, so that any
 * failure in the later steps can be logged. It then gives the Display to the navigator and widget
 * classes and starts the app controller. Pause forwards to the controller's pause screen.
 */
package com;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.Logger;
import unnamed.ErrorLogger;
import unnamed.ScreenNavigator;
import unnamed.Widget;
import unnamed.AppController;

public class TeleNavMidlet extends MIDlet
{

	public void startApp() throws MIDletStateChangeException
	{
		Logger.ErrorLog = new ErrorLogger();
		try
		{
			ScreenNavigator.setDisplay(Display.getDisplay(this));
			Widget.setDisplay(Display.getDisplay(this));
			AppController.getInstance().start(this);
			return;
		} catch (Throwable t)
		{
			Logger.ErrorLog.log(t);
			return;
		}
	}

	public void pauseApp()
	{
		AppController.getInstance();
		AppController.pauseScreen();
	}

	public void destroyApp(boolean unconditional)
	{
		AppController.getInstance();
	}
}
