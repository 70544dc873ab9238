package dnsresolver;

import com.qiniu.android.dns.Domain;
import com.qiniu.android.dns.IResolver;
import com.qiniu.android.dns.NetworkInfo;
import com.qiniu.android.dns.Record;
import com.qiniu.android.dns.local.Resolver;

import java.io.IOException;
import java.net.InetAddress;

/**
 * Asks the DNS server at the given IP address (plain DNS over UDP).
 */
public class IpResolver implements IResolver {
    private final String serverIp;

    public IpResolver(String serverIp) {
        this.serverIp = serverIp;
    }

    @Override
    public Record[] resolve(Domain domain, NetworkInfo info) throws IOException {
        // A literal IP address is parsed without any lookup.
        return new Resolver(InetAddress.getByName(serverIp)).resolve(domain, info);
    }
}
