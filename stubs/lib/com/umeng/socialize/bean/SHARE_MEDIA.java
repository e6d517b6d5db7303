/* Stand-in for Umeng share (a sharing and sign-in service, not rebuilt): the platforms the app names. */
package com.umeng.socialize.bean;

import com.umeng.socialize.b.a_2;

public enum SHARE_MEDIA implements a_2 {
    WEIXIN, WEIXIN_CIRCLE, QQ, SINA, MORE
}
