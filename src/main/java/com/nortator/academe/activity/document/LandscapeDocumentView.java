/*
 * A paper view whose paper is 2526 pixels wide and 1785 high, the portrait sizes swapped.
 */
package com.nortator.academe.activity.document;

import android.content.Context;

public class LandscapeDocumentView extends DocumentPaperView {
    public LandscapeDocumentView(Context context) {
        super(context);
    }

    @Override
    protected int getPaperWidth() {
        return 2526;
    }

    @Override
    protected int getPaperHeight() {
        return 1785;
    }
}
