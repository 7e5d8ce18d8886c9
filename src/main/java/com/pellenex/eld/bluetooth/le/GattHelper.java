/*
 * Holds the UUID strings for the device's GATT service, its read and write characteristics and the
 * standard device-name service, and builds the broadcast filter and notification set that
 * Bluetooth LE code uses with them; every helper is static and keeps no state.
 */
package com.pellenex.eld.bluetooth.le;

import android.content.IntentFilter;

import java.util.HashSet;
import java.util.Set;

/**
 * Provides UUIDs of the Gatt Services and Characteristics.
 * */
public class GattHelper {
    public static final String ELD_SERVICE = "49535343-fe7d-4ae5-8fa9-9fafd205e455";

    /**
     * Incoming data arrives on this characteristic; it is the only entry in the notification set
     * and the only UUID isELDReadCharacteristic accepts.
     */
    public static final String ELD_READ_CHARACTERISTIC = "49535343-1e4d-4bd9-ba61-23c647249616";
    public static final String ELD_WRITE_CHARACTERISTIC = "49535343-8841-43f4-a8d4-ecbe34729bb3";

    /**
     * Written in the 128-bit Bluetooth base UUID form of the 16-bit values 0x1800 and 0x2A00.
     */
    public static String DEVICE_NAME_SERVICE = "00001800-0000-1000-8000-00805f9b34fb";
    public static String DEVICE_NAME__CHARACTERISTIC = "00002a00-0000-1000-8000-00805f9b34fb";

    /**
     * A receiver registered with this filter gets the eleven connection, discovery, descriptor,
     * data, bond, RSSI and device-connected actions; matching is exact, so a broadcaster must use
     * these same strings.
     */
    public static IntentFilter makeGattUpdateIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("br.com.jalnotor.positron.le.BluetoothPSTService.ACTION_GATT_CONNECTED");
        intentFilter.addAction("br.com.jalnotor.positron.le.BluetoothPSTService.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("br.com.jalnotor.positron.le.BluetoothPSTService.ACTION_GATT_SERVICES_DISCOVERED");
        intentFilter.addAction("br.com.jalnotor.positron.le.BluetoothPSTService.ACTION_GATT_DESCRIPTOR_WRITTEN");
        intentFilter.addAction("br.com.jalnotor.positron.le.BluetoothPSTService.ACTION_DATA_AVAILABLE");
        intentFilter.addAction("br.com.jalnotor.positron.le.BluetoothPSTService.ACTION_BOND_NONE");
        intentFilter.addAction("br.com.jalnotor.positron.le.BluetoothPSTService.ACTION_BOND_BONDING");
        intentFilter.addAction("br.com.jalnotor.positron.le.BluetoothPSTService.ACTION_BOND_BONDED");
        intentFilter.addAction("br.com.jalnotor.positron.le.BluetoothPSTService.ACTION_BOND_SEEMS_TO_BE_BONDED");
        intentFilter.addAction("br.com.jalnotor.positron.le.BluetoothPSTService.ACTION_RSSI_AVAILABLE");
        intentFilter.addAction("br.com.jalnotor.positron.le.BluetoothPSTService.ACTION_DEVICE_CONNECTED");

        return intentFilter;
    }

    /**
     * Builds a new mutable set on each call, so a caller that adds to it does not change what
     * other callers get.
     */
    public static Set<String> makeEldCharacteristicsToBeNotified() {
        Set<String> elements = new HashSet<String>();
        elements.add(ELD_READ_CHARACTERISTIC);

        return elements;
    }

    /**
     * Calls equals on the constant, so a null uuid gives false rather than an exception; the match
     * is case-sensitive, so an upper-case UUID string does not match.
     */
    public static boolean isELDReadCharacteristic(String uuid) {
        return ELD_READ_CHARACTERISTIC.equals(uuid);
    }
}
