/*
 * Reports one finished purchase to the server's pay result endpoint as an AsyncTask. executeReport
 * runs on the background thread: it builds an MD5 signature over the order fields, posts the order
 * with that signature and turns the HTTP reply into a WAPayReportResult. Any failure (no MD5, I/O,
 * bad JSON, non-200 status) becomes a result with code 400 that keeps the bean's own order status.
 * handleResult runs after execution and passes the outcome to the reporter's notifier and then to
 * the optional callback.
 */
package com.wa.sdk.wa.pay;

import android.os.AsyncTask;

import com.wa.sdk.common.http.HttpRequest;
import com.wa.sdk.common.http.HttpResult;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.common.utils.WAUtil;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.pay.model.WAPayReportBean;
import com.wa.sdk.pay.model.WAPayReportResult;
import com.wa.sdk.wa.SdkVersion;
import com.wa.sdk.wa.WAConstants;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class PayReportTask extends AsyncTask<Void, Void, WAPayReportResult> {

    /**
     * Its reportNotifier receives every outcome, so the reporter must be set up before the task
     * runs.
     */
    final WAPayReporter reporter;
    private WACallback callback;
    private WAPayReportBean payReportBean;
    /**
     * Passed through to notifyReportError on failure. The task never retries by itself.
     */
    private boolean retryOnError = true;

    public PayReportTask(WAPayReporter reporter, WAPayReportBean payReportBean, boolean retryOnError, WACallback callback) {
        super();
        this.reporter = reporter;
        this.payReportBean = payReportBean;
        this.retryOnError = retryOnError;
        this.callback = callback;
    }

    @Override
    protected WAPayReportResult doInBackground(Void... params) {
        return executeReport(params);
    }

    /**
     * AsyncTask skips onPostExecute for a cancelled task, so neither the notifier nor onSuccess or
     * onError is called then. Only the callback hears of it.
     */
    @Override
    protected void onCancelled() {
        super.onCancelled();
        if (callback != null) {
            callback.onCancel();
        }
    }

    @Override
    protected void onPostExecute(WAPayReportResult waPayReportResult) {
        handleResult(waPayReportResult);
    }

    protected WAPayReportResult executeReport(Void... params) {
        WAPayReportResult payRequestResult = new WAPayReportResult();
        String responseData;
        int responseCode;
        // Empty ids become "" so the same value goes into the signature and into the trxId and
        // trxToken parameters.
        String trxId = StringUtil.isEmpty(payReportBean.getPlatformOrderId()) ? "" : payReportBean.getPlatformOrderId();
        String trxToken = StringUtil.isEmpty(payReportBean.getPlatformPayToken()) ? "" : payReportBean.getPlatformPayToken();
        // A missing extVerifyInfo extra becomes "". Any other value is sent as its String.valueOf
        // form, both in the signature and in the parameters.
        String verifyInfo = payReportBean.getExtra("extVerifyInfo") == null ? "" : String.valueOf(payReportBean.getExtra("extVerifyInfo"));
        StringBuilder sb = new StringBuilder();
        // The signature is the MD5 of these fourteen values joined without separators, in this
        // exact order. Changing the order, adding a value or formatting a value differently
        // changes osign for the same order.
        sb.append(WASdkProperties.getInstance().getSdkAppId())
            .append(WASdkProperties.getInstance().getSdkAppKey())
            .append(payReportBean.getPlatform())
            .append(WASdkProperties.getInstance().getClientId())
            .append(payReportBean.getOrderId())
            .append(verifyInfo)
            .append(payReportBean.getPriceAmountMicros())
            .append(SdkVersion.version)
            .append(payReportBean.getServerId())
            .append(payReportBean.getGameUserId())
            .append(payReportBean.getOrderStatus())
            .append(trxId)
            .append(trxToken)
            .append(payReportBean.getUserId());
        // If MD5 is unavailable the task returns at once with code 400, and no request is sent.
        String osign;
        try {
            osign = WAUtil.getMD5Hex(sb.toString());
        } catch (NoSuchAlgorithmException e) {
            payRequestResult.setCode(400);
            payRequestResult.setOrderStatus(payReportBean.getOrderStatus());
            payRequestResult.setMessage("Report purchase request sign error:" + LogUtil.getStackTrace(e));
            LogUtil.e(WAConstants.TAG, "Report purchase request sign error:" + LogUtil.getStackTrace(e));
            return payRequestResult;
        }

        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("appId", WASdkProperties.getInstance().getSdkAppId());
        paramMap.put("clientId", WASdkProperties.getInstance().getClientId());
        paramMap.put("sdkVer", SdkVersion.version);
        paramMap.put("os", WASdkProperties.getInstance().getOS());
        paramMap.put("channel", payReportBean.getPlatform());
        paramMap.put("gameUserId", payReportBean.getGameUserId());
        paramMap.put("userId", payReportBean.getUserId());
        paramMap.put("serverId", payReportBean.getServerId());
        paramMap.put("payAmountMicros", payReportBean.getPriceAmountMicros());
        paramMap.put("orderId", payReportBean.getOrderId());
        paramMap.put("trxId", trxId);
        paramMap.put("trxToken", trxToken);
        paramMap.put("extVerifyInfo", verifyInfo);
        paramMap.put("status", payReportBean.getOrderStatus());
        paramMap.put("osign", osign);

        try {
            // This is a blocking POST, which is why it must stay off the main thread.
            HttpResult<String> httpResult = HttpRequest.httpPostRequest(WAConstants.TAG, WASdkProperties.getInstance().getSdkRequestBaseUrl() + "/v1/pay/pay_result.do", paramMap);
            responseData = httpResult.getResponseData();
            LogUtil.d(WAConstants.TAG, "Report purchase，response data：" + responseData);
            responseCode = httpResult.getResponseCode();
            // On HTTP 200 the body's "code" becomes the result code. optInt yields 0 when the key
            // is missing, and 0 is not 200, so handleResult treats such a reply as a failure.
            if (HttpURLConnection.HTTP_OK == responseCode) {
                JSONObject json = new JSONObject(responseData);
                int code = json.optInt("code");
                String message = json.optString("msg");
                // This is the order status the server reports. handleResult copies it into the
                // bean only when code is 200.
                int orderStatus = json.optInt("status");
                payRequestResult.setCode(code);
                payRequestResult.setMessage(message);
                payRequestResult.setOrderStatus(orderStatus);
            } else {
                JSONObject json = new JSONObject(responseData);
                int code = json.optInt("code");
                String message = json.optString("message");
                // The server's own code appears only inside the message. The result code is fixed
                // at 400.
                payRequestResult.setCode(400);
                payRequestResult.setOrderStatus(payReportBean.getOrderStatus());
                payRequestResult.setMessage("Report purchase http request error: "
                    + code + "--" + (message == null ? "" : message));
                LogUtil.e(WAConstants.TAG, "Report purchase, http request error, response code:" + message);
            }
        } catch (IOException e) {
            // Like the other failure branches, this keeps the bean's original order status so the
            // report can be made again unchanged.
            payRequestResult.setCode(400);
            payRequestResult.setOrderStatus(payReportBean.getOrderStatus());
            payRequestResult.setMessage("Report purchase，IOException：" + LogUtil.getStackTrace(e));
            LogUtil.e(WAConstants.TAG, "Report purchase，IOException：" + LogUtil.getStackTrace(e));
        } catch (JSONException e) {
            payRequestResult.setCode(400);
            payRequestResult.setOrderStatus(payReportBean.getOrderStatus());
            payRequestResult.setMessage("Report purchase，JSONException：" + LogUtil.getStackTrace(e));
            LogUtil.e(WAConstants.TAG, "Report purchase，JSONException：" + LogUtil.getStackTrace(e));
        }
        return payRequestResult;
    }

    /**
     * Called from onPostExecute, so it runs after the background work is done.
     */
    protected void handleResult(WAPayReportResult waPayReportResult) {
        super.onPostExecute(waPayReportResult);
        // Only a result code of exactly 200 counts as success. Every other value, including the
        // 400 set above and a missing code read as 0, takes the error path.
        switch (waPayReportResult.getCode()) {
            case 200:
                // The bean is updated before the notifier sees it, so listeners get the server's
                // status instead of the one that was sent.
                payReportBean.setOrderStatus(waPayReportResult.getOrderStatus());
                reporter.reportNotifier.notifyReportSuccess(payReportBean);
                if (callback != null) {
                    callback.onSuccess(200, waPayReportResult.getMessage(), waPayReportResult);
                }
                break;
            default:
                // retryOnError is passed along as given, so whether the report is tried again is
                // decided by the notifier.
                reporter.reportNotifier.notifyReportError(payReportBean, retryOnError);
                if (callback != null) {
                    // The callback always gets 400 here, whatever code the server sent. The real
                    // code stays in the result object.
                    callback.onError(400, waPayReportResult.getMessage(), waPayReportResult, null);
                }
                break;
        }
    }
}
