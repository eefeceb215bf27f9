// Stand-in for om-recorder's Recorder, written from AudioRecordActivity: a recording that can be
// started, paused, resumed and stopped.
package omrecorder;

import java.io.IOException;

public interface Recorder {

    void startRecording();

    void pauseRecording();

    void resumeRecording();

    void stopRecording() throws IOException;

    interface OnSilenceListener {
        /** Called on the main thread once the input has been silent for silenceTime milliseconds. */
        void onSilence(long silenceTime);
    }
}
