/*
 * Sits between the WA user component's login and the Google login's pending callback, forwarding
 * success, error and cancel. Each reply goes to whatever callback the manager holds at that
 * moment. The Google result captured at construction supplies the platform user id and token that
 * are added to WA error results.
 */
package com.wa.sdk.gg.user;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.user.model.WALoginResult;

class  ProxyLoginCallback  implements WACallback
{
    final FetchTokenTask    task;
    final WALoginResult     loginResult;

    ProxyLoginCallback(FetchTokenTask task, WALoginResult loginResult)
    {
        super();
        this.task = task;
        this.loginResult = loginResult;
    }

    @Override
    public void onError(int code, String message, Object waInfo, Throwable e)
    {
        // The cast requires the WA component to pass either a WALoginResult or null; any other
        // type throws ClassCastException.
        notifyError(code, message, (WALoginResult) waInfo, e);
    }

    @Override
    public void onSuccess(int code, String message, Object waInfo)
    {
        notifySuccess(code, message, (WALoginResult) waInfo);
    }

    public void notifySuccess(int code, String message, WALoginResult waInfo)
    {
        // The callback is read from the manager at reply time, so after a logout, which sets it to
        // null, the reply is dropped.
        if(task.owner.pendingCallback != null)
        {
            if(waInfo != null)
            {
                task.owner.pendingCallback.onSuccess(code, message, waInfo);
            }
            else
            {
                // A success that arrives without a result object is reported as error 400.
                task.owner.pendingCallback.onError(400, "Unknown error", null, null);
            }
        }
    }

    @Override
    public void onCancel()
    {
        if(task.owner.pendingCallback != null)
            task.owner.pendingCallback.onCancel();
    }

    public void notifyError(int code, String message, WALoginResult waInfo, Throwable e)
    {
        if(task.owner.pendingCallback != null)
        {
            if(waInfo != null)
            {
                // The Google identity is copied onto the WA error result, so the caller still
                // receives the Google account that the WA login rejected.
                waInfo.setPlatform("GOOGLE");
                waInfo.setPlatformUserId(loginResult.getPlatformUserId());
                waInfo.setPlatformToken(loginResult.getPlatformToken());
            }

            task.owner.pendingCallback.onError(code, message, waInfo, e);
        }
    }
}
