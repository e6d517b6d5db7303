/*
 * Base fragment that reports page start and end to analytics on resume and pause. It runs a
 * one-time lazy load once its view exists and it is visible to the user. It owns one dialog slot
 * in the fragment manager, keyed by a per-instance tag. HTTP work is grouped under a key built
 * from the instance hash, and onDestroy asks the task handler to remove that key. The back-key
 * hook doubles as canLeave.
 */
package com.nortator.base.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.nortator.base.R;
import com.umeng.analytics.MobclickAgent;

import cn.finalteam.okhttpfinal.HttpCycleContext;
import cn.finalteam.okhttpfinal.HttpTaskHandler;

public class BaseFragment extends Fragment implements HttpCycleContext, LazyLoadable {
	private String tag;
	private boolean lazyLoaded = false;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The hash code keeps two instances of the same class from sharing a dialog tag.
		tag = getClass().getSimpleName() + hashCode();
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		view.setFitsSystemWindows(true);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(getClass().getSimpleName());
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getClass().getSimpleName());
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		lazyLoad();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		lazyLoad();
	}

	/**
	 * Runs onLazyLoad at most once per instance. setUserVisibleHint may arrive before the view
	 * exists, so both callers check, and the first to see a view, a true hint and no earlier load
	 * fires it. The flag is never reset, so a rebuilt view does not load again.
	 */
	private void lazyLoad() {
		if (getView() != null && getUserVisibleHint() && !lazyLoaded) {
			onLazyLoad();
			lazyLoaded = true;
		}
	}

	protected void onLazyLoad() {

	}


	@Override
	public void onDestroy() {
		HttpTaskHandler.getInstance().removeTask(getHttpTaskKey());
		super.onDestroy();
	}

	@Override
	public String getHttpTaskKey() {
		return "fragment_http_cycle" + hashCode();
	}

	public void showToast(int res) {
		// isAdded guards getActivity, which is null once the fragment is detached. The inflated
		// layout's root must be a TextView.
		if (isAdded()) {
			TextView messageView = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.toast_layout_center, null);
			messageView.setText(res);
			Toast toast = new Toast(getActivity());
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.setView(messageView);
			toast.show();
		}
	}

	public void showToast(String message) {
		if (isAdded()) {
			TextView messageView = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.toast_layout_center, null);
			messageView.setText(message);
			Toast toast = new Toast(getActivity());
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.setView(messageView);
			toast.show();
		}
	}

	/**
	 * Every dialog shown here uses the fragment's tag, so force replaces the current dialog and
	 * non-force skips if one is present. show throws once state is saved; any exception is
	 * swallowed, so the dialog just does not appear.
	 */
	public void showDialog(DialogFragment dialogFragment, boolean force) {
		FragmentManager fragmentManager = getFragmentManager();
		if (fragmentManager != null) {
			if (force) {
				dismissDialog();
				try {
					dialogFragment.show(fragmentManager, tag);
				} catch (Exception e) { }
			} else {
				try {
					if (fragmentManager.findFragmentByTag(tag) == null) {
						dialogFragment.show(fragmentManager, tag);
					}
				} catch (Exception e) { }
			}
		}
	}

	public void showDialog(DialogFragment dialogFragment) {
		showDialog(dialogFragment, true);
	}

	public void dismissDialog() {
		DialogFragment dialog = findDialog();
		if (dialog != null) {
			dialog.dismissAllowingStateLoss();
		}
	}

	public DialogFragment findDialog() {
		FragmentManager fragmentManager = getFragmentManager();
		return (fragmentManager != null) ? (DialogFragment) fragmentManager.findFragmentByTag(tag) : null;
	}

	/**
	 * The back key's hook: true lets the activity go back, false means the fragment handled it.
	 */
	public boolean onBackPressed() {
		return true;
	}

	@Override
	public boolean canLeave() {
		return onBackPressed();
	}

}
