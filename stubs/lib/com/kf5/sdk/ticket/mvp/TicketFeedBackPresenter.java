/* Stand-in for the KF5 help-desk SDK (not served): sends the form's ticket and reports back to it. */
package com.kf5.sdk.ticket.mvp;

import com.kf5.sdk.system.internet.HttpRequestCallBack;
import com.kf5.sdk.system.mvp.Presenter;
import com.kf5.sdk.system.utils.SafeJson;

import org.json.JSONObject;

import java.util.Map;

public class TicketFeedBackPresenter implements Presenter<ITicketFeedBackView> {
    private final TicketUseCaseManager useCase;
    private ITicketFeedBackView view;

    public TicketFeedBackPresenter(TicketUseCaseManager useCase) {
        this.useCase = useCase;
    }

    @Override
    public void attachView(ITicketFeedBackView view) {
        this.view = view;
    }

    @Override
    public void detachView() {
        view = null;
    }

    /** Sends these fields, or the view's own (getDataMap) when null. */
    public void createTicket(Map<String, String> uploadData) {
        if (view == null) {
            return;
        }
        view.showLoading("");
        useCase.createTicket(uploadData != null ? uploadData : view.getDataMap(), new HttpRequestCallBack() {
            @Override
            public void onSuccess(String result) {
                if (view == null) {
                    return;
                }
                view.hideLoading();
                JSONObject json = SafeJson.parseObj(result);
                int error = SafeJson.safeInt(json, "error");
                if (error == 0) {
                    view.createTicketSuccess();
                } else {
                    view.showError(error, json == null ? result : json.optString("message"));
                }
            }

            @Override
            public void onFailure(String msg) {
                if (view != null) {
                    view.hideLoading();
                    view.showError(-1, msg);
                }
            }
        });
    }
}
