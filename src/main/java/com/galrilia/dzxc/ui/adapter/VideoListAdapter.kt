/*
 * Binds template videos into a full-screen player list, plays each item's demo through the App
 * proxy and preloads the next item's demo. When a video completes, the adapter either shows a
 * countdown tip and then moves on, or moves on at once. Moving on means asking onNextPlayListener
 * to play the next position. Likes are kept in memory as a set of ids, and a toggle redraws only
 * the heart icon. Clicks on the download and like buttons are registered as child-click ids of the
 * base adapter.
 */
package com.galrilia.dzxc.ui.adapter

import android.content.Context
import android.os.CountDownTimer
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
import cn.jzvd.Jzvd
import com.blankj.utilcode.util.SPUtils
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.galrilia.dzxc.App
import com.galrilia.dzxc.R
import com.galrilia.dzxc.mvp.data.api.TemptApi
import com.galrilia.dzxc.view.JzvdStdTikTok
import com.cyvetra.baselibrary.base.extension.setVisible

class VideoListAdapter : BaseQuickAdapter<TemptApi.TemptBeanItem, BaseViewHolder>(R.layout.item_tiktok){

    var onNextPlayListener: OnAutoNextPlay? = null
    /**
     * This is set to true the first time the tip shows and is never cleared here, so the tip
     * appears at most once per adapter.
     */
    var isFirstShow: Boolean = false
    init {
        addChildClickViewIds(R.id.ivDownloadBtn,R.id.iv_like)
    }
    override fun convert(holder: BaseViewHolder, data: TemptApi.TemptBeanItem) {

        val jzvdStdTikTok: JzvdStdTikTok = holder.getView(R.id.videoplayer)
        val proxy = App.getProxy(context)

        jzvdStdTikTok.setUp(proxy?.getProxyUrl(data.demo) , "", Jzvd.SCREEN_NORMAL)

        //预加载下一个视频
        if(holder.layoutPosition + 1 <itemCount){
            val nextData = getItem(holder.layoutPosition + 1)
            proxy?.preLoad(nextData.demo,15)
        }
        val llTip = holder.getView<LinearLayout>(R.id.ll_tip)
        llTip.setVisible(false)


        jzvdStdTikTok.setVideoStateListener(object : JzvdStdTikTok.VideoStateListener{
            override fun onCompletion() {

                // three_time persists between runs. With a stored count of 0, 1 or 2 the tip shows
                // and the count goes up by one, so after three shows only autoNext runs.
                val showCount = SPUtils.getInstance().getInt("three_time", 0)
                if(showCount < 3 && !isFirstShow){
                    SPUtils.getInstance().put("three_time",showCount+1)
                    isFirstShow = true
                    llTip.setVisible(true)
                    val topAnim = AnimationUtils.loadAnimation(context, R.anim.out_to_up)
                    llTip.startAnimation(topAnim)

                    // Counts down 3000 ms in 1000 ms ticks, then hides the tip and moves to the
                    // next video.
                    val timeCount = TimeCount(context, holder,3000, 1000L)
                    timeCount.start()


                }else{
                    autoNext(holder.adapterPosition)
                }


            }
        })

        holder.setImageResource(R.id.iv_like, if (likedIds.contains(data.id)) R.mipmap.ic_gx_on else R.mipmap.ic_gx_off)
        holder.setText(R.id.tv_name, data.name)
        holder.setText(R.id.tv_des, data.description)

        Glide.with(jzvdStdTikTok.context)
            .load(data.cover)
            .into(jzvdStdTikTok.posterImageView)


    }

    /** Ids of the videos liked here; the like button shows the state. */
    private val likedIds = HashSet<Int>()

    fun setLikeState(pos: Int) {
        val id = getItem(pos).id
        // remove returns false when the id was absent, so one call toggles the state: if id 7 is
        // not liked it becomes liked, and a liked id becomes unliked.
        if (!likedIds.remove(id)) likedIds.add(id)
        // Only the heart changes; rebinding the item would set the player up again.
        (getViewByPosition(pos, R.id.iv_like) as? ImageView)
            ?.setImageResource(if (likedIds.contains(id)) R.mipmap.ic_gx_on else R.mipmap.ic_gx_off)
    }


    inner class TimeCount(val mContext:Context,val holder: BaseViewHolder, millisInFuture: Long, countDownInterval: Long):
        CountDownTimer(millisInFuture, countDownInterval) {

        override fun onFinish() {//计时完毕时触发
            val mLlTip = holder.getView<LinearLayout>(R.id.ll_tip)
            mLlTip.clearAnimation()
            mLlTip.setVisible(false)
            autoNext(holder.adapterPosition)

        }
        override fun onTick(millisUntilFinished: Long) {//计时过程显示
            // Shows whole seconds by integer division, so 2400 ms left shows 2.
            holder.setText(R.id.tv_tip,String.format(mContext.getString(R.string.next_model_tip),millisUntilFinished / 1000 ))
        }
    }


    fun autoNext(pos: Int) {
        //检查下个数据是否存在
        if(pos + 1 < data.size){
            if(onNextPlayListener != null){
                onNextPlayListener?.onNextPlay(pos+1)
            }
        }
    }

    fun setOnAutoNextPlay(onNextPlayListener: OnAutoNextPlay) {
        this.onNextPlayListener = onNextPlayListener
    }


    interface OnAutoNextPlay{
        fun onNextPlay(pos:Int)
    }

}
