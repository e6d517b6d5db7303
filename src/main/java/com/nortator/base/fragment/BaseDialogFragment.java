/*
 * Base class for dialog fragments. It removes the title bar and reports one integer result to a
 * ResultCallback. Subclasses set the window's size, offset, gravity and animation by overriding
 * getters, and onStart applies them. A result goes out through dismissWithResult, which clears the
 * listener so it fires at most once. If the view is destroyed while a listener is still set, that
 * listener hears -7.
 */
package com.nortator.base.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.nortator.base.R;

public class BaseDialogFragment extends DialogFragment {
	private ResultCallback listener;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// If the superclass setup throws, the dialog is dismissed instead of letting the exception
		// escape.
		try {
			super.onActivityCreated(savedInstanceState);
		} catch (Exception e) {
			dismissAllowingStateLoss();
		}
	}

	@Override
	@NonNull
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		return dialog;
	}

	@Override
	public void onDestroyView() {
		if (listener != null) {
			// Report the view being destroyed without dismissing again
			dismissWithResult(-7, false);
		}
		super.onDestroyView();
	}

	@Override
	public void onStart() {
		// Geometry is applied before super.onStart, which shows the dialog. x and y are offsets
		// measured from the chosen gravity.
		Window window = getDialog() != null ? getDialog().getWindow() : null;
		if (window != null) {
			WindowManager.LayoutParams layoutParams = window.getAttributes();
			layoutParams.height = getHeight();
			layoutParams.width = getWidth();
			layoutParams.x = getX();
			layoutParams.y = getY();
			window.setAttributes(layoutParams);
			window.setGravity(getGravity());
			window.setWindowAnimations(getAnimationStyle());
		}
		super.onStart();
	}

	public int getWidth() {
		return WindowManager.LayoutParams.WRAP_CONTENT;
	}

	public int getHeight() {
		return WindowManager.LayoutParams.WRAP_CONTENT;
	}

	public int getX() {
		return 0;
	}

	public int getY() {
		return 0;
	}

	public int getGravity() {
		return Gravity.CENTER;
	}

	public int getAnimationStyle() {
		return R.style.DialogAnim_Center;
	}

	public void setListener(ResultCallback listener) {
		this.listener = listener;
	}


	protected void dismissWithCode(int result) {
		dismissWithResult(result, true);
	}

	protected void dismissWithResult(int result, boolean dismissAllowingStateLoss) {
		if (listener != null) {
			listener.onResult(result);
			listener = null;
		}
		if (dismissAllowingStateLoss) {
			dismissAllowingStateLoss();
		}
	}
}
