// Stand-in for AndroidAudioConverter's ILoadCallback, written from SurveyQuestionsActivity: the
// outcome of AndroidAudioConverter.load.
package cafe.adriel.androidaudioconverter.callback;

public interface ILoadCallback {
    void onSuccess();

    void onFailure(Exception error);
}
