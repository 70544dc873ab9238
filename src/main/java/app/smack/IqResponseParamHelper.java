/*
 * Generic wrapper around AkeyChatUtils.dealIqResponseParam that casts its result back to the
 * caller's protobuf message type.
 */
package app.smack;

import im.utils.AkeyChatUtils;

import com.asim.protobuf.Akeychat;
import com.google.protobuf.GeneratedMessage;

public class IqResponseParamHelper {

    @SuppressWarnings("unchecked")
    public static <T extends GeneratedMessage> T dealIqResponseParam(Akeychat.OpBaseResult opBaseResult, T iqGeneratedMessage) {
        return (T) AkeyChatUtils.dealIqResponseParam(opBaseResult, iqGeneratedMessage);
    }
}
