/*
 * Previews a template animation filled with the user's chosen photos, and lets the user pick a
 * filter and background music before going on to make the video. initData turns the picked media
 * into file paths. It then decodes each photo at the size of the matching editable image layer of
 * the shared EncodeData.currentPagFile and hands those bitmaps to refImg, which loads them into
 * the PAG view and starts it. Filter and music choices arrive through LiveEventBus: filters
 * rebuild the bitmaps off the UI thread and call refImg again, while the chosen track URL is kept
 * in EncodeData.selectMusic. The MediaPlayer follows the animation's listener callbacks and the
 * activity's pause and resume, so sound and animation restart together from the beginning.
 */
package com.galrilia.dzxc.ui.activity

import android.app.Activity
import android.app.Dialog
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.Uri
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.launcher.ARouter
import com.blankj.utilcode.util.ImageUtils
import com.blankj.utilcode.util.ToastUtils
import com.galrilia.dzxc.Constants
import com.galrilia.dzxc.EncodeData
import com.galrilia.dzxc.R
import com.galrilia.dzxc.bean.FilterItem
import com.galrilia.dzxc.mvp.constract.PreviewTemptContract
import com.galrilia.dzxc.mvp.data.api.MusicApi
import com.galrilia.dzxc.mvp.presenter.PreviewTemptPresenter
import com.galrilia.dzxc.ui.adapter.MusicTemptAdapter
import com.galrilia.dzxc.ui.adapter.PreviewTemptAdapter
import com.galrilia.dzxc.utils.UriUtil
import com.galrilia.dzxc.view.MusicPopView
import com.jeremyliao.liveeventbus.LiveEventBus
import com.luck.picture.lib.entity.LocalMedia
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.interfaces.SimpleCallback
import com.cyvetra.baselibrary.base.BaseActivity
import com.cyvetra.baselibrary.base.BaseMvpActivity
import com.cyvetra.baselibrary.utils.HorizontalItemDecoration
import com.xinlan.imageeditlibrary.editimage.fliter.PhotoProcessing

import java.io.IOException
import java.io.InputStream

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch

import org.libpag.PAGImage
import org.libpag.PAGLayer
import org.libpag.PAGView

class PreviewTemptActivity : BaseMvpActivity<PreviewTemptPresenter>(), PreviewTemptContract.View {
    companion object {
        fun open(context: Context) {
            val intent = Intent(context, PreviewTemptActivity::class.java)
            context.startActivity(intent)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_preview_tempt
    }

    /**
     * The music picker popup, built on first use by showMusicPopup and reused afterwards; the
     * music event handler dismisses it once a track is picked.
     */
    private var allMusicPop :BasePopupView? = null
    /**
     * Filled by ARouter.inject at the top of initData from the "list_data" extra, so it must not
     * be read before that call; openNext reads its first entry.
     */
    @Autowired(name = "list_data")
    lateinit var mDatas: ArrayList<LocalMedia>

    /**
     * One player for the whole activity, created on first use and released in onDestroy; every new
     * track goes through reset, setDataSource and prepareAsync.
     */
    private val player: MediaPlayer by lazy { MediaPlayer() }
    /**
     * Unfiltered bitmaps, decoded once in initData at each image layer's size; filter runs work on
     * copies, so these stay the source for every later choice.
     */
    private var tempBitmaps: MutableList<Bitmap> = arrayListOf()
    // The latest filter run; a newer choice cancels it, so only the latest choice is shown.
    private var filterJob: Job? = null
    // The listener that refImg put on the PAG view; the next refImg replaces it.
    private var pagListener: PAGView.PAGViewListener? = null
    /**
     * Plain file paths for mDatas in the same order, used to decode tempBitmaps.
     */
    var mPhotos: MutableList<String> = arrayListOf()
    val mLvJingAdapter: PreviewTemptAdapter by lazy {
        PreviewTemptAdapter()
    }

    val mMusicAdapter: MusicTemptAdapter by lazy {
        MusicTemptAdapter()
    }

    override fun initData() {
        // Must run first so that mDatas is set before the loop below reads it.
        ARouter.getInstance().inject(this)

        mPresenter?.start()

        mDatas.forEach {
            var path = it.path
            // A compressed copy, when present, is preferred over the original path.
            if (!it.compressPath.isNullOrEmpty()) {
                path = it.compressPath
            }
            // Uri-style strings are turned into file paths by UriUtil; anything else is taken to
            // be a plain path already.
            if (path.startsWith("content://") || path.startsWith("file://")) {
                mPhotos.add("${UriUtil.getPath(this, Uri.parse(path))}")
            } else {
                mPhotos.add(path)
            }
        }

        //list
        val lvJingList = findViewById<RecyclerView>(R.id.rvLvJingList)
        val lvJingManager = LinearLayoutManager(lvJingList.context).apply {
            orientation = LinearLayoutManager.HORIZONTAL
        }
        lvJingList.layoutManager = lvJingManager
        mLvJingAdapter.setList(getFilters())
        lvJingList.adapter = mLvJingAdapter
        lvJingList.addItemDecoration(HorizontalItemDecoration(10, this))

        //music
        val musicList = findViewById<RecyclerView>(R.id.rvMusicList)
        val musicManager = LinearLayoutManager(musicList.context).apply {
            orientation = LinearLayoutManager.HORIZONTAL
        }
        musicList.layoutManager = musicManager
        musicList.adapter = mMusicAdapter
        musicList.addItemDecoration(HorizontalItemDecoration(10, this))

        //底部标签切换
        findViewById<FrameLayout>(R.id.fl_lvjing).setOnClickListener {
            chooseBottomTab(false)
        }

        findViewById<FrameLayout>(R.id.fl_music).setOnClickListener {
            chooseBottomTab(true)
        }

        findViewById<FrameLayout>(R.id.fl_choose_photo).setOnClickListener {
            finish()
        }

        //全部音乐
        findViewById<TextView>(R.id.tv_all_music).setOnClickListener {
            showMusicPopup()
        }

        //生成视频
        findViewById<TextView>(R.id.save_video).setOnClickListener {
            // Without Constants.verify the login screen opens first, and openNext runs only if it
            // comes back with RESULT_OK; any other result leaves the user on this screen.
            if (Constants.verify) {
                openNext()
            } else {
                startActivityForResult(
                    Intent(
                        this@PreviewTemptActivity,
                        LoginActivity::class.java
                    ), object : BaseActivity.OnActivityCallback {
                        override fun onActivityResult(resultCode: Int, data: Intent?) {
                            if (resultCode == Activity.RESULT_OK) {
                                openNext()
                            }
                        }
                    })
            }
        }

        //默认选项
        chooseBottomTab(true)

        //item click
        mMusicAdapter.setOnItemClickListener { adapter, view, position ->
            val item = adapter.getItem(position) as MusicApi.MusicBeanItem
            // An item with id -1 opens the full music list; any other item resets the player and
            // clears the selected track, so later loops of the animation play without sound.
            if (item.id == -1) {
                showMusicPopup()
            } else {
                player.reset()
                EncodeData.selectMusic = null
                ToastUtils.showShort("已取消音乐")
            }
        }

        //设置图片
        EncodeData.currentPagFile?.let { pagFile->
            var index = 0
            // Photo i is matched to editable image index i. A photo whose index yields no image
            // layer, or whose layer has no bounds, is skipped, so tempBitmaps can be shorter than
            // mPhotos: 4 photos and a file with image layers only at indices 0 to 2 give 3
            // bitmaps.
            mPhotos.forEach { filePath ->
                val layersByEditableIndex = pagFile.getLayersByEditableIndex(index, PAGLayer.LayerTypeImage)
                if (layersByEditableIndex.isNotEmpty()) {
                    val imageLayer = layersByEditableIndex[0]
                    // The layer's bounds are passed as the size limits for decoding, so each
                    // bitmap is sized for the slot the template draws it in rather than kept at
                    // the photo's full resolution.
                    imageLayer.bounds?.let { rect ->
                        tempBitmaps.add(
                            ImageUtils.getBitmap(
                                filePath,
                                rect.width().toInt(), rect.height().toInt()
                            )

                        )
                    }
                }
                index++
            }
            // Runs only when a PAG file is set; without one, no bitmaps are made and the view is
            // not filled.
            refImg(tempBitmaps)
        }


        // A picked track only stores its URL. Dismissing the popup calls onResume through the
        // popup callback, which prepares that track and restarts the animation with it.
        LiveEventBus
            .get(MusicApi.MusicBeanItem::class.java)
            .observe(this, Observer<MusicApi.MusicBeanItem> { t ->
                EncodeData.selectMusic = t.url
                ToastUtils.showShort("已设置音乐")
                allMusicPop?.dismiss()
            })

        //滤镜
        LiveEventBus
            .get<Any>("filter_event")
            .observe(this, Observer<Any> { t ->
                if (t is Int) {
                    // Filter 0 shows the unfiltered bitmaps again. Any other value filters copies
                    // into a list of its own run, so tempBitmaps always stays unfiltered and can be
                    // reused for the next filter choice.
                    filterJob?.cancel()
                    if (t == 0) {
                        refImg(tempBitmaps)
                    } else {
                        // The filtering runs on the IO dispatcher so that many bitmaps can be
                        // processed without blocking the UI; refImg switches back to the UI thread
                        // itself.
                        filterJob = GlobalScope.launch(Dispatchers.IO) {
                            showLoading()
                            val filterBitmaps: MutableList<Bitmap> = arrayListOf()
                            tempBitmaps.forEach {
                                filterBitmaps.add(
                                    PhotoProcessing.filterPhoto(
                                        it.copy(Bitmap.Config.ARGB_8888, true),
                                        t
                                    )
                                )
                            }
                            // If a newer choice cancelled this job while it was filtering, this
                            // throws, and the stale bitmaps are never shown.
                            ensureActive()
                            refImg(filterBitmaps)
                        }
                    }
                }
            })

    }

    /**
     * Fills the template's image slots with imgs and restarts playback from the first frame. Its
     * body runs through runOnUiThread, so it can be called from the filter job, and it also
     * dismisses the loading dialog that a filter run shows.
     */
    internal fun refImg(imgs:List<Bitmap>) {
        runOnUiThread {
            dismissLoading()
            findViewById<PAGView>(R.id.pagView).stop()
            EncodeData.currentPagFile?.let {
                var index = 0
                // The outer loop walks the list again while slots remain, so too few images are
                // reused in order: with 5 slots and bitmaps A and B, slots 0 to 4 get A, B, A, B,
                // A. The isNotEmpty check keeps an empty list from looping forever.
                val numImages = it.numImages()
                // 图片不足时循环使用,直到填满所有图片位
                while (index < numImages && imgs.isNotEmpty()) {
                    for (bitmap in imgs) {
                        if (index<numImages) {
                            val layersByEditableIndex = it.getLayersByEditableIndex(index, PAGLayer.LayerTypeImage)
                            if (layersByEditableIndex.isNotEmpty()) {
                                val imageLayer = layersByEditableIndex[0]
                                imageLayer.bounds?.let { rect ->
                                    it.replaceImage(index, PAGImage.FromBitmap(bitmap))
                                }
                            }
                            // The index advances even when a slot has no image layer, so that
                            // bitmap is spent on the slot and the next one goes to the following
                            // slot.
                            index++
                        }
                    }
                }

                findViewById<PAGView>(R.id.pagView).setRepeatCount(-1)
                // Resetting progress before setComposition makes each refresh play from the first
                // frame.
                it.setProgress(0.0)
                findViewById<PAGView>(R.id.pagView).setComposition(it)
                // The previous refImg's listener is removed before the new one is added, so only
                // one set of callbacks drives the player at a time.
                findViewById<PAGView>(R.id.pagView).removeListener(pagListener)
                pagListener = object :PAGView.PAGViewListener{
                    override fun onAnimationCancel(p0: PAGView?) {
                    }

                    // The track stops together with the animation.
                    override fun onAnimationEnd(p0: PAGView?) {
                        player.stop()
                    }

                    // On each loop, and on the first start, the selected track is reloaded so the
                    // music starts again from the beginning. It is prepared off the UI thread, and
                    // starts once ready.
                    override fun onAnimationRepeat(p0: PAGView?) {
                        if (!EncodeData.selectMusic.isNullOrEmpty()) {
                            player.reset()
                            player.setDataSource(EncodeData.selectMusic)
                            player.setOnPreparedListener {
                                player.start()
                            }
                            player.prepareAsync()
                        }
                    }

                    override fun onAnimationStart(p0: PAGView?) {
                        if (!EncodeData.selectMusic.isNullOrEmpty()) {
                            player.reset()
                            player.setDataSource(EncodeData.selectMusic)
                            player.setOnPreparedListener {
                                player.start()
                            }
                            player.prepareAsync()
                        }
                    }

                }
                findViewById<PAGView>(R.id.pagView).addListener(pagListener)
                findViewById<PAGView>(R.id.pagView).play()
            }
        }
    }



    /**
     * Builds a ProgressDialog with the given message and cancel flag and returns it unshown, so
     * the caller must call show.
     */
    fun getLoadingDialog(context: Context?, title: String?, canCancel: Boolean): Dialog {
        val progressDialog = ProgressDialog(context)
        progressDialog.setCancelable(canCancel)
        progressDialog.setMessage(title)
        return progressDialog
    }
    fun openNext() {
        // Only the first picked item is used, preferring its compressed path when that is
        // non-empty; mDatas must hold at least one item.
        var path: String = mDatas[0].compressPath ?: ""
        if (path.isEmpty()) {
            path = mDatas[0].path
        }
        // This activity is finished before ZhiZuoTempActivity opens with that path, so going back
        // from there does not return here.
        finish()
        ZhiZuoTempActivity.open(this, path)
    }

    /**
     * 显示音乐列表
     */
    fun showMusicPopup() {
        // Built only once; later calls show the same popup and its MusicPopView instead of
        // building new ones.
        if (allMusicPop == null) {
            allMusicPop =
                XPopup.Builder(this)
                    .setPopupCallback(object : SimpleCallback() {
                        // While the popup shows, the activity's own onPause pauses the player and
                        // the animation; onResume on dismiss restarts both with any newly picked
                        // track.
                        override fun onShow() {
                            this@PreviewTemptActivity.onPause()
                        }

                        override fun onDismiss() {
                            super.onDismiss()
                            this@PreviewTemptActivity.onResume()
                        }

                    })
                    .enableDrag(false)
                    .dismissOnTouchOutside(false)
                    .asCustom(MusicPopView(this, supportFragmentManager))
        }
        allMusicPop?.show()
    }

    /**
     * Shows the music panel when isMusic is true and the filter panel otherwise. The chosen tab's
     * label gets 22sp black text and its underline view, while the other label gets 16sp text in
     * the dark popup color and its underline is hidden.
     */
    fun chooseBottomTab(isMusic: Boolean) {
        if (isMusic) {
            findViewById<View>(R.id.layout_lv_jing).visibility = View.GONE
            findViewById<View>(R.id.layout_music).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_lvjing).apply {
                textSize = 16f
            }.setTextColor(resources.getColor(R.color._xpopup_dark_color))

            findViewById<View>(R.id.view_lvjing).visibility = View.GONE

            findViewById<TextView>(R.id.tv_music).apply {
                textSize = 22f
            }.setTextColor(resources.getColor(R.color.black))


            findViewById<View>(R.id.view_music).visibility = View.VISIBLE
        } else {
            findViewById<View>(R.id.layout_lv_jing).visibility = View.VISIBLE
            findViewById<View>(R.id.layout_music).visibility = View.GONE

            findViewById<TextView>(R.id.tv_lvjing).apply {
                textSize = 22f
            }.setTextColor(resources.getColor(R.color.black))
            findViewById<View>(R.id.view_lvjing).visibility = View.VISIBLE

            findViewById<TextView>(R.id.tv_music).apply {
                textSize = 16f
            }.setTextColor(resources.getColor(R.color._xpopup_dark_color))
            findViewById<View>(R.id.view_music).visibility = View.GONE
        }
    }

    override fun isStatusBarEnabled(): Boolean {
        return true
    }

    override fun setPresenter(): PreviewTemptPresenter {
        return PreviewTemptPresenter(this, this)
    }

    override fun setMusics(datas: MusicApi.MusicBean) {
        // The list passed in is cleared first, so the adapter ends up with just the two fixed rows
        // built here, at positions 0 and 1, named from R.string.choose_music and R.string.not.
        datas.clear()
        datas.add(0,
            MusicApi.MusicBeanItem(
                null,
                -1,
                "",
                "",
                -1,
                getString(R.string.choose_music),
                "",
                "",
                true,
                ""
            )
        )
        datas.add(1,
            MusicApi.MusicBeanItem(
                null,
                -1,
                "",
                "",
                -2,
                getString(R.string.not),
                "",
                "",
                true,
                ""
            )
        )
        mMusicAdapter.setList(datas)

    }

    /**
     * Pausing keeps the player's position, but onResume resets the player and restarts both the
     * track and the animation from the beginning anyway.
     */
    override fun onPause() {
        super.onPause()
       player.pause()
        findViewById<PAGView>(R.id.pagView).stop()
    }

    override fun onResume() {
        super.onResume()
       // With no track picked, the player is only stopped and reset, and the animation restarts at
       // 0 right away.
       if (EncodeData.selectMusic.isNullOrEmpty()) {
           player.stop()
           player.reset()
           findViewById<PAGView>(R.id.pagView).progress = 0.0
           findViewById<PAGView>(R.id.pagView).play()
       } else {
           player.stop()
           player.reset()
           player.setDataSource(EncodeData.selectMusic)
           player.setAudioStreamType(AudioManager.STREAM_MUSIC)
           // With music, the animation is restarted only once the track is prepared (off the UI
           // thread), so sound and animation start together.
           player.setOnPreparedListener {
               player.start()
               findViewById<PAGView>(R.id.pagView).progress = 0.0
               findViewById<PAGView>(R.id.pagView).play()
           }
           player.prepareAsync()

       }

    }

    /**
     * The player is stopped, reset and released before the base teardown, and must not be used
     * after this.
     */
    override fun onDestroy() {
        player.stop()
        player.reset()
        player.release()
        super.onDestroy()
    }

    /**
     * 获取滤镜数据
     */
    private fun getFilters(): List<FilterItem> {
        // Names and image names are paired by index. If the names array is empty, or the two
        // arrays differ in length, an empty list is returned and no filters are shown.
        val filters = resources.getStringArray(R.array.filters)
        val filterImagesAr = resources.getStringArray(R.array.filters_img)
        val datas = mutableListOf<FilterItem>()
        if (filters.isNullOrEmpty()) { //数据异常
            return datas
        }
        if (filters.size == filterImagesAr.size) {
            for (i in filters.indices) {
                // Each item gets its thumbnail from assets/filter/ plus the image name and .png,
                // its display name, and its position i; a missing asset gives a null thumbnail
                // instead of an error.
                datas.add(
                    FilterItem(
                        loadBitmapFromAssets(this, "filter/" + filterImagesAr[i] + ".png"),
                        filters[i],
                        i
                    )
                )
            }
        }
        return datas
    }

    /**
     * 从assets加载图片
     */
    private fun loadBitmapFromAssets(context: Context, assetsName: String): Bitmap? {
        // Returns null when the asset cannot be opened or decoded; the stream is closed in finally
        // on both paths.
        var bitmap: Bitmap? = null
        var open: InputStream? = null
        try {
            open = context.assets.open(assetsName)
            bitmap = BitmapFactory.decodeStream(open)
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            try {
                open?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        return bitmap
    }
}
