/*
 * A paper view whose paper is 1785 pixels wide and 2526 high, the landscape sizes turned.
 */
package com.nortator.academe.activity.document;

import android.content.Context;

/**
 * 竖版纸张视图
 */
public class PortraitDocumentView extends DocumentPaperView {
    public PortraitDocumentView(Context context) {
        super(context);
    }

    @Override
    protected int getPaperWidth() {
        return 1785;
    }

    @Override
    protected int getPaperHeight() {
        return 2526;
    }
}
