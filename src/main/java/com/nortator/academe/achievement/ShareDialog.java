/*
 * Shows a bottom sheet of share targets that slides up when its view is created. Each target
 * button maps to a SHARE_MEDIA value. On a tap, the dialog wraps that value in a new ShareContent,
 * hands it to the ResultHandler and dismisses with -8, while cancel dismisses with -7. The handler
 * must be set with setShareCallback before a target is tapped; with none set, any tap dismisses
 * with -7. The tip text must be set before the view is built, since bindButtons reads it once.
 */
package com.nortator.academe.achievement;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.nortator.academe.R;
import com.nortator.base.fragment.FullScreenDialogFragment;
import com.nortator.base.fragment.ResultHandler;
import com.umeng.socialize.bean.SHARE_MEDIA;

public class ShareDialog extends FullScreenDialogFragment implements View.OnClickListener {

  /**
   * Also registered with the base class as its listener.
   */
  private ResultHandler<ShareContent> shareCallback;
  private String tip;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.dialog_default_share, parent, false);
    bindButtons(view);
    return view;
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    animateIn(view);
  }

  /**
   * All six buttons use this dialog as their click listener; the tip is written even when it is
   * null.
   */
  public void bindButtons(View view) {
    view.findViewById(R.id.share_dialog_cancel).setOnClickListener(this);
    view.findViewById(R.id.share_dialog_tencent).setOnClickListener(this);
    view.findViewById(R.id.share_dialog_circle).setOnClickListener(this);
    view.findViewById(R.id.share_dialog_wechat).setOnClickListener(this);
    view.findViewById(R.id.share_dialog_sina).setOnClickListener(this);
    view.findViewById(R.id.share_dialog_more).setOnClickListener(this);
    ((TextView) view.findViewById(R.id.share_dialog_tip)).setText(tip);
  }

  /**
   * Starts the view lowered by the sheet height and moves it up to rest in 240 ms, slowing as it
   * arrives. For example, a height of 300 px means the first frame is drawn 300 px lower.
   */
  public void animateIn(View view) {
    int height = getResources().getDimensionPixelOffset(R.dimen.dialog_share_height);
    TranslateAnimation animation = new TranslateAnimation(0, 0, height, 0);
    animation.setDuration(240);
    animation.setInterpolator(new DecelerateInterpolator(1.5f));
    view.startAnimation(animation);
  }

  public void setShareCallback(ResultHandler<ShareContent> shareCallback) {
    this.shareCallback = shareCallback;
    setListener(shareCallback);
  }

  public ResultHandler<ShareContent> getShareCallback() {
    return shareCallback;
  }

  /**
   * An id other than the five targets matches no branch, so nothing is delivered and the dialog
   * stays open. The content carries only the platform; title and url stay null here.
   */
  public void handleShareClick(int id) {
    if (R.id.share_dialog_circle == id) {
      ShareContent content = new ShareContent();
      content.setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE);
      shareCallback.setValue(content);
      dismissWithCode(-8);

    } else if (R.id.share_dialog_wechat == id) {
      ShareContent content = new ShareContent();
      content.setPlatform(SHARE_MEDIA.WEIXIN);
      shareCallback.setValue(content);
      dismissWithCode(-8);

    } else if (R.id.share_dialog_tencent == id) {
      ShareContent content = new ShareContent();
      content.setPlatform(SHARE_MEDIA.QQ);
      shareCallback.setValue(content);
      dismissWithCode(-8);

    } else if (R.id.share_dialog_sina == id) {
      ShareContent content = new ShareContent();
      content.setPlatform(SHARE_MEDIA.SINA);
      shareCallback.setValue(content);
      dismissWithCode(-8);

    } else if (R.id.share_dialog_more == id) {
      ShareContent content = new ShareContent();
      content.setPlatform(SHARE_MEDIA.MORE);
      shareCallback.setValue(content);
      dismissWithCode(-8);
    }
  }

  @Override
  public void onClick(View v) {
    // A missing handler turns every tap into a cancel, so handleShareClick is reached only when
    // shareCallback is set.
    if (R.id.share_dialog_cancel == v.getId() || shareCallback == null) {
      dismissWithCode(-7);
      return;
    }
    handleShareClick(v.getId());
  }

  public void setTip(String tip) {
    this.tip = tip;
  }

  public String getTip() {
    return tip;
  }

  @Override
  public int getAnimationStyle() {
    // An empty window animation, leaving all motion to animateIn.
    return R.style.DialogAnim_Empty;
  }

  @Override
  public int getGravity() {
    // Anchors the window to the bottom of the screen, where animateIn's upward slide ends.
    return Gravity.BOTTOM;
  }

  /**
   * A plain holder handed to the share handler; this dialog fills only the platform.
   */
  public static class ShareContent {

    private String title;
    private String url;
    private SHARE_MEDIA platform;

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

    public void setUrl(String url) {
      this.url = url;
    }

    public String getUrl() {
      return url;
    }
  }
}
