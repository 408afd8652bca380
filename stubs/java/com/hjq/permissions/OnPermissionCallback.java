// Replacement for XXPermissions' result callback (com.hjq.permissions), not served by Maven Central.
package com.hjq.permissions;

import java.util.List;

public interface OnPermissionCallback {
    /** {@code all} is true when every requested permission is granted. */
    void onGranted(List<String> permissions, boolean all);

    /** {@code never}: a denied permission can no longer be asked for, only granted in settings. */
    default void onDenied(List<String> permissions, boolean never) {}
}
