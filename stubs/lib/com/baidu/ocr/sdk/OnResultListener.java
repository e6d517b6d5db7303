/* Stand-in for the Baidu OCR SDK (a cloud service, not served): the result callback, called on the main thread. */
package com.baidu.ocr.sdk;

import com.baidu.ocr.sdk.exception.OCRError;

public interface OnResultListener<T> {

    void onResult(T result);

    void onError(OCRError error);
}
