/*
 * Empty subclass that exposes the inherited pay entry activity under the gdmj wxapi package.
 */
package com.lanveria.gdmj.wxapi;

import com.lanveria.muti.plugins.WXPayEntryBaseActivity;

public class WXPayEntryActivity extends WXPayEntryBaseActivity{
}
