// Replacement for XXPermissions' permission names (com.hjq.permissions), not served by Maven Central.
package com.hjq.permissions;

public final class Permission {
    /** All-files access; below Android 11 it stands for reading and writing external storage. */
    public static final String MANAGE_EXTERNAL_STORAGE = "android.permission.MANAGE_EXTERNAL_STORAGE";

    private Permission() {}
}
