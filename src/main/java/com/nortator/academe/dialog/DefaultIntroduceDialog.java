/*
 * Shows a full-height introduction card with an image, title and message, and closes it with -8
 * for the submit button or -7 for any other click. Callers set the content and an animation type
 * before the view is built, and onCreateView copies the content into the views once. onViewCreated
 * plays an entry animation for type 10 or 20. With either of those types, a click stores the
 * result as the root view's tag and plays a shrink-and-fade exit, and onAnimationEnd reads the tag
 * to dismiss; with any other type the click dismisses at once.
 */
package com.nortator.academe.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.nortator.academe.R;
import com.nortator.base.fragment.BaseDialogLarge;

/**
 * 介绍对话框
 */
public class DefaultIntroduceDialog extends BaseDialogLarge implements View.OnClickListener, Animation.AnimationListener {
    private int imageRes;
    /**
     * Selects the view animations: 10 scales in from near the top-right corner and 20 drops in
     * from above. 0 keeps the base window animation, and any other value plays no view animation.
     */
    private int animationType;
    private View rootView;
    private String title;
    private String message;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dialog_default_introduce, container, false);
        // The background view consumes its own clicks, so a tap on the card does not fall through
        // to the root view, whose listener would close the dialog with -7.
        rootView.findViewById(R.id.dialog_background).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                VdsAgent.onClick(this, v);
                // 屏蔽掉点穿
            }
        });
        rootView.findViewById(R.id.dialog_cancel).setOnClickListener(this);
        rootView.findViewById(R.id.dialog_submit).setOnClickListener(this);
        // Clicks on the root view itself, outside the background view, go through onClick as a
        // cancel because the root's id is not dialog_submit.
        rootView.setOnClickListener(this);
        ((TextView) rootView.findViewById(R.id.dialog_text)).setText(message);
        ((TextView) rootView.findViewById(R.id.dialog_title)).setText(title);
        ((ImageView) rootView.findViewById(R.id.dialog_image)).setImageResource(imageRes);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (10 == animationType) {
            // Pivoting at 95% of the width and 5% of the height puts the growth origin near the
            // top-right corner. The exit in onClick shrinks back toward the same point.
            ScaleAnimation animation = new ScaleAnimation(0.1F, 1F, 0.1F, 1F, Animation.RELATIVE_TO_SELF, 0.95F,
                    Animation.RELATIVE_TO_SELF, 0.05F);
            animation.setDuration(240L);
            animation.setInterpolator(new AccelerateInterpolator(1.5F));
            rootView.startAnimation(animation);
        } else if (20 == animationType) {
            // Starting one full display height above the final position, for example -1920 px on a
            // display 1920 px tall, puts the card fully off screen. It waits 240 ms before it
            // starts moving.
            int displayHeight = view.getResources().getDisplayMetrics().heightPixels;
            TranslateAnimation animation = new TranslateAnimation(0F, 0F, -displayHeight, 0F);
            animation.setStartOffset(240L);
            animation.setDuration(240L);
            animation.setInterpolator(new OvershootInterpolator(1.5F));
            rootView.startAnimation(animation);
        }
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        if (R.id.dialog_submit == v.getId()) {
            // The tag carries the submit result across the exit animation to onAnimationEnd. If it
            // is not set, that method falls back to -7.
            rootView.setTag(-8);
        }
        if (10 == animationType || 20 == animationType) {
            DecelerateInterpolator interpolator = new DecelerateInterpolator(1.5F);
            // Passing true makes both child animations share the decelerate interpolator set on
            // the set.
            AnimationSet animationSet = new AnimationSet(true);
            animationSet.setInterpolator(interpolator);
            animationSet.setAnimationListener(this);
            // 缩小
            ScaleAnimation leaveAnimation = new ScaleAnimation(1F, 0.1F, 1F, 0.1F, Animation.RELATIVE_TO_SELF, 0.95F,
                    Animation.RELATIVE_TO_SELF, 0.05F);
            leaveAnimation.setDuration(240L);
            // Fill-after keeps the card shrunk and faded once the 240 ms run ends, so it does not
            // snap back before onAnimationEnd dismisses it.
            leaveAnimation.setFillAfter(true);
            animationSet.addAnimation(leaveAnimation);
            // 透明
            AlphaAnimation alphaAnimation = new AlphaAnimation(1F, 0.1F);
            alphaAnimation.setDuration(240L);
            alphaAnimation.setFillAfter(true);
            animationSet.addAnimation(alphaAnimation);
            rootView.startAnimation(animationSet);
        } else {
            // Without a view animation the tag is never read, so submit dismisses with -8 here.
            dismissWithCode(R.id.dialog_submit == v.getId() ? -8 : -7);
        }
    }

    @Override
    public int getAnimationStyle() {
        // Any nonzero type, including values other than 10 and 20, replaces the base window
        // animation with DialogAnim_Empty.
        return animationType != 0 ? R.style.DialogAnim_Empty : super.getAnimationStyle();
    }

    @Override
    public int getDialogHeight() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // A null tag means a non-submit click started the exit, so the dialog closes with -7.
        Integer confirmCode = (Integer) rootView.getTag();
        dismissWithCode(confirmCode != null ? confirmCode.intValue() : -7);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    /**
     * Must be called before the view is created, because onCreateView reads these fields only
     * once.
     */
    public void setContent(String title, String message, int imageRes) {
        this.message = message;
        this.title = title;
        this.imageRes = imageRes;
    }

    public void setAnimationType(int animationType) {
        this.animationType = animationType;
    }
}
