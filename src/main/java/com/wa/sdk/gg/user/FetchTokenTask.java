/*
 * Runs the last step of a Google login off the main thread. Given the account name, it obtains an
 * OAuth2 token for the plus.login scope and reads the current Plus profile into a WALoginResult.
 * Back on the main thread it disconnects the client, then does one of two things. For a forced
 * login it answers the pending callback directly. Otherwise it passes the Google identity to the
 * WA user component, reusing a saved WA session only if that session belongs to the same Google
 * user. Exceptions inside fetchToken are caught and turned into a 400 result instead of escaping
 * the worker thread.
 */
package com.wa.sdk.gg.user;

import android.os.AsyncTask;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.gg.GgLogTag;
import com.wa.sdk.user.model.WALoginResult;
import com.wa.sdk.user.model.WAUser;

class  FetchTokenTask  extends AsyncTask<String, Void, WALoginResult>
{
    final GoogleLoginManager owner;
    FetchTokenTask(GoogleLoginManager owner)
    {
        super();
        this.owner = owner;
    }

    @Override
    protected WALoginResult doInBackground(String... params)
    {
        // GoogleAuthUtil.getToken is a blocking network call, which is why the fetch runs in
        // doInBackground.
        return fetchToken(params);
    }

    @Override
    protected void onPostExecute(WALoginResult loginResult)
    {
        handleLoginResult(loginResult);
    }

    protected WALoginResult fetchToken(String... params)
    {
        WALoginResult loginResult = new WALoginResult();
        loginResult.setPlatform("GOOGLE");
        try
        {
            // params[0] is the account name passed by connectAndFetchAccount; if it is missing,
            // the exception is caught below and becomes a 400 result.
            String email = params[0];
            String token = GoogleAuthUtil
                    .getToken(owner.activity, email, "oauth2:https://www.googleapis.com/auth/plus.login");

            // An empty token is treated the same as a null one and fails with 400.
            if(token != null && !"".equals(token))
            {
                loginResult.setCode(200);
                loginResult.setMessage("GoogleLogin success");
                loginResult.setPlatformToken(token);
                // This reads through the manager's client, which must still be connected here;
                // handleLoginResult only disconnects it afterwards.
                Person currentUser = Plus.PeopleApi.getCurrentPerson(owner.client);
                if (currentUser != null)
                {
                    loginResult.setPlatformUserId(currentUser.getId());
                    Person.Name name = currentUser.getName();
                    // The name falls back in order: formatted name, then display name, then
                    // nickname, each used only when the one before is empty. Example: a formatted
                    // name of "" with display name "Ann" gives "Ann".
                    if(name == null)
                        loginResult.setUserId(currentUser.getDisplayName());
                    else
                        loginResult.setUserId(name.getFormatted());

                    if(StringUtil.isEmpty(loginResult.getUserId()))
                    {
                        loginResult.setUserId(currentUser.getDisplayName());
                    }
                    if(StringUtil.isEmpty(loginResult.getUserId()))
                    {
                        loginResult.setUserId(currentUser.getNickname());
                    }

                    Person.Image image = currentUser.getImage();
                    // The profile picture URL is stored in the token field; handleLoginResult
                    // reads it back as the user's picture.
                    if(image != null)
                        loginResult.setToken(image.getUrl());
                }
            }
            else
            {
                loginResult.setCode(400);
                loginResult.setMessage("GoogleLogin failed: token is null");
            }
        }
        catch (UserRecoverableAuthException e)
        {
            loginResult.setCode(400);
            // UserRecoverableAuthException is a subclass of GoogleAuthException, so it must be
            // caught first; its recovery intent is not launched, and the failure is only reported
            // as 400.
            loginResult.setMessage("GoogleLogin failed--UserRecoverableAuthException: " + e.getMessage() + "\n" + LogUtil.getStackTrace(e));
        }
        catch (GoogleAuthException e)
        {
            loginResult.setCode(400);
            loginResult.setMessage("GoogleLogin failed--GoogleAuthException: " + e.getMessage() + "\n" + LogUtil.getStackTrace(e));
        }
        catch (Exception e)
        {
            loginResult.setCode(400);
            loginResult.setMessage("GoogleLogin failed--Exception: " + e.getMessage() + "\n" + LogUtil.getStackTrace(e));
        }

        return loginResult;
    }

    @Override
    protected void onCancelled()
    {
        super.onCancelled();
        // A cancelled task releases the client the same way a finished one does, so the next login
        // starts from a fresh connect.
        if (owner.client != null && owner.client.isConnected())
        {
            Plus.AccountApi.clearDefaultAccount(owner.client);
            owner.client.disconnect();
        }
    }

    protected void handleLoginResult(WALoginResult loginResult)
    {
        super.onPostExecute(loginResult);

        // The client is disconnected before the result is reported, so the next login begins by
        // connecting again.
        if (owner.client != null && owner.client.isConnected())
        {
            Plus.AccountApi.clearDefaultAccount(owner.client);
            owner.client.disconnect();
        }

        switch (loginResult.getCode())
        {
            case 200:
                owner.googleUser = new WAUser();
                owner.googleUser.setId(loginResult.getPlatformUserId());
                owner.googleUser.setPlatform("GOOGLE");
                // googleUser is filled here; getAccountInfo returns it later until logout clears
                // it.
                owner.googleUser.setName(loginResult.getUserId());// the user id field carries the display name
                owner.googleUser.setPicture(loginResult.getToken());

                // A forced login stops after the Google step and never calls the WA user
                // component.
                if(owner.forceLogin)
                {
                    if(owner.pendingCallback != null)
                        owner.pendingCallback.onSuccess(200, "Login google account success\"", loginResult);
                }
                else
                {
                    String oldPlatform = owner.prefs.getString("wa_sdk_login_platform", "");
                    String oldPlatformUserId = owner.prefs.getString("wa_sdk_login_platform_user_id", "");
                    String oldWaUserId = "";
                    String oldWaToken = "";
                    // The saved WA id and token are reused only when the last login was Google
                    // with the same platform user id. Otherwise they are deleted so that another
                    // account's WA session is not resumed.
                    if ("GOOGLE".equals(oldPlatform) && oldPlatformUserId.equals(loginResult.getPlatformUserId()))
                    {
                        oldWaUserId = owner.prefs.getString("wa_sdk_login_wa_sdk_user_id", "");
                        oldWaToken = owner.prefs.getString("wa_sdk_login_wa_token", "");
                    }
                    else
                    {
                        owner.prefs.remove("wa_sdk_login_wa_sdk_user_id");
                        owner.prefs.remove("wa_sdk_login_wa_token");
                    }
                    // ProxyLoginCallback receives the WA login outcome and forwards it to the
                    // manager's pending callback, along with this Google result.
                    owner.loginWithWa(oldWaUserId, oldWaToken, "GOOGLE", loginResult.getPlatformUserId(),
                            loginResult.getPlatformToken(), new ProxyLoginCallback(this,loginResult));
                }

                break;

            // fetchToken only produces 200 or 400, and the 400 branch and the default branch
            // behave the same.
            case 400:
                LogUtil.e(GgLogTag.TAG, "WAGGLogin--login error:" + loginResult.getMessage());
                if(owner.pendingCallback != null)
                    owner.pendingCallback.onError(loginResult.getCode(), loginResult.getMessage(), null, null);
                break;
            default:
                LogUtil.e(GgLogTag.TAG, "WAGGLogin--login error:" + loginResult.getMessage());
                if(owner.pendingCallback != null)
                    owner.pendingCallback.onError(loginResult.getCode(), loginResult.getMessage(), null, null);
                break;
        }
    }
}
