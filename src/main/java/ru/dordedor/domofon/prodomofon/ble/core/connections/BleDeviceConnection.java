/*
 * Turns Bluetooth GATT callbacks into local broadcasts and records the latest broadcast of each
 * kind. mGattCallback updates mConnectionState, starts service discovery after connecting, and
 * sends an action string through the LocalBroadcastManager obtained in the constructor, with
 * characteristic bytes attached for reads, writes and notifications. mGattUpdateReceiver maps
 * those actions to keys 0 to 4 and stores each intent in handlers, but only for keys already
 * present. openDoor always throws, so no door opens through this class.
 */
package ru.dordedor.domofon.prodomofon.ble.core.connections;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import ru.dordedor.domofon.prodomofon.ble.core.Device;
import ru.dordedor.domofon.prodomofon.ble.core.helpers.SampleGattAttributes;
import ru.dordedor.domofon.prodomofon.ble.core.helpers.UtilHelper;
import ru.dordedor.domofon.prodomofon.ble.core.interfaces.IEncoder;

@SuppressWarnings("unused")
@Deprecated
public class BleDeviceConnection extends AbstractDeviceConnection {
	
    /**
     * Parsed when the class loads; UUID.fromString throws IllegalArgumentException on a malformed
     * string, which makes class initialization fail.
     */
    public static final UUID UUID_HM_RX_TX = UUID.fromString(SampleGattAttributes.HM_RX_TX);
    public static final UUID UUID_HM_SERVICE = UUID.fromString(SampleGattAttributes.HM_10_CONF);
    protected LocalBroadcastManager manager;
    /**
     * Used by the connect callback to request service discovery.
     */
    protected BluetoothGatt mBluetoothGatt;
    
    /**
     * Maps 0 connected, 1 disconnected, 2 services discovered, 3 data available and 4 data written
     * to the latest matching intent.
     */
    protected Map<Integer, Intent> handlers = new HashMap<>(); 
    
	public BleDeviceConnection(int delay, IEncoder enc, Device device,	boolean manual, Context context) {
		super(delay, enc, device, manual, context);
		// Relies on mContext, which the super constructor has already set.
		manager = LocalBroadcastManager.getInstance(mContext);
	}

	@Override
	public boolean openDoor() throws Exception {
		// Always throws, so OpenDoor sends what=1 with this exception and then reports false.
		throw new Exception("Энкодер не инициирован!");
	}
	
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
           final String action = intent.getAction();
           UtilHelper.log("BleDeviceConnection: Got action: " + action);
           
           if ("com.example.bluetooth.le.ACTION_GATT_CONNECTED".equals(action)) {
           	// The containsKey check updates only keys a caller seeded beforehand; put overwrites
           	// the old value, so only the newest intent of each kind is kept.
           	if (handlers.containsKey(0))
           		handlers.put(0, intent);
           } else if ("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED".equals(action)) {
           	if (handlers.containsKey(1))
           		handlers.put(1, intent);
           } else if ("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
           	if (handlers.containsKey(2))
           		handlers.put(2, intent);
           } else if ("com.example.bluetooth.le.ACTION_DATA_AVAILABLE".equals(action)) {
           	if (handlers.containsKey(3))
           		handlers.put(3, intent);
           } else if ("com.example.bluetooth.le.ACTION_DATA_WRITE".equals(action)) {
           	if (handlers.containsKey(4))
           		handlers.put(4, intent);
           }
        }
    };
    
    private void broadcastUpdate(final String action) {
        final Intent intent = new Intent(action);
        manager.sendBroadcast(intent);
    }

    private void broadcastUpdate(final String action,
                                 final BluetoothGattCharacteristic characteristic) {
        final Intent intent = new Intent(action);
        final byte[] data = characteristic.getValue();
        // The extra is attached only for non-empty data, so a listener sees no extra for null or
        // empty values.
        if (data != null && data.length > 0) {
            intent.putExtra("com.example.bluetooth.le.EXTRA_DATA", data);
        }

        manager.sendBroadcast(intent);
    }
    
    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            String intentAction;
            // On connect the state becomes 2 and the connected broadcast goes out before discovery
            // is requested; discovery finishes later in onServicesDiscovered.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                intentAction = "com.example.bluetooth.le.ACTION_GATT_CONNECTED";
                mConnectionState = 2;
                broadcastUpdate(intentAction);
                UtilHelper.log("BleDeviceConnection: Connected to GATT server.");
                
                UtilHelper.log("BleDeviceConnection: Attempting to start service discovery:" + 
                        mBluetoothGatt.discoverServices());
                
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                intentAction = "com.example.bluetooth.le.ACTION_GATT_DISCONNECTED";
                // Resets the state to its initial value of 0 before announcing the disconnect.
                mConnectionState = 0;
                UtilHelper.log("BleDeviceConnection: Disconnected from GATT server.");
                broadcastUpdate(intentAction);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			// A failed discovery only logs its status and sends no broadcast.
			if (status == BluetoothGatt.GATT_SUCCESS) {
                broadcastUpdate("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED");
			} else {
				UtilHelper.log("BleDeviceConnection: onServicesDiscovered received: " + status);
			}
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt,
                                         BluetoothGattCharacteristic characteristic,
                                         int status) {
        	UtilHelper.log("BleDeviceConnection: onCharacteristicRead() => " + status);
            // Only successful reads are broadcast; other statuses are just logged.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                broadcastUpdate("com.example.bluetooth.le.ACTION_DATA_AVAILABLE", characteristic);
            }
        }

        @Override
        public void onCharacteristicWrite (BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        	UtilHelper.log("BleDeviceConnection: Write complete");
            // Broadcast whatever the status, so a listener on key 4 cannot tell a failed write
            // from a successful one.
            broadcastUpdate("com.example.bluetooth.le.ACTION_DATA_WRITE", characteristic);
        }
        
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt,
                                            BluetoothGattCharacteristic characteristic) {
        	UtilHelper.log("BleDeviceConnection: onCharacteristicChanged()");
            // Notifications reuse the read action, so both land under key 3 and the latest
            // replaces the earlier one.
            broadcastUpdate("com.example.bluetooth.le.ACTION_DATA_AVAILABLE", characteristic);
        }
        
    };
}
