// Stand-in for the Chartboost SDK's logging (com.chartboost.sdk.Libraries.CBLogging), only its level type, as the WA
// Chartboost module imports it.
package com.chartboost.sdk.Libraries;

public class CBLogging {

    public enum Level {
        NONE,
        ALL
    }
}
