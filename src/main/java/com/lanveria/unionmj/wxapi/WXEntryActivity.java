package com.lanveria.unionmj.wxapi;

import com.lanveria.muti.plugins.WXEntryBaseActivity;

/**
 * 描述：微信登入注册初始化
 */
public class WXEntryActivity extends WXEntryBaseActivity {

}
