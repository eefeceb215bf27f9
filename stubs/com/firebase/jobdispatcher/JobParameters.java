// Stand-in for what a job service is handed when its job runs: the job's tag and extras.
package com.firebase.jobdispatcher;

import android.os.Bundle;

public interface JobParameters {
    String getTag();

    Bundle getExtras();
}
