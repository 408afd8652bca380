// Stand-in for the Douyin open SDK (not served): authorization request and response (type 2).
package com.bytedance.sdk.open.aweme.authorize.model;

import android.os.Bundle;

import com.bytedance.sdk.open.aweme.common.model.BaseReq;
import com.bytedance.sdk.open.aweme.common.model.BaseResp;

public class Authorization {
    public static class Request extends BaseReq {
        public String scope;
        public String state;
    }

    public static class Response extends BaseResp {
        public String authCode;
        public String grantedPermissions;

        @Override public int getType() { return 2; }

        @Override public Bundle toBundle() {
            Bundle b = super.toBundle();
            b.putString("douyin_auth_code", authCode);
            b.putString("douyin_granted_permissions", grantedPermissions);
            return b;
        }

        @Override public void fromBundle(Bundle b) {
            super.fromBundle(b);
            authCode = b.getString("douyin_auth_code");
            grantedPermissions = b.getString("douyin_granted_permissions");
        }
    }
}
