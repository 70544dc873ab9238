/*
 * Resolves a host name to IPv4 addresses by posting a DNS query for A records to one
 * DNS-over-HTTPS URL through the given OkHttp client, as OkHttp's Dns. Builder supplies the client
 * and the URL. lookup builds the query, sends it and reads the A records from the answer, and it
 * turns every failure into UnknownHostException.
 */
package im.utils;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import de.measite.minidns.DNSMessage;
import de.measite.minidns.Question;
import de.measite.minidns.Record;
import de.measite.minidns.record.InternetAddressRR;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.Dns;

/**
 * Looks up the IPv4 addresses of a host at one DNS-over-HTTPS server (RFC 8484: a DNS message
 * posted as application/dns-message).
 */
final class DohResolver implements Dns {

    private static final MediaType DNS_MESSAGE = MediaType.parse("application/dns-message");

    private final OkHttpClient client;
    private final HttpUrl url;

    private DohResolver(OkHttpClient client, HttpUrl url) {
        this.client = client;
        this.url = url;
    }

    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        List<InetAddress> addresses = new ArrayList<>();
        try {
            // Only A records are asked for, so IPv6 addresses are never returned; id 0 keeps
            // identical queries byte-identical for HTTP caches.
            byte[] query = new Question(hostname, Record.TYPE.A).asMessageBuilder()
                    .setId(0).setRecursionDesired(true).build().toArray();
            Request request = new Request.Builder().url(url)
                    .header("Accept", "application/dns-message")
                    .post(RequestBody.create(DNS_MESSAGE, query)).build();
            try (Response response = client.newCall(request).execute()) {
                ResponseBody body = response.body();
                // A non-2xx status or a missing body ends the lookup before any parsing.
                if (!response.isSuccessful() || body == null) {
                    throw new UnknownHostException(hostname + ": DoH answer " + response.code());
                }
                DNSMessage answer = new DNSMessage(body.bytes());
                for (Record<?> record : answer.answerSection) {
                    // Other record types in the answer, such as CNAMEs, are skipped; each A record
                    // yields an address tagged with the asked host name.
                    if (record.type == Record.TYPE.A && record.payloadData instanceof InternetAddressRR) {
                        byte[] ip = ((InternetAddressRR) record.payloadData).getIp();
                        addresses.add(InetAddress.getByAddress(hostname, ip));
                    }
                }
            }
        } catch (UnknownHostException e) {
            // Rethrown unchanged, because UnknownHostException is itself an IOException and would
            // otherwise be wrapped again below.
            throw e;
        } catch (IOException e) {
            UnknownHostException unknown = new UnknownHostException(hostname + ": " + e.getMessage());
            unknown.initCause(e);
            throw unknown;
        }
        // A successful reply without any A record is also reported as an unknown host, so callers
        // never get an empty list.
        if (addresses.isEmpty()) {
            throw new UnknownHostException(hostname + ": no address from " + url);
        }
        return addresses;
    }

    static final class Builder {
        private OkHttpClient client;
        private HttpUrl url;

        Builder client(OkHttpClient client) {
            this.client = client;
            return this;
        }

        Builder url(HttpUrl url) {
            this.url = url;
            return this;
        }

        DohResolver build() {
            return new DohResolver(client, url);
        }
    }
}
