/*
 * Runs the settings screen: the version line, a header that depends on login state, and rows for
 * logout, web pages, feedback and the update check. initData fills the views and also attaches
 * every click listener. It runs again after a successful login and after logout, so the header and
 * loginState are redrawn from Constants.verify. The update row asks UpdateRepository for a newer
 * build and hands any result to AllenVersionChecker to download. onDestroy cancels any of that
 * checker's tasks still running.
 */
package com.galrilia.dzxc.ui.activity

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.allenliu.versionchecklib.v2.AllenVersionChecker
import com.allenliu.versionchecklib.v2.builder.UIData
import com.allenliu.versionchecklib.v2.callback.ForceUpdateListener
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.galrilia.dzxc.App
import com.galrilia.dzxc.Constants
import com.galrilia.dzxc.R
import com.galrilia.dzxc.mvp.data.UpdateRepository
import com.galrilia.dzxc.mvp.data.api.UpdateApi
import com.galrilia.dzxc.other.AppConfig
import com.galrilia.dzxc.utils.InfoUtils
import com.hjq.http.listener.OnHttpListener
import com.cyvetra.baselibrary.base.BaseActivity
import com.cyvetra.baselibrary.base.UiActivity
import com.cyvetra.baselibrary.base.extension.setVisible
import com.cyvetra.baselibrary.base.http.model.HttpData
import com.cyvetra.baselibrary.view.CircleImageView

class SettingActivity : UiActivity() {
    companion object{
        fun open(context: Activity){
            context.startActivity(Intent(context,SettingActivity::class.java))
        }
    }
    /**
     * Copy of Constants.verify taken at each initData; the header only opens login while this is
     * false.
     */
    var loginState=false

    override fun getLayoutId(): Int {
        return R.layout.activity_setting
    }

    override fun initData() {
        val version = findViewById<TextView>(R.id.tv_version)
        // The version_tip string receives the version name as its format argument.
        version.text= String.format(getString(R.string.version_tip), AppConfig.getVersionName())
        // Logged in: if InfoUtils.getInfo() returns null, the name and avatar stay as they were,
        // but the exit row is still shown.
        if (Constants.verify){
            loginState=true
            InfoUtils.getInfo()?.let {
                findViewById<TextView>(R.id.tv_name).text=it.nickname
                // The avatar is center-cropped into the circle view, with the launcher background
                // as placeholder while it loads.
                Glide.with(this).load(it.avatar).centerCrop().apply(RequestOptions().placeholder(R.drawable.ic_launcher_background)).into(findViewById<CircleImageView>(R.id.iv_head))
            }
            findViewById<LinearLayout>(R.id.ll_exit).setVisible(true)
        }else{
            // Logged out: prompt text, hidden exit row and the default avatar.
            loginState=false
            findViewById<TextView>(R.id.tv_name).text=getString(R.string.please_login)
            findViewById<LinearLayout>(R.id.ll_exit).setVisible(false)
            findViewById<CircleImageView>(R.id.iv_head).setImageResource(R.drawable.ic_launcher_background)
        }
        // Re-running initData replaces rather than stacks these listeners, because
        // setOnClickListener keeps only the last one.
        findViewById<ConstraintLayout>(R.id.cl_login).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                if (!loginState){
                    // Uses the base class's callback form; only RESULT_OK triggers initData, so a
                    // cancelled login leaves the screen unchanged.
                    startActivityForResult(Intent(this@SettingActivity,LoginActivity::class.java),object :BaseActivity.OnActivityCallback{
                        override fun onActivityResult(resultCode: Int, data: Intent?) {
                            if (resultCode == RESULT_OK) {
                                initData()
                            }
                        }
                    })
                }
            }
        })
        findViewById<LinearLayout>(R.id.ll_exit).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                // After clearing the login, initData redraws the header from Constants.verify and
                // InfoUtils as they stand now.
                InfoUtils.exitLogin()
                ToastUtils.showShort(getString(R.string.login_exit_ok))
                initData()
            }
        })
        findViewById<LinearLayout>(R.id.ll_about).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                // This row and the two text links below each open WebViewActivity on a fixed URL
                // constant.
                WebViewActivity.startUrl(this@SettingActivity, Constants.ABOUT_WE)
            }
        })
        findViewById<TextView>(R.id.tv_fw).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                WebViewActivity.startUrl(this@SettingActivity, Constants.USER_AGREEMENT)
            }
        })
        findViewById<TextView>(R.id.tv_ys).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                WebViewActivity.startUrl(this@SettingActivity, Constants.PRIVACY_POLICY)
            }
        })
        findViewById<LinearLayout>(R.id.ll_suggest).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                SuggestActivity.open(this@SettingActivity)
            }
        })
        findViewById<LinearLayout>(R.id.ll_update).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                // The server decides from the package name and current version code whether a
                // newer build exists.
                UpdateRepository(this@SettingActivity).update(AppConfig.getPackageName(),AppConfig.getVersionCode(),object :OnHttpListener<HttpData<UpdateApi.UpdateBean>>{
                    override fun onSucceed(result: HttpData<UpdateApi.UpdateBean>?) {
                        // A null data field, including a null result, counts as already up to date
                        // and only shows a toast.
                        if(result?.data==null){
                            ToastUtils.showShort("已经是最新版本")
                        }else{
                            result?.data?.let {
                            // Builds a download-only task with the server's description and
                            // apk_url. It always re-downloads and shows no progress dialog. The
                            // file is saved under Constants.APK_PATH, named from the app name and
                            // the current (not the new) version name, e.g. "App-1.0.apk" for app
                            // name App at version 1.0.
                            val builder = AllenVersionChecker
                                .getInstance()
                                .downloadOnly(
                                    UIData.create()
                                        .setTitle("版本更新")
                                        .setContent(it.description)
                                        .setDownloadUrl(it.apk_url)
                                )
                                .setForceRedownload(true)
                                .setShowDownloadingDialog(false)
                                .setDownloadAPKPath(Constants.APK_PATH)
                                .setApkName(getString(R.string.app_name)+"-"+ AppConfig.getVersionName()+".apk")
                            // For mandatory updates, the checker's force callback closes this
                            // screen and exits the whole app via App.exitApp.
                            if (it.must_update){
                                builder.setForceUpdateListener(object :ForceUpdateListener{
                                    override fun onShouldForceUpdate() {
                                        finish()
                                        App.exitApp()
                                    }
                                })
                                }
                            // The task starts only here, after the optional force listener is
                            // attached.
                            builder.executeMission(this@SettingActivity)
                            }
                        }
                    }
                    override fun onFail(e: Exception?) {
                        // On failure the exception message is shown as a toast; it may be null.
                        ToastUtils.showShort(e?.message)
                    }
                })
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels every AllenVersionChecker task so no update download or dialog outlives this
        // activity.
        AllenVersionChecker.getInstance().cancelAllMission()
    }
}
