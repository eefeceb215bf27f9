// Stand-in for om-recorder's WriteAction, written from AudioRecordActivity: how a pulled chunk is
// written to the recording's output.
package omrecorder;

import java.io.IOException;
import java.io.OutputStream;

public interface WriteAction {

    void execute(AudioChunk chunk, OutputStream out) throws IOException;

    /** Writes the chunk's bytes as they are. */
    final class Default implements WriteAction {
        @Override
        public void execute(AudioChunk chunk, OutputStream out) throws IOException {
            out.write(chunk.bytes);
        }
    }
}
