// Stand-in for the Umeng one-tap sign-in SDK (umverify, not served): a parsed result.
package com.umeng.umverify.model;

import com.google.gson.Gson;

public class UMTokenRet {
    public String code;
    public String msg;
    public String token;

    public static UMTokenRet fromJson(String json) { return new Gson().fromJson(json, UMTokenRet.class); }
}
