/*
 * Binds each template item into a row: Glide loads the cover into iv_tempt and shows photo_error
 * until it arrives, and the name and description fill two text views.
 */
package com.galrilia.dzxc.ui.adapter

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.galrilia.dzxc.R
import com.galrilia.dzxc.mvp.data.api.TemptApi

class TemptFragmentAdapter : BaseQuickAdapter<TemptApi.TemptBeanItem, BaseViewHolder>(R.layout.item_temp_choose)  {
    override fun convert(holder: BaseViewHolder, data: TemptApi.TemptBeanItem) {
        Glide.with(context).load(data.cover)
            .placeholder(R.drawable.photo_error).into(holder.getView<ImageView>(R.id.iv_tempt))
        holder.setText(R.id.tv_name, data.name)
        holder.setText(R.id.tv_des, data.description)
    }

}
