/*
 * A dialog on BaseDialogLarge whose view creation is left entirely to the base class, adding no
 * views or behavior of its own.
 */
package com.nortator.academe.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nortator.base.fragment.BaseDialogLarge;

public class BottomOptionDialog extends BaseDialogLarge {

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        return super.onCreateView(inflater, container, bundle);
    }
}
