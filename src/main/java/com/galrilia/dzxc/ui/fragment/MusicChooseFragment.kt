/*
 * Shows a list of music items and lets the user preview one and pick it. For type 0 the whole
 * local list is loaded at once; any other type pages through a remote list, driven by the refresh
 * layout's pull-to-refresh and load-more callbacks through the shared page counter. Tapping a row
 * marks it chosen and stops the current preview. A local row then plays at once, while a remote
 * row is downloaded first and played from the file. Tapping the use button stops the preview and
 * posts the item on LiveEventBus.
 */
package com.galrilia.dzxc.ui.fragment

import android.media.MediaPlayer
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.galrilia.dzxc.R
import com.galrilia.dzxc.mvp.data.MusicRepository
import com.galrilia.dzxc.mvp.data.api.MusicApi
import com.galrilia.dzxc.ui.adapter.MusicChooseAdapter
import com.galrilia.dzxc.ui.adapter.OnChildItemClick
import com.galrilia.dzxc.utils.DownloadTemp
import com.hjq.http.listener.OnDownloadListener
import com.hjq.http.listener.OnHttpListener
import com.jeremyliao.liveeventbus.LiveEventBus
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.cyvetra.baselibrary.base.http.model.HttpData
import java.io.File

class MusicChooseFragment : Fragment() {

   /**
    * Kept in the arguments that newInstance sets, so a fragment that the system recreates keeps it.
    */
   val type: Int get() = requireArguments().getInt("type")
    /**
     * Starts at 1. onRefresh sets it back to 1 and onLoadMore raises it before calling getData, so
     * each request asks for the current value.
     */
    private var page = 1
    /**
     * Fixed page size for remote requests only. The local branch ignores it.
     */
    private var pageSize = 15

    /**
     * Lazy, so context is first read on first use. context!! throws if that first use happens
     * while the fragment is detached.
     */
    val mMusicRepository by lazy {
        MusicRepository(context!!)
    }

    val mAdapter by lazy {
        MusicChooseAdapter()
    }

    /**
     * Player returned by the repository for the current preview, or null before the first play.
     * closeMusic and onPause reset it.
     */
    private var mMediaPlayer: MediaPlayer? = null


    companion object {
        /**
         * The type is stored in the arguments under the "type" key, which the type getter reads
         * back.
         */
        fun newInstance(type:Int): MusicChooseFragment {
            val fragment = MusicChooseFragment()
            fragment.arguments = bundleOf("type" to type)
            return fragment
        }
    }

    /**
     * For type 0 the refresh and load-more indicators are stopped at once and the list is replaced
     * with the local music, so a load-more reloads the same list. Other types stop the indicators
     * in both onSucceed and onFail.
     */
    fun getData(){
        if(type==0){
            requireView().findViewById<SmartRefreshLayout>(R.id.refresh)?.finishLoadMore()
            requireView().findViewById<SmartRefreshLayout>(R.id.refresh)?.finishRefresh()
            mAdapter.setList(mMusicRepository.getLocalMusic())
        }else{
            // page is read again inside onSucceed when the result arrives, to choose between
            // replacing and appending.
            mMusicRepository.getMusics(page = page,size = pageSize, listener = object : OnHttpListener<HttpData<MusicApi.MusicBean>>{
                override fun onSucceed(result: HttpData<MusicApi.MusicBean>?) {
                    result?.let {
                        // A null result or null data leaves the list as it is, but the indicators
                        // below are still stopped.
                        it.data?.let {
                            // Page 1 replaces the whole adapter list; later pages are appended.
                            if (page == 1) mAdapter.setList(it) else mAdapter.addData(it)
                        }
                    }

                    requireView().findViewById<SmartRefreshLayout>(R.id.refresh)?.finishLoadMore()
                    requireView().findViewById<SmartRefreshLayout>(R.id.refresh)?.finishRefresh()
                }

                override fun onFail(e: Exception?) {
                    requireView().findViewById<SmartRefreshLayout>(R.id.refresh)?.finishLoadMore()
                    requireView().findViewById<SmartRefreshLayout>(R.id.refresh)?.finishRefresh()
                }
            })
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.music_choose_fragment, container, false)
    }

    /**
     * Runs after onCreateView, so requireView in initData finds the inflated layout.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initData()
    }

    fun initData() {
        // The adapter is attached before the first getData, so its setList fills the list on
        // screen.
        requireView().findViewById<RecyclerView>(R.id.rvTempt).let {
            it.adapter = mAdapter
            getData()

            mAdapter.setOnItemChildClick(object : OnChildItemClick {
                override fun itemClick(view: View, position: Int, holder: BaseViewHolder,data: MusicApi.MusicBeanItem) {
                    when(view.id){
                        R.id.item_layout -> {
                            // Taken from the tapped row's holder, so download progress shows on
                            // that row only.
                            val pb_download = holder.getView<ProgressBar>(R.id.pb_main_download)
                            // The new row is marked chosen and the old player is reset before
                            // anything new starts, so one preview plays at a time.
                            mAdapter.setChoose(position)
                            closeMusic()
                            if(type==0){
                                playMusic(data.url)
                            }else{
                                // The URL and md5_hash are passed to the download. On start the
                                // use button is hidden and the progress bar shown.
                                DownloadTemp(context!!).downloadMp3(data.url,data.md5_hash,object :OnDownloadListener{
                                    override fun onStart(file: File?) {
                                        holder.setGone(R.id.tv_use_music,true)
                                        holder.setGone(R.id.pb_main_download,false)
                                    }
                                    override fun onProgress(file: File?, progress: Int) {
                                        pb_download.progress = progress
                                    }
                                    // Puts the use button back, hides the bar and marks the item
                                    // local. A later use tap then posts the downloaded file's path
                                    // in url.
                                    override fun onComplete(file: File) {
                                        holder.setGone(R.id.tv_use_music,false)
                                        holder.setGone(R.id.pb_main_download,true)
                                        data.isLocal = true
                                        // Remote items play, and are used, from the downloaded file.
                                        data.url = file.path
                                        playMusic(file.path)
                                    }

                                    // Hides both the use button and the bar, so the row cannot be
                                    // used until a later tap succeeds.
                                    override fun onError(file: File?, e: Exception?) {
                                        holder.setGone(R.id.tv_use_music,true)
                                        holder.setGone(R.id.pb_main_download,true)
                                    }

                                    override fun onEnd(file: File?) {
                                    }
                                })
                            }
                        }

                        // The preview stops before the chosen item is posted to subscribers of
                        // MusicBeanItem.
                        R.id.tv_use_music -> {
                            closeMusic()
                            LiveEventBus.get(MusicApi.MusicBeanItem::class.java).post(data)
                        }
                    }
                }
            })
        }

        // Set after the first getData, so the first load does not come from this listener.
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh).setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                page = 1
                getData()
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                page++
                getData()
            }
        })
    }



    /**
     * Redraws every row so the choice made by setChoose shows.
     */
    fun playMusic(music:String){
        mMediaPlayer = mMusicRepository.playMusic(music)
        mAdapter.notifyDataSetChanged()
    }
    /**
     * Stops the preview when the fragment leaves the foreground. onResume does not restart it.
     */
    override fun onPause() {
        super.onPause()
        mMediaPlayer?.reset()
    }
    override fun onResume() {
        super.onResume()
    }

    fun closeMusic(){
        mMediaPlayer?.reset()
    }
}
