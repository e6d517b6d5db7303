/*
 * Share listener that holds a KeyValue from construction and passes it to handleResult when a
 * share succeeds; start, cancel and error are ignored, so subclasses only see successes.
 */
package com.nortator.share;

import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

public abstract class ShareCallback implements UMShareListener {
  private KeyValue params;
  protected ShareCallback(KeyValue params){
    this.params = params;
  }

  @Override
  public void onResult(SHARE_MEDIA platform) {
    handleResult(platform,params);
  }

  @Override
  public void onCancel(SHARE_MEDIA platform) {

  }

  @Override
  public void onError(SHARE_MEDIA platform, Throwable throwable) {

  }

  @Override
  public void onStart(SHARE_MEDIA platform) {

  }

  public abstract void handleResult(SHARE_MEDIA platform, KeyValue params);
}
