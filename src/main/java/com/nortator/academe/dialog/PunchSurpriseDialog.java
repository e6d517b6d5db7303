/*
 * Punch-in dialog driven as a small state machine keyed on view contents: a title with an empty
 * dateView means failure, text in both means success, and a visible bottomAnimation marks that the
 * success screen has started. Repeats of the Lottie loading loop drive the switch to the result
 * screen. showSuccess also posts this Runnable as a 2-second fallback that jumps straight to the
 * final success frame, and whichever runs first wins because both check bottomAnimation. The
 * listener gets the result requests and, through setDismissListener, the closing codes.
 */
package com.nortator.academe.dialog;

import android.animation.Animator;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.OnCompositionLoadedListener;
import com.nortator.academe.R;
import com.nortator.academe.activity.launcher.PunchInToday;
import com.nortator.academe.member.homepage.PunchInRecord;
import com.nortator.base.fragment.BaseDialog;
import com.nortator.base.fragment.ResultHandler;
import com.nortator.base.util.SoundPlayer;
import com.nortator.base.util.SpanUtils;

/**
 * Punch-in result dialog. It opens on a looping loading animation and asks the listener for a
 * result with onResult(0). showSuccess or showFailure then fills the texts, and a later repeat of
 * the top animation switches to the matching state.
 */
public class PunchSurpriseDialog extends BaseDialog implements
        Animator.AnimatorListener, View.OnClickListener, Animation.AnimationListener, Runnable {
    /**
     * Receives onResult(0) for the first punch-in and onResult(1) for each retry; while null, no
     * request is sent.
     */
    private ResultHandler<PunchInRecord> listener;
    private LottieAnimationView topAnimation, bottomAnimation;
    private ImageView imageView;
    private TextView titleView, textView, dateView, submitView, selectView;

    @NonNull
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.dialog_punch_surprise, container, false);
        view.findViewById(R.id.dialog_cancel).setOnClickListener(this);
        imageView = (ImageView) view.findViewById(R.id.dialog_image);
        titleView = (TextView) view.findViewById(R.id.dialog_title);
        textView = (TextView) view.findViewById(R.id.dialog_text);
        selectView = (TextView) view.findViewById(R.id.dialog_select);
        dateView = (TextView) view.findViewById(R.id.dialog_date);
        submitView = (TextView) view.findViewById(R.id.dialog_submit);
        submitView.setOnClickListener(this);

        topAnimation = (LottieAnimationView) view.findViewById(R.id.dialog_top);
        // Repeats of the top Lottie animation call onAnimationRepeat below, which is where the
        // result screens are chosen.
        topAnimation.addAnimatorListener(this);

        bottomAnimation = (LottieAnimationView) view.findViewById(R.id.dialog_bottom);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The composition loads asynchronously. A null composition means the loop never starts, so
        // no repeat-driven result screen appears, though the showSuccess fallback still can.
        LottieComposition.Factory.fromAssetFileName(getActivity(), "animator_punch_loading.json", new OnCompositionLoadedListener() {
            @Override
            public void onCompositionLoaded(@Nullable LottieComposition composition) {
                if (null != composition) {
                    topAnimation.setComposition(composition);
                    topAnimation.loop(true);
                    topAnimation.playAnimation();
                }
            }
        });

        // The request goes out once the views exist, so showSuccess or showFailure, which touch
        // those views, can be called from the response.
        if (null != listener)
            listener.onResult(0);
    }

    @Override
    public void onClick(View v) {
        if (R.id.dialog_submit == v.getId()) {
            // Only showSuccess sets text in dateView, so text here means success and closes with
            // 2; otherwise the button acts as retry.
            if (dateView.getText().length() > 0) {
                dismissWithCode(2);
            } else if (null != listener) {
                // Retry asks for a new result, hides the failure screen and restarts the loading
                // loop from frame 0 with the spinner text shown again. The repeat counter tag
                // keeps its value, so the next repeat already checks the result.
                listener.onResult(1);
                submitView.setVisibility(View.GONE);
                titleView.setVisibility(View.GONE);
                // Cleared so a repeat shows no failure again before the retry's result.
                titleView.setText(null);
                topAnimation.setVisibility(View.VISIBLE);
                topAnimation.setProgress(0f);
                topAnimation.playAnimation();
                selectView.setVisibility(View.VISIBLE);
                imageView.setImageDrawable(null);
                imageView.setVisibility(View.GONE);
            }
        } else {
            // Cancel closes with -8 after success and with -7 otherwise.
            dismissWithCode(dateView.getText().length() > 0 ? -8 : -7);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SoundPlayer.release();
        // Drops a pending showSuccess fallback so run never touches the views after destruction.
        topAnimation.removeCallbacks(this);
    }

    @Override
    public void run() {
        // Skips if the repeat-driven success path already made bottomAnimation visible.
        if (bottomAnimation.getVisibility() != View.VISIBLE) {
            bottomAnimation.setVisibility(View.VISIBLE);
            bottomAnimation.setImageAssetsFolder("punches/");
            // Both animations are set to their last frame instead of played, so the success screen
            // appears at once.
            topAnimation.setAnimation("animator_punch_success.json");
            topAnimation.setProgress(1f);
            bottomAnimation.setAnimation("animator_punch_flower.json");
            bottomAnimation.setProgress(1f);

            RotateAnimation rotateAnimation = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rotateAnimation.setInterpolator(new LinearInterpolator());
            rotateAnimation.setRepeatCount(Animation.INFINITE);
            rotateAnimation.setDuration(4800L);

            imageView.setVisibility(View.VISIBLE);
            imageView.setBackgroundResource(R.drawable.punchin_ray);
            imageView.startAnimation(rotateAnimation);
            selectView.setVisibility(View.GONE);
            titleView.setVisibility(View.VISIBLE);
            textView.setVisibility(View.VISIBLE);
            submitView.setVisibility(View.VISIBLE);
            dateView.setVisibility(View.VISIBLE);
            SoundPlayer.getInstance().play(getActivity(), R.raw.punchin_success);
        }
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
        // The tag counts repeats starting from 1. The first repeat only raises it to 2, so at
        // least two passes of the loading loop finish before any result screen; from then on each
        // repeat checks the result.
        Integer repeatCount = null == topAnimation.getTag() ? 1 : (Integer) topAnimation.getTag();
        if (repeatCount < 2) {
            topAnimation.setTag(++repeatCount);
        } else if (isAdded() && titleView.getText().length() > 0 && dateView.getText().length() > 0 && bottomAnimation.getVisibility() != View.VISIBLE) {
            LottieComposition.Factory.fromAssetFileName(getActivity(), "animator_punch_success.json", new OnCompositionLoadedListener() {
                @Override
                public void onCompositionLoaded(@Nullable LottieComposition composition) {
                    if (null != composition) {
                        topAnimation.setComposition(composition);
                        topAnimation.loop(false);
                        topAnimation.setProgress(0f);
                        topAnimation.playAnimation();
                    }
                }
            });
            bottomAnimation.setVisibility(View.VISIBLE);
            bottomAnimation.setImageAssetsFolder("punches/");
            bottomAnimation.loop(false);
            bottomAnimation.setAnimation("animator_punch_flower.json");
            bottomAnimation.playAnimation();

            AnimationSet animationSet = new AnimationSet(false);
            animationSet.setAnimationListener(this);
            // Slides the spinner text down by 1.5 times its height, for example 60 px for a 40 px
            // view, while fading it out over the same 240 ms. Its end calls onAnimationEnd below.
            TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, 1.5f * selectView.getHeight());
            translateAnimation.setDuration(240L);
            AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0.f);
            alphaAnimation.setDuration(240L);
            animationSet.addAnimation(translateAnimation);
            animationSet.addAnimation(alphaAnimation);
            selectView.startAnimation(animationSet);
            SoundPlayer.getInstance().play(getActivity(), R.raw.punchin_success);
        } else if (isAdded() && titleView.getText().length() > 0 && titleView.getVisibility() != View.VISIBLE) {
            topAnimation.cancelAnimation();
            topAnimation.setVisibility(View.GONE);
            selectView.setVisibility(View.GONE);
            submitView.setVisibility(View.VISIBLE);
            titleView.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageResource(R.drawable.punchin_failure);
        }
    }

    @Override
    public void onAnimationStart(Animator animation) {

    }

    @Override
    public void onAnimationEnd(Animator animation) {

    }

    @Override
    public void onAnimationCancel(Animator animation) {

    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    /**
     * Runs only after the spinner text's slide-out set, the one Animation this dialog listens to.
     * It lays out the final success screen without the sound, which the repeat path already
     * played.
     */
    @Override
    public void onAnimationEnd(Animation animation) {
        RotateAnimation rotateAnimation = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setDuration(4800L);

        imageView.setVisibility(View.VISIBLE);
        imageView.setBackgroundResource(R.drawable.punchin_ray);
        imageView.startAnimation(rotateAnimation);
        selectView.setVisibility(View.GONE);
        titleView.setVisibility(View.VISIBLE);
        textView.setVisibility(View.VISIBLE);
        submitView.setVisibility(View.VISIBLE);
        dateView.setVisibility(View.VISIBLE);
    }

    /**
     * Needs the views and an attached fragment. The credit amount is formatted into its resource
     * string, coloured, and appended after a full-width comma.
     */
    public void showSuccess(PunchInToday todayInformation) {
        // Posts the 2-second fallback on topAnimation; onDestroy cancels it.
        topAnimation.postDelayed(this, 2000L);
        SpanUtils.ForegroundColorBuilder builder = new SpanUtils.ForegroundColorBuilder();
        String content = getString(R.string.home_index_punch_tip_do);
        builder.append(getString(R.string.punch_in_signed_success));
        builder.append("，").appendSpan(String.format(content, todayInformation.today_punch_in_credits), Color.parseColor("#FFBF00"));
        titleView.setText(builder.build());
        content = getString(R.string.home_index_star_today_punch);
        // The streak count is turned into a String first, so the resource's placeholder must
        // accept a string.
        textView.setText(String.format(content, String.valueOf(todayInformation.keep_punchin_days)));
        submitView.setText(R.string.surprise_increase_punch_card);
        dateView.setText(R.string.punch_in_success_share);
    }

    /**
     * Leaves dateView empty, which onClick and onAnimationRepeat read as failure.
     */
    public void showFailure() {
        titleView.setText(R.string.punch_in_failure);
        submitView.setText(R.string.punch_in_failure_retry);
    }

    public void setListener(ResultHandler<PunchInRecord> listener) {
        // The same object receives the dismissal codes.
        setDismissListener(listener);
        this.listener = listener;
    }
}
