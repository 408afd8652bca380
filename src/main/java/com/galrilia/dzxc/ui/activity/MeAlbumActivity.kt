/*
 * Plays one album item and offers two actions on it: making a matching video from its template,
 * and sharing its video file. The item arrives as a serializable extra, and each click handler
 * reads it from mItem. For the template action, DownloadTemp fetches the files. Its callback then
 * opens an image picker whose limit comes from the template, and sends the picks to another screen
 * by ARouter path. For sharing, the cached MP4 is used if present, otherwise it is downloaded
 * first.
 */
package com.galrilia.dzxc.ui.activity

import android.content.Context
import android.content.Intent
import cn.jzvd.Jzvd
import com.bumptech.glide.Glide
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.ToastUtils
import com.galrilia.dzxc.App
import com.galrilia.dzxc.Constants
import com.galrilia.dzxc.R
import com.galrilia.dzxc.mvp.data.BrowseAlbumRepository
import com.galrilia.dzxc.mvp.constract.PaiTongKuanContract
import com.galrilia.dzxc.mvp.data.ThirdPartyRepository
import com.galrilia.dzxc.mvp.data.api.AlBumApi
import com.galrilia.dzxc.mvp.presenter.PaiTongKuanPresenter
import com.galrilia.dzxc.other.GlideEngine
import com.galrilia.dzxc.utils.DownFileUtils
import com.galrilia.dzxc.utils.DownloadTemp
import com.gyf.immersionbar.ImmersionBar
import com.hjq.http.listener.OnDownloadListener
import com.luck.picture.lib.PictureSelector
import com.alibaba.android.arouter.launcher.ARouter
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener
import com.cyvetra.baselibrary.base.BaseMvpActivity
import kotlinx.android.synthetic.main.me_album_tiktok.*
import java.io.File

class MeAlbumActivity : BaseMvpActivity<PaiTongKuanPresenter>(), PaiTongKuanContract.View {
    companion object{
        val ITEM_PARAM="parm"
        fun open(context: Context,item:AlBumApi.AlBumBeanItem){
            var intent= Intent(context,MeAlbumActivity::class.java)
            intent.putExtra(ITEM_PARAM,item)
            context.startActivity(intent)
        }
    }
    /**
     * Returning null leaves mPresenter null, so nothing here goes through a presenter.
     */
    override fun setPresenter(): PaiTongKuanPresenter? {
        return null
    }


    override fun getLayoutId(): Int =R.layout.me_album_tiktok

    override fun isStatusBarDarkFont(): Boolean {
        return false
    }

    override fun isStatusBarEnabled(): Boolean {
        return true
    }

    var mItem: AlBumApi.AlBumBeanItem? =null

    override fun initData() {
        ImmersionBar.with(this).statusBarColor(R.color.white).transparentStatusBar().init();
        // The cast is nullable, so a missing extra gives a null mItem instead of an exception.
        mItem=intent.getSerializableExtra(ITEM_PARAM) as AlBumApi.AlBumBeanItem?
        mItem?.let { BrowseAlbumRepository(this).browseAlbum(it.id) }
        var proxy=App.getProxy(this)
        // Playback uses the proxy URL, while the poster below is loaded with Glide from the raw
        // item URL.
        var proxyUrl=proxy?.getProxyUrl(mItem?.url)
        videoplayer.setUp(proxyUrl,"",Jzvd.SCREEN_NORMAL)
        Glide.with(videoplayer.context).load(mItem?.url).into(videoplayer.posterImageView)
        videoplayer.startVideo()
        tv_paitongkuan.setOnClickListener {
            // Playback stops before the template download and picker start.
            Jzvd.releaseAllVideos()
            mItem?.let {
                // Song fields are read with ?. so an item without a song still passes nulls into
                // TempInfo; template fields are read directly.
                DownloadTemp(this).downloadTemptFile(DownloadTemp.TempInfo(it.template.name,it.template.url,it.template.md5_hash,
                    it.song?.url,it.song?.md5_hash,it.song_id,it.template_id,it.cover_key_frame),object :DownloadTemp.DownloadTemplateCallback{
                    // num sets the picker's limit; for example, num = 3 lets the user pick at most
                    // three images.
                    override fun success(num: Int) {
                       openPhoto(num)
                    }

                    override fun start() {
                        showDialog()

                    }

                    override fun end() {
                        hideDialog()
                    }
                })
            }
        }
        tv_share.setOnClickListener {
            // The cache path is Constants.MP4_PATH plus the URL's file name. The same name is used
            // as the download target below, so the next tap finds the file and shares it without
            // downloading.
            var path=Constants.MP4_PATH+ FileUtils.getFileName(mItem?.url!!)
            val  file= File(path)
            if(file.exists()){
                var repository=ThirdPartyRepository(this)
                repository.shareMore(file.getPath())

            }else{
                DownFileUtils.downFile(mContext,mItem?.url!!, FileUtils.getFileName(mItem?.url!!),null,Constants.MP4_PATH,object : OnDownloadListener{
                    override fun onStart(file: File?) {
                        // The dialog opens at onStart and closes only in onEnd, so it covers both
                        // the complete and error outcomes.
                        showDialog()
                    }

                    override fun onProgress(file: File?, progress: Int) {
                    }

                    override fun onComplete(file: File) {
                        // The file from the callback is shared, which is the one just saved under
                        // MP4_PATH.
                        var repository=ThirdPartyRepository(this@MeAlbumActivity)
                        repository.shareMore(file.getPath())

                    }

                    override fun onError(file: File?, e: Exception?) {
                        ToastUtils.showShort(e?.message)
                    }

                    override fun onEnd(file: File?) {
                        hideDialog()
                    }

                })
            }
        }
    }

    fun openPhoto(num:Int){
        PictureSelector.create(this)
            .openGallery(PictureMimeType.ofImage())
            .maxSelectNum(num)
            .imageEngine(GlideEngine.createGlideEngine())
            .forResult(object : OnResultCallbackListener<LocalMedia> {
                override fun onResult(result: MutableList<LocalMedia>) {
                    // The picks are copied into an ArrayList so they can be passed with
                    // withSerializable under the key list_data.
                    ARouter.getInstance().build("/videotempt/PreviewTemptActivity").withSerializable("list_data", ArrayList(result)).navigation()
                }

                override fun onCancel() {
                }

            })
    }

    override fun onBackPressed() {
        // When the player handles the back press itself, the activity stays open.
        if (Jzvd.backPress()) {
            return
        }
        super.onBackPressed()
    }

    override fun onPause() {
        super.onPause()
        // All players are released when the screen is paused, so video does not keep playing in
        // the background.
        Jzvd.releaseAllVideos()
    }

}
