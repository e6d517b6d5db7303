/*
 * Bridge object that gets messages on the main thread through onMessage and JavaScript
 * notifications through onJsMessage. It can also pass activity results on to a weakly held
 * fragment, and subclasses fill in the empty hooks.
 */
package com.nortator.base.website;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;

import java.lang.ref.WeakReference;

public class FragmentHandler {

    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            onMessage(msg);
        }
    };

    private WeakReference<Fragment> fragment;

    public void setFragment(Fragment fragment) {
        this.fragment = new WeakReference<>(fragment);
    }

    public Message obtainMessage(int what, Object object) {
        return handler.obtainMessage(what, object);
    }

    public void onJsMessage(String params) {
    }

    public void forwardActivityResult(int requestCode, int resultCode, Intent data) {
        Fragment contextFragment;
        // setFragment must be called first; once the fragment is collected, the result is dropped.
        if ((contextFragment = fragment.get()) != null)
            contextFragment.onActivityResult(requestCode, resultCode, data);
    }

    public void onMessage(Message msg) {
    }

    public void release() {
        // Only messages whose what is 0 are removed.
        handler.removeMessages(0);
    }

}
