package com.lanveria.scmj.wxapi;

import com.lanveria.muti.plugins.WXPayEntryBaseActivity;

/**
 * 
 * @Description:微信支付初始化类
 */
public class WXPayEntryActivity extends WXPayEntryBaseActivity {

}
