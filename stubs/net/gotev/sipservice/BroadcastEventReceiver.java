/*
 * Stand-in for net.gotev.sipservice (not the real library): receives the events the SIP service
 * (SipServiceCommand here) broadcasts in the app and hands them to the callbacks.
 */
package net.gotev.sipservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class BroadcastEventReceiver extends BroadcastReceiver {
    static final String REGISTRATION = "net.gotev.sipservice.REGISTRATION";
    static final String CALL_STATE = "net.gotev.sipservice.CALL_STATE";
    static final String STACK_STATUS = "net.gotev.sipservice.STACK_STATUS";

    @Override
    public void onReceive(Context context, Intent intent) {
        String account = intent.getStringExtra("accountID");
        switch (String.valueOf(intent.getAction())) {
            case REGISTRATION:
                onRegistration(account, intent.getIntExtra("code", 0));
                break;
            case CALL_STATE:
                onCallState(account, intent.getIntExtra("callID", -1), intent.getIntExtra("callState", 0),
                        intent.getIntExtra("callStatus", 0), intent.getLongExtra("connectTimestamp", 0), false, false, false);
                break;
            case STACK_STATUS:
                onStackStatus(intent.getBooleanExtra("started", false));
                break;
        }
    }

    public void register(Context context) {
        IntentFilter filter = new IntentFilter(REGISTRATION);
        filter.addAction(CALL_STATE);
        filter.addAction(STACK_STATUS);
        LocalBroadcastManager.getInstance(context).registerReceiver(this, filter);
    }

    public void unregister(Context context) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
    }

    public void onRegistration(String accountID, int registrationStateCode) { }

    public void onCallState(String accountID, int callID, int callStateCode, int callStatusCode,
                            long connectTimestamp, boolean isLocalHold, boolean isLocalMute, boolean isLocalVideoMute) { }

    public void onStackStatus(boolean started) { }
}
