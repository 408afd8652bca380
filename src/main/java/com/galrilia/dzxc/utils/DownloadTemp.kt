/*
 * Downloads a template's animation file and optional music track, then tells a caller once both
 * are ready. downloadTemptFile asks for storage access and, once it is granted, posts the template
 * on the event bus, records its use and starts both downloads. Each download, when it completes,
 * sets its own flag and calls success. success reports through the stored callback only when both
 * flags are set and the loaded file has images. The loaded animation, its title and the chosen
 * music path are passed on through EncodeData.
 */
package com.galrilia.dzxc.utils

import android.content.Context
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.ToastUtils
import com.galrilia.dzxc.Constants
import com.galrilia.dzxc.EncodeData
import com.galrilia.dzxc.mvp.data.TemptUseRepository
import com.hjq.http.listener.OnDownloadListener
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.jeremyliao.liveeventbus.LiveEventBus
import com.jeremyliao.liveeventbus.core.LiveEvent
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.libpag.PAGFile

class DownloadTemp(val mContext: Context) {
    /**
     * Set when the audio side is done, either by a finished download or by the template having no
     * music.
     */
    private var mp3Complete = false
    /**
     * Set only after a .pag file has loaded and been published on the main thread.
     */
    private var pagComplete = false
    /**
     * Assigned by downloadTemptFile before any download starts, and read by the download callbacks
     * and success, so calling downLoadPag or downloadMp3 directly first would read an
     * uninitialized lateinit.
     */
    lateinit var listener: DownloadTemplateCallback

    /**
     * Template description sent on LiveEventBus; implementing LiveEvent lets it go on a channel
     * keyed by its own class, and the music fields are null for templates without audio.
     */
    data class TempInfo(
        var tempName: String,
        var pagUrl: String,
        var pagMd5: String,
        var musicUrl: String?,
        var musicMd5: String?,
        var song_id: Int?,
        var tempt_id: Int,
        var cover_key_frame: Int,
    ) : LiveEvent

    fun downloadTemptFile(item: TempInfo, listener: DownloadTemplateCallback) {
        // Stored first because every download callback forwards to it.
        this.listener = listener
        getPermission(object : OnPermissionCallback {
            override fun onGranted(permissions: MutableList<String>, all: Boolean) {
                // Nothing happens unless every requested permission was granted.
                if (all) {
                    sendEvent(item)
                    TemptUseRepository(mContext).useTempt(item.tempt_id)
                    downLoadPag(item.pagUrl, item.pagMd5, item.tempName)
                    // With no musicUrl, downloadMp3 counts the audio side as complete.
                    downloadMp3(item.musicUrl ?: "", item.musicMd5 ?: "")
                }
            }

            override fun onDenied(permissions: MutableList<String>, never: Boolean) {
                // When never is true, the app's permission settings page opens instead of asking
                // again.
                if (never) {
                    XXPermissions.startPermissionActivity(
                        mContext,
                        permissions
                    )
                } else {
                    // Otherwise a short toast asks the user to allow storage access.
                    ToastUtils.showShort("请您允许存储权限")
                }
            }
        })
    }

    fun sendEvent(item: TempInfo) {
        // Subscribers to TempInfo get the template before its files are downloaded.
        LiveEventBus.get(TempInfo::class.java).post(item)
    }

    fun getPermission(listener: OnPermissionCallback) {
        // Requests only MANAGE_EXTERNAL_STORAGE and passes the result to the given callback.
        XXPermissions.with(mContext)
            .permission(Permission.MANAGE_EXTERNAL_STORAGE)
            .request(listener)
    }

    /**
     * Saves into Constants.PAG_PATH under the file name taken from the URL, and passes the MD5 on
     * to DownFileUtils.
     */
    fun downLoadPag(url: String, md5_hash: String, tempName: String) {
        DownFileUtils.downFile(
            mContext,
            url,
            FileUtils.getFileName(url),
            md5_hash,
            Constants.PAG_PATH,
            object : OnDownloadListener {
                override fun onStart(file: File?) {
                    listener.start()
                }

                override fun onComplete(file: File) {
                    if (!file.isDirectory) {
                        // Only a non-directory .pag path is loaded; any other result, or a null
                        // load, leaves pagComplete false, so success is never reported.
                        if (file.path.endsWith(".pag")) {
                            val pagFile = PAGFile.Load(file.path)
                            pagFile?.let {
                                // The title is set at once, but the file itself is published only
                                // inside the delayed coroutine.
                                EncodeData.title = tempName
                                // Publish the loaded file on the main thread after a short delay
                                GlobalScope.launch(Dispatchers.Main) {
                                    delay(80)
                                    EncodeData.currentPagFile = pagFile
                                    // Set before success is called so that its check sees this
                                    // side as done.
                                    pagComplete = true
                                    success(pagFile.numImages())
                                }
                            }
                        }
                    }
                }

                override fun onError(file: File?, e: Exception?) {
                    // A failed download only shows the message; the flag stays false and no
                    // success follows.
                    ToastUtils.showShort(e?.message)
                }

                override fun onProgress(file: File?, progress: Int) {
                }

                override fun onEnd(file: File?) {
                    // Both downloads forward start and end to the same callback, so when a
                    // template has music the caller can receive each of them from both downloads.
                    listener.end()
                }

            })
    }

    /**
     * Overload that sends events to the caller's listener; it neither sets mp3Complete nor calls
     * success.
     */
    fun downloadMp3(url: String, md5_hash: String, listener: OnDownloadListener) {
        // The URL must be non-empty and contain "http"; otherwise nothing is downloaded.
        if (url.isNotEmpty() && url.contains("http")) {
            DownFileUtils.downFile(mContext, url, FileUtils.getFileName(url), md5_hash, Constants.MP3_PATH, listener)
        }
    }

    fun downloadMp3(url: String, md5_hash: String) {
        if (url.isNotEmpty() && url.contains("http")) {
            DownFileUtils.downFile(
                mContext,
                url,
                FileUtils.getFileName(url),
                md5_hash,
                Constants.MP3_PATH,
                object : OnDownloadListener {
                    override fun onStart(file: File?) {
                        listener.start()
                    }

                    override fun onComplete(file: File) {
                        if (!file.isDirectory) {
                            if (file.path.endsWith(".mp3")) {
                                // Only a .mp3 path becomes the selected music, but any completed
                                // result still marks the audio side as done.
                                EncodeData.selectMusic = file.path
                            }
                        }
                        mp3Complete = true
                        // If the animation has not loaded yet, this passes 0, which success
                        // ignores, and the animation side reports later.
                        success(EncodeData.currentPagFile?.numImages() ?: 0)
                    }

                    override fun onError(file: File?, e: Exception?) {
                        ToastUtils.showShort(e?.message)
                    }

                    override fun onProgress(file: File?, progress: Int) {
                    }

                    override fun onEnd(file: File?) {
                        listener.end()
                    }
                })
        } else {
            // Clears any music left over from an earlier template.
            EncodeData.selectMusic = null
            mp3Complete = true
            // success(0) never reports by itself and only marks the audio side. For example, with
            // no music, an animation of 24 images later calls success(24), which reports 24.
            success(0)
        }
    }

    fun success(numImages: Int) {
        // Whichever side finishes last reports success, with the loaded template's image count.
        if (pagComplete && mp3Complete && numImages > 0) {
            listener.success(numImages)
        }
    }

    /**
     * start and end mirror each download's lifecycle; success carries the image count.
     */
    interface DownloadTemplateCallback {
        fun success(num: Int)
        fun start()
        fun end()
    }
}
