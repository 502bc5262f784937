/*
 * Channel login contract: the callback gets the tsdk user or an error code.
 */
package com.rendatix.tsdk;

public interface ILogin {
    void login(Callback callback);

    interface Callback {
        void onSuccess(UserInfo userInfo);

        void onError(int code, String message);
    }
}
