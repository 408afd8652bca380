/*
 * Shows a vertically paged, full-screen list of template videos: the presenter loads pages of 12,
 * and the video that snaps into view plays on its own. initData connects the pager layout manager,
 * the adapter, the click handlers and the pull-to-refresh layout. The pager callbacks track
 * mCurrentPosition and start or release Jzvd playback. Detaching a view and pausing the fragment
 * also release the global player. The download button fetches a template, then opens an image
 * picker for that many photos and routes the chosen photos to a preview screen. Presenter results
 * come back through setTemptList or onError.
 */
package com.galrilia.dzxc.ui.fragment

import android.view.KeyEvent
import android.view.View
import androidx.recyclerview.widget.OrientationHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import cn.jzvd.Jzvd
import com.blankj.utilcode.util.ToastUtils
import com.galrilia.dzxc.R
import com.galrilia.dzxc.mvp.constract.VideoContract
import com.galrilia.dzxc.mvp.data.VideoRepository
import com.galrilia.dzxc.mvp.data.api.TemptApi
import com.galrilia.dzxc.mvp.presenter.VideoPresenter
import com.galrilia.dzxc.other.GlideEngine
import com.galrilia.dzxc.other.OnViewPagerListener
import com.galrilia.dzxc.ui.adapter.VideoListAdapter
import com.galrilia.dzxc.utils.DownloadTemp
import com.galrilia.dzxc.utils.ViewPagerLayoutManager
import com.galrilia.dzxc.view.JzvdStdTikTok
import com.gyf.immersionbar.ImmersionBar
import com.luck.picture.lib.PictureSelector
import com.alibaba.android.arouter.launcher.ARouter
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.cyvetra.baselibrary.base.UiFragment
import kotlinx.android.synthetic.main.video_list_fragment.*
import com.galrilia.dzxc.main.MainActivity

class VideoListFragment : UiFragment<MainActivity>(), VideoContract.View {
    /**
     * Lazy, so attachActivity is read on first use; the !! throws if that happens while the
     * fragment is detached.
     */
    val mPresent: VideoPresenter by lazy {
        VideoPresenter(VideoRepository(attachActivity!!), this)
    }

    var mTitle: String = ""
    val mAdapter: VideoListAdapter by lazy {
        VideoListAdapter()
    }

    val pageSize = 12
    /**
     * One-based page number. Refresh resets it to 1 and load-more increments it; setTemptList
     * checks page == 1 to choose between replacing and appending. For example, three load-mores
     * request page 4 of 12 items.
     */
    var page = 1


    companion object {
        fun newInstance(mTitle: String): VideoListFragment {
            val f = VideoListFragment()
            f.mTitle = mTitle
            return f
        }
    }


    /**
     * Playback is released first so the video stops behind the gallery. num is the photo count
     * reported by the downloaded template and caps how many images can be picked.
     */
    fun openPhoto(num: Int) {
        Jzvd.releaseAllVideos()
        PictureSelector.create(attachActivity).openGallery(
            PictureMimeType.ofImage()
        )
            .isCompress(true)
            .maxSelectNum(num)
            .imageEngine(GlideEngine.createGlideEngine())
            .forResult(object : OnResultCallbackListener<LocalMedia> {
                override fun onResult(result: List<LocalMedia>) { // 参数意见是所有选中的照片
                    // The result is wrapped in an ArrayList because withSerializable needs a
                    // Serializable value, and the List interface is not one.
                    ARouter.getInstance().build("/videotempt/PreviewTemptActivity").withSerializable("list_data", ArrayList(result)).navigation()
                }

                // Cancelling leaves the user on the list, with playback already released.
                override fun onCancel() {

                }
            })
    }


    override fun initData() {
        // Requests the first page before the RecyclerView is set up; the response lands in
        // setTemptList.
        mPresent.getTemptList(page, pageSize)

        var itemAnimator: RecyclerView.ItemAnimator? = rvVideo.itemAnimator
        if (itemAnimator is SimpleItemAnimator) {
            // Turning off change animations keeps an item update from cross-fading the video item.
            itemAnimator.setSupportsChangeAnimations(false)
        }
        rvVideo.layoutManager = mViewPagerLayoutManager
        rvVideo.adapter = mAdapter

        mViewPagerLayoutManager.setOnViewPagerListener(object : OnViewPagerListener {
            override fun onInitComplete() {
                autoPlayVideo(0)
            }

            override fun onPageRelease(isNext: Boolean, position: Int) {
                // Releases only when the page leaving is the one recorded as current.
                if (mCurrentPosition == position) Jzvd.releaseAllVideos()
            }

            override fun onPageSelected(position: Int, isBottom: Boolean) {
                // Skips the restart when a snap settles on the page that is already current.
                if (mCurrentPosition == position) {
                    return
                }
                autoPlayVideo(position)
                mCurrentPosition = position
            }
        })

        rvVideo.addOnChildAttachStateChangeListener(object :
            RecyclerView.OnChildAttachStateChangeListener {
            override fun onChildViewAttachedToWindow(view: View) {

            }

            // Releases only when the detached item holds the URL that is playing now and the
            // player is not fullscreen, so a fullscreen video keeps playing after its row scrolls
            // away.
            override fun onChildViewDetachedFromWindow(view: View) {
                val jzvdStd: Jzvd? = view.findViewById(R.id.videoplayer)
                if (jzvdStd != null && Jzvd.CURRENT_JZVD != null && jzvdStd.jzDataSource != null) {
                    if (jzvdStd.jzDataSource.containsTheUrl(Jzvd.CURRENT_JZVD.jzDataSource.currentUrl)) {
                        if (Jzvd.CURRENT_JZVD != null && Jzvd.CURRENT_JZVD.screen != Jzvd.SCREEN_FULLSCREEN) {
                            Jzvd.releaseAllVideos()
                        }
                    }
                }

            }
        })

        mAdapter.setOnAutoNextPlay(object : VideoListAdapter.OnAutoNextPlay {
            override fun onNextPlay(pos: Int) {
                // The adapter asks for this when a video finishes. The smooth scroll ends in
                // onPageSelected, which starts the next video.
                rvVideo.smoothScrollToPosition(pos)
            }
        })

        mAdapter.setOnItemChildClickListener { adapter, view, position ->
            val temptData = mAdapter.getItem(position)
            when (view.id) {
                R.id.ivDownloadBtn -> { //下载
                    Jzvd.releaseAllVideos()
                    // Playback is released and a loading dialog wraps the download through start
                    // and end. success hands over the template's photo count.
                    val down = DownloadTemp(attachActivity!!)
                    down.downloadTemptFile(
                        DownloadTemp.TempInfo(
                            temptData.name,
                            temptData.url,
                            temptData.md5_hash, temptData.song?.url,
                            temptData.song?.md5_hash, temptData.song_id,
                            temptData.id, temptData.cover_key_frame
                        ),
                        object : DownloadTemp.DownloadTemplateCallback {
                            override fun success(photoNum: Int) {
                                openPhoto(photoNum)
                            }

                            override fun start() {
                                showDialog()
                            }

                            override fun end() {
                                hideDialog()
                            }
                        })
                }

                R.id.iv_like -> { //点赞
                    // The like state flips in the adapter before the request is sent, so the icon
                    // changes at once.
                    mAdapter.setLikeState(position)
                    mPresent.likeVideo(temptData.id.toString())
                }


            }


        }

        refresh.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                // Resetting to page 1 makes the next setTemptList replace the list instead of
                // appending to it.
                page = 1
                mPresent.getTemptList(page, pageSize)
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                page++
                mPresent.getTemptList(page, pageSize)
            }
        })

    }

    private val mViewPagerLayoutManager: ViewPagerLayoutManager by lazy {
        ViewPagerLayoutManager(attachActivity, OrientationHelper.VERTICAL)
    }
    /**
     * -1 means no page has been selected yet, so the first onPageSelected(0) passes the
     * same-position guard.
     */
    private var mCurrentPosition = -1

    /**
     * Plays the player found in RecyclerView child 0, the first attached item view; position is
     * not read. With no data it returns early.
     */
    private fun autoPlayVideo(position: Int) {
        if (mAdapter.data.size == 0) {
            return
        }
        if (rvVideo != null && rvVideo.getChildAt(0) != null) {
            var jzvdStd: JzvdStdTikTok =
                rvVideo.getChildAt(0).findViewById(R.id.videoplayer)
            jzvdStd.startVideoAfterPreloading()
        }


    }


    override fun getLayoutId(): Int {
        return R.layout.video_list_fragment
    }


    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Jzvd.backPress returns true when the player consumed the back press, so the key
            // event stops here.
            if (Jzvd.backPress()) {
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onDestroy() {
        super.onDestroy()
        mPresent.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        // Playback is released on pause; onResume starts it again through autoPlayVideo.
        Jzvd.releaseAllVideos()
    }


    override fun onResume() {
        super.onResume()
        // view_black serves as the title bar, padding the content under the transparent status
        // bar.
        ImmersionBar.with(this).titleBar(view_black).transparentStatusBar()
            .init()
        autoPlayVideo(mCurrentPosition)
    }


    override fun setTemptList(item: TemptApi.TemptBean) {
        // Both spinners are closed because the same callback answers refresh and load-more.
        refresh?.finishLoadMore()
        refresh?.finishRefresh()
        if (page == 1) {
            mAdapter.setList(item)
        } else {
            mAdapter.addData(item)
        }

        // The empty layout is set only when even the merged data has no items.
        if (mAdapter.data.size == 0) {
            mAdapter.setEmptyView(R.layout.empty_view)
        }

    }

    override fun onError(tag: Any?, errorMsg: Any) {
        super.onError(tag, errorMsg)
        // A failed load-more is asked for again by the next one.
        if (page > 1) page--
        refresh?.finishLoadMore()
        refresh?.finishRefresh()
        // The error layout replaces the empty view, and the message is shown as a toast.
        mAdapter.setEmptyView(R.layout.error_view)
        ToastUtils.showShort(errorMsg.toString())
    }


}
