/*
 * Copies an OkHttp response's body stream into the vault path, throwing IOException when no body
 * exists.
 */
package im.utils;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Saves the body of a download into the vault.
 */
abstract class ResponseSaver {

    static void saveResponseBody(Response response, String vaultPath) throws IOException {
        ResponseBody body = response.body();
        if (body == null) {
            throw new IOException("response body is null");
        }
        // Try-with-resources closes the stream even when writing fails.
        try (InputStream in = body.byteStream()) {
            VaultFileWriter.writeStreamToVault(in, vaultPath);
        }
    }
}
