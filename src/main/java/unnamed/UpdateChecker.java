/*
 * Drives a login request and turns its outcome into result codes for the parent screen. startCheck
 * and reload clear the suspended flag and send; cancel sets the flag, so any later onResult is
 * ignored. Result texts go into the shared store under MenuController keys or into privacyText.
 * getVersionTree moves a pending response into AppDataStore.cityData.
 */
package unnamed;

public final class UpdateChecker extends DataSyncBase
{
	private boolean suspended;
	private LoginRequest loginRequest;

	public static String privacyText = "";

	public UpdateChecker(NavScreen parent)
	{
		super(parent);
		loginRequest = new LoginRequest(this, DeviceInfo.getInstance());
	}

	/**
	 * Status 64 is the success path. On it, the alternate and flag markers take priority;
	 * otherwise message types 63, 64, 414 and 214 report 10, 12, 15 and 17, and any other type
	 * reports nothing. On failure the same types report 14, 13, 16 and 17. A failure with any
	 * other type stores the failure text as an error and reports 6.
	 */
	public final void onResult(int status)
	{
		if (suspended) return;

		if (status == 64)
		{
			if (loginRequest != null && loginRequest.hasAlternate)
			{
				screen.onChildResult(this, 4);
				return;
			}

			if (loginRequest != null && loginRequest.hasFlag)
			{
				screen.onChildResult(this, 8);
				return;
			}

			if (loginRequest != null && loginRequest.messageType == 63)
			{
				put(MenuController.accountTextKey, loginRequest.successText);
				screen.onChildResult(this, 10);
				return;
			} else if (loginRequest != null && loginRequest.messageType == 64)
			{
				put(MenuController.accountTextKey, loginRequest.successText);
				screen.onChildResult(this, 12);
				return;
			} else if (loginRequest != null && loginRequest.messageType == 414)
			{
				screen.onChildResult(this, 15);
				return;
			} else if (loginRequest != null && loginRequest.messageType == 214)
			{
				privacyText = loginRequest.successText;
				screen.onChildResult(this, 17);
				return;
			}
		} else
		{
			if (loginRequest != null && loginRequest.messageType == 63)
			{
				put(MenuController.errorTextKey, loginRequest.failureText);
				screen.onChildResult(this, 14);
				return;
			} else if (loginRequest != null && loginRequest.messageType == 64)
			{
				put(MenuController.accountTextKey, loginRequest.failureText);
				screen.onChildResult(this, 13);
				return;
			} else if (loginRequest != null && loginRequest.messageType == 414)
			{
				screen.onChildResult(this, 16);
				return;
			} else if (loginRequest != null && loginRequest.messageType == 214)
			{
				privacyText = loginRequest.failureText;
				screen.onChildResult(this, 17);
				return;
			}
			put(MenuController.errorTextKey, loginRequest.failureText);
			screen.onChildResult(this, 6);
		}
	}

	public final void startCheck()
	{
		suspended = false;
		loginRequest.sendWithFlag(false);
	}

	public final TxNode getVersionTree()
	{
		// The pending response is used once, so later calls return the stored tree until a new
		// response arrives.
		if (loginRequest.pendingResponse != null)
		{
			AppDataStore.cityData = loginRequest.pendingResponse;
			loginRequest.pendingResponse = null;
		}
		return AppDataStore.cityData;
	}

	public final void reload()
	{
		suspended = false;
		loginRequest.sendCancel();
	}

	public final void cancel()
	{
		suspended = true;
		BaseHandler.initLibrary();
	}
}
