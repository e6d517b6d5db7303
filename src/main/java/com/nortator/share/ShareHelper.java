/*
 * Sets up the social-sharing SDK and sends web-link shares through it. init registers WeChat,
 * Weibo and QQ app credentials, then initializes the share API with the app key. share checks that
 * the target app is installed, builds a link card from a ShareContent and hands it, with the
 * caller's listener, to a ShareAction.
 */
package com.nortator.share;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.nortator.academe.R;
import com.umeng.socialize.Config;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

public class ShareHelper {

  /**
   * 初始化三方
   */
  public static void init(Context context, boolean isDebugMode) {
    Config.DEBUG = isDebugMode;
    //微信 appid appsecret
    PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
    //新浪微博 appkey appsecret
    PlatformConfig.setSinaWeibo("YOUR_WEIBO_APP_KEY", "YOUR_WEIBO_APP_SECRET",
      "http://sns.whalecloud.com/sina2/callback");
    // QQ AppKey AppSecret
    PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");


    // The platform credentials are registered above, before the SDK is initialized with its app
    // key.
    UMShareAPI.init(context, "YOUR_UMENG_APP_KEY");
  }


  /**
   * 简单分享
   */
  public static void share(Activity activity, SHARE_MEDIA target, ShareContent content, UMShareListener listener) {
    UMShareAPI umShareAPI = UMShareAPI.get(activity);
    // If the chosen app is missing, a toast is shown and the listener is never called, so callers
    // get neither a result nor an error.
    if (!umShareAPI.isInstall(activity, target)) {
      Toast.makeText(activity, R.string.umeng_socialize_install_app, Toast.LENGTH_SHORT).show();
      return;
    }
    // The link address is taken from content.text.
    UMWeb web = new UMWeb(content.text);
    web.setTitle(content.title);
    web.setThumb(new UMImage(activity, content.imagePath));
    // The shown description is filled from targetUrl.
    web.setDescription(content.targetUrl);

    // Results arrive through the listener, for example a ShareCallback, not as a return value.
    new ShareAction(activity).setPlatform(target).withMedia(web).setCallback(listener).share();
  }

  /**
   * share reads these public fields directly; each stays null unless set.
   */
  public static class ShareContent {
    public String targetUrl;
    public String title;
    public String imagePath;
    public String description;
    public String text;

    public void setTargetUrl(String targetUrl) {
      this.targetUrl = targetUrl;
    }

    public void setTitle(String title) {
      this.title = title;
    }

    public void setImagePath(String imagePath) {
      this.imagePath = imagePath;
    }

    public void setDescription(String description) {
      this.description = description;
    }

    public void setText(String text) {
      this.text = text;
    }
  }


}
