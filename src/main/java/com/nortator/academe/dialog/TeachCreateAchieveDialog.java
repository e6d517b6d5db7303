/*
 * A confirm dialog with the guide-achievement layout, showing a background image chosen by
 * setBackgroundRes. It hides the left button when that button has no text and sends cancel clicks
 * to this dialog's listener. bindViews reads backgroundRes once, so the resource must be set
 * before the view is created.
 */
package com.nortator.academe.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nortator.academe.R;

public class TeachCreateAchieveDialog extends DefaultConfirmDialog implements View.OnClickListener
{
	private int backgroundRes;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.dialog_guide_achievement, container, false);
		bindViews(view);
		return view;
	}

	@Override
	public void bindViews(View view)
	{
		super.bindViews(view);
		((ImageView) view.findViewById(R.id.dialog_background)).setImageResource(backgroundRes);

		TextView left = (TextView) view.findViewById(R.id.dialog_left);
		// The check runs after super.bindViews, so any text that call applies keeps the button
		// visible.
		if (left.getText().length() == 0)
		{
			left.setVisibility(View.GONE);
		}

		view.findViewById(R.id.dialog_cancel).setOnClickListener(this);
	}

	public void setBackgroundRes(int backgroundRes)
	{
		this.backgroundRes = backgroundRes;
	}
}
