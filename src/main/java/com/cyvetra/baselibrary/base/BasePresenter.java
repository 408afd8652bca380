package com.cyvetra.baselibrary.base;

/** A presenter: the screen starts it when it needs its data and destroys it with the screen. */
public interface BasePresenter {

    void start();

    void onDestroy();
}
