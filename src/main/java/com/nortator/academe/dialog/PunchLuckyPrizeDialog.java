/*
 * Prize dialog configured by setters before it is shown. onCreateView copies the title, text,
 * submit label, date label, image text and image background into the layout, and onViewCreated
 * then either hides the background and bottom views or runs the celebration. Clicks close it with
 * a code that tells which view was pressed, and onDestroy releases the shared SoundPlayer.
 */
package com.nortator.academe.dialog;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.nortator.academe.R;
import com.nortator.base.fragment.BaseDialog;
import com.nortator.base.util.SoundPlayer;

public class PunchLuckyPrizeDialog extends BaseDialog implements View.OnClickListener {
    private CharSequence text, title, imageText, dateText;
    private String submitText;
    private int backgroundRes;
    /**
     * Defaults to true, so the celebration runs unless setAnimated(false) is called before the
     * view is created.
     */
    private boolean animated = true;

    @NonNull
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.dialog_punch_lucky_prize, container, false);

        view.findViewById(R.id.dialog_cancel).setOnClickListener(this);
        view.findViewById(R.id.dialog_submit).setOnClickListener(this);
        view.findViewById(R.id.dialog_date).setOnClickListener(this);

        TextView textView = (TextView) view.findViewById(R.id.dialog_title);
        textView.setText(title);
        textView = (TextView) view.findViewById(R.id.dialog_text);
        textView.setText(text);

        TextView submitView = (TextView) view.findViewById(R.id.dialog_submit);
        submitView.setOnClickListener(this);
        submitView.setText(submitText);

        TextView dateView = (TextView) view.findViewById(R.id.dialog_date);
        dateView.setOnClickListener(this);
        dateView.setText(this.dateText);

        textView = (TextView) view.findViewById(R.id.dialog_image);
        // Without setBackgroundRes the id stays 0, and Android treats resource id 0 as removing
        // the background.
        textView.setBackgroundResource(backgroundRes);
        textView.setText(imageText);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (!animated) {
            // Turning animation off hides both decorations entirely rather than showing them
            // still.
            view.findViewById(R.id.dialog_background).setVisibility(View.GONE);
            view.findViewById(R.id.dialog_bottom).setVisibility(View.GONE);
        } else {
            // Spins the background once every 4.8 s around its own center, with pivots at half
            // width and half height. The linear interpolator keeps the rate constant, and it never
            // ends.
            RotateAnimation rotateAnimation = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rotateAnimation.setInterpolator(new LinearInterpolator());
            rotateAnimation.setRepeatCount(Animation.INFINITE);
            rotateAnimation.setDuration(4800L);

            View backgroundView = view.findViewById(R.id.dialog_background);
            backgroundView.startAnimation(rotateAnimation);
            LottieAnimationView animationView = (LottieAnimationView) view.findViewById(R.id.dialog_bottom);
            // Images referenced by the flower animation JSON are looked up under the assets folder
            // punches/, and the animation plays once.
            animationView.setImageAssetsFolder("punches/");
            animationView.loop(false);
            animationView.setAnimation("animator_punch_flower.json");
            animationView.playAnimation();
            // The sound plays only on the animated path, paired with the SoundPlayer.release in
            // onDestroy.
            SoundPlayer.getInstance().play(getActivity(), R.raw.lottery_lucky);
        }
    }

    @Override
    public void onClick(View v) {
        // Submit closes with -8, the date view with -9, and anything else registered here, which
        // is only the cancel view, with -7.
        if (R.id.dialog_submit == v.getId()) {
            dismissWithCode(-8);
        } else if (R.id.dialog_date == v.getId()) {
            dismissWithCode(-9);
        } else {
            dismissWithCode(-7);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SoundPlayer.release();
    }

    public void setTitle(CharSequence title) {
        this.title = title;
    }

    public void setText(CharSequence text) {
        this.text = text;
    }

    public void setImageText(CharSequence text) {
        this.imageText = text;
    }

    public void setDateText(CharSequence text) {
        this.dateText = text;
    }

    public void setSubmitText(String text) {
        this.submitText = text;
    }

    public void setBackgroundRes(int id) {
        this.backgroundRes = id;
    }

    public void setAnimated(boolean animated) {
        this.animated = animated;
    }
}
