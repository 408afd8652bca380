/*
 * Binds music items into rows showing the title and the singer, and lets one row be marked as
 * chosen. Clicks on the row and on the use-music button both go to the one OnChildItemClick set by
 * setOnItemChildClick, which receives the view, position, holder and item. setChoose only changes
 * the isChoose flags, so rows show the change when they are next bound.
 */
package com.galrilia.dzxc.ui.adapter

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.galrilia.dzxc.R
import com.galrilia.dzxc.mvp.data.api.MusicApi

class MusicChooseAdapter : BaseQuickAdapter<MusicApi.MusicBeanItem, BaseViewHolder>(R.layout.item_music_choose){
    private var onChildItemClick: OnChildItemClick? = null

    override fun convert(holder: BaseViewHolder, data: MusicApi.MusicBeanItem) {
        holder.setText(R.id.tv_title, data.name)
        holder.setText(R.id.tv_singer, "-${data.singer}")

        // The use-music button is shown only for an item that is both local and chosen. The
        // progress bar is hidden in both branches.
        if (data.isLocal == true && data.isChoose== true) {
            holder.setGone(R.id.tv_use_music, false)
            holder.setGone(R.id.pb_main_download, true)
        }else{
            //todo 音频下载没做
            holder.setGone(R.id.tv_use_music, true)
            holder.setGone(R.id.pb_main_download, true)
        }
        holder.getView<LinearLayout>(R.id.item_layout).setOnClickListener(object: View.OnClickListener{
            override fun onClick(view: View?) {
                // Clicks are ignored until a listener is set.
                if (onChildItemClick != null) {
                    onChildItemClick!!.itemClick(
                        view!!,
                        holder.adapterPosition,
                        holder,
                        data
                    )
                }
            }

        })
        // This uses the same callback as the row click, so the listener tells the two apart by the
        // view it receives.
        holder.getView<TextView>(R.id.tv_use_music).setOnClickListener(object: View.OnClickListener{
            override fun onClick(view: View?) {
                if (onChildItemClick != null) {
                    onChildItemClick!!.itemClick(
                        view!!,
                        holder.adapterPosition,
                        holder,
                        data
                    )
                }
            }

        })
    }

    fun setChoose(position: Int) {

        // Example: with four items, position 2 leaves only item 2 chosen. A position outside the
        // list clears every flag.
        data.forEachIndexed { index, data ->

            data.isChoose = index == position
        }
    }
    fun setOnItemChildClick(onChildItemClick: OnChildItemClick) {
        this.onChildItemClick = onChildItemClick
    }

}
