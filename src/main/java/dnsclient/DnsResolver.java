/*
 * Wraps a MiniDNS AbstractDNSClient so that a name and a record data class become one query. The
 * String overload parses a DNSName, the DNSName overload maps the class to a Record.TYPE and
 * builds a Question, and the Question overload sends it and wraps the question and answer in a
 * DnsResult. INSTANCE holds one shared ReliableDNSClient.
 */
package dnsclient;

import de.measite.minidns.AbstractDNSClient;
import de.measite.minidns.DNSMessage;
import de.measite.minidns.DNSName;
import de.measite.minidns.Question;
import de.measite.minidns.Record;
import de.measite.minidns.iterative.ReliableDNSClient;
import de.measite.minidns.record.Data;

import java.io.IOException;

public class DnsResolver {


    private final AbstractDNSClient client;



    public DnsResolver(AbstractDNSClient client) {
        this.client = client;
    }

    public final AbstractDNSClient getClient() {
        return client;
    }

    /**
     * Created at class load, so every caller using INSTANCE shares the same client.
     */
    public static final DnsResolver INSTANCE = new DnsResolver(new ReliableDNSClient());

    public final <D extends Data> DnsResult resolve(final String name, Class<D> type) throws IOException {
        DNSName dnsName= DNSName.from(name);
        return resolve(dnsName, type);
    }

    public final <D extends Data> DnsResult resolve(final DNSName name, Class<D> type) throws IOException {
        // Maps the Data subclass to its record type, for example A.class to TYPE.A.
        Record.TYPE Rtype = Record.TYPE.getType(type);

        final Question question = new Question(name, Rtype);
        return resolve(question);
    }

    public <D extends Data> DnsResult resolve(final Question question) throws IOException {
        // An IOException from the client propagates unchanged; the third DnsResult argument is
        // passed as null.
        DNSMessage answer = client.query(question);
        return new DnsResult(question, answer, null);
    }
}
