/*
 * Defines the loading and error display calls a presenter makes on its view.
 */
package com.kf5.sdk.system.mvp;

/**
 * BaseView接口
 */
public interface MvpView {

    void showLoading(String message);

    void hideLoading();

    void showError(int code, String message);

}
