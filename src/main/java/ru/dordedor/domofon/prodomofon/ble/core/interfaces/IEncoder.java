/*
 * Empty type returned by AbstractBluetoothService.getEncoder; it declares no methods.
 */
package ru.dordedor.domofon.prodomofon.ble.core.interfaces;

public interface IEncoder {

}
