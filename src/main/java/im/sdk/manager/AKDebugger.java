/*
 * Smack debugger that logs the raw XMPP traffic of one connection under the tag AK-SMACK. The
 * connection's reader and writer are wrapped in observable streams, and text passing through them
 * goes to logReceived or logSent. Those split the text into pieces of at most 4000 characters
 * before logging. When Smack hands over new streams, newConnectionReader and newConnectionWriter
 * move the text listeners onto fresh wrappers and return them for the connection to use.
 * userHasLogged logs the bound address after login.
 */
package im.sdk.manager;

import im.utils.Log;

import java.io.Reader;
import java.io.Writer;

import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.debugger.AbstractDebugger;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.util.ObservableReader;
import org.jivesoftware.smack.util.ObservableWriter;
import org.jivesoftware.smack.util.ReaderListener;
import org.jivesoftware.smack.util.WriterListener;
import org.jxmpp.jid.EntityFullJid;

public class AKDebugger extends AbstractDebugger  {
	private ReaderListener readerListener;
    private WriterListener writerListener;
    private Reader reader;
    private Writer writer;
    private XMPPConnection connection;
    private StanzaListener readerStanzaListener = null;
    private StanzaListener writerStanzaListener = null;
    String logTag = "AK-SMACK";
    /**
     * Static, so all instances share it, and every constructor call sets it to true.
     */
    public static boolean debugEnabled; 
    
    public AKDebugger(XMPPConnection connection, Writer writer, Reader reader) {
    	super(connection, writer, reader);
		this.connection = connection;
        this.writer = writer;
        this.reader = reader;
        debugEnabled = true;
        // Must run after the fields are assigned, because it wraps the reader and writer stored
        // just above.
        initListeners();
	}
    
    private void initListeners() {
    		ObservableReader debugReader = new ObservableReader(reader);
    		ObservableWriter debugWriter = new ObservableWriter(writer);
    		// From here on the fields hold the observable wrappers, which newConnectionReader and
    		// newConnectionWriter cast back to ObservableReader and ObservableWriter.
    		reader = debugReader;
    		writer = debugWriter;
		readerListener = new ReaderListener() {
			@Override
			public void read(String str) {
				logReceived(str);
			}
		};
		writerListener = new WriterListener() {
			@Override
			public void write(String str) {
				logSent(str);
			}
		};

		readerStanzaListener = new StanzaListener() {

			@Override
			public void processStanza(Stanza packet) {
				onReaderStanza(packet);

			}
		};
		writerStanzaListener = new StanzaListener() {

			@Override
			public void processStanza(Stanza packet) {
				onWriterStanza(packet);

			}
		};
    	}

	@Override
	protected void log(String message) {
	}

	@Override
	protected void log(String message, Throwable throwable) {
		
	}
	
	 private void logReceived(String receivedStr) {
	        if (debugEnabled) {
	            logChunks(receivedStr, true);
	        }
	    }

	    private void logSent(String sentStr) {
	        if (debugEnabled) {
	            logChunks(sentStr, false);
	        }
	    }

	    private static void onReaderStanza (Stanza packet) {}
	    private static void onWriterStanza (Stanza packet) {}

		private void logChunks(String chunkedStr, boolean recv) {

			try {
				// A chunk that contains the SASL response element is replaced whole by a
				// placeholder, so the authentication data is not logged. A null chunk throws here;
				// its trace is printed and nothing is logged.
				if (chunkedStr.contains("<response xmlns='urn:ietf:params:xml:ns:xmpp-sasl'>")) {
					chunkedStr = "this is our login-info";
				}
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}

			final String RCV = "RCV";
			final String SENT = "SENT";

			String prefix;
			if (recv) {
				prefix = RCV;
			} else {
				prefix = SENT;
			}
			// Example: a 9500-character string logs three lines, covering characters 0 to 3999,
			// 4000 to 7999 and 8000 to 9499. An empty string logs nothing.
			int maxOutputLen =  4*1000;
			int start = 0;
			while (start < chunkedStr.length()) {
				CharSequence chunk;
				if (chunkedStr.length() <= start + maxOutputLen) {
					// remaining chunk
					chunk = chunkedStr.substring(start);
					start += maxOutputLen;
				} else {
					chunk = chunkedStr.substring(start, start + maxOutputLen);
					start += maxOutputLen;
				}
				// The connection's hash code keeps lines from different connections apart.
				Log.i(logTag,prefix + " (" + connection.hashCode() + "): "  + chunk);
			}
		}

		@Override
		public Reader getReader() {
			return reader;
		}

		@Override
		public StanzaListener getReaderListener() {
			return readerStanzaListener;
		}

		@Override
		public Writer getWriter() {
			return writer;
		}

		@Override
		public StanzaListener getWriterListener() {
			return writerStanzaListener;
		}
		
		@Override
	    public Reader newConnectionReader(Reader newReader) {
	        ((ObservableReader)reader).removeReaderListener(readerListener);
	        ObservableReader debugReader = new ObservableReader(newReader);
	        debugReader.addReaderListener(readerListener);
	        reader = debugReader;
	        return reader;
	    }
		
		@Override
	    public Writer newConnectionWriter(Writer newWriter) {
	        ((ObservableWriter)writer).removeWriterListener(writerListener);
	        ObservableWriter debugWriter = new ObservableWriter(newWriter);
	        debugWriter.addWriterListener(writerListener);
	        writer = debugWriter;
	        return writer;
	    }
		
	    @Override
	    public void userHasLogged(EntityFullJid user) {
	        String userStr = user.getLocalpart().toString();
	        // An empty local part counts as anonymous and leaves nothing before the @. Example
	        // output: User logged (12345): user1@host:5222/phone.
	        boolean isAnonymous = "".equals(userStr);
	        String logKey = "User logged (" + connection.hashCode() + "): ";
	        String temp = logKey + (isAnonymous ? "" : userStr) + "@" + connection.getServiceName() + ":" + connection.getPort() + "/"
	                + user.getResourcepart();
	        Log.i(logTag, temp);
	    }
	}
