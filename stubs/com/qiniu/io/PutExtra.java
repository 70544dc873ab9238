/*
 * Part of the stand-in for the old Qiniu upload SDK 6.x (com.qiniu.io): extra form fields of an
 * upload (custom variables, named "x:...").
 */
package com.qiniu.io;

import java.util.HashMap;

public class PutExtra {

    public HashMap<String, String> params = new HashMap<>();
}
