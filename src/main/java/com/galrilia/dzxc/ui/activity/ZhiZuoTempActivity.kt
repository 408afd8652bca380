/*
 * Shows the picked image while the presenter encodes a video, shows encode progress on a progress
 * bar, and then moves to the share screen. The template info arrives through a sticky event bus
 * and must be present before encoding finishes. On success the output path is kept. With
 * verification on, a cover frame is taken from the video, compressed when possible, and uploaded
 * with the video, and either upload result leads to nextOpen. Encode failures show a toast and
 * close the screen, and back navigation is refused throughout.
 */
package com.galrilia.dzxc.ui.activity

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.KeyEvent

import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.ToastUtils
import com.galrilia.dzxc.Constants
import com.galrilia.dzxc.R
import com.galrilia.dzxc.bean.ShareInfo
import com.galrilia.dzxc.main.MainActivity
import com.galrilia.dzxc.mvp.constract.ZhiZuoTemptContract
import com.galrilia.dzxc.mvp.data.api.UploadFileApi
import com.galrilia.dzxc.mvp.presenter.ZhiZuoTemptPresenter
import com.galrilia.dzxc.other.GlideEngine
import com.galrilia.dzxc.utils.DownloadTemp
import com.galrilia.dzxc.utils.VideoUtils
import com.jeremyliao.liveeventbus.LiveEventBus
import com.luck.picture.lib.tools.PictureFileUtils
import com.cyvetra.baselibrary.base.BaseMvpActivity
import com.cyvetra.baselibrary.utils.ActivityStackManager
import com.cyvetra.baselibrary.view.RoundImageView
import com.cyvetra.baselibrary.view.TextProgressBar

import java.io.File

import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener

class ZhiZuoTempActivity : BaseMvpActivity<ZhiZuoTemptPresenter>(), ZhiZuoTemptContract.View {
    /**
     * Path of the picked image passed in through open. It is null when none was given, and it is
     * the cover fallback in encodeSuccess.
     */
    var imagePath:String?=null
    override fun initData() {
        // Sticky, so the last TempInfo posted before this screen opened is still delivered, and
        // bound to this screen's lifecycle, so the observer goes when the screen is destroyed.
        // encodeSuccess and nextOpen read temptInfo and fail if nothing was ever posted.
        LiveEventBus.get(DownloadTemp.TempInfo::class.java).observeSticky(this) {
            this.temptInfo = it;
        }

        // Absent when open was called without an image, in which case nothing is loaded into the
        // view.
        imagePath=intent?.getStringExtra(SHARE_PARM)
        imagePath?.let {
            GlideEngine.createGlideEngine().loadImage(this,it,findViewById<RoundImageView>(R.id.iv))
        }
        // Only exceptions thrown synchronously while starting the encode land here. Later failures
        // arrive through encodeFail.
        try {
            // initEncode runs before encodeVideo. The presenter then calls back setProcess,
            // encodeSuccess or encodeFail.
            mPresenter?.initEncode()
            mPresenter?.encodeVideo(this)
        }catch (e:Exception){
            e.printStackTrace()
            toastErrorFinish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    // Leaving is blocked while the video is being saved
    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        if ( keyCode == KeyEvent.KEYCODE_BACK) {
            ToastUtils.showShort("正在保存视频，请稍后")
            return true
        }
        return super.onKeyUp(keyCode, event)
    }

    /**
     * Does not call super, so the system back press never closes this screen.
     */
    override fun onBackPressed() {
        ToastUtils.showShort("正在保存视频，请稍后")

    }

    /**
     * Output video path, set in encodeSuccess and required to be non-null by nextOpen.
     */
    private var mOutPath: String? = null
    override fun getLayoutId(): Int {
        return R.layout.activity_zhi_zuo_temp
    }

    override fun setPresenter(): ZhiZuoTemptPresenter {
        return ZhiZuoTemptPresenter(this)
    }

    /**
     * Takes a fraction and shows it as a whole percent, truncating, so 0.375 becomes 37. It is
     * posted to the UI thread, so the presenter can call it from any thread.
     */
    override fun setProcess(process: Float) {
        runOnUiThread {
            val tv = findViewById<TextProgressBar>(R.id.progress_day)
            tv.progress = (process * 100).toInt()
        }
    }


    /**
     * Shared failure exit for synchronous start errors and for encodeFail. The toast and finish
     * run on the UI thread.
     */
    fun toastErrorFinish(){
        runOnUiThread {
            ToastUtils.showShort("制作视频失败，请重新制作！")
            finish()

        }
    }

    lateinit var temptInfo: DownloadTemp.TempInfo;
    override fun encodeSuccess(outPath: String) {
        mOutPath=outPath
        // The cover is built and uploaded only when Constants.verify is true. Otherwise the share
        // screen opens with empty url, cover, name and description.
        if (Constants.verify) {
            val file = File(outPath)
            // The frame picked by cover_key_frame becomes the cover bitmap, which is written to a
            // file named from tempName.
            val videoThumbnail = VideoUtils.getVideoThumbnail(file, temptInfo.cover_key_frame)
            var coverFile = VideoUtils.bitmap2File(videoThumbnail!!, temptInfo.tempName)
            handler.postDelayed({
                // Without a generated cover, fall back to the picked image and upload directly
                if (coverFile.isNullOrEmpty()){
                    coverFile=imagePath ?: ""
                    mPresenter?.uploadFile(temptInfo.song_id!!,temptInfo.tempt_id,"",File(coverFile),File(outPath))
                }else{
                    // Luban leaves images of at most 100 KB uncompressed, writes results into
                    // COVER_PATH, and skips empty paths and GIFs.
                    Luban.with(this).load(coverFile).ignoreBy(100).setTargetDir(Constants.COVER_PATH).filter {
                        return@filter !(TextUtils.isEmpty(it) || it.toLowerCase().endsWith(".gif"))
                    }.setCompressListener(object : OnCompressListener {
                        override fun onStart() {
                        }

                        override fun onSuccess(file: File) {
                            // Deletes the cover file in COVER_PATH named after tempName, then
                            // uploads the compressed file with the video.
                            FileUtils.delete(Constants.COVER_PATH+temptInfo.tempName+".jpg")
                            mPresenter?.uploadFile(temptInfo.song_id!!,temptInfo.tempt_id,"",file,File(outPath))
                        }

                        // If compression fails, the uncompressed cover is uploaded instead, so an
                        // upload is still attempted.
                        override fun onError(e: Throwable) {
                            mPresenter?.uploadFile(temptInfo.song_id!!,temptInfo.tempt_id,"",File(coverFile),File(outPath))
                        }
                    }).launch()
                }
            }, 200)

        } else {
            nextOpen()
        }
    }
   /**
    * Reached from the non-verify branch and from both upload callbacks. It clears the picker cache
    * and the cover folder, fills the bar, and opens the share screen with mOutPath and whatever
    * the upload set.
    */
   fun nextOpen(){
       PictureFileUtils.deleteAllCacheDirFile(this);
       FileUtils.deleteAllInDir(Constants.COVER_PATH);
       runOnUiThread {
           val tv: TextProgressBar = findViewById(R.id.progress_day)
           tv.progress = 100
           ToastUtils.showShort("制作完成")
           ActivityStackManager.finishAllActivities(MainActivity::class.java)
           ShareTemptActivity.open(this, ShareInfo(mOutPath!!,fileUrl,desc,name,cover,temptInfo.cover_key_frame))
       }
    }
    override fun encodeStart() {
    }

    override fun encodeFail(err: String) {
        runOnUiThread {
            val tv = findViewById<TextProgressBar>(R.id.progress_day)
            tv.progress =100
            toastErrorFinish()
        }
    }
    /**
     * Share fields, filled only by uploadSuccess and reset by uploadFail. They stay empty when
     * verification is off.
     */
    var fileUrl:String=""
    var desc:String=""
    var name:String=""
    var cover:String=""
    override fun uploadSuccess(item: UploadFileApi.UploadFileBean) {
        fileUrl=item.url
        cover=item.cover
        name=item.template.name
        desc=item.template.description
        nextOpen()
    }

    /**
     * An upload failure still opens the share screen, only without server data.
     */
    override fun uploadFail(err: String) {
        fileUrl=""
        cover=""
        name=""
        desc=""
        nextOpen()
    }

    companion object {
        private val SHARE_PARM="share_parm"
        /**
         * The image extra is added only when img is non-null.
         */
        public fun open(context: Context,img:String?=null) {
            context.startActivity(Intent(context, ZhiZuoTempActivity::class.java).also {
                if (img!=null){
                    it.putExtra(SHARE_PARM,img)
                }
            })
        }
    }
}
