/*
 * Empty subclass that exposes the inherited entry activity under the gdmj wxapi package.
 */
package com.lanveria.gdmj.wxapi;

import com.lanveria.muti.plugins.WXEntryBaseActivity;

public class WXEntryActivity extends WXEntryBaseActivity {
}
