// Stand-in for the Umeng one-tap sign-in SDK (umverify, not served): pre-fetch results.
package com.umeng.umverify.listener;

public interface UMPreLoginResultListener {
    void onTokenSuccess(String result);
    void onTokenFailed(String code, String msg);
}
