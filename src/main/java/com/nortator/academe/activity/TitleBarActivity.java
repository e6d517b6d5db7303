/*
 * Builds a screen with a title bar, a horizontal list of menu options and a cancel button, then
 * has each subclass fill the vertical content container through inflateContent. The activity
 * registers itself with the option adapter. Callers change the options through addItem and
 * clearItems, and set the bar text through setTitle.
 */
package com.nortator.academe.activity;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nortator.academe.R;
import com.nortator.academe.activity.home.MenuItem;
import com.nortator.academe.activity.home.OptionAdapter;
import com.nortator.base.adapter.ItemBinder;
import com.nortator.base.website.WebSiteActivity;

public abstract class TitleBarActivity extends WebSiteActivity implements View.OnClickListener,
    ItemBinder<MenuItem> {

  /**
   * Created with the instance rather than in initViews, so addItem and clearItems reach the same
   * adapter whether they run before or after the list is attached.
   */
  private OptionAdapter adapter = new OptionAdapter();

  /**
   * Final, so the layout is always set before any view lookup, and inflateContent runs last, once
   * the container exists.
   */
  @Override public final void initViews() {
    setContentView(R.layout.activity_title_bar);
    adapter.setListener(this);
    RecyclerView optionList = (RecyclerView) findViewById(R.id.base_recycle);
    optionList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
    optionList.setAdapter(adapter);
    View cancel = findViewById(R.id.base_cancel);
    cancel.setOnClickListener(this);
    LinearLayout linearLayout = (LinearLayout) findViewById(R.id.base_linear);
    inflateContent(getLayoutInflater(), linearLayout);
  }

  public abstract void inflateContent(LayoutInflater inflater, LinearLayout container);

  @Override public void onItemBound(View converter, MenuItem data) {

  }

  public void addItem(MenuItem menuItem) {
    adapter.addOrUpdateItem(menuItem);
  }

  public void clearItems() {
    adapter.clearItems();
  }

  /**
   * Looks the view up on each call, so it needs initViews to have set the layout first.
   */
  public void setTitle(String title) {
    TextView textView = (TextView) findViewById(R.id.base_title);
    textView.setText(title);
  }

  public LinearLayout getContentLayout() {
    return (LinearLayout) findViewById(R.id.base_linear);
  }

  /**
   * Only the cancel button acts; any other view clicked with this listener is ignored.
   */
  @Override public void onClick(View view) {
    if (view.getId() == R.id.base_cancel) {
      onBackPressed();
    }
  }
}
