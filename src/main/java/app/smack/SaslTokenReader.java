package app.smack;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Splits a SASL challenge into its comma separated directives (RFC 2831 section 7.1): each is
 * name=token or name="quoted string", where a backslash takes the next character literally.
 * Empty list elements (",,") and white space around the separators are skipped.
 */
class SaslTokenReader {
    private final String text;
    private final List<BotInfoHolder> directives = new ArrayList<>();

    SaslTokenReader(byte[] challenge) {
        String s;
        try {
            s = new String(challenge, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new AssertionError(e);
        }
        text = s;
    }

    /**
     * Reads all directives; throws on a directive without "=", an unterminated quoted string or
     * text after a closing quote that is not a separator.
     */
    void parse() throws SaslException {
        directives.clear();
        int i = 0;
        int n = text.length();
        while (i < n) {
            // skip separators and white space before a name
            char c = text.charAt(i);
            if (c == ',' || isSpace(c)) {
                i++;
                continue;
            }
            int eq = text.indexOf('=', i);
            if (eq < 0) {
                throw new SaslException("Directive without value: " + text.substring(i));
            }
            String name = text.substring(i, eq).trim();
            if (name.isEmpty()) {
                throw new SaslException("Directive without name at " + i);
            }
            i = eq + 1;
            while (i < n && isSpace(text.charAt(i))) {
                i++;
            }
            StringBuilder value = new StringBuilder();
            if (i < n && text.charAt(i) == '"') {
                i++;
                boolean closed = false;
                while (i < n) {
                    c = text.charAt(i++);
                    if (c == '\\' && i < n) {
                        value.append(text.charAt(i++));
                    } else if (c == '"') {
                        closed = true;
                        break;
                    } else {
                        value.append(c);
                    }
                }
                if (!closed) {
                    throw new SaslException("Unterminated quoted value of " + name);
                }
                while (i < n && isSpace(text.charAt(i))) {
                    i++;
                }
                if (i < n && text.charAt(i) != ',') {
                    throw new SaslException("Unexpected text after value of " + name);
                }
            } else {
                int end = text.indexOf(',', i);
                if (end < 0) {
                    end = n;
                }
                value.append(text.substring(i, end).trim());
                i = end;
            }
            directives.add(new BotInfoHolder(name, value.toString()));
        }
    }

    /**
     * The directives in the order they stand in the challenge.
     */
    Iterator<BotInfoHolder> getDirectives() {
        return directives.iterator();
    }

    private static boolean isSpace(char c) {
        return c == ' ' || c == '\t' || c == '\r' || c == '\n';
    }
}
