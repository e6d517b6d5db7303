package com.nortator.academe.wxapi;

import com.umeng.weixin.callback.WXCallbackActivity;

// 微信分享回调器必需
public class WXEntryActivity extends WXCallbackActivity {
}
