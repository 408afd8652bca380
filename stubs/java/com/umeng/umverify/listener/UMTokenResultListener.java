// Stand-in for the Umeng one-tap sign-in SDK (umverify, not served): results as JSON text.
package com.umeng.umverify.listener;

public interface UMTokenResultListener {
    void onTokenSuccess(String result);
    void onTokenFailed(String result);
}
