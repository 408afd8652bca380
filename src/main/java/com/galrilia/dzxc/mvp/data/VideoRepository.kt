/*
 * Posts a like request for an album via EasyHttp, passing the response to the caller's listener.
 */
package com.galrilia.dzxc.mvp.data

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import com.galrilia.dzxc.mvp.data.api.VideoApi
import com.hjq.http.EasyHttp
import com.hjq.http.listener.OnHttpListener

class VideoRepository(val mContext: Context) : IVideoRepository {

    /**
     * 点赞视频
     */
    override fun <T> likeVideo(album_id: String, listener: OnHttpListener<T>) {
        // The context must also be a LifecycleOwner, or this cast throws ClassCastException.
        EasyHttp.post(mContext as LifecycleOwner)
            .api(VideoApi(album_id))
            .request(listener)
    }

}
