/*
 * Applies one brightness enhancement to a bitmap on a background thread and reports the result, or
 * the caught exception, to a callback when it completes. Mode 0 passes the bitmap through as it
 * is. Modes 10, 20 and 30 run ScannerEngine on a mutable copy, so the input is not modified. Any
 * other mode returns an unenhanced copy.
 */
package com.nortator.academe.activity.document;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.intsig.scanner.ScannerEngine;

public class EnhanceTask extends AsyncTask<EnhanceTask.EnhanceRequest, Integer, Throwable>{
    private EnhanceCallback callback;

    public static class EnhanceRequest {
        public Bitmap bitmap;
        public int mode;
        public void setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
        }
    }

    public interface EnhanceCallback {
        void onEnhanced(Bitmap bitmap);

        void onEnhanceFailed(Throwable e);
    }

    public static void start(EnhanceRequest request, EnhanceCallback callback) {
        new EnhanceTask(callback).execute(request);
    }

    /**
     * A null callback is rejected up front because deliverResult calls it without checking.
     */
    private EnhanceTask(EnhanceCallback callback) {
        if (callback == null) {
            throw new IllegalArgumentException("callback must not be null");
        }
        this.callback = callback;
    }

    /**
     * Written on the worker thread and read in deliverResult; it stays null if the exception is
     * thrown before it is assigned.
     */
    private Bitmap result = null;
    @Override
    protected Throwable doInBackground(EnhanceRequest... requests) {
        try {
            if(0 == requests[0].mode) {
                result = requests[0].bitmap;
            } else {
                result = requests[0].bitmap.copy(requests[0].bitmap.getConfig(),true);
                if(10 == requests[0].mode) {
                    ScannerEngine.enhanceBitmap(1,result,15);
                } else if (20 == requests[0].mode) {
                    ScannerEngine.enhanceBitmap(1,result,1);
                } else if (30 == requests[0].mode){
                    ScannerEngine.enhanceBitmap(1,result,16);
                }
            }
            return null;
        } catch (Exception e) {
            return e;
        }
    }

    @Override
    protected void onPostExecute(Throwable error) {
        deliverResult(error);
    }

    protected void deliverResult(Throwable throwable) {
        if (throwable != null) {
            callback.onEnhanceFailed(throwable);
        } else {
            callback.onEnhanced(result);
        }
    }
}
