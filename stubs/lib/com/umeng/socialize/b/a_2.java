/* Stand-in for Umeng share (a sharing and sign-in service, not rebuilt): the platform type under the obfuscated name that the share helper and the article screen use; SHARE_MEDIA's platforms are of it. */
package com.umeng.socialize.b;

import com.umeng.socialize.bean.SHARE_MEDIA;

public interface a_2 {
    SHARE_MEDIA MORE = SHARE_MEDIA.MORE;
}
