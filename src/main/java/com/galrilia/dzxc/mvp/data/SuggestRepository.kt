/*
 * Sends feedback by POSTing a SuggestApi built from pkg, contact and content, and leaves the
 * response to the caller's listener.
 */
package com.galrilia.dzxc.mvp.data

import android.content.Context

import androidx.lifecycle.LifecycleOwner

import com.galrilia.dzxc.mvp.data.api.SuggestApi
import com.hjq.http.EasyHttp
import com.hjq.http.listener.OnHttpListener

class SuggestRepository(val mContext: Context) {

    fun <T> suggest(
        pkg: String,
        contact: String,
        content: String,
        listener: OnHttpListener<T>
    ) {
        // The cast throws ClassCastException unless mContext is a LifecycleOwner.
        EasyHttp.post(mContext as LifecycleOwner)
                .api(SuggestApi(pkg,contact,content))
                .request(listener)
    }
}
