// Part of the om-recorder stand-in: the Recorder that OmRecorder.wav returns. It runs the transport
// on a background thread into the file after a 44-byte WAV header, and on stop fills in the
// header's sizes and format (PCM, channels, rate and bits from the source's config).
package omrecorder;

import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

final class WavRecorder implements Recorder {

    private static final int HEADER_SIZE = 44;

    private final PullTransport transport;
    private final File file;
    private Thread thread;
    private volatile IOException failure;

    WavRecorder(PullTransport transport, File file) {
        this.transport = transport;
        this.file = file;
    }

    @Override
    public void startRecording() {
        if (thread != null) return;
        failure = null;
        transport.begin();
        thread = new Thread(() -> {
            try (OutputStream out = new BufferedOutputStream(new FileOutputStream(file))) {
                out.write(new byte[HEADER_SIZE]);
                transport.run(out);
            } catch (IOException e) {
                failure = e;
                Log.e("OmRecorder", "recording to " + file + " failed", e);
            } catch (InterruptedException | RuntimeException e) {
                failure = new IOException(e);
                Log.e("OmRecorder", "recording to " + file + " failed", e);
            }
        }, "OmRecorder");
        thread.start();
    }

    @Override
    public void pauseRecording() {
        transport.pause();
    }

    @Override
    public void resumeRecording() {
        transport.resume();
    }

    @Override
    public void stopRecording() throws IOException {
        if (thread == null) return;
        transport.stop();
        try {
            thread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException(e);
        }
        thread = null;
        if (failure != null) throw failure;
        writeHeader();
    }

    private void writeHeader() throws IOException {
        AudioRecordConfig config = transport.source.config;
        try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
            long dataSize = raf.length() - HEADER_SIZE;
            int channels = config.channels();
            int bits = config.bitsPerSample();
            int blockAlign = channels * bits / 8;
            ByteBuffer header = ByteBuffer.allocate(HEADER_SIZE).order(ByteOrder.LITTLE_ENDIAN);
            header.put("RIFF".getBytes("US-ASCII")).putInt((int) (36 + dataSize))
                    .put("WAVE".getBytes("US-ASCII"))
                    .put("fmt ".getBytes("US-ASCII")).putInt(16)
                    .putShort((short) 1).putShort((short) channels)
                    .putInt(config.frequency).putInt(config.frequency * blockAlign)
                    .putShort((short) blockAlign).putShort((short) bits)
                    .put("data".getBytes("US-ASCII")).putInt((int) dataSize);
            raf.seek(0);
            raf.write(header.array());
        }
    }
}
