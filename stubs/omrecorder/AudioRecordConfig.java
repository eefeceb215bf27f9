// Stand-in for om-recorder's AudioRecordConfig, written from AudioRecordActivity: the settings an
// android.media.AudioRecord is opened with (source, PCM encoding, channel mask, sample rate).
package omrecorder;

import android.media.AudioFormat;

public abstract class AudioRecordConfig {

    final int audioSource;
    final int audioEncoding;
    final int channelMask;
    final int frequency;

    AudioRecordConfig(int audioSource, int audioEncoding, int channelMask, int frequency) {
        this.audioSource = audioSource;
        this.audioEncoding = audioEncoding;
        this.channelMask = channelMask;
        this.frequency = frequency;
    }

    int bitsPerSample() {
        return audioEncoding == AudioFormat.ENCODING_PCM_8BIT ? 8 : 16;
    }

    int channels() {
        return channelMask == AudioFormat.CHANNEL_IN_STEREO ? 2 : 1;
    }

    public static final class Default extends AudioRecordConfig {
        public Default(int audioSource, int audioEncoding, int channelPositionMask, int frequency) {
            super(audioSource, audioEncoding, channelPositionMask, frequency);
        }
    }
}
