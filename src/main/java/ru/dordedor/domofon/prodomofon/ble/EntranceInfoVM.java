/*
 * Wraps an EntranceInfo for data binding. It exposes whether a BLE device is bound and a binding
 * adapter that shows the device's id and address, or a no-device message.
 */
package ru.dordedor.domofon.prodomofon.ble;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.BaseObservable;
import androidx.databinding.BindingAdapter;

import dev.zero.application.Utils;
import dev.zero.application.network.models.BleDevice;
import dev.zero.application.network.models.EntranceInfo;

import ru.dordedor.domofon.prodomofon.R;

public class EntranceInfoVM extends BaseObservable {

	private EntranceInfo info;

	public EntranceInfoVM(EntranceInfo info) {
		this.info = info;
	}

	public EntranceInfo getInfo() {
		return info;
	}

	/**
	 * Used in layouts as the deviceTitle attribute; a null device shows the no_bind_device string.
	 */
	@BindingAdapter("deviceTitle")
	public static void setDeviceTitle(AppCompatTextView textView, BleDevice device) {
		if (device != null) {
			textView.setText(Utils.format(textView.getContext(), R.string.binded_device, device.getDeviceId(), device.getAddress()));
		} else {
			textView.setText(R.string.no_bind_device);
		}
	}

	/**
	 * Data binding reads this as the deviceVisibility property; it is true only when the entrance
	 * has a bound device.
	 */
	public boolean getDeviceVisibility() {
		return info.getDevice() != null;
	}

}
