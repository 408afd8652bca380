/*
 * Receives the Douyin SDK's callbacks when Douyin returns to this app. onCreate hands the
 * launching intent to a DouYinOpenApi, which then calls back onReq, onResp or onErrorIntent on
 * this activity. onResp turns share results into toasts and forwards a successful authorization
 * code over LiveEventBus. Both onResp and onErrorIntent close the activity once they are done.
 */
package com.galrilia.dzxc.douyinapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.bytedance.sdk.open.aweme.authorize.model.Authorization
import com.bytedance.sdk.open.aweme.common.handler.IApiEventHandler
import com.bytedance.sdk.open.aweme.common.model.BaseReq
import com.bytedance.sdk.open.aweme.common.model.BaseResp
import com.bytedance.sdk.open.aweme.share.Share
import com.bytedance.sdk.open.douyin.DouYinOpenApiFactory
import com.bytedance.sdk.open.douyin.api.DouYinOpenApi
import com.jeremyliao.liveeventbus.LiveEventBus

// 实现IApiEventHandler接口，处理第三方请求和响应
class DouYinEntryActivity : Activity(), IApiEventHandler {
    // 定义一个DouYinOpenApi类型的变量douYinOpenApi
    var douYinOpenApi: DouYinOpenApi? = null

    // 重写onCreate方法，在Activity创建时调用
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // 调用DouYinOpenApiFactory.create方法，创建一个DouYinOpenApi实例
        val douYinOpenApi = DouYinOpenApiFactory.create(this)

        // 处理抖音第三方程序发起的请求
        douYinOpenApi.handleIntent(this.intent, this)

        // 将创建好的DouYinOpenApi实例赋值给douYinOpenApi变量
        this.douYinOpenApi = douYinOpenApi
    }

    /**
     * 接收抖音第三方程序的请求
     * @param req 请求对象
     */
    override fun onReq(req: BaseReq) {
    }

    /**
     * 接收抖音第三方程序的响应
     * @param resp 响应对象
     */
    override fun onResp(resp: BaseResp) {
        // The type value picks the response class: type 4 is cast to Share.Response and type 2 to
        // Authorization.Response, and a mismatched object would throw ClassCastException. Any
        // other type only finishes the activity.
        if (resp.type == 4) {
            val response: Share.Response = resp as Share.Response
            LogUtils.i(" code：" + resp.errorCode + " 文案：" + resp.errorMsg)
            // Codes not listed below show no toast, but the activity still finishes.
            when (response.errorCode) {
                // 分享成功
                0 -> {
                    ToastUtils.showShort("分享抖音成功")
                }

                // 取消分享
                -2 -> {
                    ToastUtils.showShort("取消分享")
                }

                // 发送失败
                -3 -> {
                    ToastUtils.showShort("发送失败")
                }

                // 未获取分享权限或获取权限失败
                -4 -> {
                    ToastUtils.showShort("第三方未获取分享权限或获取权限失败")
                }

                // 文件解析错误
                -5 -> {
                    ToastUtils.showShort("文件解析错误")
                }

                // 未知错误
                -1 -> {
                    ToastUtils.showShort("未知错误")
                }
            }
        } else if (resp.type == 2) {
            val response: Authorization.Response = resp as Authorization.Response
            // A failed authorization is neither logged nor shown. On success the code is posted
            // under the key douyin_author_suc, and listeners must use that exact key to receive
            // it.
            if (resp.isSuccess) {
                LogUtils.i("授权成功，获得权限：" + response.grantedPermissions)
                //返回授权code
                LiveEventBus.get<String>("douyin_author_suc").post(response.authCode)
            }
        }
        this.finish()
    }

    /**
     * 处理错误的Intent
     * @param intent Intent对象
     */
    override fun onErrorIntent(intent: Intent?) {
        Toast.makeText(this, "Intent出错", Toast.LENGTH_LONG).show()
        this.finish()
    }
}
