/*
 * Posts the song and template ids, optional text content, a cover file and an album file as one
 * EasyHttp request, reporting through an OnUpdateListener.
 */
package com.galrilia.dzxc.mvp.data

import android.content.Context

import androidx.lifecycle.LifecycleOwner

import com.galrilia.dzxc.mvp.data.api.UploadFileApi
import com.hjq.http.EasyHttp
import com.hjq.http.listener.OnUpdateListener

import java.io.File

class UploadFileRepository constructor(val mContext: Context) {


    /**
     * When content is omitted it defaults to null and is passed on to UploadFileApi as null.
     */
    fun <T> uploadFile(song_id:Int, template_id:Int, content:String?=null, cover: File, album: File, listener: OnUpdateListener<T>){
      with(EasyHttp.post(mContext as LifecycleOwner)){
          api(UploadFileApi(song_id,template_id,content,cover, album))
      }.request(listener)

    }

}
