package standin.http;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands in for the server's seaweedfs file store (not the app's code), at the paths the app's
 * Server gives for cloudFS "seaweedfs" on the API server: {@link #assign(int)} hands out file ids
 * (the upload grant the chat server gives), POST /app/seaweedfsupload?fid= stores a multipart
 * "file" part under an assigned id (with cm=true a chunk manifest, as CloudUploads sends it),
 * GET /app/seaweedfsdownload?fid= serves the bytes back, a manifest's chunks joined in order.
 * Files are kept in the servers' directory.
 */
public final class FileStore {
    private static final Pattern CHUNK = Pattern.compile(
            "\\{[^{}]*\"fid\"\\s*:\\s*\"([^\"]+)\"[^{}]*\\}");

    private final File dir;
    private final Set<String> assigned = ConcurrentHashMap.newKeySet();
    private final AtomicLong next = new AtomicLong(1);
    private final SecureRandom random = new SecureRandom();

    public FileStore(File dir) {
        this.dir = dir;
        dir.mkdirs();
    }

    /** Ids for a file of {@code chunks} chunks: the file's id first, then one per chunk. */
    public List<String> assign(int chunks) {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i <= chunks; i++) {
            String fid = "1," + Long.toHexString(next.getAndIncrement()) + String.format("%08x", random.nextInt());
            assigned.add(fid);
            ids.add(fid);
        }
        return ids;
    }

    private File file(String fid) {
        return new File(dir, fid.replace(',', '_'));
    }

    /** Stores data under a new id, as another client's upload would; the id. */
    public String put(byte[] data) throws IOException {
        String fid = assign(0).get(0);
        Files.write(file(fid).toPath(), data);
        return fid;
    }

    /** The bytes stored under fid (a manifest's chunks joined), or null. */
    public byte[] read(String fid) throws IOException {
        File f = file(fid);
        File manifest = new File(f.getPath() + ".cm");
        if (!f.exists() && !manifest.exists()) return null;
        if (!manifest.exists()) return Files.readAllBytes(f.toPath());
        byte[] data = Files.readAllBytes(manifest.toPath());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Matcher m = CHUNK.matcher(new String(data, StandardCharsets.UTF_8));
        while (m.find()) {
            byte[] chunk = read(m.group(1));
            if (chunk == null) return null;
            out.write(chunk);
        }
        return out.toByteArray();
    }

    public void routes(Http api) {
        api.route("/app/seaweedfsupload", call -> {
            String fid = call.param("fid", "");
            byte[] part = call.method().equals("POST") ? filePart(call) : null;
            if (!assigned.contains(fid) || part == null) {
                call.json(assigned.contains(fid) ? 400 : 404, "{\"error\":\"no such file id or no file part\"}");
                return;
            }
            File f = file(fid);
            Files.write("true".equals(call.param("cm")) ? new File(f.getPath() + ".cm").toPath() : f.toPath(), part);
            System.out.println("[files] stored " + fid + " (" + part.length + " bytes)");
            call.json(201, "{\"name\":\"" + fid + "\",\"size\":" + part.length + "}");
        });
        api.route("/app/seaweedfsdownload", call -> {
            byte[] data = read(call.param("fid", ""));
            if (data == null) call.json(404, "{\"error\":\"not found\"}");
            else call.send(200, "application/octet-stream", data);
        });
    }

    /** The content of the multipart part named "file". */
    private static byte[] filePart(Http.Call call) throws IOException {
        String type = call.header("Content-Type");
        int b = type == null ? -1 : type.indexOf("boundary=");
        if (b < 0) return null;
        byte[] delim = ("--" + type.substring(b + 9).replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
        byte[] body = call.body();
        int start = indexOf(body, delim, 0);
        while (start >= 0) {
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int end = headEnd < 0 ? -1 : indexOf(body, delim, headEnd);
            if (end < 0) return null;
            String head = new String(body, start, headEnd - start, StandardCharsets.ISO_8859_1);
            if (head.contains("name=\"file\"")) {
                byte[] out = new byte[end - 2 - (headEnd + 4)];
                System.arraycopy(body, headEnd + 4, out, 0, out.length);
                return out;
            }
            start = end;
        }
        return null;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = from; i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) continue outer;
            }
            return i;
        }
        return -1;
    }
}
