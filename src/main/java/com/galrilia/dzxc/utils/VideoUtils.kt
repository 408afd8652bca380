/*
 * Helpers that pull still frames out of video files and write bitmaps to JPEG files. Thumbnails
 * come from ThumbnailUtils and are then fitted to a requested size. Single frames come from a
 * MediaMetadataRetriever that is released on every exit path.
 */
package com.galrilia.dzxc.utils

import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.media.ThumbnailUtils

import com.blankj.utilcode.util.ImageUtils
import com.galrilia.dzxc.Constants

import java.io.File
import java.io.IOException

object VideoUtils {
    /**
     * 根据指定的视频路径和大小来获取缩略图
     */
    fun getVideoThumbnail(videoPath: String, width: Int, height: Int, kind: Int): Bitmap? {
        var bitmap: Bitmap? = null
        // 获取视频的缩略图
        bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, kind)
        if (bitmap != null) {
            // OPTIONS_RECYCLE_INPUT lets the platform recycle the full-size thumbnail, so only the
            // returned width by height bitmap may be used afterwards. A null from the first step
            // skips this, and null is returned.
            bitmap = ThumbnailUtils.extractThumbnail(
                bitmap, width, height,
                ThumbnailUtils.OPTIONS_RECYCLE_INPUT
            )
        }
        return bitmap
    }

    /**
     * 获取视频指定时间的帧图片
     * @param videoFile
     * @param time        毫秒
     */
    fun getVideoThumbnail(videoFile: File, time: Int): Bitmap? {
        if (!videoFile.exists()) {
            return null
        }
        // 创建一个多媒体数据测试类
        val mmr = MediaMetadataRetriever()
        try {
            // 说明视频文件
            mmr.setDataSource(videoFile.absolutePath)
            // The millisecond time is widened to Long before it is scaled to microseconds, so
            // 3,000,000 ms becomes 3,000,000,000 µs instead of overflowing Int.
            // OPTION_CLOSEST_SYNC returns the nearest sync frame, which may not sit exactly at
            // that time.
            return mmr.getFrameAtTime(
                time.toLong() * 1000,
                MediaMetadataRetriever.OPTION_CLOSEST_SYNC
            )
        } finally {
            mmr.release()
        }
    }

    /**
     * 把bitmap转换成文件
     *
     * @param bitmap 位图对象
     * @param name   文件名称
     */
    fun bitmap2File(bitmap: Bitmap, name: String): String {
        val file = File(Constants.COVER_PATH + "/" + name + ".jpg")
        if (file.exists()) {
            file.delete()
        }
        ImageUtils.save(bitmap, file, Bitmap.CompressFormat.JPEG, true)
        return file.absolutePath
    }

    /**
     * 获取视频指定时间（微秒）的图像
     *
     * @param path
     * @return bitmap of null 当是无法判断的视频格式
     */
    @Throws(IOException::class)
    fun getBitmapFromVideo(path: String?, time: Long = 0): Bitmap? {
        var bitmap: Bitmap? = null
        var file: File
        if (path != null) {
            try {
                file = File(path)
                if (!file.exists()) {
                    return null
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            return null
        }
        val retriever = MediaMetadataRetriever() //创建一个新的 MediaMetadataRetriever 对象
        try {
            retriever.setDataSource(path)
            //得到毫秒数
            val nDuration =
                retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
            retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)
            retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)
            // time 为微秒，时长为毫秒
            if (nDuration != null && time <= nDuration.toLong() * 1000) {
                bitmap = retriever.getFrameAtTime(time, MediaMetadataRetriever.OPTION_CLOSEST)
            }
            retriever.release()
        } catch (e: Exception) {
            retriever.release()
            e.printStackTrace()
            return null
        }
        return bitmap
    }
}
