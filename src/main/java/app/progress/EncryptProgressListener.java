package app.progress;

import app.ui.callback.ProgressListener;

/**
 * Receives the progress of encrypting a file before it is uploaded.
 */
public interface EncryptProgressListener extends ProgressListener {
}
