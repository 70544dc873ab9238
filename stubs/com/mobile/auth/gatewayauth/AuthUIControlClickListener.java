/*
 * Part of the one-key login SDK stand-in (com.mobile.auth.gatewayauth): clicks on the login
 * page's controls.
 */
package com.mobile.auth.gatewayauth;

import android.content.Context;

public interface AuthUIControlClickListener {

    void onClick(String code, Context context, String jsonString);
}
