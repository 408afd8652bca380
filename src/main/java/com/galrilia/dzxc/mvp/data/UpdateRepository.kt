/*
 * Sends the package name and version code as a GET tied to mContext's lifecycle and passes the
 * typed reply to listener; mContext must be a LifecycleOwner.
 */
package com.galrilia.dzxc.mvp.data

import android.content.Context

import androidx.lifecycle.LifecycleOwner

import com.galrilia.dzxc.mvp.data.api.UpdateApi
import com.hjq.http.EasyHttp
import com.hjq.http.listener.OnHttpListener

class UpdateRepository constructor(val mContext: Context) {

    fun <T> update(pkg:String, version_code:Int, listener: OnHttpListener<T>) {
        with(EasyHttp.get(mContext as LifecycleOwner)){
            api(UpdateApi(pkg, version_code))
        }.request(listener)
    }
}
