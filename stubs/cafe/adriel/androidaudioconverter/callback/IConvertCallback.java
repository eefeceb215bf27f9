// Stand-in for AndroidAudioConverter's IConvertCallback, written from SurveyQuestionsActivity: the
// outcome of a conversion, on the main thread.
package cafe.adriel.androidaudioconverter.callback;

import java.io.File;

public interface IConvertCallback {
    void onSuccess(File convertedFile);

    void onFailure(Exception error);
}
