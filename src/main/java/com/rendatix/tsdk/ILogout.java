/*
 * Channel logout contract; its callback has only a success answer.
 */
package com.rendatix.tsdk;

public interface ILogout {
    void logout(Callback callback);

    interface Callback {
        void onSuccess();
    }
}
