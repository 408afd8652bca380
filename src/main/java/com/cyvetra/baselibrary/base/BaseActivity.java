/*
 * Gives activities a fixed start-up order: onCreate calls initActivity, which sets the layout from
 * getLayoutId, then runs initView and initData, so views exist by the time initData runs. Results
 * of activities started with a callback are matched to that callback through generated request
 * codes kept in a SparseArray. Key presses are offered to resumed BaseFragment children before the
 * default handling. One main-looper Handler serves delayed posts and is cleared in onDestroy, so
 * queued runnables do not run after the activity is gone.
 */
package com.cyvetra.baselibrary.base;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

/** Base activity: layout, then initView, then initData; click ids, a main-thread handler, results by callback. */
public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener {

    /** Gets the result of an activity started with {@link #startActivityForResult(Intent, OnActivityCallback)}. */
    public interface OnActivityCallback {
        void onActivityResult(int resultCode, @Nullable Intent data);
    }

    /**
     * Bound to the main looper, so runnables posted through postDelayed run on the UI thread
     * whichever thread posts them.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final SparseArray<OnActivityCallback> mCallbacks = new SparseArray<>();
    /**
     * Request codes for callback-based starts begin at 0xF000 and count up, so each pending start
     * gets its own code.
     */
    private int mNextRequestCode = 0xF000;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initActivity();
    }

    protected void initActivity() {
        initLayout();
        initView();
        initData();
    }

    @LayoutRes
    protected abstract int getLayoutId();

    protected void initLayout() {
        // A layout id of 0 skips setContentView, for subclasses that build their views another
        // way.
        if (getLayoutId() != 0) {
            setContentView(getLayoutId());
        }
    }

    protected void initView() {
    }

    protected abstract void initData();

    /** The frame that holds the layout. */
    public ViewGroup getContentView() {
        return findViewById(Window.ID_ANDROID_CONTENT);
    }

    public Handler getHandler() {
        return mHandler;
    }

    public boolean postDelayed(Runnable r, long delayMillis) {
        return mHandler.postDelayed(r, delayMillis);
    }

    /** Sends clicks on these views to {@link #onClick(View)}. */
    public void setOnClickListener(@IdRes int... ids) {
        // Each id must name a view in the current layout; otherwise findViewById returns null and
        // this call throws a NullPointerException.
        for (int id : ids) {
            findViewById(id).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
    }

    public void startActivityForResult(Intent intent, OnActivityCallback callback) {
        // Post-increment: the first call uses 0xF000, the next 0xF001, and so on.
        int requestCode = mNextRequestCode++;
        mCallbacks.put(requestCode, callback);
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Codes not found here were not issued by the callback overload, so they go to the
        // superclass unchanged.
        OnActivityCallback callback = mCallbacks.get(requestCode);
        if (callback == null) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        // Removed before the callback runs, so each callback fires at most once and the map does
        // not keep it after use.
        mCallbacks.remove(requestCode);
        callback.onActivityResult(resultCode, data);
    }

    /** A resumed BaseFragment gets the key first. */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only fragments of the support manager are asked, in its order; the first resumed
        // BaseFragment that returns true consumes the key, and the activity's own handling runs
        // only when none does.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof BaseFragment && fragment.isResumed()
                    && ((BaseFragment<?>) fragment).onKeyDown(keyCode, event)) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Passing null removes every pending runnable and message of this handler, including ones
        // queued with postDelayed.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
