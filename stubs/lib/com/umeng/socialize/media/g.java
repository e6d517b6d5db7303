/* Stand-in for Umeng share (a sharing service, not rebuilt): a shared link with its title, description and image, under the obfuscated names that ShareHelper uses. */
package com.umeng.socialize.media;

public class g {
    public g(String link) {
    }

    public void b(String title) {
    }

    public void a(d image) {
    }

    public void a(String description) {
    }
}
