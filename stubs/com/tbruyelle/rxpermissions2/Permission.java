/*
 * Part of the RxPermissions stand-in (com.tbruyelle.rxpermissions2): the answer for one
 * requested permission.
 */
package com.tbruyelle.rxpermissions2;

public class Permission {

    public final boolean granted;

    Permission(boolean granted) {
        this.granted = granted;
    }
}
