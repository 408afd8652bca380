// Replacement for XPopup's popup callback (com.lxj.xpopup), not served by Maven Central.
package com.lxj.xpopup.interfaces;

/** Told when a popup shows and when it is dismissed; override what is needed. */
public class SimpleCallback {
    public void onShow() {}

    public void onDismiss() {}
}
