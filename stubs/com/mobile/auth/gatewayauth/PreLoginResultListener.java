/*
 * Part of the one-key login SDK stand-in (com.mobile.auth.gatewayauth): the outcome of
 * pre-fetching the login page.
 */
package com.mobile.auth.gatewayauth;

public interface PreLoginResultListener {

    void onTokenSuccess(String vendor);

    void onTokenFailed(String vendor, String message);
}
