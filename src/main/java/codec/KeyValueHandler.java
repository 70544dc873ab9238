/*
 * Callback that receives one key and its value per call, both non-null.
 */
package codec;

import org.jetbrains.annotations.NotNull;

public interface KeyValueHandler {
    void handleKV(@NotNull String key, @NotNull String value);
}
