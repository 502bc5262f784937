package com.rendatix.tsdk;

/**
 * The app's data from the tsdk service, fetched by Platform.setup.
 */
public class AppInfo {
    private final int rechargeRate;

    AppInfo(int rechargeRate) {
        this.rechargeRate = rechargeRate;
    }

    public int getRechargeRate() {
        return rechargeRate;
    }
}
