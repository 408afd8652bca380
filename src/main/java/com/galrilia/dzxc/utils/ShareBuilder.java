package com.galrilia.dzxc.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.galrilia.dzxc.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Builds a system share of files: a chooser, or straight to WeChat. */
public class ShareBuilder {
    private String chooserTitle;
    private int shareType;
    private final ArrayList<Uri> files = new ArrayList<>();

    public ShareBuilder setChooserTitle(String title) {
        chooserTitle = title;
        return this;
    }

    /** 1 images, 2 videos, anything else any file. */
    public ShareBuilder setShareType(int type) {
        shareType = type;
        return this;
    }

    public ShareBuilder setShareFiles(List<Uri> uris) {
        files.clear();
        if (uris != null) files.addAll(uris);
        return this;
    }

    public Share build() {
        return new Share(chooserTitle, shareType == 1 ? "image/*" : shareType == 2 ? "video/*" : "*/*", new ArrayList<>(files));
    }

    /** A built share. */
    public static class Share {
        private final String title;
        private final String mimeType;
        private final ArrayList<Uri> files;

        Share(String title, String mimeType, ArrayList<Uri> files) {
            this.title = title;
            this.mimeType = mimeType;
            this.files = files;
        }

        /** Opens the system chooser with the files. */
        public void share(Activity activity) {
            Intent intent = intent(activity);
            if (intent == null) return;
            activity.startActivity(Intent.createChooser(intent, title));
        }

        /** Sends the files to WeChat; tells the user when WeChat is not there. */
        public void shareWeiXin(Activity activity) {
            Intent intent = intent(activity);
            if (intent == null) return;
            intent.setPackage("com.tencent.mm");
            try {
                activity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(activity, R.string.wei_xin_install_tip, Toast.LENGTH_SHORT).show();
            }
        }

        /** ACTION_SEND (one file) or ACTION_SEND_MULTIPLE; file:// uris become this app's FileProvider uris. Null without files. */
        private Intent intent(Activity activity) {
            if (files.isEmpty()) return null;
            ArrayList<Uri> uris = new ArrayList<>();
            for (Uri uri : files) {
                uris.add("file".equals(uri.getScheme())
                        ? FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", new File(uri.getPath()))
                        : uri);
            }
            Intent intent = new Intent(uris.size() == 1 ? Intent.ACTION_SEND : Intent.ACTION_SEND_MULTIPLE);
            if (uris.size() == 1) intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
            else intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            intent.setType(mimeType);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            return intent;
        }
    }
}
