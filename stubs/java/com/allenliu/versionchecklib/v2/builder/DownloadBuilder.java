// Replacement for AllenVersionChecker's download mission (com.allenliu.versionchecklib), not served by Maven Central.
// Shows the update dialog; on confirm downloads the APK with OkHttp on a background thread.
package com.allenliu.versionchecklib.v2.builder;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.allenliu.versionchecklib.v2.AllenVersionChecker;
import com.allenliu.versionchecklib.v2.callback.ForceUpdateListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DownloadBuilder {
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private final UIData data;
    private boolean forceRedownload, showDownloading = true;
    private String apkPath, apkName;
    private ForceUpdateListener forceListener;

    public DownloadBuilder(UIData data) {
        this.data = data;
    }

    public DownloadBuilder setForceRedownload(boolean v) {
        forceRedownload = v;
        return this;
    }

    public DownloadBuilder setShowDownloadingDialog(boolean v) {
        showDownloading = v;
        return this;
    }

    public DownloadBuilder setDownloadAPKPath(String path) {
        apkPath = path;
        return this;
    }

    public DownloadBuilder setApkName(String name) {
        apkName = name;
        return this;
    }

    public DownloadBuilder setForceUpdateListener(ForceUpdateListener l) {
        forceListener = l;
        return this;
    }

    public void executeMission(Context context) {
        AlertDialog d = new AlertDialog.Builder(context)
                .setTitle(data.title)
                .setMessage(data.content)
                .setCancelable(forceListener == null)
                .setPositiveButton("立即更新", (di, w) -> download(context))
                .setNegativeButton("取消", (di, w) -> { if (forceListener != null) forceListener.onShouldForceUpdate(); })
                .create();
        AllenVersionChecker.getInstance().track(d);
        d.show();
    }

    private void download(Context context) {
        Context app = context.getApplicationContext();
        File file = new File(apkPath, apkName);
        if (file.isFile() && !forceRedownload) return;
        if (showDownloading) toast(app, "正在下载更新…");
        Call call = CLIENT.newCall(new Request.Builder().url(data.downloadUrl).build());
        AllenVersionChecker.getInstance().track(call);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                file.delete();
                if (!c.isCanceled()) toast(app, "下载失败");
            }

            @Override
            public void onResponse(Call c, Response r) {
                file.getParentFile().mkdirs();
                try (Response res = r; InputStream in = res.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
                    if (!res.isSuccessful()) throw new IOException("HTTP " + res.code());
                    byte[] buf = new byte[8192];
                    for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
                    // This stub stops after writing the file and showing a toast, while
                    // AllenVersionChecker itself goes on to open the system installer for the
                    // downloaded APK.
                    toast(app, "下载完成：" + file.getPath());
                } catch (IOException e) {
                    onFailure(c, e);
                }
            }
        });
    }

    private static void toast(Context c, String s) {
        new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(c, s, Toast.LENGTH_SHORT).show());
    }
}
