// Stand-in for AndroidAudioConverter's AudioFormat, written from SurveyQuestionsActivity: the
// target format of a conversion and its file extension.
package cafe.adriel.androidaudioconverter.model;

public enum AudioFormat {
    MP3("mp3");

    private final String extension;

    AudioFormat(String extension) {
        this.extension = extension;
    }

    public String getFormat() {
        return extension;
    }
}
