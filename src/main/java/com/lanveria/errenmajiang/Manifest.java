/*
 * Declares the name of one custom permission scoped to this package.
 */
package com.lanveria.errenmajiang;

public final class Manifest {
  public static final class permission {
    public static final String errenmajiang=
        "getui.permission.GetuiService.com.lanveria.errenmajiang";
  }
}
