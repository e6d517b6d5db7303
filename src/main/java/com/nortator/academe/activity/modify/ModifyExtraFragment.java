/*
 * Lets the user stretch the shared page bitmap on each axis with two seek bars. Every bar move
 * previews both scale factors in ModifyScaleView. Confirming builds a filtered, resized copy at
 * those factors, stores it in BitmapCache and closes the activity with RESULT_OK.
 */
package com.nortator.academe.activity.modify;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.nortator.academe.R;
import com.nortator.academe.network.BitmapCache;
import com.nortator.base.fragment.BaseFragment;

/**
 * Stretches the cached page along X and Y (the bars run from half to one and a half times, the
 * middle leaves it as it is) and writes the stretched page back to the cache.
 */
public class ModifyExtraFragment extends BaseFragment implements SeekBar.OnSeekBarChangeListener, View.OnClickListener {
    private ModifyScaleView scaleView;
    private SeekBar horizonBar;
    private SeekBar verticalBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_modify_extra, container, false);
        scaleView = (ModifyScaleView) view.findViewById(R.id.document_scale_view);
        scaleView.setBitmap(BitmapCache.getInstance().getBitmap());
        horizonBar = (SeekBar) view.findViewById(R.id.image_modify_horizon);
        verticalBar = (SeekBar) view.findViewById(R.id.image_modify_vertical);
        horizonBar.setOnSeekBarChangeListener(this);
        verticalBar.setOnSeekBarChangeListener(this);
        view.findViewById(R.id.base_ensure).setOnClickListener(this);
        return view;
    }

    private static float scaleOf(SeekBar bar) {
        // Progress 0 gives 0.5, 100 gives 1.0 and 200 gives 1.5, at a step of 0.005 per unit.
        return 0.5f + bar.getProgress() / 200f;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Both factors are recomputed from both bars whichever one moved, so the preview always
        // shows the current pair.
        scaleView.updateMatrix(scaleOf(horizonBar), scaleOf(verticalBar));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onClick(View view) {
        Bitmap bitmap = scaleView.getBitmap();
        // Example: a 1000 by 800 page with horizontal progress 150 (1.25) and vertical progress 50
        // (0.75) becomes 1250 by 600, with filtering on.
        BitmapCache.getInstance().setBitmap(Bitmap.createScaledBitmap(bitmap,
                Math.round(bitmap.getWidth() * scaleOf(horizonBar)),
                Math.round(bitmap.getHeight() * scaleOf(verticalBar)), true));
        getActivity().setResult(Activity.RESULT_OK);
        getActivity().finish();
    }
}
