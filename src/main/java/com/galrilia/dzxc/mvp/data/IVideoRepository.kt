/*
 * Declares one action, liking by album_id, with the response passed to a typed listener.
 */
package com.galrilia.dzxc.mvp.data

import com.hjq.http.listener.OnHttpListener

interface IVideoRepository {
    fun <T> likeVideo(album_id: String, listener: OnHttpListener<T>)
}
