/*
 * Backs IMusicRepository with EasyHttp requests, MediaPlayer playback and MusicUtils for tracks on
 * the device. Every network call casts mContext to LifecycleOwner. A Context that is not a
 * LifecycleOwner therefore fails on its first request.
 */
package com.galrilia.dzxc.mvp.data

import android.content.Context
import android.media.MediaPlayer

import androidx.lifecycle.LifecycleOwner

import com.blankj.utilcode.util.PathUtils
import com.galrilia.dzxc.mvp.data.api.MusicApi
import com.galrilia.dzxc.utils.MusicUtils
import com.hjq.http.EasyHttp
import com.hjq.http.listener.OnDownloadListener
import com.hjq.http.listener.OnHttpListener
import com.hjq.http.model.HttpMethod

import java.io.File
import java.io.IOException

class MusicRepository(val mContext: Context) : IMusicRepository {
    override fun <T> getMusics(page: Int?, size: Int?, name: String?, listener: OnHttpListener<T>) {
        EasyHttp.get(mContext as LifecycleOwner)
                .api(MusicApi(size, page, name))
                .request(listener)
    }

    override fun downFile(url: String, fileName: String, listener: OnDownloadListener) {
        EasyHttp.download(mContext as LifecycleOwner)
                .method(HttpMethod.GET)
                .file(File(PathUtils.getExternalDownloadsPath(), fileName))
                .url(url)
                .listener(listener)
                .start()
    }

    override fun playMusic(path: String): MediaPlayer? {
        var player: MediaPlayer? = null
        return try {
            player = MediaPlayer()
            player.setDataSource(path)
            // prepare() is synchronous and blocks the calling thread until the source is ready,
            // which can take a while for a network path.
            player.prepare()
            player.start()
            // On success the caller owns the playing player and must release it.
            player
        } catch (e: IOException) {
            e.printStackTrace()
            // Only IOException is caught here. In that case the partly set up player is released
            // and null is returned.
            player?.release()
            null
        }
    }

    override fun getLocalMusic(): List<MusicApi.MusicBeanItem> {
        return MusicUtils.getMusicData(mContext)
    }
}
