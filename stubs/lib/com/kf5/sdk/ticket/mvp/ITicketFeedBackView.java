/* Stand-in for the KF5 help-desk SDK (not served): the ticket form as its presenter sees it. */
package com.kf5.sdk.ticket.mvp;

import com.kf5.sdk.system.mvp.MvpView;

import java.io.File;
import java.util.List;
import java.util.Map;

public interface ITicketFeedBackView extends MvpView {

    /** The ticket's fields (title, content). */
    Map<String, String> getDataMap();

    /** Attachments to send with the ticket, or null. */
    List<File> getUploadFileList();

    /** Sends the ticket with these fields. */
    void loadUploadData(Map<String, String> uploadData);

    void createTicketSuccess();
}
