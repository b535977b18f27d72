// Stand-in for the Google Cast framework (not served): one shared context per process whose cast
// state a run sets, in place of discovering real cast devices.
package com.google.android.gms.cast.framework;

import android.content.Context;

public class CastContext {
    private static CastContext sharedInstance;

    private int castState = CastState.NO_DEVICES_AVAILABLE;

    public static synchronized CastContext getSharedInstance(Context context) {
        if (sharedInstance == null) {
            sharedInstance = new CastContext();
        }
        return sharedInstance;
    }

    public int getCastState() {
        return castState;
    }

    public void setCastState(int castState) {
        this.castState = castState;
    }
}
