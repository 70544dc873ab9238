/*
 * Part of the stand-in for the Aliyun SLS log producer (com.aliyun.sls.android.producer): result
 * codes of adding and sending logs.
 */
package com.aliyun.sls.android.producer;

public enum LogProducerResult {
    LOG_PRODUCER_OK(0),
    LOG_PRODUCER_DROP_ERROR(3),
    LOG_PRODUCER_SEND_UNAUTHORIZED(6);

    private final int code;

    LogProducerResult(int code) {
        this.code = code;
    }

    /** The result with this code, or null for a code not listed. */
    public static LogProducerResult fromInt(int code) {
        for (LogProducerResult result : values()) {
            if (result.code == code) {
                return result;
            }
        }
        return null;
    }
}
