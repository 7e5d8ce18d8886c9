/*
 * Relays the system's Bluetooth bond-state broadcasts into the app's LocalBroadcastManager, where
 * the dongle-connection presenter registers its own receiver, and logs the new bond state.
 */
package com.pellenex.eld.bluetooth.dongle;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import timber.log.Timber;

public class BluetoothBondReceiver extends BroadcastReceiver {

    public static final String ACTION_BOND = "com.pellenex.eld.bluetooth.dongle.ACTION_BOND";

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        Timber.d("> BT Connection: action received: " + action);

        if (action.equals(BluetoothDevice.ACTION_BOND_STATE_CHANGED)) {
            final int state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.ERROR);
            // The intent is forwarded before the state is examined, so local receivers get every
            // bond change, including ERROR when the state extra is missing.
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            switch (state) {
                case BluetoothDevice.BOND_BONDING:
                    Timber.d("> BT Connection: Bonding");
                    break;
                case BluetoothDevice.BOND_BONDED:
                    Timber.d("> BT Connection: Bonded");
                    break;
                case BluetoothDevice.BOND_NONE:
                    Timber.d("> BT Connection: Bonding None - Alert Fail");
                    break;
            }
        }
    }

}
