/*
 * Base for door connections: it stores the delay, target Device, manual flag and Context, and
 * keeps a connection state that subclasses update. Each subclass supplies openDoor, which OpenDoor
 * calls on a background thread.
 */
package ru.dordedor.domofon.prodomofon.ble.core.connections;

import android.content.Context;

import ru.dordedor.domofon.prodomofon.ble.core.Device;
import ru.dordedor.domofon.prodomofon.ble.core.interfaces.IEncoder;

public abstract class AbstractDeviceConnection {
    protected int mDelay;
    protected Device mDevice;
    protected boolean mManual;
    protected Context mContext;
    protected int mConnectionState = 0;

    public AbstractDeviceConnection(int delay, IEncoder enc, Device device, boolean manual, Context context) {
        this.mDelay = delay;
        this.mDevice = device;
        this.mContext = context;
        this.mManual = manual;
    }

    public abstract boolean openDoor() throws Exception;
}
