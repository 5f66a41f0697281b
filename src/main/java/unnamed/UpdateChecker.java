package unnamed;

public final class UpdateChecker extends DataSyncBase
{
	private boolean suspended;
	private LoginRequest keyState;

	public static String privacyText = "";

	public UpdateChecker(NavScreen parent)
	{
		super(parent);
		keyState = new LoginRequest(this, DeviceInfo.getInstance());
	}

	public final void onResult(int status)
	{
		if (suspended) return;

		if (status == 64)
		{
			if (keyState != null && keyState.hasAlternate)
			{
				screen.onChildResult(this, 4);
				return;
			}

			if (keyState != null && keyState.hasFlag)
			{
				screen.onChildResult(this, 8);
				return;
			}

			if (keyState != null && keyState.messageType == 63)
			{
				put(MenuController.accountTextKey, keyState.successText);
				screen.onChildResult(this, 10);
				return;
			} else if (keyState != null && keyState.messageType == 64)
			{
				put(MenuController.accountTextKey, keyState.successText);
				screen.onChildResult(this, 12);
				return;
			} else if (keyState != null && keyState.messageType == 414)
			{
				screen.onChildResult(this, 15);
				return;
			} else if (keyState != null && keyState.messageType == 214)
			{
				privacyText = keyState.successText;
				screen.onChildResult(this, 17);
				return;
			}
		} else
		{
			if (keyState != null && keyState.messageType == 63)
			{
				put(MenuController.errorTextKey, keyState.failureText);
				screen.onChildResult(this, 14);
				return;
			} else if (keyState != null && keyState.messageType == 64)
			{
				put(MenuController.accountTextKey, keyState.failureText);
				screen.onChildResult(this, 13);
				return;
			} else if (keyState != null && keyState.messageType == 414)
			{
				screen.onChildResult(this, 16);
				return;
			} else if (keyState != null && keyState.messageType == 214)
			{
				privacyText = keyState.failureText;
				screen.onChildResult(this, 17);
				return;
			}
			put(MenuController.errorTextKey, keyState.failureText);
			screen.onChildResult(this, 6);
		}
	}

	public final void startCheck()
	{
		suspended = false;
		keyState.sendWithFlag(false);
	}

	public final TxNode getVersionTree()
	{
		if (keyState.pendingResponse != null)
		{
			AppDataStore.cityData = keyState.pendingResponse;
			keyState.pendingResponse = null;
		}
		return AppDataStore.cityData;
	}

	public final void reload()
	{
		suspended = false;
		keyState.sendCancel();
	}

	public final void cancel()
	{
		suspended = true;
		BaseHandler.initLibrary();
	}
}
