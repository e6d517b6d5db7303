/* Stand-in for Umeng share (a sharing service, not rebuilt): the image of a shared link, under the obfuscated name that ShareHelper uses. */
package com.umeng.socialize.media;

import android.content.Context;

public class d {
    public d(Context context, String image) {
    }
}
