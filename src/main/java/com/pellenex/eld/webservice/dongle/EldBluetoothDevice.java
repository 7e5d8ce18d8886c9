/*
 * Records the Bluetooth devices the app has seen as Sugar ORM rows with a unique address, plus
 * name, label, uuid and last activation time. Static state tracks the connected device and a
 * no-dongle flag. setConnectedDevice looks up a stored row by address, and resetConnectedDevice
 * clears it and sets the flag back to true. toString shows the label, so a device needs a label to
 * display anything.
 */
package com.pellenex.eld.webservice.dongle;

import android.bluetooth.BluetoothDevice;

import com.google.gson.annotations.SerializedName;
import com.orm.SugarRecord;
import com.orm.dsl.Table;
import com.orm.dsl.Unique;
import com.orm.query.Condition;
import com.orm.query.Select;

import java.util.Calendar;
import java.util.List;

@Table
public class EldBluetoothDevice {

    /**
     * Null until setConnectedDevice finds a stored row for the given address.
     */
    static EldBluetoothDevice mConnectedDevice;

    /**
     * Public, so it can be set directly as well as through setIsNoDongle; it starts true and
     * returns to true on resetConnectedDevice.
     */
    public static boolean isNoDongle = true;

    @SerializedName("name")
    String name;

    @Unique
    @SerializedName("address")
    String address;

    @SerializedName("label")
    String label;

    @SerializedName("uuid")
    String uuid;

    @SerializedName("lastActivation")
    Long lastActivation;

    public EldBluetoothDevice(){}

    /**
     * Copies name and address from the platform device and stamps the current time in
     * milliseconds; label and uuid stay null.
     */
    public EldBluetoothDevice(BluetoothDevice bluetoothDevice){
        this.name = bluetoothDevice.getName();
        this.address = bluetoothDevice.getAddress();
        this.lastActivation = Calendar.getInstance().getTimeInMillis();
    }

    public static EldBluetoothDevice getConnectedDevice() { return mConnectedDevice;}

    public String getName(){return name;}

    public void setName(String name){this.name = name;}

    public String getAddress(){return  address;}

    public void setAddress(String address){this.address = address;}

    public String getLabel(){return label;}

    public void setLabel(String label){this.label = label;}

    public String getUuid(){return uuid;}

    public void setUuid(String uuid){this.uuid = uuid;}

    public Long getLastActivation(){return lastActivation;}

    public void setLastActivation(Long lastActivation){this.lastActivation = lastActivation;}

    /**
     * Takes the first row of an unordered select, so lastActivation plays no part in which device
     * is returned.
     */
    public static EldBluetoothDevice getLastDeviceActive(){
        Select query = Select.from(EldBluetoothDevice.class);
        return (EldBluetoothDevice) query.first();
    }

    public static EldBluetoothDevice getDeviceByAddress(String address) {
        Select query = Select.from(EldBluetoothDevice.class);
        Condition condition = Condition.prop("address").eq(address);
        query.where(condition);
        return (EldBluetoothDevice) query.first();
    }

    public static void resetConnectedDevice(){
        mConnectedDevice = null;
        isNoDongle = true;
    }

    public static void setConnectedDevice(String address){
        // An address with no stored row leaves the connected device null, because the lookup
        // returns null.
        mConnectedDevice = getDeviceByAddress(address);
    }

    public static boolean isNoDongle(){
        return isNoDongle;
    }

    public static void setIsNoDongle(boolean isNoDongle){
        EldBluetoothDevice.isNoDongle = isNoDongle;
    }

    public static List<EldBluetoothDevice> getListDevice(){
        return Select.from(EldBluetoothDevice.class).list();
    }

    public String toString() {
        return getLabel();
    }


    public static boolean delete(EldBluetoothDevice eldBluetoothDevice) {
        // Deletes by the unique address column, so at most one row matches; returns true when a
        // row was removed.
        long numberRows = SugarRecord.deleteAll(EldBluetoothDevice.class, "address = ?", eldBluetoothDevice.address);
        return numberRows > 0;
    }

    /**
     * Appends the literal suffix test to the argument, so "abc" gives "abctest".
     */
    public static String justATest(String param) {
        return param + "test";
    }
}
