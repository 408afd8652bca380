/*
 * Like request for one album; getType returns BodyType.FORM, so album_id is sent as a form field.
 */
package com.galrilia.dzxc.mvp.data.api

import com.hjq.http.config.IRequestApi
import com.hjq.http.config.IRequestType
import com.hjq.http.model.BodyType

class VideoApi(val album_id: String) : IRequestApi, IRequestType {

    override fun getApi(): String {
        return "album/like"
    }

    override fun getType(): BodyType {
        return BodyType.FORM
    }
}
