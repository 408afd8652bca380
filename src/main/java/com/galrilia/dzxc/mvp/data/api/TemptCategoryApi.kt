/*
 * Template-category request with default paging of size 8 and page 1, plus the list type its reply
 * maps to; name is only a constructor parameter and is never stored.
 */
package com.galrilia.dzxc.mvp.data.api

import com.hjq.http.config.IRequestApi

//分类
class TemptCategoryApi(val size: Int? = 8, val page: Int? = 1, name: String? = "") :
    IRequestApi {
    override fun getApi(): String {
        return "common/template/categories"
    }

    class TemptCategoryBean : ArrayList<TemptCategoryBeanItem>()
    data class TemptCategoryBeanItem(
        var createAt: String,
        var id: Int,
        var name: String
    )
}
