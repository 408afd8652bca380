/*
 * Sends a template-use request for an id as an EasyHttp GET tied to mContext's lifecycle; nothing
 * about the outcome reaches the caller.
 */
package com.galrilia.dzxc.mvp.data

import android.content.Context

import androidx.lifecycle.LifecycleOwner

import com.galrilia.dzxc.mvp.data.api.UseTemptApi
import com.hjq.http.EasyHttp
import com.hjq.http.listener.OnHttpListener
import com.cyvetra.baselibrary.base.http.model.HttpData

class TemptUseRepository constructor(val mContext: Context){


    fun useTempt(id: Int) {
        with(EasyHttp.get(mContext as LifecycleOwner)){
            api(UseTemptApi(id))
        }.request(object :OnHttpListener<HttpData<Any>>{
            override fun onFail(e: Exception?) {
            }

            override fun onSucceed(result: HttpData<Any>?) {
            }

        })
    }

}
