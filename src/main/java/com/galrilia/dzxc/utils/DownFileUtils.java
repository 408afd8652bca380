package com.galrilia.dzxc.utils;

import android.content.Context;

import androidx.lifecycle.LifecycleOwner;

import com.hjq.http.EasyHttp;
import com.hjq.http.listener.OnDownloadListener;

import java.io.File;

/** Downloads a file into a folder through EasyHttp; the context must be a LifecycleOwner (an activity). */
public final class DownFileUtils {

    private DownFileUtils() {
    }

    /**
     * Downloads url into dir/name. With an md5, a file already there with that md5 is not fetched again
     * and a download with another md5 is deleted and reported as an error.
     */
    public static void downFile(Context context, String url, String name, String md5, String dir, OnDownloadListener listener) {
        EasyHttp.download((LifecycleOwner) context)
                .file(new File(dir, name))
                .url(url)
                .md5(md5)
                .listener(listener)
                .start();
    }
}
