/*
 * Holds the app's custom permission name as a string constant.
 */
package com.syvivel.sports;

/**
 * 自动生成的文件。请勿修改
 */
public final class Manifest {
  public static final class permission {
    /**
     * Referenced elsewhere as Manifest.permission.sports.
     */
    public static final String sports="getui.permission.GetuiService.com.zylp.sports";
  }
}
