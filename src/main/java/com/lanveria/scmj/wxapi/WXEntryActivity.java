package com.lanveria.scmj.wxapi;

import com.lanveria.muti.plugins.WXEntryBaseActivity;

/**
 * 
 * @Description:微信分享初始化类
 */
public class WXEntryActivity extends WXEntryBaseActivity {

}
