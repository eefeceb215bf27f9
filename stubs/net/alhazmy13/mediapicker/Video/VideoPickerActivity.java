// Stand-in for the MediaPicker library's picker screen, written from SurveyQuestionsActivity's use
// of VideoPicker: asks the camera app for a video (MediaStore.ACTION_VIDEO_CAPTURE), copies the
// recording into the chosen directory and returns its path as a one-item list under
// VideoPicker.EXTRA_VIDEO_PATH; RESULT_CANCELED when nothing was recorded or it could not be saved.
package net.alhazmy13.mediapicker.Video;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class VideoPickerActivity extends Activity {

    private static final String TAG = "VideoPicker";
    private static final int CAPTURE_REQUEST_CODE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) return;
        try {
            // Always records with the camera app; the mode extra sent by VideoPicker is never read
            // here.
            startActivityForResult(new Intent(MediaStore.ACTION_VIDEO_CAPTURE), CAPTURE_REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "no camera app to record a video", e);
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != CAPTURE_REQUEST_CODE) return;
        Uri video = data == null ? null : data.getData();
        if (resultCode != RESULT_OK || video == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        Intent intent = getIntent();
        VideoPicker.Extension extension =
                (VideoPicker.Extension) intent.getSerializableExtra(VideoPicker.EXTRA_EXTENSION);
        File directory = new File(intent.getStringExtra(VideoPicker.EXTRA_DIRECTORY));
        File file = new File(directory, "VID_" + System.currentTimeMillis() + extension.suffix);
        try {
            if (!directory.isDirectory() && !directory.mkdirs()) {
                throw new IOException("cannot create " + directory);
            }
            copy(video, file);
        } catch (IOException e) {
            Log.e(TAG, "cannot save the video", e);
            file.delete();
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        if (intent.getBooleanExtra(VideoPicker.EXTRA_DEBUG, false)) {
            Log.d(TAG, "video saved to " + file);
        }
        ArrayList<String> paths = new ArrayList<>();
        paths.add(file.getAbsolutePath());
        setResult(RESULT_OK, new Intent().putExtra(VideoPicker.EXTRA_VIDEO_PATH, paths));
        finish();
    }

    private void copy(Uri from, File to) throws IOException {
        try (InputStream in = getContentResolver().openInputStream(from);
             OutputStream out = new FileOutputStream(to)) {
            if (in == null) throw new IOException("cannot read " + from);
            byte[] buffer = new byte[64 * 1024];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        }
    }
}
