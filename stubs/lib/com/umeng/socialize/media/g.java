/* Stand-in for Umeng share (a sharing service, not rebuilt): a shared link with its title, text and image, under the obfuscated names that ShareHelper uses. */
package com.umeng.socialize.media;

public class g {
    final String text;
    String title;
    String link;
    d image;

    public g(String text) {
        this.text = text;
    }

    public void b(String title) {
        this.title = title;
    }

    public void a(d image) {
        this.image = image;
    }

    public void a(String link) {
        this.link = link;
    }
}
