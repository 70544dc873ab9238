/*
 * One callback that sends an audio file path together with an int duration.
 */
package app.attach;

import org.jetbrains.annotations.NotNull;

public interface AudioSender {

    void sendAudioMessage(@NotNull String filePath, int duration);
}
