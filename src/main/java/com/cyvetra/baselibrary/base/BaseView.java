package com.cyvetra.baselibrary.base;

import android.content.Context;

/** The view a presenter talks to. */
public interface BaseView {

    void showLoading();

    void dismissLoading();

    void onEmpty(Object tag);

    void onError(Object tag, Object errorMsg);

    /** The context requests and resources are made with (the activity). */
    Context getMContext();

    /** Whether the view can still take results. */
    boolean isActive();
}
