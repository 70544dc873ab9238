package app.fetch;

import java.io.Closeable;

/**
 * The answer of a fetch. It may hold the connection open, so it must be closed after use.
 */
public interface FetchResponse extends Closeable {
}
