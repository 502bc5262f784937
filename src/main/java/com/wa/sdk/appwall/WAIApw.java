package com.wa.sdk.appwall;

import android.app.Activity;

/**
 * App wall component (module "APW"). No platform implements it yet.
 */
public abstract class WAIApw {

    public abstract void showEntryFlowIcon(Activity activity);

    public abstract void hideEntryFlowIcon(Activity activity);
}
