/*
 * Sends a DNS query over UDP and falls back to TCP when UDP throws an IOException or the answer is
 * marked truncated. Both transports open a fresh socket per query, apply the inherited timeout,
 * reject replies whose id differs from the request, and close the socket in finally.
 */
package net.zalrorix.client;

import de.measite.minidns.DNSMessage;
import de.measite.minidns.MiniDNSException;
import de.measite.minidns.source.DNSDataSource;
import de.measite.minidns.util.MultipleIoException;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DnsClient extends DNSDataSource
{

    /**
     * Shared by all instances and used only for the FINE-level message on TCP fallback.
     */
    protected static final Logger logger = Logger.getLogger(DnsClient.class.getName());


    protected DNSMessage queryTcp(DNSMessage message, InetAddress address, int port)
            throws IOException
    {
        Socket socket = null;
        try
        {
            socket = new Socket();
            // The same timeout bounds both the connect and each later read, so a server that
            // accepts but never answers ends in a SocketTimeoutException.
            socket.connect(new InetSocketAddress(address, port), timeout);

            socket.setSoTimeout(timeout);

            DataOutputStream dos = new DataOutputStream(socket.getOutputStream());
            message.writeTo(dos);
            dos.flush();

            // The response is prefixed with its two-byte length.
            DataInputStream dis = new DataInputStream(socket.getInputStream());
            // The length is read as an unsigned short, so it ranges from 0 to 65535, and readFully
            // throws EOFException if the stream ends before that many bytes arrive.
            int length = dis.readUnsignedShort();
            byte[] data = new byte[length];
            dis.readFully(data);
            DNSMessage dnsMessage = new DNSMessage(data);
            // The id check rejects a reply that belongs to another query.
            if (dnsMessage.id != message.id)
            {
                throw new MiniDNSException.IdMismatch(message, dnsMessage);
            }
            return dnsMessage;
        } finally
        {
            if (socket != null)
            {
                socket.close();
            }
        }
    }


    protected DNSMessage queryUdp(DNSMessage message, InetAddress address, int port)
            throws IOException
    {
        DatagramPacket request = message.asDatagram(address, port);
        int maxSize = udpPayloadSize;

        // The buffer is sized to udpPayloadSize, and DatagramSocket.receive drops any bytes of a
        // larger datagram beyond that length.
        byte[] bytes = new byte[maxSize];
        DatagramPacket response = new DatagramPacket(bytes, bytes.length);
        DatagramSocket socket = null;
        try
        {
            // A new socket per query, so every query gets its own source port.
            socket = new DatagramSocket();
            socket.setSoTimeout(timeout);
            socket.send(request);
            // Blocks until a datagram arrives or the timeout expires, which throws
            // SocketTimeoutException, an IOException that query catches.
            socket.receive(response);
            // getData returns the whole buffer, including any unused bytes after the received
            // datagram.
            DNSMessage dnsMessage = new DNSMessage(response.getData());
            if (dnsMessage.id != message.id)
            {
                throw new MiniDNSException.IdMismatch(message, dnsMessage);
            }
            return dnsMessage;
        } finally
        {
            if (socket != null)
            {
                socket.close();
            }
        }
    }


    @Override
    public DNSMessage query(DNSMessage message, InetAddress address, int port) throws IOException
    {
        DNSMessage response = null;
        // Capacity two, one slot for each transport.
        List<IOException> ioExceptions = new ArrayList<IOException>(2);
        try
        {
            response = queryUdp(message, address, port);
        } catch (IOException e)
        {
            ioExceptions.add(e);
        }
        if (response == null || response.truncated)
        {

            // queryUdp either returns a message or throws, so a null response here means UDP threw
            // and ioExceptions.get(0) exists.
            logger.log(Level.FINE, "Fallback to TCP because {0}",
                    new Object[]{response != null ? "response is truncated" : ioExceptions.get(0)});
            try
            {
                response = queryTcp(message, address, port);
            } catch (IOException e)
            {
                ioExceptions.add(e);
                // Reached only when TCP fails; the UDP and TCP exceptions collected so far go to
                // MultipleIoException.throwIfRequired.
                MultipleIoException.throwIfRequired(ioExceptions);
            }
        }
        return response;
    }

}
