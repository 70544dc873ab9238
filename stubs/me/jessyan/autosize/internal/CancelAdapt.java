/*
 * Part of the AndroidAutoSize stand-in (me.jessyan.autosize.internal): activities that implement
 * this keep the system density.
 */
package me.jessyan.autosize.internal;

public interface CancelAdapt {
}
