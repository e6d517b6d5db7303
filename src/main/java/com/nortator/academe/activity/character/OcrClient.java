/*
 * Runs general text recognition on an image file through the OCR SDK singleton and returns the
 * recognised word list to the callback as a JSON string. The request asks for direction detection,
 * vertex locations and small granularity. On success the callback gets result.getWordList()
 * serialised with fastjson, and on error it gets an empty string instead of an exception.
 */
package com.nortator.academe.activity.character;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.baidu.ocr.sdk.OCR;
import com.baidu.ocr.sdk.OnResultListener;
import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.GeneralParams;
import com.baidu.ocr.sdk.model.GeneralResult;

import java.io.File;

public class OcrClient {

    public static void recognize(String filePath, final OcrCallback callback) {
        GeneralParams params = new GeneralParams();
        params.setDetectDirection(true);
        params.setVertexesLocation(true);
        params.setRecognizeGranularity("small");
        params.setImageFile(new File(filePath));

        OCR.getInstance().recognizeGeneral(params, new OnResultListener<GeneralResult>() {
            @Override
            public void onResult(GeneralResult result) {
                handleResult(result);
            }

            public void handleResult(GeneralResult result) {
                Log.i("RecognizeService", JSON.toJSONString(result));
                callback.onText(JSON.toJSONString(result.getWordList()));
            }

            @Override
            public void onError(OCRError error) {
                // Failure is signalled by an empty string, which a successful call never produces
                // because it always yields JSON text.
                callback.onText("");
            }
        });
    }

    public interface OcrCallback {

        void onText(String result);
    }

}
