/*
 * Stores one fuel purchase both as a Sugar ORM row and in the JSON shape of the fueling-record
 * service. A Fuel is built either from server JSON or from a NewFuel entered on the device; in
 * that case the account comes from the local vehicle row and the jurisdiction id from the local
 * jurisdiction table, and toNewFuel turns it back into the upload shape. The unique combined key
 * is the supply time followed by the vehicle id, and prepareToSave rebuilds it before every save,
 * so the stored key follows whatever those two fields hold at save time. Static queries read rows
 * per vehicle or by that key, and isOlder checks the supply time against a day limit.
 */
package com.pellenex.eld.webservice.fuel;

import com.google.gson.annotations.SerializedName;
import com.orm.SugarRecord;
import com.orm.dsl.Table;
import com.orm.dsl.Unique;
import com.orm.query.Condition;
import com.orm.query.Select;
import com.pellenex.eld.util.DateUtils;
import com.pellenex.eld.webservice.country.LicenseIssuingState;
import com.pellenex.eld.webservice.vehicle.Vehicle;

import java.io.Serializable;
import java.util.List;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

/**
 * This class represents a fuel purchase in a vehicle.
 */
@Table
public class Fuel implements Serializable, Comparable<Fuel> {

    public static final String OFFLINE_IDENTIFIER = "offline";

    /**
     * Maximum age in days of a fuel supply before it is considered older.
     */
    public static long FUEL_VALIDITY_DAYS = 3;

    /**
     * getFuelById matches on this column; the getter never reads this field but recomputes the
     * value, and prepareToSave copies it here.
     */
    @Unique
    @SerializedName("combinedPrimaryKey")
    private String combinedPrimaryKey;

    /**
     * Fixed-width text, so string order equals time order; compareTo and the descending sort in
     * getList rely on that.
     */
    @SerializedName("datetimeSupply")
    private String datetimeSupply;  // yyyy-MM-dd'T'HH:mm:ss

    @SerializedName("vehicleId")
    private long vehicleId;

    @SerializedName("fuelType")
    private String fuelType;

    @SerializedName("volumeUnit")
    private String volumeUnit;

    @SerializedName("qty")
    private Double qty;

    @SerializedName("qtyInLiter")
    private Double qtyInLiter;

    @SerializedName("fuelStationAddress")
    private String fuelStationAddress;

    @SerializedName("fuelStationName")
    private String fuelStationName;

    @SerializedName("datetimeCreation")
    private String datetimeCreation;  // yyyy-MM-dd'T'HH:mm:ss

    /**
     * NewFuel has no such field; the constructor from NewFuel takes it from the vehicle's account.
     */
    @SerializedName("accountId")
    private long accountId;

    @SerializedName("driverId")
    private long driverId;

    @SerializedName("jurisdictionId")
    private long jurisdictionId;

    /**
     * Every Fuel built from a NewFuel starts active; the no-argument constructor leaves it false
     * until Gson or a setter sets it.
     */
    @SerializedName("active")
    private boolean active;

    @SerializedName("latitude")
    private Double latitude;

    @SerializedName("longitude")
    private Double longitude;

    @SerializedName("receiptPath")
    private String receiptPath;

    @SerializedName("dateVersion")
    private String dateVersion;

    @SerializedName("receiptPartition")
    private String receiptPartition;

    public Fuel() {
    }

    /**
     * The vehicle must exist in the local table because its account supplies accountId, and the
     * vehicle, driver and jurisdiction objects of newFuel must be non-null because each is
     * dereferenced.
     */
    public Fuel(NewFuel newFuel) {
        Vehicle vehicle = Vehicle.getVehicleById(newFuel.getVehicle().getId());

        this.datetimeSupply = newFuel.getDatetimeSupply();
        this.vehicleId = newFuel.getVehicle().getId();
        this.fuelType = newFuel.getFuelType();
        this.volumeUnit = newFuel.getVolumeUnit();
        this.qty = newFuel.getQty();
        this.qtyInLiter = newFuel.getQtyInLiter();
        this.fuelStationAddress = newFuel.getFuelStationAddress();
        this.fuelStationName = newFuel.getFuelStationName();
        this.datetimeCreation = newFuel.getDatetimeCreation();
        this.accountId = vehicle.getAccount().getId();
        this.driverId = newFuel.getDriver().getId();
        // Only a mnemonic arrives, so it is turned into the local id; an unknown mnemonic leaves
        // jurisdictionId at 0.
        LicenseIssuingState jurisdictionFound = LicenseIssuingState.getJurisdictionByMnemonic(newFuel.getJurisdiction().getMnemonic());
        if (jurisdictionFound != null) {
            this.jurisdictionId = jurisdictionFound.getId();
        }
        this.active = true;
        this.latitude = newFuel.getLatitude();
        this.longitude = newFuel.getLongitude();
        // The receipt path is prefixed with OFFLINE_IDENTIFIER so that NewFuel(Fuel) can strip it
        // again; a null receipt image leaves the receipt path null.
        this.receiptPath = newFuel.getReceiptImg() != null
                ? Fuel.OFFLINE_IDENTIFIER + newFuel.getReceiptImg() : null;
        // Fills the stored key from the supply time and vehicle id that were just copied, so the
        // new object can be looked up by key before any save.
        prepareToSave();
    }

    /**
     * Fields the upload shape lacks (accountId, active, dateVersion, receiptPartition, the
     * combined key) are dropped.
     */
    public NewFuel toNewFuel() {
        return new NewFuel(this);
    }

    public String getDatetimeSupply() {
        return this.datetimeSupply;
    }

    public void setDatetimeSupply(String datetimeSupply) {
        this.datetimeSupply = datetimeSupply;
    }

    public long getVehicleId() {
        return this.vehicleId;
    }

    public void setVehicleId(long vehicleId) {
        this.vehicleId = vehicleId;
    }

    public String getFuelType() {
        return this.fuelType;
    }

    public void setFuelType(String fuelType) {
        this.fuelType = fuelType;
    }

    public String getVolumeUnit() {
        return this.volumeUnit;
    }

    public void setVolumeUnit(String volumeUnit) {
        this.volumeUnit = volumeUnit;
    }

    public Double getQtyInLiter() {
        return this.qtyInLiter;
    }

    public void setQtyInLiter(Double qtyInLiter) {
        this.qtyInLiter = qtyInLiter;
    }

    public Double getQty() {
        return this.qty;
    }

    public void setQty(Double qty) {
        this.qty = qty;
    }

    public String getFuelStationAddress() {
        return this.fuelStationAddress;
    }

    public void setFuelStationAddress(String fuelStationAddress) {
        this.fuelStationAddress = fuelStationAddress;
    }

    public String getFuelStationName() {
        return this.fuelStationName;
    }

    public void setFuelStationName(String fuelStationName) {
        this.fuelStationName = fuelStationName;
    }

    public String getReceiptPath() {
        return this.receiptPath;
    }

    public void setReceiptPath(String receiptPath) {
        this.receiptPath = receiptPath;
    }

    public String getDatetimeCreation() {
        return this.datetimeCreation;
    }

    public void setDatetimeCreation(String datetimeCreation) {
        this.datetimeCreation = datetimeCreation;
    }

    public long getAccountId() {
        return this.accountId;
    }

    public void setAccountId(long accountId) {
        this.accountId = accountId;
    }

    public long getDriverId() {
        return this.driverId;
    }

    public void setDriverId(long driverId) {
        this.driverId = driverId;
    }

    public long getJurisdictionId() {
        return this.jurisdictionId;
    }

    public void setJurisdictionId(long jurisdictionId) {
        this.jurisdictionId = jurisdictionId;
    }

    public boolean isActive() {
        return this.active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public Double getLatitude() {
        return this.latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return this.longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public String getDateVersion() {
        return this.dateVersion;
    }

    public void setDateVersion(String dateVersion) {
        this.dateVersion = dateVersion;
    }

    public String getReceiptPartition() {
        return receiptPartition;
    }

    public void setReceiptPartition(String receiptPartition) {
        this.receiptPartition = receiptPartition;
    }

    /**
     * Computed on each call, so it always reflects the current fields: supply text S and vehicle
     * 42 give S followed by "42", and a null supply time gives "null42".
     */
    public String getCombinedPrimaryKey() {
        return getDatetimeSupply() + getVehicleId();
    }

    public void setCombinedPrimaryKey(String combinedPrimaryKey) {
        this.combinedPrimaryKey = combinedPrimaryKey;
    }
    
    /**
     * Get list of fuel for vehicle.
     *
     * @param vehicleId Vehicle id.
     * @return list of fuel ordered by supply date, newest first.
     */
    public static List<Fuel> getList(long vehicleId) {
        // Column names are Sugar's snake_case forms of the fields; sorting the supply text
        // descending puts the latest purchase first.
        return Select.from(Fuel.class)
                .and(new Condition("vehicle_id").eq(vehicleId))
                .orderBy("datetime_supply DESC")
                .list();
    }

    /**
     * Get a fuel by its combined primary key.
     *
     * @return Fuel
     */
    public static Fuel getFuelById(String id) {
        // Returns the first row whose stored key equals id, or null when none matches; id must use
        // the supply-time-plus-vehicle-id form that prepareToSave writes.
        return Select.from(Fuel.class)
                .and(new Condition("combined_primary_key").eq(id))
                .first();
    }

    @Override
    public int compareTo(Fuel fuel) {
        // Ascending by supply text, which is chronological order; both supply times must be
        // non-null. Sorting with this gives oldest first, the reverse of getList.
        return this.getDatetimeSupply().compareTo(fuel.getDatetimeSupply());
    }

    /**
     * Save the record after updating its combined primary key.
     */
    public void save() {
        // Refreshes the key first so the unique column matches the current supply time and vehicle
        // id.
        prepareToSave();
        SugarRecord.save(this);
    }

    public void prepareToSave() {
        setCombinedPrimaryKey(getCombinedPrimaryKey());
    }

    /**
     * Verify if this fuel is older than the allowed days from the current UTC date.
     *
     * @return True if the supply date is more than FUEL_VALIDITY_DAYS days before the current date.
     */
    public boolean isOlder() {
        // The current time is rendered as UTC text in the stored pattern so it can be parsed
        // exactly like datetimeSupply.
        String currentDateStr = DateUtils.getCurrentDateAsString("yyyy-MM-dd'T'HH:mm:ss", "UTC");

        long supplyDateMillis = DateUtils.stringDate2Millis(datetimeSupply, "yyyy-MM-dd'T'HH:mm:ss");
        long currentDateMillis = DateUtils.stringDate2Millis(currentDateStr, "yyyy-MM-dd'T'HH:mm:ss");

        // toDays truncates: a gap of 3 days 23 hours gives 3, which is not greater than 3, so the
        // result is false; 4 full days give true. A supply time in the future gives 0 or less and
        // false.
        long daysDiff = TimeUnit.MILLISECONDS.toDays(currentDateMillis - supplyDateMillis);
        Timber.d("daysDiff " + daysDiff);
        return (daysDiff > FUEL_VALIDITY_DAYS);
    }
}
