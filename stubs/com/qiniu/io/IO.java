/*
 * Stand-in for the old Qiniu upload SDK 6.x (com.qiniu.io), which no registry serves: uploads a
 * file to Qiniu storage as a form post (upload token, key, custom variables, file), off the main
 * thread, and reports progress and the JSON answer on the main thread.
 */
package com.qiniu.io;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.qiniu.auth.JSONObjectRet;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

/**
 * Uploads run on a shared cached thread pool as a multipart form (token, the key if given, each
 * extra param, then the file part) sent with OkHttp to the fixed host; progress, the parsed JSON
 * answer or any failure are posted to the main thread through one Handler. A non-2xx reply becomes
 * an IOException holding status and body text, and an answer that is not a JSON object also ends
 * in onFailure. A Uri body leaves contentLength at OkHttp's default of -1, so its progress reports
 * total as -1; file progress is posted after each read of up to 8192 bytes.
 */
public final class IO {

    /** The upload host of the 6.x SDK. */
    private static final String UP_HOST = "http://up.qiniu.com";
    private static final MediaType OCTET_STREAM = MediaType.parse("application/octet-stream");

    private static final OkHttpClient client = new OkHttpClient();
    private static final ExecutorService uploads = Executors.newCachedThreadPool();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private IO() {
    }

    public static void putFile(String uptoken, String key, File file, PutExtra extra, JSONObjectRet ret) {
        uploads.execute(() -> upload(uptoken, key, file, extra, ret));
    }

    /** The same upload with the file given as a Uri (a content: or file: Uri). */
    public static void putFile(Context context, String uptoken, String key, Uri uri, PutExtra extra, JSONObjectRet ret) {
        if ("file".equals(uri.getScheme()) && uri.getPath() != null) {
            putFile(uptoken, key, new File(uri.getPath()), extra, ret);
            return;
        }
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        String name = uri.getLastPathSegment() == null ? "file" : uri.getLastPathSegment();
        uploads.execute(() -> upload(uptoken, key, name, new ProgressUriBody(app, uri, ret), extra, ret));
    }

    private static void upload(String uptoken, String key, File file, PutExtra extra, JSONObjectRet ret) {
        upload(uptoken, key, file.getName(), new ProgressFileBody(file, ret), extra, ret);
    }

    private static void upload(String uptoken, String key, String fileName, RequestBody fileBody, PutExtra extra, JSONObjectRet ret) {
        MultipartBody.Builder form = new MultipartBody.Builder().setType(MultipartBody.FORM);
        form.addFormDataPart("token", uptoken);
        if (key != null) {
            form.addFormDataPart("key", key);
        }
        if (extra != null && extra.params != null) {
            for (Map.Entry<String, String> param : extra.params.entrySet()) {
                form.addFormDataPart(param.getKey(), param.getValue());
            }
        }
        form.addFormDataPart("file", fileName, fileBody);
        Request request = new Request.Builder().url(UP_HOST).post(form.build()).build();
        try (Response response = client.newCall(request).execute()) {
            ResponseBody body = response.body();
            String text = body == null ? "" : body.string();
            if (!response.isSuccessful()) {
                throw new IOException("upload failed: HTTP " + response.code() + " " + text);
            }
            JSONObject answer = new JSONObject(text);
            mainHandler.post(() -> ret.onSuccess(answer));
        } catch (Exception e) {
            mainHandler.post(() -> ret.onFailure(e));
        }
    }

    /** The file as the form's file part, telling the callback how much has been written. */
    private static final class ProgressFileBody extends RequestBody {

        private final File file;
        private final JSONObjectRet ret;

        ProgressFileBody(File file, JSONObjectRet ret) {
            this.file = file;
            this.ret = ret;
        }

        @Override
        public MediaType contentType() {
            return OCTET_STREAM;
        }

        @Override
        public long contentLength() {
            return file.length();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            long total = contentLength();
            long written = 0;
            try (Source source = Okio.source(file)) {
                Buffer buffer = new Buffer();
                long read;
                while ((read = source.read(buffer, 8192)) != -1) {
                    sink.write(buffer, read);
                    written += read;
                    final long current = written;
                    mainHandler.post(() -> ret.onProcess(current, total));
                }
            }
        }
    }

    /** The content behind a Uri as the form's file part, telling the callback how much has been written. */
    private static final class ProgressUriBody extends RequestBody {

        private final Context context;
        private final Uri uri;
        private final JSONObjectRet ret;

        ProgressUriBody(Context context, Uri uri, JSONObjectRet ret) {
            this.context = context;
            this.uri = uri;
            this.ret = ret;
        }

        @Override
        public MediaType contentType() {
            return OCTET_STREAM;
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            InputStream in = context.getContentResolver().openInputStream(uri);
            if (in == null) {
                throw new IOException("cannot open " + uri);
            }
            long written = 0;
            try (Source source = Okio.source(in)) {
                Buffer buffer = new Buffer();
                long read;
                while ((read = source.read(buffer, 8192)) != -1) {
                    sink.write(buffer, read);
                    written += read;
                    final long current = written;
                    mainHandler.post(() -> ret.onProcess(current, -1));
                }
            }
        }
    }
}
