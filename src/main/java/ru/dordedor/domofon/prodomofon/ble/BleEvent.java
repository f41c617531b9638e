/*
 * Serializable event that describes one Bluetooth action and, where relevant, the device it
 * concerns: its address, name and signal figures. Being Serializable, it can be placed in an
 * Intent or Bundle extra.
 */
package ru.dordedor.domofon.prodomofon.ble;

import java.io.Serializable;
import java.util.ArrayList;

public class BleEvent implements Serializable {
    /**
     * Kinds of event; the action is fixed by the constructor and has no setter.
     */
    public enum Action {
        CANT_OPEN_DOOR, OPEN_DOOR,
        UPDATE_DEVICE, CALLIBRATE_DEVICE,
        REGISTER_DEVICES, STOP_REGISTER,
        GET_INFO
    }
    private Action action;
    private String mac;
    private String name;

    /**
     * Stays 0 until setAverage is called; beaconsPerSecond behaves the same way.
     */
    private int average = 0;
    /**
     * Defaults to -1000, far below any real received signal strength, so an event with no reading
     * can be told apart from one that has a reading.
     */
    private int rssi = -1000;
    private int beaconsPerSecond = 0;

    private ArrayList<Integer> successRssi = new ArrayList<>();

    public BleEvent(Action action){
        this.action = action;
    }

    public Action getAction() {
        return action;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getMac() {
        return mac;
    }

    public String getName() {
        return name;
    }

    public int getAverage() {
        return average;
    }

    public void setAverage(int average) {
        this.average = average;
    }

    public int getRssi() {
        return rssi;
    }

    public int getBeaconsPerSecond() {
        return beaconsPerSecond;
    }

    public void setBeaconsPerSecond(int beaconsPerSecond) {
        this.beaconsPerSecond = beaconsPerSecond;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }
}
