/*
 * Previews the shared page bitmap in EnhanceTask's modes and keeps the chosen result. The request
 * holds the bitmap taken from BitmapCache, and only its mode changes between taps. onEnhanced
 * shows each outcome and remembers it in shown. Confirming writes shown to the cache and closes
 * the activity with RESULT_OK.
 */
package com.nortator.academe.activity.modify;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nortator.academe.R;
import com.nortator.academe.achievement.ProcessingDialog;
import com.nortator.academe.activity.document.EnhanceTask;
import com.nortator.academe.network.BitmapCache;
import com.nortator.base.fragment.BaseFragment;

/**
 * Shows the cached page in one of EnhanceTask's modes (original, light, colour, black and white)
 * and writes the chosen one back to the cache.
 */
public class ModifyFilterFragment extends BaseFragment implements View.OnClickListener, EnhanceTask.EnhanceCallback {
    /**
     * Button ids in mode order; onClick turns the index of the tapped id into the mode.
     */
    private static final int[] OPTIONS = {R.id.document_bright_origin, R.id.document_bright_light,
            R.id.document_bright_color, R.id.document_bright_black};

    private EnhanceTask.EnhanceRequest request = new EnhanceTask.EnhanceRequest();
    private ImageView imageView;
    private Bitmap shown;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_modify_filter, container, false);
        imageView = (ImageView) view.findViewById(R.id.base_image);
        request.setBitmap(BitmapCache.getInstance().getBitmap());
        // The untouched bitmap is shown first and becomes shown, so confirming without picking a
        // mode keeps the page as it was.
        onEnhanced(request.bitmap);
        for (int id : OPTIONS) {
            view.findViewById(id).setOnClickListener(this);
        }
        view.findViewById(R.id.base_ensure).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View view) {
        for (int i = 0; i < OPTIONS.length; i++) {
            if (OPTIONS[i] == view.getId()) {
                // Modes 0, 10, 20 and 30, as EnhanceTask takes them.
                request.mode = i * 10;
                showDialog(new ProcessingDialog());
                EnhanceTask.start(request, this);
                return;
            }
        }
        // A click that matched no option, which here is the confirm button, stores the displayed
        // bitmap.
        BitmapCache.getInstance().setBitmap(shown);
        getActivity().setResult(Activity.RESULT_OK);
        getActivity().finish();
    }

    @Override
    public void onEnhanced(Bitmap bitmap) {
        dismissDialog();
        shown = bitmap;
        imageView.setImageBitmap(bitmap);
    }

    @Override
    public void onEnhanceFailed(Throwable e) {
        // A failure only closes the dialog; the image on screen and shown stay as they were.
        dismissDialog();
    }
}
