/*
 * Result of a pay report that carries an order status, plus a mapping from a purchase result code
 * to that status.
 */
package com.wa.sdk.pay.model;

import com.wa.sdk.common.model.WAResult;

public class WAPayReportResult extends WAResult {

    /** Order statuses carried by a pay report; the server may answer others. */
    public static final int STATUS_SUCCESS = 1;
    public static final int STATUS_FAILED = 2;
    public static final int STATUS_CANCELED = 3;

    private int orderStatus;

    public WAPayReportResult() {
    }

    public int getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(int orderStatus) {
        this.orderStatus = orderStatus;
    }

    /**
     * Maps 200 to STATUS_SUCCESS and -100 to STATUS_CANCELED; any other code, such as 400, gives
     * STATUS_FAILED.
     */
    public static int fromPayStatus(int purchaseResultCode) {
        switch (purchaseResultCode) {
            case 200:
                return STATUS_SUCCESS;
            case -100:
                return STATUS_CANCELED;
            default:
                return STATUS_FAILED;
        }
    }
}
