/*
 * Logging interface with five levels (v, d, i, w, e), each offered in three overloads: message
 * only, throwable only, and message plus throwable, always under a tag.
 */
package app.api;

import org.jetbrains.annotations.NotNull;

public interface Logger2 {

    void v(@NotNull String tag, @NotNull String msg);
    void d(@NotNull String tag, @NotNull String msg);
    void i(@NotNull String tag, @NotNull String msg);
    void w(@NotNull String tag, @NotNull String msg);
    void e(@NotNull String tag, @NotNull String msg);



    /**
     * Throwable-only overloads, for recording an exception without a separate message text.
     */
    void v(@NotNull String tag, @NotNull Throwable tr);
    void d(@NotNull String tag, @NotNull Throwable tr);
    void i(@NotNull String tag, @NotNull Throwable tr);
    void w(@NotNull String tag, @NotNull Throwable tr);
    void e(@NotNull String tag, @NotNull Throwable tr);


    /**
     * Overloads that carry both an explanatory message and the throwable it refers to.
     */
    void v(@NotNull String tag, @NotNull String msg, @NotNull Throwable tr);
    void d(@NotNull String tag, @NotNull String msg, @NotNull Throwable tr);
    void i(@NotNull String tag, @NotNull String msg, @NotNull Throwable tr);
    void w(@NotNull String tag, @NotNull String msg, @NotNull Throwable tr);
    void e(@NotNull String tag, @NotNull String msg, @NotNull Throwable tr);

}
