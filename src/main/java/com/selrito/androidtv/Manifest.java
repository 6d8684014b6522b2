/*
 * Holds permission name strings as constants, so code can refer to them by field instead of
 * repeating the literal text.
 */
package com.selrito.androidtv;

public final class Manifest {
  public static final class permission {
    /**
     * Unlike the other three, this name sits under the application's own package prefix rather
     * than the android.permission namespace.
     */
    public static final String JPUSH_MESSAGE = "com.syvivel.sports.permission.JPUSH_MESSAGE";
    public static final String MOUNT_UNMOUNT_FILESYSTEMS = "android.permission.MOUNT_UNMOUNT_FILESYSTEMS";
    public static final String READ_LOGS = "android.permission.READ_LOGS";
    public static final String WRITE_SETTINGS = "android.permission.WRITE_SETTINGS";
  }
}
