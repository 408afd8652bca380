/*
 * Tempt source whose defaults use size 100, not the contracts' 8. category_id defaults to 0.
 */
package com.galrilia.dzxc.mvp.data

import com.hjq.http.listener.OnHttpListener

interface ITemptRepository {
    fun <T> getTemptCategory(size: Int? = 100, page: Int? = 1, name: String? = "", listener: OnHttpListener<T>)
    fun <T> getTemptsToId(category_id: Int? = 0, page: Int? = 1, size: Int? = 100, name: String? = "", listener: OnHttpListener<T>)
}
