/*
 * Defines how a presenter is bound to and released from its view.
 */
package com.kf5.sdk.system.mvp;

/**
 * Presenter接口
 */
public interface Presenter<V extends MvpView> {

    void attachView(V view);

    void detachView();

}
