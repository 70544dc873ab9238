/*
 * Builds request bodies and multipart parts for uploads: whole files wrapped in a
 * progress-reporting FileRequestBody, plain-text form values, and a chunked upload layout. The
 * chunked path turns an upload-token response into one multipart part per chunk, each a
 * ChunkFileRequestBody over a byte range of the same file. A final JSON manifest part lists every
 * chunk's fid, offset and size. Each part uses the form field name "file" and the file's own name.
 * It also supplies the Gson converter factory built from the shared Gson instance.
 */
package ak.retrofit;

import im.utils.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.asim.protobuf.Akeychat;

import app.config.GsonHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitUtil {
    private static String TAG = "RetrofitUtil";

    //将文件封装为Body类型
    public static MultipartBody.Part filesToMultipartBodies(File file, ProgressListener listener) {
        if (file == null) {
            Log.w(TAG, "files is empty");
            // Returns null for a null file rather than throwing as the generate methods do, so
            // callers must check the result.
            return null;
        }

        MediaType fileType = MediaType.parse("multipart/form-data");
        RequestBody requestBody = generateFileRequestBody(file, listener, fileType);
        return MultipartBody.Part.createFormData("file", file.getName(), requestBody);
    }

    public static RequestBody generateFileRequestBody(File file, ProgressListener listener, MediaType fileType) {
        if (file == null)
            throw new RuntimeException("check your code-OF");

        // The plain file body is passed to FileRequestBody together with the file, its length and
        // its type, and that wrapper is what gets sent.
        RequestBody requestBody = RequestBody.create(fileType, file);
        //给Retrofit包装request,以回调出我们的请求进度
        return new FileRequestBody(requestBody, listener, file.length(), fileType, file);
    }

    public static RequestBody generateImageFileRequestBody(File file, ProgressListener listener) {
        if (file == null)
            throw new RuntimeException("check your code-OF");

        MediaType fileType = MediaType.parse("image/*");
        RequestBody requestBody = RequestBody.create(fileType, file);
        //给Retrofit包装request,以回调出我们的请求进度
        return new FileRequestBody(requestBody, listener, file.length(), fileType, file);
    }

    public static RequestBody generatePostParamsRequestBody(String string) {
        if (string == null)
            throw new RuntimeException("check your code-OF");

        return RequestBody.create(MediaType.parse("text/plain"), string);
    }

    public static GsonConverterFactory getAKGsonConvertFactory() {
        return GsonConverterFactory.create(GsonHolder.akGson());
    }

    public static List<MultipartBody.Part> splitFileToMultipartBodies(Akeychat.GetSeaweedfsUploadTokenResponse token, File file, ProgressListener listener, boolean
            isBinary) {
        if (file == null) {
            Log.w(TAG, "files is empty");
            return null;
        }
        List<MultipartBody.Part> split = new ArrayList<MultipartBody.Part>();
        // Chunk count and chunk size come from the token rather than being computed from the file
        // length.
        long chunkCount = token.getChunkfidListCount();
        long chunkSize = token.getChunksize();
        JSONArray chunks = new JSONArray((int) chunkCount);

        boolean isLastChunk = false;
        MediaType chunkMediaType = MediaType.parse("application/octet-stream");
        long originFileLength = file.length();
        // The last chunk holds the remainder, or a full chunk when the length divides evenly. A
        // 10-byte file with chunk size 4 gives offsets 0, 4 and 8 with sizes 4, 4 and 2, and a
        // 12-byte file gives sizes 4, 4 and 4. A chunk size of 0 makes this modulo throw
        // ArithmeticException.
        long lastChunkSize = originFileLength % chunkSize;
        if (lastChunkSize == 0) {
            lastChunkSize = chunkSize;
        }
        long offset;
        long everyChunkSize = chunkSize;
        for (int i = 0; i < chunkCount; i++) {
            offset = (long) i * chunkSize;   //当前块在文件中的偏移
            // Only the final index switches to the remainder size and sets the last-chunk flag.
            // The flag stays true afterwards, but no later iteration follows.
            if (i == chunkCount - 1) {        //最后一块已到了文件末尾
                isLastChunk = true;
                everyChunkSize = lastChunkSize;
            }
            RequestBody body = new ChunkFileRequestBody(file, offset, everyChunkSize, isLastChunk, chunkMediaType.toString(), listener);
            MultipartBody.Part body1 = MultipartBody.Part.createFormData("file", file.getName(), body);
            split.add(body1);
            // Each manifest entry records the same offset and size given to that chunk's body,
            // paired with the token's fid at the same index.
            JSONObject chunk = new JSONObject();
            chunk.put("fid", token.getChunkfidList(i));
            chunk.put("offset", offset);
            chunk.put("size", everyChunkSize);
            chunks.add(chunk);
        }
        //生成manifest body
        JSONObject manifestJson = new JSONObject();
        manifestJson.put("chunks", chunks);
        String myMimeType = isBinary ? "application/octet-stream" : "application/json";//application/octet-stream 二进制  application/json json数据类型
        manifestJson.put("mime", myMimeType);
        manifestJson.put("name", file.getName());
        manifestJson.put("size", originFileLength);

        // The manifest is always sent as JSON. isBinary only chooses the mime value recorded
        // inside it for the whole file.
        RequestBody manifestBody = RequestBody.create(MediaType.parse("application/json"), manifestJson.toJSONString());
        MultipartBody.Part body = MultipartBody.Part.createFormData("file", file.getName(), manifestBody);
        // The manifest part is appended after all chunk parts, so it is always the last element of
        // the list.
        split.add(body);
        return split;
    }
}
