/*
 * Describes an album post request for the com.hjq.http client. The object carries a song id, a
 * template id, optional text and two files, and it declares a form body and the relative path
 * "album/post". The nested data classes model a returned album record, with its song, template,
 * user and category nested inside it. Template nests its own song and category types.
 */
package com.galrilia.dzxc.mvp.data.api

import com.hjq.http.config.IRequestApi
import com.hjq.http.config.IRequestType
import com.hjq.http.model.BodyType
import java.io.File

/**
 * The suppression lets the snake_case property names stand unchanged.
 */
@Suppress("PropertyName")
class UploadFileApi(
    val song_id: Int,
    val template_id: Int,
    val content: String? = null,
    val cover: File,
    val album: File
) : IRequestApi, IRequestType {
    /**
     * FORM is the body type declared for this request, which also carries the cover and album File
     * values.
     */
    override fun getType(): BodyType {
        return BodyType.FORM
    }

    override fun getApi(): String {
        return "album/post"
    }

    /**
     * Top-level record shape. Ids and counts are Int, dates and links are String, and is_liked is
     * a Boolean.
     */
    data class UploadFileBean(
        var content: String,
        var cover: String,
        var create_at: String,
        var id: Int,
        var is_liked: Boolean,
        var likes: Int,
        var public_level: Int,
        var song: Song,
        var song_id: Int,
        var template: Template,
        var template_id: Int,
        var url: String,
        var user: User,
        var user_id: Int,
        var views: Int
    )

    data class Song(
        var category: Category,
        var category_id: Int,
        var cover: String,
        var create_at: String,
        var id: Int,
        var md5_hash: String,
        var name: String,
        var singer: String,
        var url: String,
        var user_id: Int
    )

    data class Template(
        var category: CategoryX,
        var category_id: Int,
        var cover: String,
        var create_at: String,
        var demo: String,
        var description: String,
        var id: Int,
        var md5_hash: String,
        var name: String,
        var song: SongX,
        var song_id: Int,
        var url: String,
        var used: Int,
        var views: Int,
        var cover_key_frame: Int
    )

    data class User(
        var avatar: String,
        var city: String,
        var country: String,
        var create_at: String,
        var description: String,
        var id: Int,
        var nickname: String,
        var phone: String,
        var points: Int,
        var province: String,
        var sex: Int,
        var token: String
    )

    data class Category(
        var create_at: String,
        var id: Int,
        var name: String
    )

    data class CategoryX(
        var create_at: String,
        var id: Int,
        var name: String
    )

    /**
     * Has the same fields as Song, with CategoryXX in place of Category.
     */
    data class SongX(
        var category: CategoryXX,
        var category_id: Int,
        var cover: String,
        var create_at: String,
        var id: Int,
        var md5_hash: String,
        var name: String,
        var singer: String,
        var url: String,
        var user_id: Int
    )

    /**
     * Same three fields as Category and CategoryX.
     */
    data class CategoryXX(
        var create_at: String,
        var id: Int,
        var name: String
    )
}
