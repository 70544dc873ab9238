package org.pjsip.pjsua2.app;

/**
 * Posted when a member of the current multi-party video call joined, left or switched audio or
 * video; screens showing the member list redraw it.
 */
public class ThreeTeeCallStatusChanged {
}
