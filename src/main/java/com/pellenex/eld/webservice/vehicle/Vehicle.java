/*
 * Models a vehicle that Gson reads from sync responses and Sugar ORM stores by a unique id, plus
 * static state for the vehicle in use and two VIN flags. Fuel types arrive as a list that the ORM
 * ignores. prepareToSave joins them into fuelTypesStr, which is stored, and getFuelTypes splits
 * that string back after loading, so prepareToSave must run before a save for fuel types to
 * persist. Static queries find vehicles by account, VIN or id and feed the current-vehicle
 * setters.
 */
package com.pellenex.eld.webservice.vehicle;

import com.google.gson.annotations.SerializedName;
import com.orm.dsl.Ignore;
import com.orm.dsl.Table;
import com.orm.dsl.Unique;
import com.orm.query.Condition;
import com.orm.query.Select;
import com.pellenex.eld.webservice.user.account.Account;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import timber.log.Timber;

/**
 * Vehicle model
 */

@Table
public class Vehicle implements Serializable {

    @SerializedName("id")
    @Unique
    private long id;

    @SerializedName("account")
    private Account account;

    @SerializedName("vin")
    private String vin;

    @SerializedName("plate")
    private String plate;

    @SerializedName("powerUnitNumber")
    private String powerUnitNumber;

    @SerializedName("dateVersion")
    private String dateVersion;

    @SerializedName("active")
    private boolean active;

    /**
     * Not stored by the ORM; getFuelTypes rebuilds it from fuelTypesStr.
     */
    @SerializedName("fuelTypes")
    @Ignore
    private List<String> fuelTypes;

    /**
     * Stored form of fuelTypes joined with semicolons, so the list [Diesel, LPG] becomes
     * "Diesel;LPG".
     */
    @SerializedName("fuelTypesStr")
    private String fuelTypesStr;

    /**
     * Shared by the whole process; holds whatever was last passed to setCurrentVehicle, which may
     * be null.
     */
    static Vehicle mCurrentVehicle;

    /**
     * These flags only get read and written through their accessors; manual VIN starts true and
     * pending validation starts false.
     */
    static boolean mManualVin = true;
    static boolean mPendingVinValidation = false;

    public Vehicle() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public Account getAccount() {
        return account;
    }

    public void setAccount(Account account) {
        this.account = account;
    }

    public String getVin() {
        return vin;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }

    public String getPlate() {
        return plate;
    }

    public void setPlate(String plate) {
        this.plate = plate;
    }

    public String getPowerUnitNumber() {
        return powerUnitNumber;
    }

    public String getDateVersion() {
        return dateVersion;
    }

    public void setDateVersion(String dateVersion) {
        this.dateVersion = dateVersion;
    }

    public void setPowerUnitNumber(String powerUnitNumber) {
        this.powerUnitNumber = powerUnitNumber;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * Collects the ids, as strings, of active vehicles only, filtering the active and inactive
     * rows that getListVehicle returns.
     */
    public static List<String> getListVehicleId(long accountId) {
        List<String> list = new ArrayList<>();
        List<Vehicle> lst = getListVehicle(accountId);
        for (Vehicle vehicle : lst) {
            if (vehicle.isActive()) {
                list.add(String.valueOf(vehicle.getId()));
            }
        }
        return list;
    }

    public static String[] getArrayVehicleId(long accountId) {
        List<String> list = getListVehicleId(accountId);
        // An account with no active vehicles yields an empty array.
        return list.toArray(new String[list.size()]);
    }

    public static String[] getArrayVehicleVin(long accountId) {
        List<String> list = getListVehicleVin(accountId);
        return list.toArray(new String[list.size()]);
    }

    /**
     * Adds active vehicles only; an active row with a null VIN adds a null entry.
     */
    public static List<String> getListVehicleVin(long accountId) {
        List<String> list = new ArrayList<>();
        List<Vehicle> lst = getListVehicle(accountId);
        for (Vehicle vehicle : lst) {
            if (vehicle.isActive()) {
                list.add(vehicle.getVin());
            }
        }
        return list;
    }

    public static List<Vehicle> getListVehicle(long accountId) {
        // Matches the account column against accountId and, unlike getListVehicleByAccount,
        // includes inactive rows.
        return Select.from(Vehicle.class).where(Condition.prop("account").eq(accountId)).list();
    }

    public static List<Vehicle> getListVehicleByAccount(long accountId) {
        // The active flag is compared with 1 because SQLite stores booleans as integers.
        return Select.from(Vehicle.class).where(Condition.prop("account").eq(accountId)).and(Condition.prop("active").eq(1)).list();
    }

    public static Vehicle getVehicleByVinAndAccount(String vin, long accountId) {
        return Select.from(Vehicle.class).where(Condition.prop("vin").eq(vin)).and(Condition.prop("account").eq(accountId)).first();
    }

    public static Vehicle getVehicleById(long vehicleId) {
        return Select.from(Vehicle.class).where(Condition.prop("id").eq(vehicleId)).first();
    }

    /**
     * Returns false both for a VIN unknown in this account and for a known but inactive vehicle.
     */
    public static boolean isValidVin(String vin, long loginAccountId) {
        Vehicle vehicle = getVehicleByVinAndAccount(vin, loginAccountId);
        if (vehicle == null) {
            return false;
        }
        return vehicle.isActive();
    }

    public static void setActiveFirstVehicle() {
        // Takes the first active vehicle of any account; with no active row, the current vehicle
        // becomes null.
        Vehicle vehicle = Select.from(Vehicle.class).where(Condition.prop("active").eq(1)).first();
        setCurrentVehicle(vehicle);
    }

    public static void setActiveVehicleByVin(String vin, long loginAccountId) {
        // Sets the current vehicle to null when the VIN has no match in this account, and does not
        // check the active flag.
        Vehicle vehicle = getVehicleByVinAndAccount(vin, loginAccountId);
        setCurrentVehicle(vehicle);
    }

    /**
     * Returns the cached list when it is non-empty; otherwise it splits fuelTypesStr on
     * semicolons, so "A;B" gives [A, B]. A null or empty string gives an empty growable list. The
     * split result from Arrays.asList has a fixed size, so add or remove on it throws.
     */
    public List<String> getFuelTypes() {
        if (fuelTypes == null) {
            fuelTypes = new ArrayList<>();
        }
        if (!fuelTypes.isEmpty()) {
            return fuelTypes;
        }

        if (fuelTypesStr == null || fuelTypesStr.isEmpty()) {
            return fuelTypes;
        }

        fuelTypes = Arrays.asList(fuelTypesStr.split(";"));

        return fuelTypes;
    }

    public void prepareToSave() {

        StringBuilder builder = new StringBuilder();

        // getFuelTypes never returns null, so only the empty case skips the join, and then
        // fuelTypesStr keeps its previous value.
        if (getFuelTypes() == null || getFuelTypes().isEmpty()) {
        } else {
            fuelTypesStr = "";

            for (String item : getFuelTypes()) {
                // Puts a separator only before the second and later items, so [A, B, C] joins to
                // A;B;C with no trailing semicolon.
                builder.append(builder.length() == 0 ? "" : ";");
                builder.append(item);
            }

            fuelTypesStr = builder.toString();
        }

        Timber.d("Prepare to Save Vehicle: " + id + " / " + fuelTypesStr);

    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        boolean isValid = obj instanceof Vehicle;
        if (!isValid) {
            return false;
        }
        Vehicle target = (Vehicle) obj;
        if (target.getId() == this.getId()) {
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Same id folding as Long.hashCode, consistent with equals comparing ids.
        return (int) (id ^ (id >>> 32));
    }

    /**
     * A null vin throws NullPointerException after the log line runs. Lower-case letters fail the
     * pattern, so a lower-case VIN is rejected where its upper-case form could pass.
     */
    public static boolean isVinValid(String vin) {
        Timber.d("isVinValid " + vin);
        // Check it is 17 char long, alphanumeric upper case and not all zeros
        return (vin.matches("[A-Z0-9]{17}") && "00000000000000000".equals(vin) == false);
    }

    /**
     * @return the mCurrentVehicle
     */
    public static Vehicle getCurrentVehicle() {
        // Process-wide value, shared by every caller and possibly null.
        return mCurrentVehicle;
    }

    /**
     * @param currentVehicle the mCurrentVehicle to set
     */
    public static void setCurrentVehicle(Vehicle currentVehicle) {
        mCurrentVehicle = currentVehicle;
    }

    public static boolean isManualVin() {
        return mManualVin;
    }

    public static void setManualVin(boolean mManualVin) {
        Vehicle.mManualVin = mManualVin;
    }

    public static boolean isPendingVinValidation() {
        return mPendingVinValidation;
    }

    public static void setPendingVinValidation(boolean mPendingVinValidation) {
        Vehicle.mPendingVinValidation = mPendingVinValidation;
    }
}
