// Stand-in for the Douyin open SDK (not served): Douyin is not installed here, so authorize and
// share open nothing and answer false. handleIntent hands a response carried in the intent's
// extras (written by BaseResp.toBundle) to the handler's onResp.
package com.bytedance.sdk.open.douyin.api;

import android.content.Intent;
import android.os.Bundle;

import com.bytedance.sdk.open.aweme.authorize.model.Authorization;
import com.bytedance.sdk.open.aweme.common.handler.IApiEventHandler;
import com.bytedance.sdk.open.aweme.common.model.BaseResp;
import com.bytedance.sdk.open.aweme.share.Share;

public class DouYinOpenApi {
    public boolean authorize(Authorization.Request request) { return false; }
    public boolean share(Share.Request request) { return false; }

    /** False when the intent carries no response. */
    public boolean handleIntent(Intent intent, IApiEventHandler handler) {
        Bundle b = intent == null ? null : intent.getExtras();
        if (b == null || handler == null) return false;
        int type = b.getInt(BaseResp.KEY_TYPE, -1);
        BaseResp resp = type == 2 ? new Authorization.Response() : type == 4 ? new Share.Response() : null;
        if (resp == null) return false;
        resp.fromBundle(b);
        handler.onResp(resp);
        return true;
    }
}
