package com.syvivel.sports;

/**
 * 自动生成的文件。请勿修改
 */
public final class BuildConfig {
  public final static boolean DEBUG = true;
}
