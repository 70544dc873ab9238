/*
 * Part of the libzt stand-in (com.zerotier.libzt): the callback a ZeroTier node reports its node
 * and network events to.
 */
package com.zerotier.libzt;

public interface ZeroTierEventListener {

    void onZeroTierEvent(long id, int eventCode);
}
