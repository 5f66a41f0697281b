package unnamed;

/**
 * 完成登录的请求。
 */
public final class LoginTask extends DataSyncBase
{
    /** 当请求失败时，用于标识失败信息的key */
    public final Object loginErrorKey = "KEY_LOGIN_ERROR_MESSAGE";

    /** 当前正在使用的登录。 */
    private LoginRequest loginRequest;

    /** 标志当前请求，是否取消。 */
    private boolean cancelled;

    public LoginTask(NavScreen parent)
    {
        super(parent);
    }

    /**
     * 记录标识并发起登录请求。
     * @param userName 登录标识。
     * @param password 请求参数。
     */
    public final void startLogin(String userName, String password)
    {
        // The request object is created lazily on first use and reused afterwards.
        if (loginRequest == null)
        {
            loginRequest = new LoginRequest(this, DeviceInfo.getInstance());
        }
        // The user name is stored as the device's cached id; saveAll later uses that value as the id
        // when saving login info.
        DeviceInfo.cachedId = userName;
        cancelled = false;
        loginRequest.sendPair(userName, password);
    }

    /**
     * 取消当前的请求。
     */
    public final void cancel()
    {
        if (loginRequest != null)
        {
            // Cancels every BaseHandler request, not just the login request.
            BaseHandler.initLibrary();
        }
        // Set even when no request was ever started, so any onResult that arrives later is
        // ignored.
        cancelled = true;
    }

    /**
     * 请求完成后的处理。
     * @param code 结果代码。
     */
    public final void onResult(int code)
    {
        // 如果已经取消，就直接返回了。
        if (cancelled)
        {
            return;
        }

        ScreenCanvas display = (ScreenCanvas) ScreenNavigator.peek();
        display.setPopupVisible(false);

        // 64 is the success code. On success the parent gets 0; for any other code it gets 1, and
        // the error text is stored under loginErrorKey.
        if (code == 64)
        {
            // 通知成功。
            context.onKey(this, 0);

            loginRequest.reset();
        }
        else
        {
            // 记录错误信息。
            put(loginErrorKey, loginRequest.failureText);
            context.onKey(this, 1);
        }
    }

    /**
     * 失败的处理。
     * @param msg 请求的msg。
     * @param code 错误代码。
     */
    public final long onRequestFailed(TxNode msg, int code)
    {
        String message = getNetworkError();
        put(loginErrorKey, message);
        context.onKey(this, 1);
        // Returns -1 where the base class returns 0, and reports failure to the parent as result
        // 1.
        return -1;
    }

    public final void onStatus(int status)
    {
        ScreenCanvas display = (ScreenCanvas) ScreenNavigator.peek();
        display.setPopupProgress(status);
    }

    /**
     * 重写父类的这个方法，主要是显示一段"正在存储数据"的文字。
     */
    public final boolean saveAll(BaseHandler message)
    {
        // Assumes the top screen is a ScreenCanvas, because the cast throws otherwise. The busy text
        // is shown before the possibly long save in the parent class.
        ScreenCanvas display = (ScreenCanvas) ScreenNavigator.peek();
        display.dismissPopup();
        display.showPopupMessage("正在存储数据");
        return super.saveAll(message);
    }
}
