/*
 * Implements PictureSelector's ImageEngine by passing every load to Glide, with one instance
 * created lazily in the companion. Plain loads go straight into the target view, and folder and
 * grid thumbnails are resized and centre-cropped. The preview load decodes a bitmap and reports to
 * the callback when loading starts and ends. It then chooses between the scaling long-image view
 * and the normal image view.
 */
package com.galrilia.dzxc.other

import android.content.Context
import android.graphics.Bitmap
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.luck.picture.lib.engine.ImageEngine
import com.luck.picture.lib.listener.OnImageCompleteCallback
import com.luck.picture.lib.tools.MediaUtils
import com.luck.picture.lib.widget.longimage.ImageSource
import com.luck.picture.lib.widget.longimage.SubsamplingScaleImageView

/**
 * PictureSelector's image loader, done with Glide.
 */
class GlideEngine private constructor() : ImageEngine {

    companion object {
        /**
         * lazy creates the instance on first access, and by default that first creation is
         * synchronized across threads.
         */
        private val instance by lazy { GlideEngine() }

        fun createGlideEngine(): GlideEngine = instance
    }

    override fun loadImage(context: Context, url: String, imageView: ImageView) {
        Glide.with(context).load(url).into(imageView)
    }

    /** Preview: a long image goes to the scaling view, others to the image view. */
    override fun loadImage(
        context: Context, url: String, imageView: ImageView,
        longImageView: SubsamplingScaleImageView?, callback: OnImageCompleteCallback?
    ) {
        callback?.onShowLoading()
        // asBitmap gives the decoded width and height, which decide whether the picture counts as
        // a long image.
        Glide.with(context).asBitmap().load(url).into(object : CustomTarget<Bitmap>() {
            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                callback?.onHideLoading()
                // Counts as long only when a scaling view was supplied and MediaUtils judges the
                // size long; without one, every picture goes to imageView.
                val long = longImageView != null && MediaUtils.isLongImg(resource.width, resource.height)
                longImageView?.visibility = if (long) View.VISIBLE else View.GONE
                imageView.visibility = if (long) View.GONE else View.VISIBLE
                // The !! holds because long can be true only when longImageView is non-null.
                if (long) longImageView!!.setImage(ImageSource.cachedBitmap(resource))
                else imageView.setImageBitmap(resource)
            }

            override fun onLoadFailed(errorDrawable: android.graphics.drawable.Drawable?) {
                // Only the loading indicator is hidden; both views keep whatever they were
                // showing.
                callback?.onHideLoading()
            }

            // The bitmap has already been handed to a view, and this target keeps nothing else
            // that needs releasing.
            override fun onLoadCleared(placeholder: android.graphics.drawable.Drawable?) {}
        })
    }

    override fun loadFolderImage(context: Context, url: String, imageView: ImageView) {
        // Folder covers decode at 180x180 px and grid cells at 200x200 px, centre-cropped to fill
        // the view.
        Glide.with(context).load(url).override(180, 180).centerCrop().into(imageView)
    }

    override fun loadGridImage(context: Context, url: String, imageView: ImageView) {
        Glide.with(context).load(url).override(200, 200).centerCrop().into(imageView)
    }
}
