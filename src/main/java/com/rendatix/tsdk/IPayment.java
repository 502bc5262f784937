/*
 * Payment channel contract: Platform.buyProduct passes a service-created orderId and a relay that
 * forwards only the first answer to the game.
 */
package com.rendatix.tsdk;

public interface IPayment {
    void recharge(long orderId, int coins, int rechargeRate, String serverId, String gameUid, String userdata, Callback callback);

    void buyProduct(long orderId, String productId, String serverId, String gameUid, String userdata, Callback callback);

    interface Callback {
        void onSuccess();

        void onError(int rc, String message);
    }
}
