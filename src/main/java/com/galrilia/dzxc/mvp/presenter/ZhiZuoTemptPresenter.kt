/*
 * Encodes the current PAG file with the selected music into an MP4, copies that MP4 into public
 * movie storage, and uploads the finished files. initEncode must run before encodeVideo, because
 * encodeVideo works only through the encoder that initEncode creates. Encoder and upload callbacks
 * report progress, success and failure to the view through safe calls. After onDestroy clears the
 * view, those calls do nothing. When Constants.verify is set, encoding fills 0 to 0.8 of one
 * shared progress bar and uploadFile fills 0.8 to 1.0.
 */
package com.galrilia.dzxc.mvp.presenter

import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Environment
import com.galrilia.dzxc.Constants
import com.galrilia.dzxc.EncodeData
import com.galrilia.dzxc.mvp.constract.ZhiZuoTemptContract
import com.galrilia.dzxc.mvp.data.UploadFileRepository
import com.galrilia.dzxc.mvp.data.api.UploadFileApi
import com.galrilia.dzxc.utils.AndroidQStorageSaveUtils
import com.galrilia.dzxc.utils.FileSaveUtil
import com.galrilia.dzxc.utils.UriUtil
import com.hjq.http.listener.OnUpdateListener
import com.misaren.pagencode.encode.EncodeAndMux
import com.misaren.pagencode.encode.EncodeListener
import com.cyvetra.baselibrary.base.http.model.HttpData
import java.io.File
import java.io.FileInputStream
import java.text.SimpleDateFormat
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.Call

class ZhiZuoTemptPresenter(mView: ZhiZuoTemptContract.View?) :ZhiZuoTemptContract.Presenter
{

    // Set once from the constructor argument and cleared in onDestroy, so every view call goes
    // through a safe call.
    var mView:ZhiZuoTemptContract.View? = null
    // Stays null until initEncode runs; until then the apply block in encodeVideo is skipped and
    // nothing is encoded.
    private var encodeAndMux:EncodeAndMux? = null


    init {
        this.mView = mView
        // checkNotNull throws IllegalStateException, so building the presenter with a null view
        // fails right away.
        checkNotNull(mView)
    }

    override fun start() {

    }

    override fun onDestroy() {
        mView = null
    }

    override fun initEncode() {
        encodeAndMux = EncodeAndMux()
    }

    // Runs the whole encode on a GlobalScope IO coroutine, so it is not cancelled when onDestroy
    // runs; only the view calls stop.
    override fun encodeVideo(context: Context) {
        GlobalScope.launch (Dispatchers.IO ) {
            encodeAndMux?.apply {
                val pagFile = EncodeData.currentPagFile
                val audioFile = EncodeData.selectMusic
                // The pattern yyyyMMddHHmmss adds a 14-digit stamp to the second after the title,
                // plus the .mp4 extension.
                val mp4Name = EncodeData.title + SimpleDateFormat("yyyyMMddHHmmss").format(Date())+".mp4"
                val lsn = object : EncodeListener {
                    override fun start() {
                    }

                    // When Constants.verify is set, encoding fills only 0..0.8 of the bar,
                    // leaving 0.8..1.0 for the upload step. For example, 0.5 becomes 0.4.
                    override fun encode(progress: Float) {
                        var p = progress
                        if (Constants.verify) {
                            p = progress * 0.8f
                        }

                        mView?.setProcess(p)
                    }

                    // Copying happens on a new IO coroutine; each outcome is then sent to the view
                    // on the main thread.
                    override fun success(path: String) {
                        GlobalScope.launch(Dispatchers.IO) {
                            val inFile = File(path)
                            // On API 29 and above the file goes through AndroidQStorageSaveUtils,
                            // which returns a Uri; a null Uri is reported as a copy failure.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {//Android 10
                                val inputStream = FileInputStream(inFile)
                                val saveFile: Uri? =
                                    AndroidQStorageSaveUtils.saveVideo2Public(
                                        context,
                                        inputStream,
                                        inFile.name)
                                if (null == saveFile) {
                                    withContext(Dispatchers.Main) {
                                        mView?.encodeFail("文件拷贝失败");
                                    }
                                }else{
                                    withContext(Dispatchers.Main) {
                                        // The Uri is turned into a path for the view; the encoder
                                        // cache is cleaned only after a successful copy, so a
                                        // failed copy leaves it in place.
                                        mView?.encodeSuccess(
                                            UriUtil.getPath(context,
                                                saveFile))

                                        encodeAndMux?.cleanCacheDir()
                                    }
                                }

                            } else {
                                // Below API 29 the file is copied straight into the public Movies
                                // directory, which is created first if it does not exist.
                                val diskFile =
                                    Environment.getExternalStoragePublicDirectory(
                                        Environment.DIRECTORY_MOVIES)
                                if (!diskFile.exists()) {
                                    diskFile.mkdirs()
                                }
                                val saveFile = File(diskFile, inFile.name)
                                if (FileSaveUtil.copyFile(inFile, saveFile)) {// SDK < 29
                                    withContext(Dispatchers.Main) {
                                        mView?.encodeSuccess(saveFile.absolutePath)
                                        encodeAndMux?.cleanCacheDir()
                                    }
                                } else {
                                    withContext(Dispatchers.Main) {
                                        mView?.encodeFail("文件拷贝失败");
                                    }
                                }
                            }


                        }
                    }

                    override fun fail(err: String?) {
                        // A null error is passed on as the text "null", because toString is called
                        // on the nullable value.
                        mView?.encodeFail(err.toString())
                    }
                }

                // Starts encoding; the rest of the flow runs only through the listener callbacks
                // above.
                encodePagToMp4(
                    context = context,
                    pagFile = pagFile,
                    musicPath = audioFile,
                    outFileName =mp4Name,
                    listener = lsn)
            }
        }
    }


    override fun uploadFile(
        song_id: Int,
        template_id: Int,
        content: String?,
        cover: File,
        album: File,
    ) {
        // Nothing is uploaded when no view is attached; the !! throws if the view's mContext is
        // null.
        mView?.let {
            UploadFileRepository(it.mContext!!)
                .uploadFile(song_id,
                    template_id,
                    content,
                    cover,
                    album,
                    object :OnUpdateListener<HttpData<UploadFileApi.UploadFileBean>>{
                        override fun onSucceed(result: HttpData<UploadFileApi.UploadFileBean>?) {
                            // A null result or a null data field ends the upload with neither a
                            // success call nor a failure call.
                            result?.data?.let {
                                mView?.uploadSuccess(it)
                            }
                        }

                        override fun onFail(e: Exception) {
                            mView?.uploadFail(e.message.toString())
                        }

                        override fun onProgress(progress: Int) {
                            //0.8-1.0
                            mView?.setProcess(progress * 0.002f + 0.8f)
                        }

                        override fun onEnd(call: Call?) {
                        }

                    })
        }
    }

}
