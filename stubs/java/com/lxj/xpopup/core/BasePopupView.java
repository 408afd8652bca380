// Replacement for XPopup's popup base class (com.lxj.xpopup), not served by Maven Central.
// The popup is a full-screen overlay added to the activity's content view (so fragments inside
// it find their containers); the impl layout is inflated into a box placed by gravity.
package com.lxj.xpopup.core;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lxj.xpopup.interfaces.SimpleCallback;

public abstract class BasePopupView extends FrameLayout {
    private final int gravity;
    private final float widthRatio;
    /** The box that holds the impl layout. */
    protected FrameLayout implContainer;
    private boolean shadowBg = true, outsideDismiss = true, backDismiss = true;
    private SimpleCallback callback;

    public BasePopupView(Context context) {
        this(context, android.view.Gravity.CENTER, 0.85f);
    }

    protected BasePopupView(Context context, int gravity, float widthRatio) {
        super(context);
        this.gravity = gravity;
        this.widthRatio = widthRatio;
    }

    /** Options from XPopup.Builder. */
    public void setOptions(boolean shadowBg, boolean outsideDismiss, boolean backDismiss, SimpleCallback callback) {
        this.shadowBg = shadowBg;
        this.outsideDismiss = outsideDismiss;
        this.backDismiss = backDismiss;
        this.callback = callback;
    }

    /** Layout inflated into the popup; 0 for none. */
    protected int getImplLayoutId() {
        return 0;
    }

    /** Largest height of the layout in pixels; 0 for no limit. */
    protected int getMaxHeight() {
        return 0;
    }

    /** Called once, when the popup first shows, with its layout inflated and attached. */
    protected void onCreate() {}

    protected void onDismiss() {}

    public boolean isShow() {
        return getParent() != null;
    }

    public BasePopupView show() {
        Context c = getContext();
        while (!(c instanceof Activity) && c instanceof ContextWrapper) c = ((ContextWrapper) c).getBaseContext();
        if (isShow() || !(c instanceof Activity) || ((Activity) c).isFinishing()) return this;
        boolean first = implContainer == null;
        if (first) {
            implContainer = new FrameLayout(getContext()) {
                @Override
                protected void onMeasure(int w, int h) {
                    int max = BasePopupView.this.getMaxHeight();
                    if (max > 0 && (MeasureSpec.getMode(h) == MeasureSpec.UNSPECIFIED || MeasureSpec.getSize(h) > max))
                        h = MeasureSpec.makeMeasureSpec(max, MeasureSpec.AT_MOST);
                    if (widthRatio < 1) w = MeasureSpec.makeMeasureSpec((int) (MeasureSpec.getSize(w) * widthRatio), MeasureSpec.AT_MOST);
                    super.onMeasure(w, h);
                }
            };
            implContainer.setClickable(true);
            addView(implContainer, new LayoutParams(widthRatio >= 1 ? LayoutParams.MATCH_PARENT : LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT, gravity));
            if (getImplLayoutId() != 0) LayoutInflater.from(getContext()).inflate(getImplLayoutId(), implContainer, true);
            setOnClickListener(v -> { if (outsideDismiss) dismiss(); });
            setFocusableInTouchMode(true);
        }
        setBackgroundColor(shadowBg ? 0x80000000 : 0);
        ViewGroup root = ((Activity) c).findViewById(android.R.id.content);
        root.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        if (first) onCreate();
        requestFocus();
        if (callback != null) callback.onShow();
        return this;
    }

    public void dismiss() {
        if (!isShow()) return;
        ((ViewGroup) getParent()).removeView(this);
        onDismiss();
        if (callback != null) callback.onDismiss();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() != KeyEvent.KEYCODE_BACK) return super.dispatchKeyEvent(event);
        if (event.getAction() == KeyEvent.ACTION_UP && backDismiss) dismiss();
        return true;
    }
}
