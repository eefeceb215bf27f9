// Stand-in for om-recorder's PullTransport, written from AudioRecordActivity: on the recorder's
// background thread it reads chunks from the source's AudioRecord, writes them to the output and
// hands each one to the listener on the main thread. Pausing stops the AudioRecord until resumed.
package omrecorder;

import android.media.AudioRecord;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

public abstract class PullTransport {

    final PullableSource source;
    private final OnAudioChunkPulledListener listener;
    final Handler main = new Handler(Looper.getMainLooper());
    private final Object lock = new Object();
    private boolean running;
    private boolean paused;

    PullTransport(PullableSource source, OnAudioChunkPulledListener listener) {
        this.source = source;
        this.listener = listener;
    }

    /** Marks the transport running; called before run() starts, so an early stop() is not lost. */
    void begin() {
        synchronized (lock) {
            running = true;
            paused = false;
        }
    }

    /** Reads until stop(); runs on the recorder's thread. */
    void run(OutputStream out) throws IOException, InterruptedException {
        AudioRecord record = source.open();
        try {
            record.startRecording();
            byte[] buffer = new byte[source.bufferSize()];
            while (true) {
                synchronized (lock) {
                    if (paused && running) {
                        record.stop();
                        while (paused && running) lock.wait();
                        if (running) record.startRecording();
                    }
                    if (!running) break;
                }
                int n = record.read(buffer, 0, buffer.length);
                if (n < 0) throw new IOException("AudioRecord.read failed: " + n);
                if (n == 0) continue;
                final AudioChunk chunk = new AudioChunk(Arrays.copyOf(buffer, n), source.config.bitsPerSample());
                write(chunk, out);
                if (listener != null) {
                    main.post(() -> listener.onAudioChunkPulled(chunk));
                }
            }
        } finally {
            if (record.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) record.stop();
            record.release();
        }
    }

    abstract void write(AudioChunk chunk, OutputStream out) throws IOException;

    void pause() {
        synchronized (lock) {
            paused = true;
        }
    }

    void resume() {
        synchronized (lock) {
            paused = false;
            lock.notifyAll();
        }
    }

    void stop() {
        synchronized (lock) {
            running = false;
            lock.notifyAll();
        }
    }

    public interface OnAudioChunkPulledListener {
        void onAudioChunkPulled(AudioChunk audioChunk);
    }

    /** Writes every chunk. */
    public static final class Default extends PullTransport {
        public Default(PullableSource source, OnAudioChunkPulledListener listener) {
            super(source, listener);
        }

        @Override
        void write(AudioChunk chunk, OutputStream out) throws IOException {
            out.write(chunk.bytes);
        }
    }

    /**
     * Writes only chunks that hold sound (peak at or above SILENCE_LEVEL) and tells the silence
     * listener once per quiet stretch that has lasted silenceTime milliseconds.
     */
    public static final class Noise extends PullTransport {
        static final double SILENCE_LEVEL = 600;

        private final WriteAction writeAction;
        private final Recorder.OnSilenceListener silenceListener;
        private final long silenceTime;
        private long quietSince = -1;
        private boolean reported;

        public Noise(PullableSource source, OnAudioChunkPulledListener listener, WriteAction writeAction,
                     Recorder.OnSilenceListener silenceListener, long silenceTime) {
            super(source, listener);
            this.writeAction = writeAction;
            this.silenceListener = silenceListener;
            this.silenceTime = silenceTime;
        }

        @Override
        void write(AudioChunk chunk, OutputStream out) throws IOException {
            if (chunk.maxAmplitude() >= SILENCE_LEVEL) {
                quietSince = -1;
                reported = false;
                writeAction.execute(chunk, out);
                return;
            }
            long now = System.currentTimeMillis();
            if (quietSince < 0) quietSince = now;
            final long quiet = now - quietSince;
            if (!reported && quiet >= silenceTime && silenceListener != null) {
                reported = true;
                main.post(() -> silenceListener.onSilence(quiet));
            }
        }
    }
}
