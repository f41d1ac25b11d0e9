package com.lanveria.muti.qqplugin;

public final class R {
  public static final class drawable {
    public static final int ic_launcher=0x7f020042;
  }
  public static final class raw {
    public static final int qqplugin=0x7f050005;
  }
  public static final class string {
    public static final int app_name=0x7f070004;
  }
}
