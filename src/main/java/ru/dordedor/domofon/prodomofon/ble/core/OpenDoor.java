/*
 * Runs one openDoor attempt on the given connection off the main thread and reports to the
 * optional handler: message what=1 carries any exception, then what=0 carries the final result.
 */
package ru.dordedor.domofon.prodomofon.ble.core;

import android.os.AsyncTask;
import android.os.Handler;

import ru.dordedor.domofon.prodomofon.ble.core.connections.AbstractDeviceConnection;

/**
 * Asynctask with specified handler for callback, which tries
 * to open the door through the given connection.
 */

public class OpenDoor extends AsyncTask<AbstractDeviceConnection, Boolean, Boolean>{
    protected Handler mHandler;

    public OpenDoor setHandler(Handler handler) {
        mHandler = handler;
        return this;
    }

    @Override
    protected Boolean doInBackground(AbstractDeviceConnection... params) {
        // Allows only one attempt, so after a failure and a 200 ms pause the loop ends and false
        // is returned.
        int tries = 1;
        while (tries > 0) {
            tries--;
            try {
                Boolean ans = params[0].openDoor();
                return ans;
            }
            catch (Exception e) {
                if (mHandler != null) mHandler.obtainMessage(1, e).sendToTarget();
                e.printStackTrace();
                try {
                    Thread.sleep(200);
                } catch (Exception i){}
            }
        }
        return false;
    }

    @Override
    protected void onPostExecute(Boolean s) {
        super.onPostExecute(s);
        // Runs on the main thread after doInBackground, so callers get what=0 even when the
        // attempt threw.
        if (mHandler != null) mHandler.obtainMessage(0, s).sendToTarget();
    }
}
