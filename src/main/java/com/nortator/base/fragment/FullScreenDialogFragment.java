/*
 * Dialog fragment built on its own full-screen themed Dialog that closes on an outside touch and
 * spans the window's width, keeping the base class's wrap-content height, centre gravity and
 * animation.
 */
package com.nortator.base.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Window;
import android.view.WindowManager;

import com.nortator.base.R;

public class FullScreenDialogFragment  extends BaseDialogFragment {
	@Override
	@NonNull
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = new Dialog(getActivity(), R.style.DialogFullScreen);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCanceledOnTouchOutside(true);
		return dialog;
	}

	@Override
	public int getWidth() {
		return WindowManager.LayoutParams.MATCH_PARENT;
	}
}
