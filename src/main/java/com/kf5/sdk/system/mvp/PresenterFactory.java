package com.kf5.sdk.system.mvp;

/**
 * Presenter工厂接口（抽象工厂）
 * Presenter创建接口
 *
 * @param <T> 仍需为Presenter的子类
 */
public interface PresenterFactory<T extends Presenter> {

    /**
     * Called from PresenterLoader, as in FeedBackActivity, to build a new presenter.
     */
    T create();

}
