/*
 * Tracks one nearby device by MAC address: how often its beacons arrive, whether its signal counts
 * as in range, and whether it was seen recently. Callers feed each scan hit to onBeacon, setRssi
 * and addRssi. A one-second timer turns onBeacon calls into a per-second rate, and setAvailable
 * arms a second timer that clears availability after a delay. Calling calibration makes addRssi
 * collect samples whose mean becomes the threshold that inRange compares the recent mean against.
 * stopTimer cancels both timers.
 */
package ru.dordedor.domofon.prodomofon.ble.core;

import android.util.Log;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Holds device information, designed to store
 * last active time and availability based on that.
 */

public class Device {
    /**
     * Written by the beacon timer thread and read without a lock by getBeaconsPerSecond, hence
     * volatile; holds the count from the last complete second.
     */
    private volatile int beaconsPerSecond;
    /**
     * Counts onBeacon calls since the last tick; changed only under the Device lock.
     */
    private int beaconCounter;
    private Timer beaconTimer;

    /**
     * Samples gathered while calibrating; cleared by calibration and averaged once it holds 51
     * entries.
     */
    private ArrayList<Integer> callibrateRssi;
    /**
     * Sliding window of at most five recent readings used by inRange.
     */
    private ArrayList<Integer> lastRssi;
    /**
     * Threshold used by inRange; stays 75 until a calibration finishes or setAverage replaces it.
     */
    private int average = 75;

	private boolean callibrate;
    private long mLastActiveTime = 0;
    private boolean mAvailable = false;
    /**
     * Fallback value for inRange while the window is empty.
     */
    private int rssi = -1000; // bad signal
    private Timer timer;

    private String mMac;

    private byte params;
    private String mName;
    private Integer mId;
    private boolean firstTry;
        private boolean opening;

    public Integer getId() {
        return mId;
    }

    public String getMac() {
        return mMac;
    }

    public String getName(){
        return  mName;
    }

    public boolean isFirstTry() {
        return firstTry;
    }
        public boolean isOpening() {
        return opening;
    }
        public void setOpening(boolean opening) {
        this.opening = opening;
    }


    public void setFirstTry(boolean firstTry) {
        this.firstTry = firstTry;
    }

    /**
     * Both constructors set the same defaults: id starts at -1, firstTry at true and opening at
     * false.
     */
    public Device(String mac) {
        this.callibrateRssi = new ArrayList<>();
        this.lastRssi = new ArrayList<>();
        this.beaconsPerSecond = 0;
        this.average = 75;
        this.mLastActiveTime = 0;
        this.mAvailable = false;
        this.rssi = -1000;
        this.callibrate = false;

        this.mMac = mac;
        this.mId = -1;
        firstTry = true;
        opening = false;
    }

    public Device(String name, String mac) {
        this.callibrateRssi = new ArrayList<>();
        this.lastRssi = new ArrayList<>();
        this.beaconsPerSecond = 0;
        this.average = 75;
        this.mLastActiveTime = 0;
        this.mAvailable = false;
        this.rssi = -1000;
        this.callibrate = false;

        this.mName = name;
        this.mMac = mac;
        this.mId = -1;
        firstTry = true;
        opening = false;
    }

    /**
     * Starts a repeating one-second timer on the first call after creation or stopTimer. Each tick publishes the number
     * of calls counted during the previous second and resets the counter, so getBeaconsPerSecond
     * stays 0 until a second has passed.
     */
    public synchronized void onBeacon(){
        if (beaconTimer == null) {
            beaconTimer = new Timer();
            beaconTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    synchronized (Device.this) {
                        beaconsPerSecond = beaconCounter;
                        beaconCounter = 0;
                    }
                }
            }, 1000, 1000);
        }

        // Runs under the same lock as the tick, so no increment is lost between the tick's read
        // and its reset.
        beaconCounter++;
    }

    public void addRssi(int rssi){
        if (this.callibrate) {
            int average;
            Log.d("LOG_BLE-SERVICE", "Callibrating... => " + rssi + " => " + callibrateRssi.size());
            this.callibrateRssi.add(rssi);
            // The size exceeds 50 only after the 51st sample, which ends calibration; integer
            // division truncates toward zero, so 51 samples summing to -3570 give -70.
            if (this.callibrateRssi.size() > 50) {
                Log.d("LOG_BLE-SERVICE", "Callibrate end");
                this.callibrate = false;
                average = 0;
                for (int rs: this.callibrateRssi) average += rs;
                average /= this.callibrateRssi.size();
                this.average = average;
                Log.d("LOG_BLE-SERVICE", "average: " + this.average);
            }
        }
        else {
            this.lastRssi.add(rssi);
            // Dropping the oldest entry keeps the window at five: a sixth reading evicts the first
            // one.
            if (this.lastRssi.size() > 5) this.lastRssi.remove(0);
        }
    }

    public int getBeaconsPerSecond() {
        return beaconsPerSecond;
    }
    public void setBeaconsPerSecond(int bps){
        this.beaconsPerSecond = bps;
    }
    public boolean isConnectable() {
        // True only when the lowest bit of params is set, e.g. 0b011 gives true and 0b010 false.
        return (params & 0b1) == 0b1;
    }

    public void setMac(String mac) {
        this.mMac = mac;
    }

    public void setAverage(int average) {
        this.average = average;
    }
    public int getAverage() {
        // While calibrating, reports the samples still needed instead of the threshold: 50 at the
        // start, 30 after 20 samples and 0 after 50; the 51st sample ends calibration.
        return callibrate ? 50 - callibrateRssi.size() : average;
    }
    public void setRssi(int rssi) {
        this.rssi = rssi;
    }
    public int getRssi() {
        return this.rssi;
    }
    public boolean inRange() {
        // Becomes the mean of the window, or stays the last setRssi value when the window is
        // empty; a window of -60, -70 and -80 gives -70, which is below the default 75, so the
        // result is true.
        int medianRssi = rssi;
        if (callibrate) return false;
        if (lastRssi.size() >= 1) {
            int ma = 0;
            for (int a: lastRssi) ma += a;
            medianRssi = ma/lastRssi.size();
        }
        return (medianRssi < average);
    }

    /**
     * Restarts sampling from scratch; until 51 samples arrive, inRange returns false and
     * getAverage counts down.
     */
    public void calibration() {
        this.callibrateRssi.clear();
        this.callibrate = true;
    }

    /**
     * Marks the device as available and (re)starts a timer that marks it
     * unavailable and runs the given callback after the given delay in milliseconds.
     */
    public void setAvailable(final Runnable runnable, int delay) {
        this.mAvailable = true;
        this.mLastActiveTime = System.currentTimeMillis();
        // Cancelling the earlier timer means only the latest delay counts, so each sighting pushes
        // the expiry back; the callback runs on the Timer thread.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        this.timer = new Timer();
        this.timer.schedule(new TimerTask() {
            @Override
            public void run() {
                mAvailable = false;
                runnable.run();
            }
        }, delay);
    }

    public synchronized void stopTimer() {
        // After both timers are cancelled, the next onBeacon call starts a fresh rate timer.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (beaconTimer != null) {
            beaconTimer.cancel();
            beaconTimer = null;
        }
    }

    /**
     * If device is available (scanned in certain time from current)
     * @return boolean
     */
    public boolean isAvailable() {
        return mAvailable;
    }
}
