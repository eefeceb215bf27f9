package valrerix.present.realtimenetworkchecker.service;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;

import valrerix.present.realtimenetworkchecker.util.NetworkStateHelper;

public class NetworkStateJobService extends JobService {

    @Override
    public boolean onStartJob(final JobParameters jobParameters) {
        // The check runs off the main thread and ends with jobFinished.
        NetworkStateHelper.getInstance(this).checkConnectionAsync(jobParameters.getExtras(), () -> jobFinished(jobParameters, false));
        // True tells the dispatcher the work goes on until jobFinished is called.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        return false;
    }
}
