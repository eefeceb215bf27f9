package valrerix.present.realtimenetworkchecker.service;

import android.annotation.SuppressLint;
import android.os.AsyncTask;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;

import valrerix.present.realtimenetworkchecker.util.NetworkStateHelper;

public class NetworkStateJobService extends JobService {

    @Override
    @SuppressLint("StaticFieldLeak")
    public boolean onStartJob(final JobParameters jobParameters) {
        // The check blocks on a ping, so it runs off the main thread and ends with jobFinished.
        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... voids) {
                return NetworkStateHelper.getInstance(NetworkStateJobService.this).checkConnection(jobParameters.getExtras());
            }

            @Override
            protected void onPostExecute(Integer connectionStatus) {
                if (connectionStatus != null) {
                    NetworkStateHelper.getInstance(NetworkStateJobService.this).broadcastResult(connectionStatus);
                }
                jobFinished(jobParameters, false);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        // True tells the dispatcher the work goes on until jobFinished is called.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        return false;
    }
}
