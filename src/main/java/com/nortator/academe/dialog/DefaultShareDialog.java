/*
 * Bottom-anchored share sheet. A tapped platform button becomes a ShareOption for the listener and
 * closes the sheet with -8; cancel, or any tap while no listener is set, closes it with -7.
 * onCreateView wires the buttons and tip through initViews, and onViewCreated slides the sheet up
 * through playEnterAnimation; DocSortDropDownDialog overrides both paths. The listener given to
 * setListener also receives the dismissal codes.
 */
package com.nortator.academe.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.nortator.academe.R;
import com.nortator.base.fragment.BaseDialogLarge;
import com.nortator.base.fragment.ResultHandler;
import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * 默认分享框,使用需注意:对话框取消状态码-7,确认状态码-8
 */
public class DefaultShareDialog extends BaseDialogLarge implements View.OnClickListener {
    private String shareTip;
    /**
     * Also the dismiss listener, set by setListener.
     */
    private ResultHandler<ShareOption> listener;

    /**
     * Value passed to the listener. This class fills only the platform and leaves title and
     * content null; DocSortDropDownDialog reuses it for its menu options.
     */
    public static class ShareOption {
        private SHARE_MEDIA platform;
        private String title;
        private String content;

        public void setPlatform(SHARE_MEDIA platform) {
            this.platform = platform;
        }

        public SHARE_MEDIA getPlatform() {
            return platform;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getTitle() {
            return title;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getContent() {
            return content;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, android.os.Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_default_share, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        playEnterAnimation(view);
    }

    public void initViews(View view) {
        view.findViewById(R.id.share_dialog_cancel).setOnClickListener(this);
        view.findViewById(R.id.share_dialog_tencent).setOnClickListener(this);
        view.findViewById(R.id.share_dialog_circle).setOnClickListener(this);
        view.findViewById(R.id.share_dialog_wechat).setOnClickListener(this);
        view.findViewById(R.id.share_dialog_sina).setOnClickListener(this);
        view.findViewById(R.id.share_dialog_more).setOnClickListener(this);
        ((TextView) view.findViewById(R.id.share_dialog_tip)).setText(shareTip);
    }

    public void playEnterAnimation(View view) {
        // The starting offset equals the sheet's own height, so the sheet rises from just below
        // its final place over 240 ms.
        int shareHeight = getResources().getDimensionPixelOffset(R.dimen.dialog_share_height);
        TranslateAnimation animation = new TranslateAnimation(0F, 0F, shareHeight, 0F);
        animation.setDuration(240L);
        animation.setInterpolator(new DecelerateInterpolator(1.5F));
        view.startAnimation(animation);
    }

    public void setListener(ResultHandler<ShareOption> listener) {
        this.listener = listener;
        // The same object receives the dismissal codes.
        setDismissListener(listener);
    }

    public ResultHandler<ShareOption>getListener() {
        return listener;
    }

    /**
     * Requires a non-null listener, which onClick checks first. Each platform button builds a new
     * option holding only its SHARE_MEDIA value: circle maps to WEIXIN_CIRCLE, wechat to WEIXIN,
     * tencent to QQ, sina to SINA and more to MORE. An id outside these leaves the dialog open.
     */
    public void handleShareClick(int id) {
        if (R.id.share_dialog_circle == id) {
            ShareOption shareOption = new ShareOption();
            shareOption.setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE);
            listener.setValue(shareOption);
            // The listener receives the option before the -8 dismissal.
            dismissWithCode(-8);
        } else if (R.id.share_dialog_wechat == id) {
            ShareOption shareOption = new ShareOption();
            shareOption.setPlatform(SHARE_MEDIA.WEIXIN);
            listener.setValue(shareOption);
            dismissWithCode(-8);
        } else if (R.id.share_dialog_tencent == id) {
            ShareOption shareOption = new ShareOption();
            shareOption.setPlatform(SHARE_MEDIA.QQ);
            listener.setValue(shareOption);
            dismissWithCode(-8);
        } else if (R.id.share_dialog_sina == id) {
            ShareOption shareOption = new ShareOption();
            shareOption.setPlatform(SHARE_MEDIA.SINA);
            listener.setValue(shareOption);
            dismissWithCode(-8);
        } else if (R.id.share_dialog_more == id) {
            ShareOption shareOption = new ShareOption();
            shareOption.setPlatform(SHARE_MEDIA.MORE);
            listener.setValue(shareOption);
            dismissWithCode(-8);
        }
    }

    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        // Without a listener every button acts as cancel, so a platform tap closes with -7 instead
        // of reaching handleShareClick.
        if (R.id.share_dialog_cancel == v.getId() || listener == null) {
            dismissWithCode(-7);
        } else {
            handleShareClick(v.getId());
        }
    }

    public void setShareTip(String shareTip) {
        this.shareTip = shareTip;
    }

    public String getShareTip() {
        return shareTip;
    }

    @Override
    public int getAnimationStyle() {
        return R.style.DialogAnim_BottomExit;
    }

    @Override
    public int getDialogGravity() {
        // Together with the fixed bottom-exit animation style, this keeps the sheet at the bottom
        // of the screen.
        return Gravity.BOTTOM;
    }
}
