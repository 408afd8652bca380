// Replacement for AllenVersionChecker (com.allenliu.versionchecklib.v2), not served by Maven Central.
package com.allenliu.versionchecklib.v2;

import android.app.Dialog;

import com.allenliu.versionchecklib.v2.builder.DownloadBuilder;
import com.allenliu.versionchecklib.v2.builder.UIData;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public final class AllenVersionChecker {
    private static final AllenVersionChecker INSTANCE = new AllenVersionChecker();
    private final List<Object> missions = new ArrayList<>();

    public static AllenVersionChecker getInstance() {
        return INSTANCE;
    }

    /** A mission that shows the dialog and downloads the APK, without a version request of its own. */
    public DownloadBuilder downloadOnly(UIData data) {
        return new DownloadBuilder(data);
    }

    /** Remembers a dialog or download so that cancelAllMission can stop it. */
    public synchronized void track(Object mission) {
        missions.add(mission);
    }

    /** Closes open update dialogs and cancels running downloads. */
    public synchronized void cancelAllMission() {
        for (Object m : missions) {
            if (m instanceof Dialog) ((Dialog) m).dismiss();
            else ((Call) m).cancel();
        }
        missions.clear();
    }
}
