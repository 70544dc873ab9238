/*
 * Part of the vivo push SDK stand-in (com.vivo.push): the outcome of a push action (0 = done).
 */
package com.vivo.push;

public interface IPushActionListener {

    void onStateChanged(int state);
}
