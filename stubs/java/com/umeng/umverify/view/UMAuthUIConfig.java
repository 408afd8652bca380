// Stand-in for the Umeng one-tap sign-in SDK (umverify, not served): the login page's look,
// accepted and unused (this stand-in shows no page).
package com.umeng.umverify.view;

public class UMAuthUIConfig {
    public static class Builder {
        public Builder setNavColor(int color) { return this; }
        public Builder setStatusBarColor(int color) { return this; }
        public UMAuthUIConfig create() { return new UMAuthUIConfig(); }
    }
}
