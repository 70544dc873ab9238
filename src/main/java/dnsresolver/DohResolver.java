/*
 * Resolves a domain's IPv4 addresses by sending one DNS query as an HTTP GET to a configured
 * server. resolve builds the wire-format query, encodes it into the URL, requires status 200,
 * reads the body through readAll and turns each A record of the answer section into a Record. The
 * connection is disconnected on every path.
 */
package dnsresolver;

import android.util.Base64;

import com.qiniu.android.dns.Domain;
import com.qiniu.android.dns.IResolver;
import com.qiniu.android.dns.NetworkInfo;
import com.qiniu.android.dns.Record;

import de.measite.minidns.DNSMessage;
import de.measite.minidns.Question;
import de.measite.minidns.record.A;
import de.measite.minidns.record.Data;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * DNS over HTTPS (RFC 8484): the A query goes to the server URL as a GET with the message in the
 * "dns" parameter, and the A records of the answer are returned.
 */
public class DohResolver implements IResolver {
    /**
     * Sent as Accept so that the server replies with a binary DNS message.
     */
    private static final String DNS_MESSAGE = "application/dns-message";
    private final String serverUrl;

    public DohResolver(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    @Override
    public Record[] resolve(Domain domain, NetworkInfo info) throws IOException {
        // With id 0, every query for the same name is byte-identical, so the GET URL is identical
        // too.
        DNSMessage query = DNSMessage.builder()
                .setId(0)
                .setRecursionDesired(true)
                .setQuestion(new Question(domain.domain, de.measite.minidns.Record.TYPE.A))
                .build();
        // The URL-safe alphabet, with no padding and no line breaks, lets the encoded query sit in
        // the URL as a raw parameter value.
        String dns = Base64.encodeToString(query.toArray(), Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
        HttpURLConnection connection = (HttpURLConnection) new URL(serverUrl + "?dns=" + dns).openConnection();
        // The code treats the inherited DNS_DEFAULT_TIMEOUT as seconds, which is why it multiplies
        // by 1000 for these millisecond timeouts.
        connection.setConnectTimeout(DNS_DEFAULT_TIMEOUT * 1000);
        connection.setReadTimeout(DNS_DEFAULT_TIMEOUT * 1000);
        connection.setRequestProperty("Accept", DNS_MESSAGE);
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("DoH server answered " + connection.getResponseCode());
            }
            DNSMessage answer = new DNSMessage(readAll(connection.getInputStream()));
            // The current time in whole seconds is stored with each record beside its TTL.
            long now = System.currentTimeMillis() / 1000;
            List<Record> records = new ArrayList<>();
            for (de.measite.minidns.Record<? extends Data> r : answer.answerSection) {
                // Only A payloads are kept, so an answer holding only CNAME or other records gives
                // an empty array.
                if (r.payloadData instanceof A) {
                    String ip = ((A) r.payloadData).getInetAddress().getHostAddress();
                    records.add(new Record(ip, Record.TYPE_A, (int) r.ttl, now, Record.Source.Unknown));
                }
            }
            return records.toArray(new Record[0]);
        } finally {
            connection.disconnect();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
