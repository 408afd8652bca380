/*
 * Feedback screen that shows the app version, sends the typed content and contact to
 * SuggestRepository with the package name, and links to the agreement and privacy pages.
 * commitSuggest checks the fields first, then reports progress through the loading dialog and the
 * outcome through a toast.
 */
package com.galrilia.dzxc.ui.activity

import android.app.Activity
import android.content.Intent
import android.widget.EditText
import android.widget.TextView

import com.blankj.utilcode.util.ToastUtils
import com.galrilia.dzxc.Constants
import com.galrilia.dzxc.R
import com.galrilia.dzxc.mvp.data.SuggestRepository
import com.galrilia.dzxc.other.AppConfig
import com.hjq.http.listener.OnHttpListener
import com.cyvetra.baselibrary.base.UiActivity
import com.cyvetra.baselibrary.base.extension.clickDelay
import com.cyvetra.baselibrary.base.http.model.HttpData

import okhttp3.Call

class SuggestActivity : UiActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activity_suggest
    }

    companion object {
        fun open(context: Activity) {
            context.startActivity(Intent(context, SuggestActivity::class.java))
        }
    }

    override fun initData() {

        // The version_tip string is a format pattern filled with the current version name.
        findViewById<TextView>(R.id.tv_version).text = String.format(getString(R.string.version_tip), AppConfig.getVersionName())

        findViewById<TextView>(R.id.tv_commit).clickDelay {
            commitSuggest()
        }

        findViewById<TextView>(R.id.tv_fw).setOnClickListener {
            WebViewActivity.startUrl(this,Constants.USER_AGREEMENT)
        }

        findViewById<TextView>(R.id.tv_ys).setOnClickListener {
            WebViewActivity.startUrl(this,Constants.PRIVACY_POLICY)
        }
    }


    /**
     * Both fields are required: an empty one shows its own toast and returns before any request.
     * Only emptiness is checked, so text made of spaces passes.
     */
    fun commitSuggest() {
        val content = findViewById<EditText>(R.id.et_content).text.toString()
        if (content.isEmpty()) {
            ToastUtils.showShort(getString(R.string.suggest_content_tip))
            return
        }

        val contact = findViewById<EditText>(R.id.et_contact).text.toString()
        if (contact.isEmpty()) {
            ToastUtils.showShort(getString(R.string.suggest_contact_tip))
            return
        }

        // onStart shows the loading dialog and onEnd dismisses it, so the dialog closes on success
        // and failure alike; neither outcome clears the form or closes the screen.
        SuggestRepository(this).suggest(
            AppConfig.getPackageName(),
            contact,
            content,
            object : OnHttpListener<HttpData<Any>> {
                override fun onStart(call: Call) {
                    showLoading()
                }

                override fun onSucceed(result: HttpData<Any>?) {
                    ToastUtils.showShort("提交成功")
                }

                override fun onFail(e: Exception?) {
                    ToastUtils.showShort("提交失败")
                }

                override fun onEnd(call: Call) {
                    dismissLoading()
                }
            })
    }
}
