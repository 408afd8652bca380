/*
 * Music source that combines paged remote lookup, file download reported to an OnDownloadListener,
 * playback that may return null, and a list of tracks on the device.
 */
package com.galrilia.dzxc.mvp.data

import android.media.MediaPlayer

import com.galrilia.dzxc.mvp.data.api.MusicApi
import com.hjq.http.listener.OnDownloadListener
import com.hjq.http.listener.OnHttpListener

interface IMusicRepository {
    fun <T> getMusics(page: Int? = 1, size: Int? = 8, name: String? = "", listener: OnHttpListener<T>)
    fun downFile(url: String, fileName: String, listener: OnDownloadListener)
    fun playMusic(path: String): MediaPlayer?
    fun getLocalMusic():List<MusicApi.MusicBeanItem>
}
