/*
 * Adapts the server's answer to a purchase report into the final result for the caller. The answer
 * depends on the order status the server returns, or, on a report error, on whether the Google
 * purchase itself succeeded. It changes the shared WAPurchaseResult code before passing it on.
 */
package com.wa.sdk.gg.pay;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.pay.model.WAPayReportResult;
import com.wa.sdk.pay.model.WAPurchaseResult;

/**
 * 付款结果服务端上报回调
 */
class PayReportCallback implements WACallback {

    final GoogleIabManager manager;
    final WACallback callback;
    final WAPurchaseResult purchaseResult;

    PayReportCallback(GoogleIabManager manager, WACallback callback, WAPurchaseResult purchaseResult) {
        this.manager = manager;
        this.callback = callback;
        this.purchaseResult = purchaseResult;
    }

    @Override
    public void onError(int errorCode, String msg, Object data, Throwable throwable) {
        // The data is cast to WAPayReportResult, so the reporter must pass that type, or null, for
        // this cast to work.
        onReportError(errorCode, msg, (WAPayReportResult) data, throwable);
    }

    @Override
    public void onSuccess(int code, String msg, Object data) {
        onReportResult(code, msg, (WAPayReportResult) data);
    }

    public void onReportResult(int code, String msg, WAPayReportResult payReportResult) {
        // Order status 1 gives success 200 with the result unchanged. Status 4 gives -508. Any
        // other status gives 400.
        if (1 == payReportResult.getOrderStatus()) {
            if (callback != null) {
                callback.onSuccess(200, "Purchase success: " + payReportResult.getMessage(), purchaseResult);
            }
        }
        else if (4 == payReportResult.getOrderStatus()) {
            if (callback != null) {
                int errorCode = -508;
                purchaseResult.setCode(errorCode);
                callback.onError(errorCode, "Report order error: " + payReportResult.getMessage(), purchaseResult, null);
            }
        }
        else {
            if (callback != null) {
                int errorCode = 400;
                purchaseResult.setCode(errorCode);
                callback.onError(errorCode, "Purchase failed: " + payReportResult.getMessage(), purchaseResult, null);
            }
        }
    }

    @Override
    public void onCancel() {
        if (callback != null) {
            callback.onCancel();
        }
    }

    public void onReportError(int errorCode, String msg, WAPayReportResult payReportResult, Throwable throwable) {
        // If Google reported success but the report to the server failed, the caller still gets
        // onSuccess, but with code -507. This tells it the payment went through while the server
        // report did not. Any other case gives onError 400.
        if (200 == purchaseResult.getCode()) {
            if (callback != null) {
                int returnCode = -507;
                purchaseResult.setCode(returnCode);
                callback.onSuccess(returnCode, "Purchase success: " + payReportResult.getMessage(), purchaseResult);
            }
        }
        else {
            if (callback != null) {
                int returnCode = 400;
                purchaseResult.setCode(returnCode);
                callback.onError(returnCode, "Purchase failed: " + payReportResult.getMessage(), purchaseResult, null);
            }
        }
    }
}
