/*
 * Entry screen that gates the app on a one-time consent popup. When the IS_FIRST flag is false,
 * which includes never having been saved, a StartPopup is shown: agreeing continues and stores
 * true so later launches skip the popup, declining finishes, and the two links open agreement
 * pages in WebViewActivity. continueStart opens MainActivity and finishes this screen so back does
 * not return to it.
 */
package com.galrilia.dzxc.ui.activity

import android.content.Intent
import android.view.View

import com.blankj.utilcode.util.SPUtils
import com.galrilia.dzxc.Constants
import com.galrilia.dzxc.R
import com.galrilia.dzxc.main.MainActivity
import com.galrilia.dzxc.view.StartPopup
import com.lxj.xpopup.XPopup
import com.cyvetra.baselibrary.base.BaseActivity

class SplashActivity: BaseActivity() {

    override fun initData() {
        if(!SPUtils.getInstance().getBoolean(Constants.IS_FIRST)){
            XPopup.Builder(this).asCustom(StartPopup(this, object : StartPopup.Callback {
                override fun onClick(view: View?) {
                    when(view!!.id){
                        R.id.tv_agreed->{
                            continueStart()
                            // finish inside continueStart does not end this handler, so the flag
                            // is still saved.
                            SPUtils.getInstance().put(Constants.IS_FIRST,true)
                        }
                        R.id.tv_not_agreed->{
                            finish()
                        }
                        R.id.tv_user_agreement-> {WebViewActivity.startUrl(this@SplashActivity, Constants.USER_AGREEMENT)}
                        R.id.tv_privacy_policy->{WebViewActivity.startUrl(this@SplashActivity, Constants.PRIVACY_POLICY)}
                    }
                }
            })
            ).show()
        }else{
            continueStart()
        }
    }

    fun continueStart(){
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_splash
    }
}
