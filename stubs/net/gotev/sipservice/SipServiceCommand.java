/*
 * Stand-in for net.gotev.sipservice (not the real library, which runs the native pjsip stack in a
 * service). Accounts and calls are kept here and worked on one background thread: registering an
 * account and placing a call open a TCP connection to the account's SIP host and port (200 when it
 * answers, 408 or 503 when not); the stack, registration and call states go back to the app as
 * broadcasts that BroadcastEventReceiver turns into its callbacks. No audio is carried.
 */
package net.gotev.sipservice;

import static org.pjsip.pjsua2.pjsip_inv_state.*;
import static org.pjsip.pjsua2.pjsip_status_code.*;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class SipServiceCommand {
    private static final ExecutorService STACK = Executors.newSingleThreadExecutor();
    private static final Map<String, SipAccountData> accounts = new HashMap<>();
    private static final Map<Integer, String> calls = new HashMap<>();   // live call id -> account id
    private static int nextCallId;
    private static boolean started;

    private SipServiceCommand() { }

    /** The real service encrypts the accounts it saves; this one saves none. */
    public static void setEncryption(Context context, boolean enable, String password) { }

    public static String setAccount(Context context, SipAccountData data) {
        Context app = context.getApplicationContext();
        String id = data.getIdUri();
        STACK.execute(() -> {
            if (!started) {
                started = true;
                send(app, new Intent(BroadcastEventReceiver.STACK_STATUS).putExtra("started", true));
            }
            accounts.put(id, data);
            send(app, new Intent(BroadcastEventReceiver.REGISTRATION).putExtra("accountID", id).putExtra("code", reach(data)));
        });
        return id;
    }

    public static void removeAccount(Context context, String accountID) {
        Context app = context.getApplicationContext();
        STACK.execute(() -> {
            if (accounts.remove(accountID) == null) return;
            for (Integer call : calls.keySet().toArray(new Integer[0])) {
                if (accountID.equals(calls.get(call))) disconnect(app, call);
            }
            if (accounts.isEmpty() && started) {
                started = false;
                send(app, new Intent(BroadcastEventReceiver.STACK_STATUS).putExtra("started", false));
            }
        });
    }

    public static void makeCall(Context context, String accountID, String number) {
        Context app = context.getApplicationContext();
        STACK.execute(() -> {
            SipAccountData data = accounts.get(accountID);
            if (data == null) return;
            int call = nextCallId++;
            calls.put(call, accountID);
            state(app, accountID, call, PJSIP_INV_STATE_CALLING, 0);
            int code = reach(data);
            if (code != PJSIP_SC_OK) {
                calls.remove(call);
                state(app, accountID, call, PJSIP_INV_STATE_DISCONNECTED, code);
                return;
            }
            state(app, accountID, call, PJSIP_INV_STATE_CONNECTING, code);
            state(app, accountID, call, PJSIP_INV_STATE_CONFIRMED, code);
        });
    }

    public static void hangUpCall(Context context, String accountID, int callID) {
        Context app = context.getApplicationContext();
        STACK.execute(() -> {
            if (accountID.equals(calls.get(callID))) disconnect(app, callID);
        });
    }

    private static void disconnect(Context app, int call) {
        state(app, calls.remove(call), call, PJSIP_INV_STATE_DISCONNECTED, PJSIP_SC_OK);
    }

    /** Connects to the account's SIP host and port over TCP. */
    private static int reach(SipAccountData data) {
        try (Socket s = new Socket()) {
            s.connect(new InetSocketAddress(data.host, (int) data.port), 5000);
            return PJSIP_SC_OK;
        } catch (SocketTimeoutException e) {
            return PJSIP_SC_REQUEST_TIMEOUT;
        } catch (IOException | IllegalArgumentException e) {
            return PJSIP_SC_SERVICE_UNAVAILABLE;
        }
    }

    private static void state(Context app, String account, int call, int state, int status) {
        send(app, new Intent(BroadcastEventReceiver.CALL_STATE).putExtra("accountID", account).putExtra("callID", call)
                .putExtra("callState", state).putExtra("callStatus", status).putExtra("connectTimestamp", System.currentTimeMillis()));
    }

    private static void send(Context app, Intent intent) {
        LocalBroadcastManager.getInstance(app).sendBroadcast(intent);
    }
}
