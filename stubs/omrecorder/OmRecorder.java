// Stand-in for om-recorder's OmRecorder, written from AudioRecordActivity: makes a Recorder that
// writes what the transport pulls into a WAV file.
package omrecorder;

import java.io.File;

public final class OmRecorder {

    private OmRecorder() {
    }

    public static Recorder wav(PullTransport transport, File file) {
        return new WavRecorder(transport, file);
    }
}
