package com.nortator.share;

import android.util.Log;

import com.nortator.base.util.PreferenceHelper;
import com.umeng.message.IUmengRegisterCallback;

/**
 * Keeps the push token; logs the registration outcome only when constructed with debug true.
 */
public class RegisterLogger implements IUmengRegisterCallback {
  private boolean debug = false;

  public RegisterLogger(boolean debug) {
    this.debug = debug;
  }

  @Override
  public void onSuccess(String s) {
    PreferenceHelper.getInstance().setUmengToken(s);
    if (debug) {
      Log.v("Umeng Initialize", "success with token : " + s);
    }
  }

  @Override
  public void onFailure(String s, String s2) {
    if (debug) {
      Log.v("Umeng Initialize", "failure with token : " + s + " x " + s2);
    }
  }
}
