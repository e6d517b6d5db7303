/* Stand-in for Umeng share (a sharing service, not rebuilt): a shared link with its title, description and image. */
package com.umeng.socialize.media;

public class UMWeb {
    /**
     * The link and every setter are ignored here; Umeng's keeps them.
     */
    public UMWeb(String link) {
    }

    public void setTitle(String title) {
    }

    public void setThumb(UMImage image) {
    }

    public void setDescription(String description) {
    }
}
