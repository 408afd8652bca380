/*
 * Implements IAlBumRepository with an EasyHttp GET for AlBumApi, passing the caller's listener
 * through unchanged so the caller's type T decides how the response is handled.
 */
package com.galrilia.dzxc.mvp.data

import android.content.Context

import androidx.lifecycle.LifecycleOwner

import com.galrilia.dzxc.mvp.data.api.AlBumApi
import com.hjq.http.EasyHttp
import com.hjq.http.listener.OnHttpListener

class AlBumRepository(val mContext: Context) : IAlBumRepository{
    override fun <T> getMyAlbums(page: Int?, size: Int?, listener: OnHttpListener<T>) {
        // The cast throws ClassCastException unless mContext is also a LifecycleOwner, and the
        // request is bound to that owner.
        EasyHttp.get(mContext as LifecycleOwner)
                .api(AlBumApi(page,size))
                .request(listener)
    }
}
