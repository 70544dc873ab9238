/*
 * Extends the pjsua2 account so that incoming calls, pager messages and registration state changes
 * are passed on to VoIpManager.observer. For an incoming call it wraps the call id in a SipCall,
 * marks the call as callee, and attaches the remote contact and a security mode read from the raw
 * SIP message before notifying the observer.
 */
package org.pjsip.pjsua2.app;

import im.utils.Log;

import org.pjsip.pjsua2.Account;
import org.pjsip.pjsua2.AccountConfig;
import org.pjsip.pjsua2.CallInfo;
import org.pjsip.pjsua2.OnIncomingCallParam;
import org.pjsip.pjsua2.OnInstantMessageParam;
import org.pjsip.pjsua2.OnRegStateParam;
import org.pjsip.pjsua2.SipRxData;

public class SipAccount extends Account {
    private static String TAG = "VOIP-SipAccount";
	public AccountConfig cfg;

    SipAccount(AccountConfig config) {
        super();
        cfg = config;
    }

    /**
     * Splits the whole message into lines on LF or CRLF and takes the first line that contains
     * "x-security-mode" (case-sensitive); it returns the trimmed text between the first and second
     * colon of that line, so "x-security-mode: abc" yields "abc". Returns null when no line
     * matches.
     */
    public static String parseSecMode(String allHeaders) {
        String[] arr = allHeaders.split("\r?\n");
        for(String hdr : arr){
            if(hdr.contains("x-security-mode")){
                String[] parts = hdr.split(":");
                return parts[1].trim();
            }
        }
        return null;
    }
	
    @Override
    public void onIncomingCall(OnIncomingCallParam prm) {
        Log.i(TAG, "Incoming call");
        SipCall call = null;
        try {
            Log.i(TAG, "create sip call for incoming call callback");

            call = new SipCall(this, prm.getCallId());
            CallInfo info = call.getInfo();
            String ctt = info.getRemoteContact();
            call.setCaller(ctt);

            SipRxData data = prm.getRdata();
            String hdr = data.getWholeMsg();
            String sec = parseSecMode(hdr);
            call.setCallee(true);
            call.setCallerSecMode(sec);

            Log.i(TAG, "we get remote contact:"+ctt+",sec:"+sec);
            VoIpManager.observer.notifyIncomingCall(call);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onInstantMessage(OnInstantMessageParam prm) {
        VoIpManager.observer.notifyInstantMessage(prm);

        Log.d(TAG, "======== Incoming pager ======== ");
    }
    
    @Override  
    public void onRegState(OnRegStateParam prm) {
    	VoIpManager.observer.notifyRegState(prm.getCode(), prm.getReason(), (int) prm.getExpiration());
    }
}
