/*
 * Fetches template categories and per-category template pages as EasyHttp GET requests bound to
 * mContext's lifecycle, handing each typed result to the caller's OnHttpListener.
 */
package com.galrilia.dzxc.mvp.data

import android.content.Context

import androidx.lifecycle.LifecycleOwner

import com.galrilia.dzxc.mvp.data.api.TemptApi
import com.galrilia.dzxc.mvp.data.api.TemptCategoryApi
import com.hjq.http.EasyHttp
import com.hjq.http.listener.OnHttpListener

class TemptRepository constructor(val mContext:Context) : ITemptRepository {

    override fun <T> getTemptCategory(size: Int?, page: Int?, name: String?, listener: OnHttpListener<T>) {
        // mContext must also be a LifecycleOwner, such as an activity; any other Context makes
        // this cast throw ClassCastException.
        with(EasyHttp.get(mContext as LifecycleOwner)){
            api(TemptCategoryApi())
        }.request(listener)
    }

    /**
     * Requests one page of templates for category_id; null page and size go to TemptApi unchanged.
     */
    override fun <T> getTemptsToId(category_id: Int?, page: Int?, size: Int?, name: String?, listener: OnHttpListener<T>) {
        with(EasyHttp.get(mContext as LifecycleOwner)){
            api(TemptApi(category_id, page, size, name ?: ""))
        }.request(listener)
    }
}
