/*
 * Push-registration callback: on success the device token is saved through PreferenceHelper,
 * whatever the debug flag; on failure nothing is stored, and log lines appear only in debug.
 */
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
  public void onSuccess(String deviceToken) {
    // Saved before the debug check, so the token is kept even when debug is false.
    PreferenceHelper.getInstance().setUmengToken(deviceToken);
    if (debug) {
      Log.v("Umeng Initialize", "success with token : " + deviceToken);
    }
  }

  @Override
  public void onFailure(String code, String message) {
    if (debug) {
      // A failed registration leaves any previously stored token untouched.
      Log.v("Umeng Initialize", "failure with token : " + code + " x " + message);
    }
  }
}
