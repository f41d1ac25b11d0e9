/*
 * Empty subclass that exposes the inherited entry activity under this package's wxapi path.
 */
package com.lanveria.errenmajiang.wxapi;

import com.lanveria.muti.plugins.WXEntryBaseActivity;

public class WXEntryActivity extends WXEntryBaseActivity{
}
