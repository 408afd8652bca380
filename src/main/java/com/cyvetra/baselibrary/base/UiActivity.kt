/*
 * Base activity that ties a title bar, an immersive status bar and one shared loading popup into
 * the screen's lifecycle and its HTTP callbacks. initLayout hooks up the title bar listener and,
 * when enabled, applies the cached ImmersionBar config and places the title bar below the status
 * bar. Loading requests from BaseView and from OnHttpListener all go through showDialog and
 * hideDialog, which share the mShowAsked flag and the popup. onDestroy dismisses the popup and
 * drops it.
 */
package com.cyvetra.baselibrary.base

import android.content.Context
import android.view.View
import androidx.annotation.StringRes
import com.blankj.utilcode.util.ToastUtils
import com.gyf.immersionbar.ImmersionBar
import com.hjq.bar.TitleBar
import com.hjq.http.listener.OnHttpListener
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.cyvetra.baselibrary.base.action.TitleBarAction
import okhttp3.Call

abstract class UiActivity : BaseActivity(), BaseView, TitleBarAction, OnHttpListener<Any> {

  /** 状态栏沉浸  */
  var mImmersionBar: ImmersionBar? = null

  /** 标题栏  */
  var mTitleBar: TitleBar? = null
  var mLoadingPop: BasePopupView? = null

  override fun initLayout() {
    super.initLayout()
    // This runs after super.initLayout, so the content view exists when getTitleBar searches it.
    // If no title bar is found, the listener and the immersion binding are both skipped.
    titleBar?.setOnTitleBarListener(this)
    if (isStatusBarEnabled()) {
      // 初始化沉浸式状态栏
      getStatusBarConfig()?.init()
      // 设置标题栏沉浸
      if (titleBar != null) {
        ImmersionBar.setTitleBar(this, titleBar!!)
      }
    }
  }

  /**
   * 是否使用沉浸式状态栏
   */
  protected open fun isStatusBarEnabled(): Boolean
    = true

  /**
   * 是否使用状态栏字体深色模式
   */
  protected open fun isStatusBarDarkFont(): Boolean
    = true

  /**
   * 初始化沉浸式状态栏
   */
  protected open fun createStatusBarConfig(): ImmersionBar {
    return ImmersionBar.with(this) // 默认状态栏字体颜色为黑色
      .keyboardEnable(true)  // 解决软键盘与底部输入框冲突问题
      .statusBarDarkFont(isStatusBarDarkFont())
  }

  open fun getStatusBarConfig(): ImmersionBar? {
    if (mImmersionBar == null) {
      // The config is built once and cached, so later calls return the same ImmersionBar even if
      // isStatusBarDarkFont would now answer differently.
      mImmersionBar = createStatusBarConfig()
    }
    return mImmersionBar
  }

  override fun getTitleBar(): TitleBar? {
    if (mTitleBar == null) {
      // The lookup happens on first access only; if nothing is found, the field stays null and the
      // search runs again on the next call.
      mTitleBar = findTitleBar(contentView)
    }
    return mTitleBar
  }


  override fun setTitle(@StringRes id: Int) {
    // Assigning title goes to the CharSequence overload below, so the title bar is updated as
    // well.
    title = resources.getString(id)
  }

  override fun setTitle(title: CharSequence?) {
    super<TitleBarAction>.setTitle(title)
    titleBar?.title = title
  }

  /**
   * [TitleBar.OnTitleBarListener]
   */
  override fun onLeftClick(v: View?) {
    onBackPressed()
  }
  open fun isShowDialog(): Boolean {
    mLoadingPop?.let {
      if (it.isShow()) return true
    }
    return  false
  }
  /** Cleared by hideDialog, so a hide that comes before the deferred show has run wins. */
  private var mShowAsked = false
  fun showDialog(){
    mShowAsked = true
    // The popup work is deferred through postDelayed, so the activity may be finishing, or the
    // popup already hidden again, by the time it runs; that is rechecked first.
    postDelayed({
      if (isFinishing() || !mShowAsked) {
        return@postDelayed
      }
      if (mLoadingPop == null) {
        // The popup is created on the first deferred show and reused until onDestroy clears it;
        // neither the back key nor an outside touch can dismiss it.
        mLoadingPop = XPopup.Builder(this@UiActivity)
          .hasShadowBg(false) // 有无阴影背景
          .dismissOnBackPressed(false)
          .dismissOnTouchOutside(false)
          .asLoading()
      }
      if (!mLoadingPop!!.isShow){
        mLoadingPop?.show()
      }
    }, 0)
  }
  fun hideDialog() {
    mShowAsked = false
    mLoadingPop?.let {
      // Only a visible popup is dismissed. If the show is still pending, clearing mShowAsked is
      // enough to cancel it.
      if(it.isShow&&!isFinishing()){
          it.dismiss()
      }
    }
  }

  override fun showLoading() {
    showDialog()
  }

  override fun dismissLoading() {
    hideDialog()
  }

  override fun onSucceed(result: Any?) {

  }

  override fun onEmpty(tag: Any) {
    hideDialog()
  }

  override fun onError(tag: Any?, errorMsg: Any) {
    hideDialog()
  }

  override fun getMContext(): Context {
    return this
  }

  override fun onDestroy() {
    if (isShowDialog()) {
      mLoadingPop?.dismiss()
    }
    mLoadingPop = null
    super.onDestroy()
  }

  override fun onStart(call: Call?) {
    showDialog()
  }

  override fun onFail(e: Exception) {
    ToastUtils.showShort(e.message)

  }

  override fun onEnd(call: Call?) {
    hideDialog()

  }

  override fun isActive(): Boolean {
    return true
  }
}
