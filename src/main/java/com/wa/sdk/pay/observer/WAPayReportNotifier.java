/*
 * Keeps an observer list without duplicates and tells each observer the outcome of a report, in
 * registration order.
 */
package com.wa.sdk.pay.observer;

import com.wa.sdk.pay.model.WAPayReportBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands the outcome of each pay report to the registered observers.
 */
public class WAPayReportNotifier {

    private final List<WAPayReportObserver> mObservers = new ArrayList<>();

    public void registerObserver(WAPayReportObserver observer) {
        synchronized (mObservers) {
            // Null observers, and observers already registered, are ignored; contains compares
            // with equals.
            if (observer != null && !mObservers.contains(observer)) {
                mObservers.add(observer);
            }
        }
    }

    public void notifyReportSuccess(WAPayReportBean payBean) {
        for (WAPayReportObserver observer : snapshot()) {
            observer.onReportSuccess(payBean);
        }
    }

    public void notifyReportError(WAPayReportBean payBean, boolean needSave) {
        for (WAPayReportObserver observer : snapshot()) {
            observer.onReportError(payBean, needSave);
        }
    }

    /**
     * Observers are called on a copy taken under the lock, so registering during a notification
     * neither blocks nor disturbs the running loop. A newly registered observer first hears about
     * the next report.
     */
    private List<WAPayReportObserver> snapshot() {
        synchronized (mObservers) {
            return new ArrayList<>(mObservers);
        }
    }
}
