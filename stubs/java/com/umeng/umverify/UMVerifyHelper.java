// Stand-in for the Umeng one-tap sign-in SDK (umverify, not served): by default this device
// cannot do one-tap login and every call answers onTokenFailed. Tests call
// setDeviceToken(token) to make it available; getLoginToken then answers code 600000 with it.
package com.umeng.umverify;

import android.content.Context;

import com.google.gson.Gson;
import com.umeng.umverify.listener.UMPreLoginResultListener;
import com.umeng.umverify.listener.UMTokenResultListener;
import com.umeng.umverify.model.UMTokenRet;
import com.umeng.umverify.view.UMAuthUIConfig;

public class UMVerifyHelper {
    /** Answer code when this device cannot do one-tap login (own choice of the stand-in). */
    public static final String CODE_UNAVAILABLE = "600008";
    private static String deviceToken;

    private final UMTokenResultListener checkListener;
    private UMTokenResultListener authListener;

    private UMVerifyHelper(UMTokenResultListener checkListener) { this.checkListener = checkListener; }

    /** Test hook: a non-null token makes one-tap login available and is handed out; null resets. */
    public static void setDeviceToken(String token) { deviceToken = token; }

    public static UMVerifyHelper getInstance(Context context, UMTokenResultListener listener) {
        return new UMVerifyHelper(listener);
    }

    public void setAuthSDKInfo(String secret) { }
    public void setAuthUIConfig(UMAuthUIConfig config) { }
    public void setAuthListener(UMTokenResultListener listener) { authListener = listener; }
    public void quitLoginPage() { }

    public void checkEnvAvailable(int type) {
        if (checkListener == null) return;
        if (deviceToken != null) checkListener.onTokenSuccess(json("600024", "终端环境检查成功", null));
        else checkListener.onTokenFailed(json(CODE_UNAVAILABLE, "本机不支持一键登录", null));
    }

    public void accelerateLoginPage(int timeout, UMPreLoginResultListener listener) {
        if (deviceToken != null) listener.onTokenSuccess(json("600000", "预取号成功", null));
        else listener.onTokenFailed(CODE_UNAVAILABLE, "本机不支持一键登录");
    }

    public void getLoginToken(Context context, int timeout) {
        if (authListener == null) return;
        if (deviceToken != null) authListener.onTokenSuccess(json("600000", "获取token成功", deviceToken));
        else authListener.onTokenFailed(json(CODE_UNAVAILABLE, "本机不支持一键登录", null));
    }

    private static String json(String code, String msg, String token) {
        UMTokenRet r = new UMTokenRet();
        r.code = code;
        r.msg = msg;
        r.token = token;
        return new Gson().toJson(r);
    }
}
