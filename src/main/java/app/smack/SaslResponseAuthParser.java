package app.smack;

import im.utils.Log;

import java.util.Iterator;

class SaslResponseAuthParser {
    private String responseValue = null;

    /**
     * Constructor that will parse the challenge of the server.
     *
     * @param challenge The information provided by the SASL challenge.
     */
    SaslResponseAuthParser(byte[] challenge) {
        // A SaslException from parsing is swallowed, leaving responseValue null. Callers must
        // check getResponseValue() for null.
        SaslTokenReader tokenReader = new SaslTokenReader(challenge);
        try {
            tokenReader.parse();
            parseDirectives(tokenReader);
        }
        catch (SaslException se) {
        }
    }

    void parseDirectives(SaslTokenReader tokenReader) throws SaslException {
        // Get directives of the challenge
        Iterator it = tokenReader.getDirectives();
        Log.d("lkx",it.hasNext()+"");

        while (it.hasNext()) {
            BotInfoHolder dir = (BotInfoHolder) it.next();
            final String tmp = dir.getJid();
            Log.d("lkx",tmp);

            //如果rspauth存在
            if (tmp.equals("rspauth")) {
                // If rspauth appears more than once, the last value wins.
                this.responseValue = dir.getName();
            }
        }
        // This exception reaches only the constructor, which discards it, so a missing directive
        // shows up as a null value.
        if (responseValue == null) {
            throw new SaslException("Missing response-auth directive.");
        }
    }

    public String getResponseValue() {
        return responseValue;
    }
}
