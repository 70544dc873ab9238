/*
 * Gives a recorder its cancel bound, popup view and audio sender.
 */
package app.attach;

import org.jetbrains.annotations.NotNull;

public interface AudioRecordView {

    int getCancelBound();

    @NotNull RecordPopView getRecordAudioView();

    @NotNull AudioSender getAudioSend();
}
