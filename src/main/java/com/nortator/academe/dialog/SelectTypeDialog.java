/*
 * A full-screen list dialog that shows model types under a title and greys out the row whose name
 * matches the current type. setTypes builds the adapter and stores the title, and onCreateView
 * reads that adapter through getAdapter. This means setTypes must run before the view is created,
 * or the list is given a null adapter. Row clicks and the cancel button are routed to the
 * listeners this dialog inherits.
 */
package com.nortator.academe.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.nortator.academe.R;
import com.nortator.base.adapter.BaseListAdapter;

import java.util.List;

public class SelectTypeDialog extends ModelTypeDialog
{
	private SelectTypeAdapter adapter;
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.dialog_select_types, container, false);
		view.findViewById(R.id.dialog_cancel).setOnClickListener(this);
		ListView contentView = (ListView) view.findViewById(R.id.dialog_content);
		contentView.setOnItemClickListener(this);
		contentView.setAdapter(getAdapter());

		((TextView) view.findViewById(R.id.dialog_title)).setText(getDialogTitle());
		return view;
	}

	@Override
	public int getWidth()
	{
		return ViewGroup.LayoutParams.MATCH_PARENT;
	}

	@Override
	public int getHeight()
	{
		return ViewGroup.LayoutParams.MATCH_PARENT;
	}

	@Override
	public BaseListAdapter<ModelTypeItem> getAdapter()
	{
		return adapter;
	}

	public void setTypes(List<ModelTypeItem> models, String title, String currentName)
	{
		// Each call replaces the adapter, but a list view that already exists keeps the adapter it
		// was given in onCreateView.
		adapter = new SelectTypeAdapter(models, currentName);
		setDialogTitle(title);
	}

	public static class SelectTypeAdapter extends BaseListAdapter<ModelTypeItem>
	{
		/**
		 * May be null, and TextUtils.equals then matches only items whose name is also null.
		 */
		private String currentName;
		SelectTypeAdapter(List<ModelTypeItem> list, String name)
		{
			setItems(list);
			currentName = name;
		}

		@Override
		public View createView(LayoutInflater inflater, ViewGroup container)
		{
			View view = inflater.inflate(R.layout.adapter_model_select_item, container, false);
			// The holder is kept in the view's tag so bindView can reuse its child lookups when a
			// row is recycled.
			view.setTag(new ModelTypeViewHolder(view));
			return view;
		}

		@Override
		public void bindView(View convertView, int position)
		{
			ModelTypeViewHolder holder = (ModelTypeViewHolder) convertView.getTag();

			ModelTypeItem item = getItem(position);
			holder.nameView.setText(item.getName());
			// the currently selected type cannot be picked again
			holder.nameView.setEnabled(!TextUtils.equals(currentName, item.getName()));
		}
	}
}
