// Stand-in for om-recorder's PullableSource, written from AudioRecordActivity: opens an
// android.media.AudioRecord with the given config for the transport to read from.
package omrecorder;

import android.media.AudioRecord;

public abstract class PullableSource {

    final AudioRecordConfig config;

    PullableSource(AudioRecordConfig config) {
        this.config = config;
    }

    int bufferSize() {
        int min = AudioRecord.getMinBufferSize(config.frequency, config.channelMask, config.audioEncoding);
        return min > 0 ? min : config.frequency * config.channels() * config.bitsPerSample() / 8 / 10;
    }

    AudioRecord open() {
        AudioRecord record = new AudioRecord(config.audioSource, config.frequency, config.channelMask,
                config.audioEncoding, bufferSize());
        if (record.getState() != AudioRecord.STATE_INITIALIZED) {
            record.release();
            throw new IllegalStateException("the microphone could not be opened");
        }
        return record;
    }

    public static final class Default extends PullableSource {
        public Default(AudioRecordConfig config) {
            super(config);
        }
    }
}
