/*
 * Fragment counterpart of UiActivity: it does the same title bar and status bar setup, but passes
 * every loading popup call to the attached UiActivity. Here isStatusBarEnabled is off by default,
 * so the immersion config is built and applied only when a subclass turns it on. When it is on,
 * onResume applies the cached config again each time the fragment becomes visible.
 */
package com.cyvetra.baselibrary.base

import android.content.Context
import android.view.ViewGroup
import androidx.annotation.StringRes
import com.gyf.immersionbar.ImmersionBar
import com.hjq.bar.TitleBar
import com.cyvetra.baselibrary.base.action.TitleBarAction

abstract class UiFragment<A : UiActivity> : BaseFragment<A>(), BaseView, TitleBarAction{

  /** 状态栏沉浸  */
  var mImmersionBar: ImmersionBar? = null
  /** 标题栏  */
  var mTitleBar: TitleBar? = null

  override fun initFragment() {
    super.initFragment()
    titleBar?.setOnTitleBarListener(this)
    if (isStatusBarEnabled()) {
      // 初始化沉浸式状态栏
      getStatusBarConfig()?.init()
      // 设置标题栏沉浸
      if (titleBar != null) {
        ImmersionBar.setTitleBar(this,  titleBar!!);
      }
    }
  }


  /**
   * 是否使用沉浸式状态栏
   */
  open fun isStatusBarEnabled(): Boolean {
      return false
  }

  /**
   * 状态栏字体深色模式
   */
  protected open fun statusBarDarkFont(): Boolean {
    return true
  }

  /**
   * 初始化沉浸式状态栏
   */
  protected open fun createStatusBarConfig(): ImmersionBar {
    return ImmersionBar.with(this) // 默认状态栏字体颜色为黑色
      .keyboardEnable(true) // 解决软键盘与底部输入框冲突问题
      .statusBarDarkFont(statusBarDarkFont())
  }

  /**
   * 获取状态栏沉浸的配置对象
   */
  open fun getStatusBarConfig(): ImmersionBar? {
    if (mImmersionBar == null) {
      mImmersionBar = createStatusBarConfig()
    }
    return mImmersionBar
  }

  override fun getTitleBar(): TitleBar? {
    if (mTitleBar == null) {
      // The fragment's root view is cast to ViewGroup, so this must be called only after the view
      // exists and when its root is a ViewGroup.
      mTitleBar = findTitleBar(view as ViewGroup)
    }
    return mTitleBar
  }

  override fun setTitle(@StringRes id: Int) {
    setTitle(resources.getString(id))
  }

  override fun setTitle(title: CharSequence?) {
    super<TitleBarAction>.setTitle(title)
    titleBar?.title = title
  }


  open fun isShowDialog(): Boolean {
    // With no attached activity, the popup calls do nothing and this reports false, so fragments
    // of one activity share that activity's single popup.
    return attachActivity?.isShowDialog() ?: false
  }

  open fun showDialog(){
    attachActivity?.showDialog()
  }

  open fun hideDialog(){
    attachActivity?.hideDialog()
  }


  override fun showLoading() {
    showDialog()
  }

  override fun dismissLoading() {
    hideDialog()
  }

  override fun onEmpty(tag: Any) {
    hideDialog()
  }

  override fun onError(tag: Any?, errorMsg: Any) {
    hideDialog()
  }

  override fun onResume() {
    super.onResume()
    /* 给予可见状态，调用状态栏的初始化 */
    if (isStatusBarEnabled()) {
      // 初始化沉浸式状态栏
      getStatusBarConfig()?.init()
    }
  }

  override fun getContext(): Context? {
    // Both contexts come from the attached activity, not from the fragment's own host lookup.
    return attachActivity
  }

  override fun getMContext(): Context {
    return attachActivity
  }

  override fun isActive(): Boolean {
    // The fragment counts as active only while it is added to an activity.
    return isAdded()
  }
}
