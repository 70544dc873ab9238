/*
 * Part of the one-key login SDK stand-in (com.mobile.auth.gatewayauth): receives the SDK's
 * results as JSON text with a "code" field.
 */
package com.mobile.auth.gatewayauth;

public interface TokenResultListener {

    void onTokenSuccess(String ret);

    void onTokenFailed(String ret);
}
