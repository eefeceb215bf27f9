// Stand-in for the MediaPicker library's VideoPicker (net.alhazmy13.mediapicker), written from
// SurveyQuestionsActivity: build() starts VideoPickerActivity for a result (request code
// VIDEO_PICKER_REQUEST_CODE); that activity records with the camera app and returns the saved
// file's path in a list under EXTRA_VIDEO_PATH.
package net.alhazmy13.mediapicker.Video;

import android.app.Activity;
import android.content.Intent;

public class VideoPicker {

    public static final int VIDEO_PICKER_REQUEST_CODE = 53213;
    public static final String EXTRA_VIDEO_PATH = "EXTRA_VIDEO_PATH";

    static final String EXTRA_MODE = "net.alhazmy13.mediapicker.Video.mode";
    static final String EXTRA_DIRECTORY = "net.alhazmy13.mediapicker.Video.directory";
    static final String EXTRA_EXTENSION = "net.alhazmy13.mediapicker.Video.extension";
    static final String EXTRA_DEBUG = "net.alhazmy13.mediapicker.Video.debug";

    /**
     * Only camera mode exists here, unlike the library, which also offers gallery modes; the
     * chosen mode is passed on, but VideoPickerActivity never reads it.
     */
    public enum Mode { CAMERA }

    public enum Extension {
        MP4(".mp4");

        final String suffix;

        Extension(String suffix) {
            this.suffix = suffix;
        }
    }

    public static class Builder {
        private final Activity activity;
        private Mode mode = Mode.CAMERA;
        private String directory;
        private Extension extension = Extension.MP4;
        private boolean debug;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder mode(Mode mode) {
            this.mode = mode;
            return this;
        }

        public Builder directory(String directory) {
            this.directory = directory;
            return this;
        }

        public Builder extension(Extension extension) {
            this.extension = extension;
            return this;
        }

        public Builder enableDebuggingMode(boolean debug) {
            this.debug = debug;
            return this;
        }

        public void build() {
            Intent intent = new Intent(activity, VideoPickerActivity.class)
                    .putExtra(EXTRA_MODE, mode)
                    .putExtra(EXTRA_DIRECTORY, directory)
                    .putExtra(EXTRA_EXTENSION, extension)
                    .putExtra(EXTRA_DEBUG, debug);
            activity.startActivityForResult(intent, VIDEO_PICKER_REQUEST_CODE);
        }
    }
}
