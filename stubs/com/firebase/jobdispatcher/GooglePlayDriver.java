// Stand-in for the job scheduler's driver: it only carries the application context that the
// dispatcher gives to the job services it starts.
package com.firebase.jobdispatcher;

import android.content.Context;

public class GooglePlayDriver {
    final Context context;

    public GooglePlayDriver(Context context) {
        Context app = context.getApplicationContext();
        this.context = app != null ? app : context;
    }
}
