// Stand-in for the Chartboost SDK's level type (a top-level class named CBAnalytics$CBLevelType, as the WA
// Chartboost module imports it).
package com.chartboost.sdk.Tracking;

public enum CBAnalytics$CBLevelType {
    HIGHEST_LEVEL_REACHED
}
