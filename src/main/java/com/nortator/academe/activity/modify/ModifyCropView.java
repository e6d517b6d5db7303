/*
 * Reuses the uCrop crop view unchanged except for the layout it inflates, which is swapped for
 * this app's own crop layout resource.
 */
package com.nortator.academe.activity.modify;

import android.content.Context;
import android.util.AttributeSet;

import com.nortator.academe.R;
import com.yalantis.ucrop.view.UCropView;

public class ModifyCropView extends UCropView {

    public ModifyCropView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ModifyCropView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getCropLayout() {
        return R.layout.fragment_modify_crop_view;
    }
}
