package com.cyvetra.baselibrary.base;

/** An activity with a presenter: made by setPresenter() before initView/initData, destroyed with the activity. */
public abstract class BaseMvpActivity<P extends BasePresenter> extends UiActivity {

    protected P mPresenter;

    protected abstract P setPresenter();

    @Override
    protected void initActivity() {
        mPresenter = setPresenter();
        super.initActivity();
    }

    @Override
    protected void onDestroy() {
        if (mPresenter != null) {
            mPresenter.onDestroy();
        }
        super.onDestroy();
    }
}
