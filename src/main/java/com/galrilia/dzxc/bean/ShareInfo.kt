package com.galrilia.dzxc.bean

import java.io.Serializable

/** What ShareTemptActivity shares: the local video, its upload url (empty when not uploaded) and card texts. */
data class ShareInfo(
    var filePath: String,
    var fileUrl: String?,
    var desc: String?,
    var name: String?,
    var cover: String?,
    var cover_key_frame: Int
) : Serializable
