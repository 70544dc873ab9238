/*
 * Serves a fixed address list for exactly one host name through OkHttp's Dns interface, so that
 * host resolves without any DNS query. Any other name fails with UnknownHostException.
 */
package dns;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;

import okhttp3.Dns;

@SuppressWarnings({"rawtypes", "unchecked"})
final class BootstrapDnsLookup implements Dns {

    private final String host;
    // A raw List that lookup returns as is; the raw type and the unchecked conversion are why both
    // warnings are suppressed.
    private final List addresses;

    BootstrapDnsLookup(String host, List addresses) {
        this.host = host;
        this.addresses = addresses;
    }

    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        // The match uses String.equals, so it is exact and case-sensitive; a name that differs
        // only in letter case throws.
        if (!host.equals(hostname)) {
            throw new UnknownHostException("BootstrapDns called for " + hostname
                    + " instead of " + host);
        }
        return addresses;
    }

}
