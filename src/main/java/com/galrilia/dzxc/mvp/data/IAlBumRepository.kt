/*
 * Album source in which the listener's type parameter T fixes the response type the caller
 * expects.
 */
package com.galrilia.dzxc.mvp.data

import com.hjq.http.listener.OnHttpListener

interface IAlBumRepository {
    fun <T> getMyAlbums(page: Int? = 1, size: Int? = 100, listener: OnHttpListener<T>)
}
