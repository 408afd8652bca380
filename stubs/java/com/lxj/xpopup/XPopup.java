// Replacement for the XPopup library's entry point (com.lxj.xpopup), not served by Maven Central.
package com.lxj.xpopup;

import android.content.Context;
import android.widget.ProgressBar;

import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.core.CenterPopupView;
import com.lxj.xpopup.interfaces.SimpleCallback;

public final class XPopup {
    private XPopup() {}

    /** Collects the options, then builds the popup with asCustom or asLoading. */
    public static class Builder {
        private final Context context;
        private boolean shadowBg = true, outside = true, back = true;
        private SimpleCallback callback;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder hasShadowBg(boolean v) {
            shadowBg = v;
            return this;
        }

        public Builder dismissOnTouchOutside(boolean v) {
            outside = v;
            return this;
        }

        public Builder dismissOnBackPressed(boolean v) {
            back = v;
            return this;
        }

        /** Popups here are never dragged, so this changes nothing. */
        public Builder enableDrag(boolean v) {
            return this;
        }

        public Builder setPopupCallback(SimpleCallback cb) {
            callback = cb;
            return this;
        }

        public BasePopupView asCustom(BasePopupView popup) {
            popup.setOptions(shadowBg, outside, back, callback);
            return popup;
        }

        /** A centred spinning progress indicator. */
        public BasePopupView asLoading() {
            return asCustom(new CenterPopupView(context) {
                @Override
                protected void onCreate() {
                    implContainer.addView(new ProgressBar(getContext()));
                }
            });
        }
    }
}
