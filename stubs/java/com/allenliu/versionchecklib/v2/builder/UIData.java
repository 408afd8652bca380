// Replacement for AllenVersionChecker's dialog data (com.allenliu.versionchecklib), not served by Maven Central.
package com.allenliu.versionchecklib.v2.builder;

/** Title and text of the update dialog and the APK's address. */
public class UIData {
    String title, content, downloadUrl;

    public static UIData create() {
        return new UIData();
    }

    public UIData setTitle(String title) {
        this.title = title;
        return this;
    }

    public UIData setContent(String content) {
        this.content = content;
        return this;
    }

    public UIData setDownloadUrl(String url) {
        this.downloadUrl = url;
        return this;
    }
}
