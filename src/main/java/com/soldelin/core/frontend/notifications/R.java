package com.soldelin.core.frontend.notifications;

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
    public static final int app_name= 0x7f0a0000;

    private string() {
    }
  }

  public static final class style {
    /**
     * Main Theme
     */
    public static final int AppTheme= 0x7f0b0000;

    private style() {
    }
  }

  public static final class mipmap {
    /**
     * The default launcher icon
     */
    public static final int ic_launcher= 0x7f090002;

    private mipmap() {
    }
  }
}
