package ak.im.modules.dlp;

/**
 * Sends files picked for sending once the data security dialog (if any) is confirmed.
 */
public interface DlpFileSender {
    void sendFile();
}
