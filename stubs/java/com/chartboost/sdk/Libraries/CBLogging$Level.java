// Stand-in for the Chartboost SDK's logging level (a top-level class named CBLogging$Level, as the WA
// Chartboost module imports it).
package com.chartboost.sdk.Libraries;

public enum CBLogging$Level {
    NONE,
    ALL
}
