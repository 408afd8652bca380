/*
 * Binds album items into list rows: the cover is loaded through Glide, and the creation time and
 * the like and collect counts are shown as text.
 */
package com.galrilia.dzxc.ui.adapter

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.galrilia.dzxc.R
import com.galrilia.dzxc.mvp.data.api.AlBumApi
import com.galrilia.dzxc.utils.TimeUtils

class MeFragmentAdapter : BaseQuickAdapter<AlBumApi.AlBumBeanItem, BaseViewHolder>(R.layout.item_me_list)  {
    override fun convert(holder: BaseViewHolder, data: AlBumApi.AlBumBeanItem) {
        // Glide shows photo_error while the cover is loading.
        Glide.with(context).load(data.cover)
            .placeholder(R.drawable.photo_error).into(holder.getView<ImageView>(R.id.iv_img))

        holder.setText(R.id.tv_time, TimeUtils.parseISOTimeString(data.create_at))
        // like_num must hold a format placeholder that fits data.likes, because the count is
        // inserted with String.format.
        holder.setText(R.id.tv_like, String.format(context.getString(R.string.like_num),data.likes))
        holder.setText(R.id.tv_collect, String.format(context.getString(R.string.collect_num),data.likes))
    }

}
