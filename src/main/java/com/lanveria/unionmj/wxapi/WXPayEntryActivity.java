package com.lanveria.unionmj.wxapi;

import com.lanveria.muti.plugins.WXPayEntryBaseActivity;

/**
 * 描述：微信支付初始化
 */
public class WXPayEntryActivity extends WXPayEntryBaseActivity {

}
