/*
 * Base punch card for the share dialog. createView inflates the card layout and fills its title
 * and text through two overridable hooks, keeping the view. prepare later renders that same view
 * into a new ARGB bitmap, which getBitmap returns. Subclasses change only the title, the text or
 * the tag value.
 */
package com.nortator.academe.activity.punchin;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nortator.academe.R;
import com.nortator.academe.dialog.DefaultPunchCardDialog;

import java.text.DateFormat;
import java.util.Date;

/**
 * A punch card with today's date. prepare draws the card's view into the bitmap that is shared;
 * the tag value tells the cards apart in the share event.
 */
public class SimpleCard implements DefaultPunchCardDialog.PunchCardItem {
    /**
     * Kept from createView for prepare, so createView must run first and the view must be laid
     * out, because createBitmap rejects a zero width or height.
     */
    private View view;
    /**
     * Null until prepare runs; each prepare makes a new bitmap from the view's current look.
     */
    private Bitmap bitmap;

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        view = inflater.inflate(R.layout.adapter_lottery_card, container, false);
        Context context = container.getContext();
        ((TextView) view.findViewById(R.id.adapter_title)).setText(getTitle(context));
        ((TextView) view.findViewById(R.id.adapter_text)).setText(getText(context));
        return view;
    }

    protected String getTitle(Context context) {
        return context.getString(R.string.lottery_card_simple);
    }

    protected String getText(Context context) {
        // Default body text: today's date in the default locale's default date style, taken when
        // createView runs.
        return DateFormat.getDateInstance().format(new Date());
    }

    @Override
    public void prepare() {
        bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
    }

    @Override
    public Bitmap getBitmap() {
        return bitmap;
    }

    @Override
    public int getTagValue() {
        // Plain card tag; the subclasses return 0 or 2.
        return 1;
    }
}
