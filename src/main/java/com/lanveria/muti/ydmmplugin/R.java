package com.lanveria.muti.ydmmplugin;

public final class R {
  public static final class drawable {
    public static final int ic_launcher=0x7f020042;
  }
  public static final class id {
    public static final int notification_content=0x7f0a0074;
    public static final int notification_img=0x7f0a0073;
  }
  public static final class layout {
    public static final int notification_message_pic=0x7f030012;
  }
  public static final class raw {
    public static final int ydmmplugin=0x7f050007;
  }
  public static final class string {
    public static final int app_name=0x7f070004;
  }
  public static final class style {
    public static final int AppBaseTheme=0x7f090000;
    public static final int AppTheme=0x7f090001;
  }
}
