// Stand-in for om-recorder's AudioChunk, written from AudioRecordActivity: one block of PCM bytes
// read from the microphone, with its peak amplitude.
package omrecorder;

public final class AudioChunk {

    final byte[] bytes;
    private final int bitsPerSample;

    AudioChunk(byte[] bytes, int bitsPerSample) {
        this.bytes = bytes;
        this.bitsPerSample = bitsPerSample;
    }

    /** Largest absolute sample value in the block (0..32768 for 16-bit PCM, 0..128 for 8-bit). */
    public double maxAmplitude() {
        int max = 0;
        if (bitsPerSample == 8) {
            for (byte b : bytes) {
                max = Math.max(max, Math.abs((b & 0xff) - 128));
            }
        } else {
            for (int i = 0; i + 1 < bytes.length; i += 2) {
                int sample = (short) ((bytes[i] & 0xff) | (bytes[i + 1] << 8));
                max = Math.max(max, Math.abs(sample));
            }
        }
        return max;
    }
}
