// Replacement for XPopup's bottom sheet popup (com.lxj.xpopup), not served by Maven Central.
package com.lxj.xpopup.core;

import android.content.Context;
import android.view.Gravity;

/** A popup whose layout fills the width at the bottom of the screen. */
public class BottomPopupView extends BasePopupView {
    public BottomPopupView(Context context) {
        super(context, Gravity.BOTTOM, 1f);
    }
}
