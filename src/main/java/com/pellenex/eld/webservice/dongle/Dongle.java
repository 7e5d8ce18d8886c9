/*
 * Describes a hardware dongle as returned by the server, with its pin, part number, versions,
 * Bluetooth details and activation, stored as a Sugar ORM row. Static state outside the table
 * tracks the current dongle for the whole process and a pending pin validation flag. isValidDongle
 * judges a dongle by the expiration date of its activation's subscription. setActiveDongleByPin
 * looks up the stored row by pin and makes it current.
 */
package com.pellenex.eld.webservice.dongle;

import com.google.gson.annotations.SerializedName;
import com.orm.dsl.Table;
import com.orm.dsl.Unique;
import com.orm.query.Condition;
import com.orm.query.Select;
import com.pellenex.eld.util.DateUtils;

import java.io.Serializable;
import java.util.Calendar;
import java.util.List;

@Table
public class Dongle implements Serializable {

    /**
     * Public and mutable, so code can read or replace it without the accessors; null means no
     * dongle is current.
     */
    public static Dongle mCurrentDongle;
    /**
     * Package-private flag shared across the process and reached from elsewhere through the static
     * accessors.
     */
    static boolean mPendingPinValidation = false;

    @Unique
    @SerializedName("id")
    private long id;

    @SerializedName("pin")
    private int pin;

    @SerializedName("partnumber")
    private PartNumber partnumber;

    @SerializedName("hardwareVersion")
    private int hardwareVersion;

    @SerializedName("serialNumber")
    private long serialNumber;

    @SerializedName("softwareVersion")
    private double softwareVersion;

    @SerializedName("bootloaderVersion")
    private double bootloaderVersion;

    @SerializedName("macAddress")
    private long macAddress;

    @SerializedName("registerKey")
    private String registerKey;

    @SerializedName("btLabel")
    private String btLabel;

    @SerializedName("btPin")
    private long btPin;

    @SerializedName("activation")
    private Activation activation;

    @SerializedName("dateCreation")
    private String dateCreation;

    @SerializedName("dateReplication")
    private String dateReplication;

    @SerializedName("dateVersion")
    private String dateVersion;

    public long getId(){
        return id;
    }

    public int getPin(){
        return  pin;
    }

    public PartNumber getPartnumber(){
        return partnumber;
    }

    public int getHardwareVersion(){
        return  hardwareVersion;
    }

    public double getBootloaderVersion(){
        return bootloaderVersion;
    }

    public double getSoftwareVersion(){
        return softwareVersion;
    }

    public long getMacAddress(){
        return macAddress;
    }

    public String getRegisterKey(){
        return registerKey;
    }

    public String getBtLabel(){
        return btLabel;
    }

    public long getBtPin(){
        return btPin;
    }

    public long getSerialNumber(){
        return serialNumber;
    }

    public Activation getActivation(){
        return activation;
    }

    public String getDateCreation(){
        return dateCreation;
    }

    public String getDateReplication(){
        return dateReplication;
    }

    public String getDateVersion(){
        return dateVersion;
    }

    /**
     * Returns false for null. Otherwise it parses the subscription expiration with the pattern
     * yyyy-MM-dd'T'HH:mm:ss and returns true only while the current time is still earlier. A
     * dongle without an activation or a subscription throws NullPointerException here.
     */
    public static boolean isValidDongle(Dongle dongle){
        if(dongle == null){
            return false;
        }
        long dateMillis = 0;

        dongle.getActivation();
        dateMillis = DateUtils.stringDate2Millis(dongle.getActivation().getSubscription().getDateExpiration(), "yyyy-MM-dd'T'HH:mm:ss");
        Calendar cal = Calendar.getInstance();
        long today = cal.getTimeInMillis();
        return today < dateMillis;
    }

    /**
     * Returns the first stored dongle with that pin; Sugar's first() yields null when no row
     * matches.
     */
    public static Dongle getDongleByPin(int pin){
        Select query = Select.from(Dongle.class);
        Condition condition = new Condition("pin").eq(pin);
        query.where(condition);
        return (Dongle) query.first();
    }

    public static List<Dongle> getDongleList(){
        return Select.from(Dongle.class).list();
    }

    public static void setActiveDongleByPin(int pin){
        // A pin that matches no row clears the current dongle, because the lookup then returns
        // null.
        setCurrentDongle(getDongleByPin(pin));
    }

    public static void setCurrentDongle(Dongle currentDongle){
        mCurrentDongle = currentDongle;
    }

    public static Dongle getCurrentDongle(){ return mCurrentDongle;}

    public static boolean isPendingPinValidation(){
        return mPendingPinValidation;
    }

    public static void setPendingPinValidation(boolean flag){
        mPendingPinValidation = flag;
    }

}
