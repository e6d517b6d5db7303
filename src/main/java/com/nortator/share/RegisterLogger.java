package com.nortator.share;

import android.util.Log;

import com.nortator.base.util.PreferenceHelper;

/**
 * Keeps the push token; logs the registration outcome only when constructed with debug true.
 */
public class RegisterLogger implements com.umeng.message.b_2 {
  private boolean debug = false;

  public RegisterLogger(boolean debug) {
    this.debug = debug;
  }

  @Override
  public void a(String s) {
    PreferenceHelper.getInstance().setUmengToken(s);
    if (debug) {
      Log.v("Umeng Initialize", "success with token : " + s);
    }
  }

  @Override
  public void a(String s, String s2) {
    if (debug) {
      Log.v("Umeng Initialize", "failure with token : " + s + " x " + s2);
    }
  }
}
