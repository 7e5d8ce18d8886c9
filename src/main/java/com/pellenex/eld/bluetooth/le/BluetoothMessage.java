package com.pellenex.eld.bluetooth.le;

import android.bluetooth.BluetoothGattCharacteristic;

/**
 * One queued GATT write: the characteristic, the bytes and the OPEN message type they carry.
 */
public class BluetoothMessage {

    private final BluetoothGattCharacteristic characteristic;
    private final byte[] message;
    private final int messageType;

    public BluetoothMessage(BluetoothGattCharacteristic characteristic, byte[] message, int messageType) {
        this.characteristic = characteristic;
        this.message = message;
        this.messageType = messageType;
    }

    public BluetoothGattCharacteristic getCharacteristic() {
        return characteristic;
    }

    public byte[] getMessage() {
        return message;
    }

    public int getMessageType() {
        return messageType;
    }
}
