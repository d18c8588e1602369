package com.soldelin.core.deviceinfolib;

/**
 * Auto-generated file. Do not edit manually.
 */
public final class R {
  private R() {
  }

  public static final class string {
    /**
     * The app name
     */
    public static final int app_name = 0x7f0a0000;

    private string() {
    }
  }
}
