/*
 * Part of the stand-in for the old Qiniu upload SDK 6.x (com.qiniu.auth), which no registry
 * serves: the callbacks of an upload whose answer is a JSON object. All are called on the main
 * thread.
 */
package com.qiniu.auth;

import org.json.JSONObject;

public abstract class JSONObjectRet {

    public abstract void onSuccess(JSONObject response);

    public abstract void onFailure(Exception ex);

    /** Bytes of the file sent so far, of total. */
    public void onProcess(long current, long total) {
    }
}
