/*
 * Part of the RxPermissions stand-in (com.tbruyelle.rxpermissions2): the answer for one
 * requested permission.
 */
package com.tbruyelle.rxpermissions2;

public class Permission {

    public final String name;
    public final boolean granted;

    Permission(String name, boolean granted) {
        this.name = name;
        this.granted = granted;
    }
}
