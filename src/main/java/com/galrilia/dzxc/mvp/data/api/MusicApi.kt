/*
 * Describes a request to common/songs whose size and page default to 8 and 1, and holds the song
 * and category types its list response is read into.
 */
package com.galrilia.dzxc.mvp.data.api

import com.hjq.http.config.IRequestApi
import com.jeremyliao.liveeventbus.core.LiveEvent

class MusicApi (val size: Int?=8,val page:Int?=1,name: String? = "") : IRequestApi {

    override fun getApi(): String = "common/songs"

    /**
     * The isChoose flag defaults to false, so it can be omitted when an item is built;
     * implementing LiveEvent lets an item be posted as an event.
     */
    data class MusicBeanItem(var category: Category?,
                             var categoryId: Int,
                             var cover: String,
                             var createAt: String,
                             var id: Int,
                             var name: String,
                             var singer: String,
                             var url: String,
                             var isLocal:Boolean,
                             var md5_hash:String,
                             var isChoose:Boolean? = false
                             ): LiveEvent

    /**
     * A named subclass records MusicBeanItem in its declared supertype, so the element type stays
     * readable at runtime.
     */
    class MusicBean : ArrayList<MusicBeanItem>()

    data class Category(var createAt: String,
                        var id: Int,
                        var name: String)

}
