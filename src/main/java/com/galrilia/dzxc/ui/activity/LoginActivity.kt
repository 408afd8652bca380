/*
 * Login screen that offers three sign-in routes, each started through the presenter and gated by
 * the agreement checkbox. Two of the routes also check that the matching app package is installed.
 * The third-party routes finish asynchronously: results arrive over LiveEventBus and are handed
 * back to the presenter. The presenter then reports back through loginSuccess, umError or onError.
 * Every exit goes through finishLogin.
 */
package com.galrilia.dzxc.ui.activity

import android.app.Activity
import android.content.Intent
import androidx.lifecycle.Observer
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.ToastUtils
import com.galrilia.dzxc.Constants
import com.galrilia.dzxc.R
import com.galrilia.dzxc.bean.LoginBean
import com.galrilia.dzxc.event.WXLoginEvent
import com.galrilia.dzxc.mvp.constract.LoginContract
import com.galrilia.dzxc.mvp.data.ThirdPartyRepository
import com.galrilia.dzxc.mvp.presenter.LoginPresenter
import com.galrilia.dzxc.utils.InfoUtils
import com.galrilia.dzxc.view.NotLoginPopView
import com.jeremyliao.liveeventbus.LiveEventBus
import com.lxj.xpopup.XPopup
import com.cyvetra.baselibrary.base.BaseMvpActivity
import kotlinx.android.synthetic.main.activity_login.*

class LoginActivity : BaseMvpActivity<LoginPresenter>(), LoginContract.View {
    companion object{
        /**
         * Request code the caller should match in onActivityResult, since open starts this screen
         * for a result.
         */
        val REQUEST_CODE=10021
        fun open(context: Activity){
            var intent= Intent(context,LoginActivity::class.java)
            context.startActivityForResult(intent,REQUEST_CODE)
        }
    }
    override fun setPresenter(): LoginPresenter {
        // The repository is built with this activity as its context, and the activity is also
        // passed as the contract view.
        return LoginPresenter(ThirdPartyRepository(this),this)
    }


    override fun getLayoutId(): Int =R.layout.activity_login

    override fun isStatusBarEnabled()=true

    // Starts true, so the agreement counts as accepted until the user taps iv_check; iv_check
    // flips it and swaps the icon to match.
    var isChecked=true
    override fun initData() {
        // Runs first so the presenter is set up before any button can call loginUmeng.
        mPresenter?.initUmengLogin()
        tv_cancel.setOnClickListener {
            // In the popup, onCancel closes this screen through finishLogin, while onConfirm does
            // nothing and leaves the screen open.
            XPopup.Builder(this).asCustom(NotLoginPopView(this,object : NotLoginPopView.OnPopListener{
                override fun onCancel() {
                    finishLogin()
                }
                override fun onConfirm() {

                }
            })).show()
        }
        tv_login.setOnClickListener {
            if(!checkInit())
                return@setOnClickListener
            mPresenter?.loginUmeng()
        }
        tv_fw.setOnClickListener{
            WebViewActivity.startUrl(this,Constants.USER_AGREEMENT)
        }
        tv_ys.setOnClickListener{
            WebViewActivity.startUrl(this,Constants.PRIVACY_POLICY)
        }
        // The order is agreement check, then installed-package check, then the presenter call; a
        // failing step shows its toast and stops.
        iv_douyin.setOnClickListener {
            if(!checkInit())
                return@setOnClickListener
            if(!AppUtils.isAppInstalled("com.ss.android.ugc.aweme")) {
                ToastUtils.showShort(getString(R.string.dou_yin_install_tip))
                return@setOnClickListener
            }
            mPresenter?.loginDouyin()
        }
        iv_wx.setOnClickListener {
            if(!checkInit())
                return@setOnClickListener
            if(!AppUtils.isAppInstalled("com.tencent.mm")) {
                ToastUtils.showShort(getString(R.string.wei_xin_install_tip))
                return@setOnClickListener
            }
            mPresenter?.loginWx()
        }
        // Observing with this activity as lifecycle owner ties the subscription to the screen's
        // lifecycle; the string payload is passed straight to getDouyinToken.
        LiveEventBus.get("douyin_author_suc", String::class.java).observe(this,
            Observer { t -> mPresenter?.getDouyinToken(t) })
        LiveEventBus.get(WXLoginEvent::class.java).observe(this, Observer {
            // The openid is saved to SPUtils before the presenter call, so it is stored even if
            // that login then fails.
            SPUtils.getInstance().put(Constants.WX_OPEN_ID,it.openid)
            mPresenter?.loginWx(it.openid,it.access_token)
        })

        iv_check.setOnClickListener{
            if(isChecked) {
                isChecked=false
                iv_check.setImageResource(R.mipmap.ic_gx_off)
            }else{
                isChecked=true
                iv_check.setImageResource(R.mipmap.ic_gx_on)
            }
        }
    }
    // Only the three login buttons call this; the agreement and privacy links open whether or not
    // the box is checked.
    fun checkInit():Boolean{
        if(!isChecked) {
            ToastUtils.showShort(getString(R.string.login_check_tip))
            return false
        }
        return true
    }
    override fun loginSuccess(loginBean: LoginBean) {
        // Login data is handed to InfoUtils before the screen closes.
        InfoUtils.loginSuccess(loginBean)
        ToastUtils.showShort(getString(R.string.login_suc_ok))
        finishLogin()
    }

    override fun umError(msg: String) {
        ToastUtils.showShort(msg)
    }
    fun finishLogin() {
        // Both a successful login and the popup's onCancel come through here, so the caller gets
        // RESULT_OK in either case.
        setResult(Activity.RESULT_OK)
        finish()
    }

    override fun onError(tag: Any?, errorMsg: Any) {
        ToastUtils.showShort(errorMsg.toString())
    }
}
