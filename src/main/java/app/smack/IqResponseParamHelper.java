package app.smack;

import im.utils.AkeyChatUtils;

import com.asim.protobuf.Akeychat;
import com.google.protobuf.GeneratedMessage;

/**
 * Static pass-through to AkeyChatUtils.dealIqResponseParam that returns its result unchanged.
 */
public class IqResponseParamHelper {

    public static GeneratedMessage dealIqResponseParam(Akeychat.OpBaseResult opBaseResult, GeneratedMessage iqGeneratedMessage) {
        return AkeyChatUtils.dealIqResponseParam(opBaseResult, iqGeneratedMessage);
    }
}
