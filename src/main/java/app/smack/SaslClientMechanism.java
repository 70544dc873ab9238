/*
 * Declares the client side of a SASL mechanism: its name, challenge evaluation, wrapping and
 * unwrapping of data, negotiated properties, a completion check and disposal.
 */
package app.smack;

public interface SaslClientMechanism {
   String getMechanismName();

   Object getNegotiatedProperty(String propName);

   boolean hasInitialResponse();

   byte[] evaluateChallenge(byte[] challenge) throws SaslException;

   byte[] wrap(byte[] outgoing, int offset, int len) throws SaslException;

   byte[] unwrap(byte[] incoming, int offset, int len) throws SaslException;

   boolean isComplete();

   void dispose() throws SaslException;
}
