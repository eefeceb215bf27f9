// Stand-in for AndroidAudioConverter (cafe.adriel), written from SurveyQuestionsActivity: converts a
// WAV file to MP3 beside it (same name, .mp3) on a background thread by handing it to the jump3r
// LAME encoder (de.sciss:jump3r), and reports the result on the main thread.
package cafe.adriel.androidaudioconverter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;

import cafe.adriel.androidaudioconverter.callback.IConvertCallback;
import cafe.adriel.androidaudioconverter.callback.ILoadCallback;
import cafe.adriel.androidaudioconverter.model.AudioFormat;
import de.sciss.jump3r.Main;

public class AndroidAudioConverter {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private File file;
    private AudioFormat format;
    private IConvertCallback callback;

    private AndroidAudioConverter() {
    }

    /** Checks that the encoder can be loaded in this process. */
    public static void load(Context context, ILoadCallback callback) {
        // The context is ignored in this stub. The library's load uses it to prepare its bundled
        // encoder binary before reporting success or failure.
        try {
            Class.forName(Main.class.getName());
        } catch (ClassNotFoundException | LinkageError e) {
            callback.onFailure(new Exception("The MP3 encoder cannot be loaded", e));
            return;
        }
        callback.onSuccess();
    }

    public static AndroidAudioConverter with(Context context) {
        // The context is dropped here, unlike the library, which keeps it for running its encoder.
        return new AndroidAudioConverter();
    }

    public AndroidAudioConverter setFile(File file) {
        this.file = file;
        return this;
    }

    public AndroidAudioConverter setFormat(AudioFormat format) {
        this.format = format;
        return this;
    }

    public AndroidAudioConverter setCallback(IConvertCallback callback) {
        this.callback = callback;
        return this;
    }

    public void convert() {
        if (file == null || !file.isFile()) {
            fail(new IOException("File not found: " + file));
            return;
        }
        if (format == null) {
            fail(new IOException("No target format"));
            return;
        }
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        String stem = dot > 0 ? name.substring(0, dot) : name;
        final File out = new File(file.getParentFile(), stem + "." + format.getFormat());
        new Thread(() -> {
            try {
                int code;
                synchronized (AndroidAudioConverter.class) {
                    code = new Main().run(new String[]{"--silent", file.getAbsolutePath(), out.getAbsolutePath()});
                }
                if (code != 0 || !out.isFile() || out.length() == 0) {
                    throw new IOException("Converting " + file + " failed (encoder code " + code + ")");
                }
                MAIN.post(() -> {
                    if (callback != null) callback.onSuccess(out);
                });
            } catch (Exception e) {
                fail(e);
            }
        }, "AudioConverter").start();
    }

    private void fail(Exception error) {
        MAIN.post(() -> {
            if (callback != null) callback.onFailure(error);
        });
    }
}
