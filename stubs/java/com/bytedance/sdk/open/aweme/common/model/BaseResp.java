// Stand-in for the Douyin open SDK (not served): base of the responses; toBundle/fromBundle
// carry a response in intent extras (type 2 authorization, 4 share; errorCode 0 is success).
package com.bytedance.sdk.open.aweme.common.model;

import android.os.Bundle;

public abstract class BaseResp {
    public static final String KEY_TYPE = "douyin_resp_type";
    public int errorCode;
    public String errorMsg;

    public abstract int getType();

    public boolean isSuccess() { return errorCode == 0; }

    public Bundle toBundle() {
        Bundle b = new Bundle();
        b.putInt(KEY_TYPE, getType());
        b.putInt("douyin_error_code", errorCode);
        b.putString("douyin_error_msg", errorMsg);
        return b;
    }

    public void fromBundle(Bundle b) {
        errorCode = b.getInt("douyin_error_code");
        errorMsg = b.getString("douyin_error_msg");
    }
}
