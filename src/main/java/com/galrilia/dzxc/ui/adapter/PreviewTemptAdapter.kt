/*
 * Shows filter items with an image, a name and a check mark on one selected row, which starts as
 * the first row. Choosing another row, by a click or by calling setCheckPosition, redraws the list
 * and posts the new position on the "filter_event" bus.
 */
package com.galrilia.dzxc.ui.adapter

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.galrilia.dzxc.R
import com.galrilia.dzxc.bean.FilterItem
import com.jeremyliao.liveeventbus.LiveEventBus

class PreviewTemptAdapter : BaseQuickAdapter<FilterItem, BaseViewHolder>(R.layout.movie_filter_item){

    private var mCheckIndex = 0


    override fun convert(holder: BaseViewHolder, item: FilterItem) {
        // Clearing the image first keeps a recycled row from showing an old bitmap when imgRes is
        // null.
        holder.setImageBitmap(R.id.filter_img, null)
        item.imgRes?.let { holder.setImageBitmap(R.id.filter_img, it) }
        holder.setVisible(R.id.filter_check, mCheckIndex==holder.adapterPosition)
        holder.setText(R.id.filter_txt, item.name)

        holder.itemView.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                // Tapping the row that is already checked does nothing, so no repeat event is
                // posted.
                if (mCheckIndex != holder.adapterPosition) {
                    setCheckPosition(holder.adapterPosition)
                }
            }
        })

    }

    fun setCheckPosition(pos: Int) {
        mCheckIndex = pos
        notifyDataSetChanged()
        LiveEventBus.get<Any>("filter_event").post(pos)
    }

}
