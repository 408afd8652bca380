// Replacement for the TitleBar library's view (com.hjq.bar.TitleBar), not served by Maven Central.
// A FrameLayout with left, title and right TextViews built in code. From XML it reads only
// framework attributes: android:title, android:drawableLeft (left icon), android:drawableRight
// (right icon).
package com.hjq.bar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class TitleBar extends FrameLayout {
    private static final int[] ATTRS = {android.R.attr.drawableLeft, android.R.attr.drawableRight, android.R.attr.title};
    private final TextView left, title, right;
    private OnTitleBarListener listener;

    public TitleBar(Context context) {
        this(context, null);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        int pad = dp(12);
        setMinimumHeight(dp(48));
        left = add(Gravity.START | Gravity.CENTER_VERTICAL, pad);
        title = add(Gravity.CENTER, 0);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        title.setTextColor(Color.BLACK);
        right = add(Gravity.END | Gravity.CENTER_VERTICAL, pad);
        TypedArray a = context.obtainStyledAttributes(attrs, ATTRS);
        // With no android:drawableLeft the left view stays hidden, whereas the library's TitleBar
        // shows a back arrow on the left by default.
        icon(left, a.getDrawable(0));
        icon(right, a.getDrawable(1));
        title.setText(a.getText(2));
        a.recycle();
        left.setOnClickListener(v -> { if (listener != null) listener.onLeftClick(v); });
        title.setOnClickListener(v -> { if (listener != null) listener.onTitleClick(v); });
        right.setOnClickListener(v -> { if (listener != null) listener.onRightClick(v); });
    }

    private TextView add(int gravity, int pad) {
        TextView t = new TextView(getContext());
        t.setGravity(Gravity.CENTER);
        t.setPadding(pad, 0, pad, 0);
        addView(t, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, gravity));
        return t;
    }

    private static void icon(TextView t, Drawable d) {
        t.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
        t.setVisibility(d == null ? GONE : VISIBLE);
    }

    private int dp(int v) {
        return (int) (v * getResources().getDisplayMetrics().density + 0.5f);
    }

    public void setOnTitleBarListener(OnTitleBarListener l) {
        listener = l;
    }

    public void setTitle(CharSequence text) {
        title.setText(text);
    }

    public CharSequence getTitle() {
        return title.getText();
    }
}
