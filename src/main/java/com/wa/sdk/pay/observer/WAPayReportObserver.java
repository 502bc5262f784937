package com.wa.sdk.pay.observer;

import com.wa.sdk.pay.model.WAPayReportBean;

/**
 * Told by a {@link WAPayReportNotifier} how a pay report to the WA server ended.
 */
public abstract class WAPayReportObserver {

    protected abstract void onReportSuccess(WAPayReportBean payBean);

    /**
     * @param needSave true when the report should be kept and tried again
     */
    protected abstract void onReportError(WAPayReportBean payBean, boolean needSave);
}
