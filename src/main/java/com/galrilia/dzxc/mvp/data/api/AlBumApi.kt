/*
 * Describes a JSON request to the user/albums endpoint, together with the Serializable classes
 * that its album list response is read into. The request supplies the path and body type to the
 * com.hjq.http library, and its page and size values default to page 1 with 8 items. Each
 * AlBumBeanItem nests a Song, a Template and a User, and Song and Template each hold their own
 * category type.
 */
package com.galrilia.dzxc.mvp.data.api

import com.hjq.http.config.IRequestApi
import com.hjq.http.config.IRequestType
import com.hjq.http.model.BodyType
import java.io.Serializable

//相册
class AlBumApi (val page: Int? = 1,
                       val size: Int? = 8): IRequestApi, IRequestType {
    override fun getApi(): String {
        return "user/albums"
    }

    /**
     * With a JSON body type, page and size go out as a JSON object rather than as form fields.
     */
    override fun getType(): BodyType {
        return BodyType.JSON
    }
    /**
     * The response is a bare list, so a reply with no albums parses to an empty AlBumBean.
     */
    class AlBumBean : ArrayList<AlBumBeanItem>()

    /**
     * Property names match the server's snake_case keys, so renaming one stops that field from
     * mapping.
     */
    data class AlBumBeanItem(
            var content: String,
            var cover: String,
            var create_at: String,
            var id: Int,
            var is_liked: Boolean,
            var likes: Int,
            var song: Song,
            var song_id: Int,
            var template: Template,
            var template_id: Int,
            var url: String,
            var user: User,
            var user_id: Int,
            var views: Int,
            var cover_key_frame: Int

    ): Serializable

    data class Song(
            var category: Category,
            var category_id: Int,
            var cover: String,
            var create_at: String,
            var demo: String,
            var description: String,
            var id: Int,
            var md5_hash: String,
            var name: String,
            var url: String
    ): Serializable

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
            var url: String,
            var cover_key_frame: Int
    ): Serializable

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
    ): Serializable

    data class Category(
            var create_at: String,
            var id: Int,
            var name: String
    ): Serializable

    /**
     * Has the same fields as Category, but Template points to this type while Song points to
     * Category.
     */
    data class CategoryX(
            var create_at: String,
            var id: Int,
            var name: String
    ): Serializable


}
