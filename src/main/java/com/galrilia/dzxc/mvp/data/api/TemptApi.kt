/*
 * Requests paged templates of one category from "common/templates" and defines the response types:
 * a list of template items, each with its category and an optional song.
 */
package com.galrilia.dzxc.mvp.data.api

import com.hjq.http.config.IRequestApi
import java.io.Serializable

/**
 * Page defaults to 1 and size to 8, so passing only category_id requests the first eight
 * templates.
 */
class TemptApi constructor(
        val category_id: Int?,
        val page: Int? = 1, // 第几页
        val size: Int? = 8, // 每页显示数量
        name: String = ""
) : IRequestApi {

    /**
     * Path only, with no host or scheme.
     */
    override fun getApi(): String {
        return "common/templates"
    }

    //总的数据类
    class TemptBean : ArrayList<TemptBeanItem>()

    /**
     * song is the only nullable field, so check it before reading song details.
     */
    data class TemptBeanItem(
        var category: Category,
        var category_id: Int,
        var cover: String,
        var create_at: String,
        var demo: String,
        var description: String,
        var id: Int,
        var md5_hash: String,
        var name: String,
        var song: Song?,
        var song_id: Int,
        var url: String,
        var cover_key_frame: Int
    ) : Serializable

    data class Category(
            var create_at: String,
            var id: Int,
            var name: String
    ) : Serializable

    data class Song(
            var category: CategoryX,
            var category_id: Int,
            var cover: String,
            var create_at: String,
            var id: Int,
            var md5_hash: String,
            var name: String,
            var singer: String,
            var url: String,
            var user_id: Int
    ) : Serializable

    /**
     * Same fields as Category, used for a song's category.
     */
    data class CategoryX(
            var create_at: String,
            var id: Int,
            var name: String
    ) : Serializable
}
