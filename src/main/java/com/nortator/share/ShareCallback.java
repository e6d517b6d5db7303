package com.nortator.share;

import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.b.a_2;

/**
 * Only results are forwarded; cancel, error and start are ignored.
 */
public abstract class ShareCallback implements UMShareListener {
  private KeyValue params;
  protected ShareCallback(KeyValue params){
    this.params = params;
  }

  @Override
  public void onResult(a_2 platform) {
    handleResult(platform,params);
  }

  @Override
  public void onCancel(a_2 platform) {

  }

  @Override
  public void onError(a_2 platform, Throwable throwable) {

  }

  @Override
  public void onStart(a_2 platform) {

  }

  /**
   * Receives the params given at construction with each result.
   */
  public abstract void handleResult(a_2 platform, KeyValue params);
}
