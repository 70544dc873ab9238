/*
 * Wraps a failed protobuf operation result in an unchecked exception whose message holds the
 * return code and description.
 */
package ak.im.module;

import com.asim.protobuf.Akeychat;

public class TokenException extends RuntimeException {
    public Akeychat.OpBaseResult mResult;

    public TokenException(Akeychat.OpBaseResult result) {
        super(buildMessage(result));
        mResult = result;
    }

    /**
     * A null result gives "token_error_unknown"; return code 5 with a null description gives
     * "return_code:5,description:".
     */
    private static String buildMessage(Akeychat.OpBaseResult result) {
        if (result == null) {
            return "token_error_unknown";
        }
        String desc = result.getDescription();
        if (desc == null) {
            desc = "";
        }
        return "return_code:" + result.getReturnCode() + "," + "description:" + desc;
    }
}
