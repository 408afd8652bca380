/*
 * Request description for viewing an album, identified by its integer album id.
 */
package com.galrilia.dzxc.mvp.data.api

import com.hjq.http.config.IRequestApi

class BrowseAlBumApi(val album_id: Int) : IRequestApi {


    override fun getApi(): String {
        return "album/view"
    }
}
