/*
 * Shows music items as rows with a fixed music icon and the item name. Nothing else from the item
 * is used.
 */
package com.galrilia.dzxc.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.galrilia.dzxc.R
import com.galrilia.dzxc.mvp.data.api.MusicApi

class MusicTemptAdapter : BaseQuickAdapter<MusicApi.MusicBeanItem, BaseViewHolder>(R.layout.item_music_tempt)  {

    override fun convert(holder: BaseViewHolder, data: MusicApi.MusicBeanItem) {
        holder.setImageResource(R.id.iv_img,R.drawable.ic_tempt_music)
        holder.setText(R.id.tv_name,data.name)
    }
}
