/*
 * Supplies a directory as a File that is never null.
 */
package app.fetch;

import androidx.annotation.NonNull;

import java.io.File;

public interface CacheDirProvider {
    @NonNull
    File getCacheDir();
}
