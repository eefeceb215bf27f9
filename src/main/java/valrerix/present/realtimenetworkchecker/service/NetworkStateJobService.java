package valrerix.present.realtimenetworkchecker.service;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;

import valrerix.present.realtimenetworkchecker.util.NetworkStateHelper;

public class NetworkStateJobService extends JobService {

    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        // The check blocks until the ping finishes, so the job is complete when this returns.
        Integer connectionStatus = NetworkStateHelper.getInstance(this).checkConnection(jobParameters.getExtras());
        if (connectionStatus != null) {
            NetworkStateHelper.getInstance(this).broadcastResult(connectionStatus);
        }
        // False tells the dispatcher no work is still pending and no jobFinished call will follow.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        return false;
    }
}
