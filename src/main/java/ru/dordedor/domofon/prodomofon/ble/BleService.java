/*
 * Runs a sticky foreground service that scans BLE advertisements and keeps only those whose bytes
 * 25–28 hold the major/minor pair 57005/48879. It tracks each sender as a Device keyed by MAC.
 * When a tracked device first comes into range, the service either reports a known gate to the
 * widgets or asks the REST client to open the door. After a failed request it retries one second
 * later, as long as the device stays available, and counts attempts in the shared tryNum. Start
 * intents, Bluetooth state broadcasts and EventBus events all drive the same
 * startScanning/stopScanning pair. Alarms restart scanning while Config.isBleOn() holds.
 */
package ru.dordedor.domofon.prodomofon.ble;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import dev.zero.application.Config;
import dev.zero.application.PendingIntentCompat;
import dev.zero.application.Utils;
import dev.zero.application.logcollector.LogCollector;
import dev.zero.application.network.common.RestClient;
import dev.zero.application.network.common.RestService;
import dev.zero.application.opendoor.DomofonWidgetProvider;
import dev.zero.io.NotificationBuilder;

import io.reactivex.disposables.Disposable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.HttpException;
import retrofit2.Response;

import ru.dordedor.domofon.prodomofon.R;
import ru.dordedor.domofon.prodomofon.ble.core.Device;
import ru.dordedor.domofon.prodomofon.ble.core.helpers.UtilHelper;

public class BleService extends Service {

	/**
	 * MAC addresses the server has identified as gates, each mapped to the contract value from its
	 * open-door response. A MAC found here skips the REST request on its next arrival and goes
	 * straight to the widget update and success().
	 */
	protected Map<String, Integer> gates = new HashMap<>();

	private static final String TAG = "BleService";

	/**
	 * True between a startScan call and the next successful stopScan. tryScanning reads it to stop
	 * the old scan before registering the same callback again.
	 */
	private boolean scannerStarted;

	/**
	 * One Device per MAC, created on demand by getDeviceByMac. Entries persist until STOP_REGISTER
	 * clears the map, so per-device RSSI history and timers survive scan restarts.
	 */
	private final Map<String, Device> devices = new HashMap<>();

	/**
	 * When true, every scan record longer than 28 bytes is logged with its major/minor pair,
	 * whether it matched or not.
	 */
	private boolean debugScanning = true;
	private NotificationManager notificationManager;

	private BluetoothLeScanner bluetoothLeScanner;

	private BluetoothAdapter bluetoothAdapter;

	private RestClient restClient;

	private Disposable userDisposable;

	/**
	 * Remaining open-door attempts, shared by all devices. It is reset to 10 when a scan starts or
	 * a device newly comes into range, and decremented per request. At 0, openDoor reports failure
	 * instead of sending a request.
	 */
	private int tryNum;

	@Override
	public void onCreate() {
		super.onCreate();
		LogCollector.write("~~~ BLUETOOTH_DEBUG", "BleService created");
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Enters the foreground at once. A service launched through a foreground-service
		// PendingIntent must call startForeground promptly, or the system stops it.
		showWorkingNotification();

		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
		ContextCompat.registerReceiver(this, bluetoothReceiver, filter, ContextCompat.RECEIVER_EXPORTED);

		EventBus.getDefault().register(this);
		// Arms the first ALIVE_SERVICE alarm. Each ALIVE_SERVICE delivery re-arms it, giving a
		// repeating 10-second check until STOP_SCAN cancels it.
		keepAlive();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		LogCollector.write("~~~ BLUETOOTH_DEBUG", intent != null ? "onStartCommand() " + intent.getAction() : "onStartCommand() null");

		// Runs on every command as well, because each alarm-delivered start goes through
		// startForegroundService and needs a fresh startForeground.
		showWorkingNotification();

		if (intent != null && intent.getAction() != null) {
			switch (intent.getAction()) {
				case "dev.zero.io_package.Const.BleService.ACTION_START_SCAN":
					startScanning();
					break;
				case "dev.zero.io_package.Const.BleService.ACTION_STOP_DEBUG_SCAN":
				case "dev.zero.io_package.Const.BleService.ACTION_STOP_SCAN":
					LogCollector.write("~~~ BLUETOOTH_DEBUG", "Service stopped");
					// Stops each device's timer before the alarm and the scan are torn down.
					for (Map.Entry<String, Device> entry : devices.entrySet()) {
						Device key = devices.get(entry.getKey());
						key.stopTimer();
					}
					// Without this cancel, the pending ALIVE_SERVICE alarm would start the service
					// again within 10 seconds.
					cancelServiceWakeup();
					stopScanning();
					stopSelf();
					stopForeground(true);
					break;

				case "dev.zero.io_package.Const.BleService.ACTION_START_DEBUG_SCAN":
					debugScanning = true;
					startScanning();
					break;
				case "ru.dordedor.domofon.prodomofon.ble.RESTART_SERVICE":
					LogCollector.write("~~~ BLUETOOTH_DEBUG", "Service restarted");

					if (Config.isBleOn()) {
						startScanning();
					}
					break;
				// Alarm tick from keepAlive. It restarts scanning if BLE is enabled (tryScanning
				// stops a running scan first), then schedules the next tick.
				case "ru.dordedor.domofon.prodomofon.ble.ALIVE_SERVICE":
					Utils.p(TAG, " Config.isBleOn(): " + Config.isBleOn() + " scannerStarted: " + scannerStarted);

					if (Config.isBleOn()) {
						startScanning();
					}

					keepAlive();
					break;
			}
		}

		// START_STICKY has the system recreate the service after it is killed and deliver a null
		// intent, which the null checks above skip.
		return Service.START_STICKY;
	}

	@Nullable
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		LogCollector.write("~~~ BLUETOOTH_DEBUG", "Service destroyed");
		stopScanning();

		unregisterReceiver(bluetoothReceiver);

		// Removes the foreground notification (its id is the hash startForeground uses) and the
		// id-101 notification shared by the Bluetooth-off and error alerts.
		clearNotification(RestService.class.getSimpleName().hashCode());
		clearNotification(101);

		EventBus.getDefault().unregister(this);

		if (userDisposable != null) {
			userDisposable.dispose();
		}
		// If BLE is still enabled in settings, an alarm brings the service back one second later
		// with RESTART_SERVICE.
		if (Config.isBleOn()) {
			makeDelayRestart();
		}

		super.onDestroy();
	}

	/**
	 * Handles commands posted on the EventBus. getDeviceByMac creates a Device for an unknown MAC,
	 * so calibration and door opening always get a device. OPEN_DOOR passes fromUser=true, so a
	 * gate reply is handled like an ordinary door reply and is not recorded in gates.
	 */
	@Subscribe
	public void onEvent(BleEvent event) {
		if (event.getAction().equals(BleEvent.Action.CALLIBRATE_DEVICE)) {
			Device device = getDeviceByMac(event.getMac());
			Utils.p(TAG, "Calibrate device: " + device.getMac());
			device.calibration();
		}
		if (event.getAction().equals(BleEvent.Action.OPEN_DOOR)) {
			Device device = getDeviceByMac(event.getMac());
			Utils.p(TAG, "Open door " + device.getMac());
			openDoor(device, true, 500);
		}

		if (event.getAction().equals(BleEvent.Action.REGISTER_DEVICES)) {
			Utils.p(TAG, "Action REGISTER_DEVICES not implemented");
		}

		if (event.getAction().equals(BleEvent.Action.STOP_REGISTER)) {
			// Timers are stopped before the map is cleared, so no dropped device keeps a running
			// timer.
			for (Device device : devices.values()) device.stopTimer();
			devices.clear();
		}
	}


	/**
	 * Reacts to adapter power changes. On OFF it stops the scan and swaps the ongoing notification
	 * for a Bluetooth-off alert with id 101. On ON it removes that alert, restores the working
	 * notification and resumes scanning. Both happen only when Config.isBleOn().
	 */
	private final BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, @NonNull Intent intent) {
			final String action = intent.getAction();

			if (action != null && action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
				// A missing extra defaults to ERROR, which matches no case and is ignored.
				final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
				switch (state) {
					case BluetoothAdapter.STATE_OFF:
						LogCollector.write("~~~ BLUETOOTH_DEBUG", "Bluetooth OFF");
						if (Config.isBleOn()) {
							stopScanning();
							clearNotification(RestService.class.getSimpleName().hashCode());
							showNotificationBluetoothOff();
						}
						break;
					case BluetoothAdapter.STATE_TURNING_OFF:
						LogCollector.write("~~~ BLUETOOTH_DEBUG", "Bluetooth Turning off...");
						break;
					case BluetoothAdapter.STATE_ON:
						LogCollector.write("~~~ BLUETOOTH_DEBUG", "Bluetooth ON");
						if (Config.isBleOn()) {
							clearNotification(101);
							showWorkingNotification();
							startScanning();
						}
						break;
					case BluetoothAdapter.STATE_TURNING_ON:
						LogCollector.write("~~~ BLUETOOTH_DEBUG", "Turning Bluetooth on...");
						break;

				}
			}
		}
	};

	private final ScanCallback scanCallback = new ScanCallback() {

		@Override
		public void onScanResult(int callbackType, ScanResult result) {
			super.onScanResult(callbackType, result);

			if (result.getScanRecord() != null) {

				// Uses the whole raw advertisement rather than just the manufacturer field. The
				// fixed offsets 25–28 index into this full array.
				byte[] manufacturerSpecificData = result.getScanRecord().getBytes();
				boolean isBeaconBeef = checkIsBeef(manufacturerSpecificData);
				String macAddress = result.getDevice().getAddress();

				if (debugScanning && manufacturerSpecificData != null && manufacturerSpecificData.length > 28) {
					// Reads big-endian 16-bit values: bytes 0x12 and 0x34 give 0x12*256+0x34 =
					// 4660. The & 255 turns Java's signed bytes back into 0–255.
					int major = ((manufacturerSpecificData[25] & 255) * 256) + (manufacturerSpecificData[26] & 255);
					int minor = ((manufacturerSpecificData[27] & 255) * 256) + (manufacturerSpecificData[28] & 255);
					LogCollector.write("~~~ BLUETOOTH_DEBUG", String.format("isBeef: %s [%04X:%04X] MAC: %s", isBeaconBeef, major, minor, macAddress));
				}

				if (!isBeaconBeef) {
					return;
				}

				Device device = getDeviceByMac(macAddress);
				// RSSI is negated into a positive magnitude, so -70 dBm is stored as 70 and a
				// smaller number means a closer device.
				device.setRssi(result.getRssi() * -1);
				device.addRssi(result.getRssi() * -1);

				device.onBeacon();

				// Applies the configured RSSI limit, parsed from its string setting, just before
				// inRange() is evaluated.
				device.setAverage(Integer.parseInt(Config.getRSSILimit()));

				// Если девайс в радиусе action.
				if (device.inRange()) {
					// Если девайса не было на карте
					if (!device.isAvailable()) {
						LogCollector.write("~~~ BLUETOOTH_DEBUG", String.format("Device %s REACHABLE ", device.getMac()));
						try {
							Utils.vibrate(getContext(), 200);

							// Each new arrival gets a full budget of 10 open attempts.
							tryNum = 10;


							device.setFirstTry(true);

							// An unknown MAC triggers an automatic open request (fromUser false,
							// 100). A MAC already known as a gate only updates the widgets with
							// its stored contract.
							if (!gates.containsKey(device.getMac())) {
								openDoor(device, false, 100);
							} else {
								DomofonWidgetProvider.updateWidgetsWhenGatesFounded(getContext(), gates.get(device.getMac()),
										device.getMac());
								success(device);
							}


						} catch (Exception e) {
							LogCollector.write("~~~ BLUETOOTH_DEBUG", "exception: " + e.getMessage());
							UtilHelper.log(e.toString());
							e.printStackTrace();
						}
					}

					// Re-armed on every in-range result. The callback given here vibrates and
					// tells the widgets the gates are lost, with 15000 ms passed as the timeout.
					device.setAvailable(
							() -> {
								LogCollector.write("~~~ BLUETOOTH_DEBUG", String.format("Device %s not available any more ", device.getMac()));
								Utils.vibrate(getContext(), 200);

								DomofonWidgetProvider.updateWidgetsWhenGatesLost(getContext());
							},
							15000);
				}


				// update info about devices for sync device widget and notification into app
				if (EventBus.getDefault().hasSubscriberForEvent(BleEvent.class)) {
					// Events are built only when some subscriber exists. Two events with the same
					// payload are posted, UPDATE_DEVICE and GET_INFO, for their different
					// listeners.
					BleEvent updateDevEvent = new BleEvent(BleEvent.Action.UPDATE_DEVICE);
					updateDevEvent.setMac(device.getMac());
					updateDevEvent.setAverage(device.getAverage());
					updateDevEvent.setRssi(device.getRssi());
					updateDevEvent.setBeaconsPerSecond(device.getBeaconsPerSecond());
					EventBus.getDefault().post(updateDevEvent);

					BleEvent getInfoEvent = new BleEvent(BleEvent.Action.GET_INFO);
					getInfoEvent.setMac(device.getMac());
					getInfoEvent.setAverage(device.getAverage());
					getInfoEvent.setRssi(device.getRssi());
					getInfoEvent.setBeaconsPerSecond(device.getBeaconsPerSecond());
					EventBus.getDefault().post(getInfoEvent);
				}

			}

		}

		@Override
		public void onScanFailed(int errorCode) {
			super.onScanFailed(errorCode);
			LogCollector.write("~~~ BLUETOOTH_DEBUG", "Scan failed with error " + errorCode);
			// В случае ошибки сканирования: the ALIVE_SERVICE alarm starts the scan again later.
			keepAlive();
		}
	};

	/**
	 * Only logs when no scanner has been obtained yet. stopScan throws IllegalStateException when
	 * the adapter is off; that exception is logged, and scannerStarted then stays unchanged.
	 */
	@SuppressLint("MissingPermission")
	private void stopScanning() {
		if (bluetoothLeScanner != null) {
			try {
				LogCollector.write("~~~ BLUETOOTH_DEBUG", "Stop scanning");
				bluetoothLeScanner.stopScan(scanCallback);
				scannerStarted = false;
			} catch (IllegalStateException e) {
				Utils.e(e.getLocalizedMessage());
				e.printStackTrace();
			}
		} else {
			Utils.p(TAG, "Stop scanning ### bluetoothLeScanner is null");
		}
	}

	/**
	 * On Android 12 and later, scanning needs the runtime BLUETOOTH_SCAN permission. Without it
	 * the user gets a toast and no scan starts; older versions go straight to tryScanning.
	 */
	private void startScanning() {
		Utils.p(TAG, "1");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			int permissionCheck = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.BLUETOOTH_SCAN);
			boolean permissionGranted = permissionCheck == PackageManager.PERMISSION_GRANTED;

			if (permissionGranted) {
				Utils.p(TAG, "2");
				tryScanning();
			} else {
				Utils.p(TAG, "Дайте разрешение Bluetooth SCAN");
				Utils.showToastInNewThread(getContext(), "Дайте разрешение Bluetooth SCAN");
			}
		} else {
			Utils.p(TAG, "3");
			tryScanning();
		}

	}

	@SuppressLint("MissingPermission")
	private void tryScanning() {

		// The scanner is fetched each time because getBluetoothLeScanner returns null while the
		// adapter is off.
		bluetoothLeScanner = bluetoothAdapter.getBluetoothLeScanner();

		if (bluetoothLeScanner != null) {
			Utils.p(TAG, "tryScanning() ####");

			// Stops the previous scan first. Otherwise startScan with the already-registered
			// callback would fail with SCAN_FAILED_ALREADY_STARTED.
			if (scannerStarted) {
				LogCollector.write("~~~ BLUETOOTH_DEBUG", "Stop scanning before start");
				bluetoothLeScanner.stopScan(scanCallback);
			}

			ScanFilter.Builder scanFilterBuilder = new ScanFilter.Builder();

			// An empty data array with no mask matches any advertisement carrying this
			// manufacturer id. The major/minor check happens later in checkIsBeef.
			scanFilterBuilder.setManufacturerData(0x4C, new byte[]{}); // Apple, iBeacon Advertisement Type

			ScanSettings.Builder scanSettingsBuilder = new ScanSettings.Builder();
			scanSettingsBuilder.setReportDelay(0); // Call onScanResult immediately after beacon found.
			scanSettingsBuilder.setScanMode(ScanSettings.SCAN_MODE_BALANCED);

			ScanSettings settings = scanSettingsBuilder.build();

			tryNum = 10;

			LogCollector.write("~~~ BLUETOOTH_DEBUG", "Start scanning");
			showWorkingNotification();
			bluetoothLeScanner.startScan(Collections.singletonList(scanFilterBuilder.build()), settings, scanCallback);
			scannerStarted = true;

		} else {
			LogCollector.write("~~~ BLUETOOTH_DEBUG", "bluetoothLeScanner is null");
		}
	}

	/**
	 * Requires at least 29 bytes so that index 28 exists; shorter or null records never match.
	 */
	private boolean checkIsBeef(byte[] mManufacturerSpecificData) {
		if (mManufacturerSpecificData == null || mManufacturerSpecificData.length <= 28) {
			return false;
		}
		int major = ((mManufacturerSpecificData[25] & 255) * 256) + (mManufacturerSpecificData[26] & 255);
		int minor = ((mManufacturerSpecificData[27] & 255) * 256) + (mManufacturerSpecificData[28] & 255);
		return (major == 57005 && minor == 48879); //0xDEAD 0xBEEF
	}

	/**
	 * Marks the device available with a no-op lost callback. It then stores a Java-serialized
	 * UPDATE_DEVICE event (MAC, average, RSSI), Base64-encoded with default flags, in the DEVICES
	 * preferences under "device_" plus the device id. If BleEvent is not Serializable, writeObject
	 * throws an IOException, which is only printed.
	 */
	private void success(Device device) {
		// Device is available
		device.setAvailable(() -> {}, 15000);
		try {
			BleEvent event = new BleEvent(BleEvent.Action.UPDATE_DEVICE);
			event.setMac(device.getMac());
			event.setAverage(device.getAverage());
			event.setRssi(device.getRssi());


			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(bos);
			oos.writeObject(event);
			oos.close();
			String s = Base64.encodeToString(bos.toByteArray(), 0);

			Utils.p(TAG, "Serialize: " + s);
			getPrefs().edit().putString("device_" + device.getId(), s).apply();

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends at most one open-door request per call; the device's opening flag makes overlapping
	 * calls return early. With tryNum at 0 it reports failure instead: a CANT_OPEN_DOOR event if
	 * the app is in the foreground and subscribed, otherwise the error notification.
	 */
	private void openDoor(Device device, boolean fromUser, int delay) {
		LogCollector.write("~~~ BLUETOOTH_DEBUG", "Trying open door. Try №" + tryNum);

		if (device.isOpening()) {
			Utils.p(TAG, "Opening in process");
			return;
		}

		if (tryNum == 0) {
			if (EventBus.getDefault().hasSubscriberForEvent(BleEvent.class) && isAppInForeground()) {
				EventBus.getDefault().post(new BleEvent(BleEvent.Action.CANT_OPEN_DOOR));
			} else {
				showErrorNotification();
			}
		} else {
			device.setOpening(true);
			tryNum--;


			if (device.isConnectable()) {
				device.setOpening(false);
			} else {
				// Sends isFirstTry with the request; it is set to true when the device comes into
				// range.
				getRestClient().openDoorFromBle(device.getMac(), device.isFirstTry())
				                                   .subscribe(data -> {
					                                   // An automatic open that hits a gate is not treated
					                                   // as a door open. The gate is recorded in gates, so
					                                   // later arrivals of this MAC skip the request.
					                                   if (!fromUser && data.isGate()) {
						                                   device.setOpening(false);
						                                   DomofonWidgetProvider.updateWidgetsWhenGatesFounded(getContext(), data.getContract(),
								                                   device.getMac());
						                                   success(device);
						                                   gates.put(device.getMac(), data.getContract());
					                                   } else {
						                                   device.setOpening(false);
						                                   if (data.getType().equals("success")) {
							                                   Utils.showToastInNewThread(getContext(), R.string.door_opened);

							                                   if (device.isFirstTry()) {
								                                   LogCollector.write("~~~ BLUETOOTH_DEBUG", "Door " + device.getMac() + " is opened");
							                                   }

							                                   success(device);
						                                   } else {
							                                   Utils.showToastInNewThread(getContext(), Utils.format(getContext(), R.string.cant_open_door_error, data.getMessage()));

							                                   // Retries after one second only if the device is
							                                   // still available, and each retry uses another
							                                   // attempt. Starting from 10, the tenth request
							                                   // leaves tryNum at 0, and the next call reports
							                                   // failure.
							                                   new android.os.Handler().postDelayed(() -> {
								                                   if (device.isAvailable()) {
									                                   openDoor(device, fromUser, delay);
								                                   }
							                                   }, 1000);
						                                   }
					                                   }
				                                   }, throwable -> {
					                                   Utils.p(TAG, "open door error");
					                                   device.setOpening(false);
					                                   String errorMsg = "";

					                                   if (throwable instanceof HttpException) {
						                                   Response<?> response = ((HttpException) throwable).response();
						                                   if (response != null && response.errorBody() != null) {
							                                   // Reads the server's error body so it can be
							                                   // appended to the toast text.
							                                   errorMsg = response.errorBody().string();
						                                   }
					                                   }

					                                   Utils.showToastInNewThread(getContext(), throwable.getMessage() + " " + errorMsg);

					                                   if (throwable instanceof HttpException) {
						                                   Utils.p(TAG, "throwable: " + throwable.getMessage());
						                                   // Responses 402 and 403 end the retry loop at once.
						                                   // Other HTTP and network errors are retried like a
						                                   // failed reply.
						                                   if (((HttpException) throwable).code() == 402 || ((HttpException) throwable).code() == 403) {
							                                   Utils.p(TAG, "network error 402 or 403");
							                                   return;
						                                   }
					                                   }

					                                   new android.os.Handler().postDelayed(() -> {
						                                   if (device.isAvailable()) {
							                                   openDoor(device, fromUser, delay);
						                                   }
					                                   }, 1000);

				                                   });
			}
		}
	}

	/**
	 * On Android 8 and later, creates or refreshes a silent channel with minimum importance. It
	 * then puts the service in the foreground with an ongoing notification that opens
	 * NewBLEActivity when tapped.
	 */
	private void showWorkingNotification() {
		Intent intent = new Intent(this, NewBLEActivity.class);
		PendingIntent pendingIntent = PendingIntentCompat.getFromStack(getContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		// The same channel id is used by the Bluetooth-off and error notifications, so all three
		// share this channel.
		String channelId = String.valueOf(BleService.class.getSimpleName().hashCode());
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
			CharSequence name = getString(R.string.bluetooth_service) + " работает в фоне. Рекомендуется не удалять уведомление.";
			int importance = NotificationManager.IMPORTANCE_MIN;
			NotificationChannel notificationChannel = new NotificationChannel(channelId, name, importance);

			notificationChannel.setSound(null, null);
			NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.createNotificationChannel(notificationChannel);
		}

		Notification notification = new NotificationCompat.Builder(getContext(), channelId)
				.setTicker(getString(R.string.bluetooth_service))
				.setContentTitle(getString(R.string.bluetooth_service))
				.setContentText(getString(R.string.bluetooth_service_in_progress))
				.setPriority(NotificationCompat.PRIORITY_DEFAULT)
				.setOngoing(true)
				.setForegroundServiceBehavior(NotificationCompat.FOREGROUND_SERVICE_IMMEDIATE)
				.setSmallIcon(R.drawable.ic_orbitaappbarlogo)
				.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
				.setColor(ContextCompat.getColor(getContext(), R.color.colorAccent))
				.setSound(null)
				.setContentIntent(pendingIntent).build();
		// Calling startForeground again with the same id replaces the existing notification
		// instead of adding another.
		startForeground(RestService.class.getSimpleName().hashCode(), notification);
		LogCollector.write("~~~ BLUETOOTH_DEBUG", "WorkingNotification showed");
	}

	private void showNotificationBluetoothOff() {
		String channelId = String.valueOf(BleService.class.getSimpleName().hashCode());
		Notification notification = NotificationBuilder.buildNotificationHighPriority(getContext(), channelId, getString(R.string.bluetooth),
				getString(R.string.bluetooth_off));

		// The Bluetooth-off and error notifications share id 101, so each replaces the other;
		// STATE_ON cancels it.
		notificationManager.notify(101, notification);
	}

	private void showErrorNotification() {
		String channelId = String.valueOf(BleService.class.getSimpleName().hashCode());
		Notification notification = NotificationBuilder.buildNotificationHighPriority(getContext(), channelId, getString(R.string.error),
				getString(R.string.can_not_open_door));
		Intent intent = new Intent(this, NewBLEActivity.class);
		intent.setAction(BleEvent.Action.CANT_OPEN_DOOR.name());
		// Sets the action to CANT_OPEN_DOOR so the opened activity can tell this tap apart from
		// the working notification's.
		notification.contentIntent = PendingIntentCompat.getFromStack(getContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		notificationManager.notify(101, notification);
	}

	private void clearNotification(int notificationId) {
		notificationManager.cancel(notificationId);
	}

	private Context getContext() {
		return getApplicationContext();
	}

	/**
	 * Reads this process's importance. Only IMPORTANCE_FOREGROUND counts; any other state falls
	 * back to the error notification.
	 */
	private boolean isAppInForeground() {
		ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
		ActivityManager.getMyMemoryState(info);
		return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
	}

	private Device getDeviceByMac(String mac) {
		Device result = devices.get(mac);

		if (result == null) {
			result = new Device(mac);
			devices.put(mac, result);
		}
		return result;
	}

	private SharedPreferences getPrefs() {
		return getSharedPreferences("DEVICES", MODE_PRIVATE);
	}

	/**
	 * Created lazily. It reuses the global RestClient instance when one exists and builds its own
	 * otherwise.
	 */
	private RestClient getRestClient() {
		if (restClient == null) {
			if (RestClient.getInstance() != null) {
				restClient = RestClient.getInstance();
			} else {
				restClient = new RestClient(Utils.isSipEnabled(getContext()));
			}
		}
		return restClient;
	}

	/**
	 * Looks for this class among running services in the foreground state. On Android 8 and later,
	 * getRunningServices returns only the caller's own services, which is all this check needs.
	 */
	public static boolean isServiceRunningInForeground(Context context) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if (BleService.class.getName().equals(service.service.getClassName())) {
				if (service.foreground) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * AlarmManager.set is one-shot. The repeat comes from ALIVE_SERVICE and onScanFailed calling
	 * keepAlive again.
	 */
	private void keepAlive() {
		AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
		alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 10000, makeAlarmIntent());
	}

	/**
	 * Cancel matches an equal PendingIntent: the same request code, component and action that
	 * makeAlarmIntent builds. That is why both use that method.
	 */
	private void cancelServiceWakeup() {
		AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
		alarmManager.cancel(makeAlarmIntent());
	}

	/**
	 * Uses the same request code as the alive alarm but a different action. Intents that differ in
	 * action yield distinct PendingIntents, so this does not replace or cancel the alive alarm.
	 */
	private void makeDelayRestart() {
		Utils.p(TAG, "makeDelayRestart()");
		AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
		Intent intent = new Intent(this, BleService.class);
		intent.setAction("ru.dordedor.domofon.prodomofon.ble.RESTART_SERVICE");
		PendingIntent pendingIntent = PendingIntentCompat.getForegroundService(this, BleService.class.getSimpleName().hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
		alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 1000, pendingIntent);
	}

	private PendingIntent makeAlarmIntent() {
		Intent intent = new Intent(this, BleService.class);
		intent.setAction("ru.dordedor.domofon.prodomofon.ble.ALIVE_SERVICE");
		return PendingIntentCompat.getForegroundService(this, BleService.class.getSimpleName().hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

}
