/*
 * Shows a downloaded video, described by a ShareInfo passed in the launch Intent, playing in a
 * JzvdStdTikTok player, and offers buttons that share it. initData reads the ShareInfo, queues
 * player setup, builds one compressed thumbnail bitmap for the WeChat shares, and wires each
 * button to a ShareTemptPresenter method. Whether fileUrl is present picks the path: with a URL,
 * the friend button calls shareXiaoChengXu and the moments button is shown; without one, the local
 * file goes to shareWeiXin and the moments button is hidden. onPause releases playback, and back
 * presses reach the player first.
 */
package com.galrilia.dzxc.ui.activity

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.FileProvider

import cn.jzvd.Jzvd

import com.bumptech.glide.Glide
import com.bytedance.sdk.open.aweme.base.VideoObject
import com.bytedance.sdk.open.douyin.DouYinOpenApiFactory
import com.bytedance.sdk.open.douyin.api.DouYinOpenApi
import com.galrilia.dzxc.R
import com.galrilia.dzxc.bean.ShareInfo
import com.galrilia.dzxc.mvp.constract.ShareTemptContract
import com.galrilia.dzxc.mvp.data.ThirdPartyRepository
import com.galrilia.dzxc.mvp.presenter.ShareTemptPresenter
import com.galrilia.dzxc.utils.ImaZipUtil
import com.galrilia.dzxc.utils.VideoUtils
import com.galrilia.dzxc.view.JzvdStdTikTok
import com.cyvetra.baselibrary.base.BaseMvpActivity
import com.cyvetra.baselibrary.base.extension.setVisible

import java.io.File

/**
 *    @description: 分享下载后的视频
 */
class ShareTemptActivity : BaseMvpActivity<ShareTemptPresenter>(), ShareTemptContract.View {
    /**
     * Remote address of the video, copied from shareInfo in initData; null or empty switches the
     * WeChat buttons to the local-file path.
     */
    private var fileUrl: String? = null
    /**
     * Local path of the video file, copied from shareInfo in initData, used for playback, the
     * thumbnail and the local shares.
     */
    private var filePath: String? = null
    /**
     * Built on first use with this activity as both repository context and view; setPresenter
     * returns it, so the base class and the click handlers share one instance.
     */
    val mPresent: ShareTemptPresenter by lazy { ShareTemptPresenter(ThirdPartyRepository(this), this) }
    private val mUri: ArrayList<String> = ArrayList();
    lateinit var shareInfo: ShareInfo

    /**
     * Lazy, so the Douyin API object is created only when the Douyin button is first pressed.
     */
    val douYinOpenApi: DouYinOpenApi by lazy {
        DouYinOpenApiFactory.create(this)
    }

    companion object {
        val SHARE_INFO = "share_info"
        /**
         * The ShareInfo travels as an Intent extra under SHARE_INFO; initData reads it back with
         * getSerializableExtra and casts it to a non-null type, so starting this activity without
         * the extra fails at that cast.
         */
        fun open(context: Context, shareInfo: ShareInfo) {
            val intent = Intent(context, ShareTemptActivity::class.java)
            intent.putExtra(SHARE_INFO, shareInfo)
            context.startActivity(intent)
        }
    }

    override fun setPresenter(): ShareTemptPresenter {
        return mPresent
    }

    override fun initData() {

        shareInfo = intent.getSerializableExtra(SHARE_INFO) as ShareInfo
        filePath = shareInfo.filePath
        fileUrl = shareInfo.fileUrl

        // Player setup is queued with post, so it runs after initData returns rather than inside
        // it.
        findViewById<JzvdStdTikTok>(R.id.jz_video).post {
            findViewById<JzvdStdTikTok>(R.id.jz_video).setUp(
                filePath,
                "",
                Jzvd.SCREEN_NORMAL
            )
            // The poster is the frame taken from the file at cover_key_frame, loaded by Glide into
            // posterImageView.
            Glide.with(findViewById<JzvdStdTikTok>(R.id.jz_video).context).load(
                VideoUtils.getVideoThumbnail(
                    File(filePath),
                    shareInfo.cover_key_frame
                )!!
            )
                .into(findViewById<JzvdStdTikTok>(R.id.jz_video).posterImageView)
            findViewById<JzvdStdTikTok>(R.id.jz_video).startVideo()
        }
        // The same frame is taken again and compressed by ImaZipUtil.zipPic; this one bitmap is
        // captured by both WeChat click handlers below.
        val bitmap = ImaZipUtil.zipPic(
            VideoUtils.getVideoThumbnail(
                File(filePath),
                shareInfo.cover_key_frame
            ), 100f, 300f
        )

        findViewById<TextView>(R.id.tv_desc).setOnClickListener {
            openVideo()
        }

        // Visibility follows the same test the moments handler uses, since that handler does
        // nothing without a fileUrl.
        if (fileUrl.isNullOrEmpty()) {
            findViewById<LinearLayout>(R.id.ll_wx_friend_circle).setVisible(false)
        } else {
            findViewById<LinearLayout>(R.id.ll_wx_friend_circle).setVisible(true)
        }
        //分享到微信好友
        findViewById<LinearLayout>(R.id.ll_wx_friend).setOnClickListener {
            // A null name or desc is sent as an empty string.
            if (!TextUtils.isEmpty(fileUrl)) {
                mPresent.shareXiaoChengXu(
                    fileUrl!!,
                    bitmap,
                    shareInfo.name ?: "",
                    shareInfo.desc ?: ""
                )
            } else {
                //分享本地视频文件
                filePath?.let { mPresent.shareWeiXin(it) }
            }
        }
        //分享到微信朋友圈
        findViewById<LinearLayout>(R.id.ll_wx_friend_circle).setOnClickListener {
            fileUrl?.let { fileUrl ->
                mPresent.shareWeiXinVideoToFriend(
                    fileUrl,
                    bitmap,
                    shareInfo.name ?: "",
                    shareInfo.desc ?: "",
                    1
                )
            }
        }
        //分享到抖音
        findViewById<LinearLayout>(R.id.ll_douyin).setOnClickListener {
            // The list holds this video's path alone, and is handed to the video object as its
            // path list.
            mUri.clear()
            filePath?.let { path ->
                mUri.add(path)
            }
            // The Douyin video object gets the single-path list built above.
            val video = VideoObject().apply {
                mVideoPaths = mUri
            }
            mPresent.shareDouYinVideo(douYinOpenApi, video)
        }
        //分享更多
        findViewById<LinearLayout>(R.id.ll_more).setOnClickListener {
            // Nothing happens when filePath is null.
            filePath?.let { path -> mPresent.shareMore(path) }
        }
    }

    //使用默认软件打开视频
    private fun openVideo() {
        try {
            filePath?.let { filePath ->
                val file = File(filePath)
                val uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    FileProvider.getUriForFile(this, "$packageName.provider", file)
                } else {
                    Uri.fromFile(file)
                }
                val intent = Intent(Intent.ACTION_VIEW)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                // Lets the receiving app read the content URI without holding storage permission
                // itself.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                intent.setDataAndType(uri, "video/*")
                startActivity(intent)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    //<editor-fold desc="生命周期">
    override fun onResume() {
        super.onResume()
        filePath?.let {
        }
    }

    override fun onPause() {
        super.onPause()
        // Stops and releases every player when the screen leaves the foreground.
        Jzvd.releaseAllVideos()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_complete_tempt
    }

    override fun onBackPressed() {
        // backPress returns true when the player consumed the press, for example by leaving full
        // screen, and then the activity stays.
        if (Jzvd.backPress()) {
            return
        }
        super.onBackPressed()
    }
    //</editor-fold>
}
