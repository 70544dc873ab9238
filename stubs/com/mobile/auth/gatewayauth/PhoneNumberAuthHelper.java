/*
 * Stand-in for the carrier one-key login SDK (com.mobile.auth.gatewayauth), which no registry
 * serves. A sign-in service: this stand-in never passes a login of its own. Every check and
 * pre-login answers "not available" through the listeners, on the main thread, so the app falls
 * back to its other ways of signing in.
 */
package com.mobile.auth.gatewayauth;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneNumberAuthHelper {

    /** Result code of every failed check here; it is none of the SDK's success codes. */
    private static final String CODE_UNAVAILABLE = "600007";
    private static final String MESSAGE_UNAVAILABLE = "one-key login is not available in this build";

    private static PhoneNumberAuthHelper instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final PnsReporter reporter = new PnsReporter();
    private TokenResultListener tokenResultListener;

    private PhoneNumberAuthHelper(TokenResultListener listener) {
        tokenResultListener = listener;
    }

    /** The one helper of the app; the listener given last receives the results. */
    public static synchronized PhoneNumberAuthHelper getInstance(Context context, TokenResultListener listener) {
        if (instance == null) {
            instance = new PhoneNumberAuthHelper(listener);
        } else {
            instance.setAuthListener(listener);
        }
        return instance;
    }

    public PnsReporter getReporter() {
        return reporter;
    }

    /** The app's SDK key; with no carrier service here there is nothing to unlock with it. */
    public void setAuthSDKInfo(String info) {
        reporter.log("setAuthSDKInfo");
    }

    public void setAuthListener(TokenResultListener listener) {
        tokenResultListener = listener;
    }

    /** Clicks on the login page's controls; no login page is ever shown here. */
    public void setUIClickListener(AuthUIControlClickListener listener) {
    }

    /** Pre-fetches the login page's number: always fails, as no carrier can be asked. */
    public void accelerateLoginPage(int timeout, PreLoginResultListener listener) {
        reporter.log("accelerateLoginPage: " + MESSAGE_UNAVAILABLE);
        if (listener != null) {
            mainHandler.post(() -> listener.onTokenFailed(CODE_UNAVAILABLE, MESSAGE_UNAVAILABLE));
        }
    }

    /** Checks whether one-key login can work here: it cannot, reported to the token listener. */
    public void checkEnvAvailable(int type) {
        reporter.log("checkEnvAvailable(" + type + "): " + MESSAGE_UNAVAILABLE);
        final TokenResultListener listener = tokenResultListener;
        if (listener == null) {
            return;
        }
        String ret;
        try {
            ret = new JSONObject().put("code", CODE_UNAVAILABLE).put("msg", MESSAGE_UNAVAILABLE).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        mainHandler.post(() -> listener.onTokenFailed(ret));
    }

    /** Opens the login page for a login token: fails, reported to the token listener. */
    public void getLoginToken(Context context, int timeout) {
        reporter.log("getLoginToken: " + MESSAGE_UNAVAILABLE);
        final TokenResultListener listener = tokenResultListener;
        if (listener == null) {
            return;
        }
        String ret;
        try {
            ret = new JSONObject().put("code", CODE_UNAVAILABLE).put("msg", MESSAGE_UNAVAILABLE).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        mainHandler.post(() -> listener.onTokenFailed(ret));
    }

    /** The login page's spinner; there is no login page. */
    public void hideLoginLoading() {
    }

    /** Closes the login page; there is none to close. */
    public void quitLoginPage() {
    }
}
