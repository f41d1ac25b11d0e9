package com.lanveria.muti.wechatlugin;

public final class R {
  public static final class drawable {
    public static final int ic_launcher=0x7f020042;
  }
  public static final class raw {
    public static final int wechatplugin=0x7f050006;
  }
  public static final class string {
    public static final int app_name=0x7f070004;
  }
}
