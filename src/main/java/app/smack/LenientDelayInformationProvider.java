package app.smack;

import java.text.ParseException;
import java.util.Date;

import org.jivesoftware.smackx.delay.provider.DelayInformationProvider;

/**
 * Delay stamp parser that does not reject a malformed timestamp.
 */
public class LenientDelayInformationProvider extends DelayInformationProvider {


    // Falls back to the current time when the stamp cannot be parsed
    protected java.util.Date parseDate(String date) {
        try {
            return super.parseDate(date);
        } catch (ParseException e) {
            // An unparsable stamp becomes receipt time, so the message looks freshly arrived.
            return new Date();
        }
    }

}
