/*
 * Part of the Honor push SDK stand-in (com.hihonor.push.sdk): the answer to a request.
 */
package com.hihonor.push.sdk;

public interface HonorPushCallback<T> {

    void onSuccess(T result);

    void onFailure(int errorCode, String errorString);
}
