// Replacement for AllenVersionChecker's forced-update callback (com.allenliu.versionchecklib), not served by Maven Central.
package com.allenliu.versionchecklib.v2.callback;

/** Called when the user refuses a forced update. */
public interface ForceUpdateListener {
    void onShouldForceUpdate();
}
