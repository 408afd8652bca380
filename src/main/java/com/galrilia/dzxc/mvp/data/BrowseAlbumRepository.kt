/*
 * Posts a BrowseAlBumApi request for one album_id and returns nothing, so callers never learn
 * whether it reached the server.
 */
package com.galrilia.dzxc.mvp.data

import android.content.Context

import androidx.lifecycle.LifecycleOwner

import com.galrilia.dzxc.mvp.data.api.BrowseAlBumApi
import com.hjq.http.EasyHttp
import com.hjq.http.listener.OnHttpListener
import com.cyvetra.baselibrary.base.http.model.HttpData

class BrowseAlbumRepository(val mContext: Context) {

    fun browseAlbum(album_id: Int) {
        // mContext must be a LifecycleOwner, or this cast throws ClassCastException before any
        // request is sent.
        EasyHttp.post(mContext as LifecycleOwner)
            .api(BrowseAlBumApi(album_id))
            .request(object : OnHttpListener<HttpData<Any>> {
                // Both callbacks have empty bodies, so success and failure look the same to every
                // caller.
                override fun onSucceed(result: HttpData<Any>) {

                }

                override fun onFail(e: Exception) {
                }

            })

    }

}
