package app.smack;

import java.io.IOException;

/**
 * Failure of the SASL client exchange (bad challenge, missing directive, failed server proof).
 */
public class SaslException extends IOException {

    public SaslException(String detail) {
        super(detail);
    }

    public SaslException(String detail, Throwable cause) {
        super(detail, cause);
    }
}
