/*
 * Callback for a click inside a music row, given the clicked view, its position, the holder and
 * the item.
 */
package com.galrilia.dzxc.ui.adapter

import android.view.View
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.galrilia.dzxc.mvp.data.api.MusicApi

interface OnChildItemClick {
    fun itemClick(view: View, position: Int, holder: BaseViewHolder, data: MusicApi.MusicBeanItem)
}
