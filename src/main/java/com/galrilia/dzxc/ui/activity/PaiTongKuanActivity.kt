/*
 * Shows one template item passed in as an intent extra: its demo video plays through a proxy URL,
 * and its name, description and cover image fill the views. Tapping the action button downloads
 * the template files. When the download succeeds, a gallery picker opens, limited to the count the
 * download reports. The picked images go on to the preview route. mItem is set once in initData
 * and read by the click handler and by onResume. Preloading in initData comes before onResume
 * starts playback, and onPause releases every Jzvd player.
 */
package com.galrilia.dzxc.ui.activity

import android.content.Context
import android.content.Intent
import android.view.View
import cn.jzvd.Jzvd
import com.bumptech.glide.Glide
import com.galrilia.dzxc.App
import com.galrilia.dzxc.R
import com.galrilia.dzxc.mvp.constract.PaiTongKuanContract
import com.galrilia.dzxc.mvp.data.api.TemptApi
import com.galrilia.dzxc.mvp.presenter.PaiTongKuanPresenter
import com.galrilia.dzxc.other.GlideEngine
import com.galrilia.dzxc.utils.DownloadTemp
import com.luck.picture.lib.PictureSelector
import com.alibaba.android.arouter.launcher.ARouter
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener
import com.cyvetra.baselibrary.base.BaseMvpActivity
import kotlinx.android.synthetic.main.tempt_tiktok.*

class PaiTongKuanActivity :BaseMvpActivity<PaiTongKuanPresenter>(),PaiTongKuanContract.View{

    // open is how callers launch the screen; the item travels as a Serializable extra, which
    // initData reads back with getSerializableExtra under the same key.
    companion object{
        val ITEM_PARAM="parm"
        fun open(context: Context, item: TemptApi.TemptBeanItem) {
            val intent = Intent(context, PaiTongKuanActivity::class.java)
            intent.putExtra(ITEM_PARAM, item)
            context.startActivity(intent)
        }
    }
    // Null when the activity starts without the extra; the button click then does nothing and
    // onResume does not start the video.
    var mItem:TemptApi.TemptBeanItem?=null

    override fun initData() {
        // The cast to a nullable type turns a missing extra into null instead of throwing.
        mItem = intent.getSerializableExtra(ITEM_PARAM) as TemptApi.TemptBeanItem?
        val proxyUrl = App.getProxy(this)?.getProxyUrl(mItem?.demo)
        videoplayer.setUp(proxyUrl,"",Jzvd.SCREEN_NORMAL)
        // Preloading here lets onResume call startVideoAfterPreloading once the screen is visible.
        videoplayer.startPreloading()
        tv_tempt_name.text=mItem?.name
        tv_tempt_desc.text=mItem?.description
        // The cover goes into the player's poster view, so it shows until playback begins.
        Glide.with(videoplayer.context)
            .load(mItem?.cover)
            .into(videoplayer.posterImageView)
        tv_paitongkuan.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                // Releases all players so nothing keeps playing behind the download dialog and the
                // gallery.
                Jzvd.releaseAllVideos()
                mItem?.let {
                    val downloadTemp = DownloadTemp(this@PaiTongKuanActivity)
                    // Template URL and hash, song URL and hash, and ids go in together; the song
                    // fields are null when the item has no song.
                    downloadTemp.downloadTemptFile(DownloadTemp.TempInfo(it.name,it.url,it.md5_hash,
                        it.song?.url,it.song?.md5_hash,
                        it.song_id,it.id,it.cover_key_frame),object :DownloadTemp.DownloadTemplateCallback{
                        // The count the downloader reports becomes the picker's maximum selection.
                        override fun success(num:Int) {
                            openPhoto(num)
                        }

                        // start and end bracket the download with the base class's dialog.
                        override fun start() {
                            showDialog()
                        }

                        override fun end() {
                            hideDialog()
                        }
                    })
                }
            }
        })
    }

    // Opens an images-only gallery capped at num selections, loading thumbnails through the Glide
    // engine; cancelling does nothing.
    fun openPhoto(num:Int) {
        PictureSelector.create(this)
            .openGallery(PictureMimeType.ofImage())
            .maxSelectNum(num)
            .imageEngine(GlideEngine.createGlideEngine())
            .forResult(object :OnResultCallbackListener<LocalMedia> {
                override fun onResult(result: List<LocalMedia>) {
                    // The result is copied into an ArrayList because withSerializable needs a
                    // Serializable value; it is sent under "list_data".
                    ARouter.getInstance().build("/videotempt/PreviewTemptActivity").withSerializable("list_data", ArrayList(result)).navigation()
                }

                override fun onCancel() {
                }
            })
    }

    override fun onBackPressed() {
        // backPress returns true when Jzvd consumed the back press itself, so the activity stays
        // open.
        if (Jzvd.backPress()) {
            return
        }
        super.onBackPressed()
    }

    override fun onResume() {
        super.onResume()
        mItem?.let {
            videoplayer.startVideoAfterPreloading()
        }
    }

    override fun onPause() {
        super.onPause()
        Jzvd.releaseAllVideos()
    }

    override fun setPresenter(): PaiTongKuanPresenter? {
        return null
    }



    override fun getLayoutId(): Int {
        return R.layout.tempt_tiktok
    }

    override fun isStatusBarEnabled(): Boolean {
        return true
    }

    override fun isStatusBarDarkFont(): Boolean {
        return false
    }
}
