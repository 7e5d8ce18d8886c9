/*
 * Stores per-driver, per-vehicle power-unit, shipping and trailer numbers as a Sugar ORM table,
 * and keeps one static instance for the current primary user and current vehicle. Rows are written
 * through save(), which first fills the unique composite key, and are read back by driver and
 * vehicle id. getCurrentEventDataFields loads and caches the row for the current pair, and
 * setCurrentEventDataFields replaces or clears that cache.
 */
package com.pellenex.eld.webservice.events.fields;

import com.google.gson.annotations.SerializedName;
import com.orm.SugarRecord;
import com.orm.dsl.Table;
import com.orm.dsl.Unique;
import com.orm.query.Condition;
import com.orm.query.Select;
import com.pellenex.eld.webservice.user.User;
import com.pellenex.eld.webservice.vehicle.Vehicle;

@Table
public class EventDataFields {

    /**
     * Process-wide cache read by getCurrentEventDataFields; it stays set until
     * setCurrentEventDataFields changes it, even if the primary user or current vehicle changes
     * later.
     */
    static EventDataFields mCurrentEventDataFields;

    @SerializedName("driverId")
    long driverId;

    @SerializedName("vehicleId")
    long vehicleId;

    @SerializedName("compositeKey")
    @Unique
    String compositeKey;

    @SerializedName("powerUnitNumber")
    String powerUnitNumber;

    @SerializedName("shippingNumber")
    String shippingNumber;

    @SerializedName("trailerNumber")
    String trailerNumber;

    public EventDataFields() {
    }

    /**
     * vehicleId stays 0 here until setVehicleId is called, so saving driver 12 straight away gives
     * the key "12-0".
     */
    public EventDataFields(long driverId, String powerUnitNumber, String shippingNumber, String trailerNumber) {
        this.driverId = driverId;
        this.powerUnitNumber = powerUnitNumber;
        this.shippingNumber = shippingNumber;
        this.trailerNumber = trailerNumber;
    }

    public long getDriverId() {
        return driverId;
    }

    public void setDriverId(long driverId) {
        this.driverId = driverId;
    }

    public String getPowerUnitNumber() {
        return powerUnitNumber;
    }

    public void setPowerUnitNumber(String powerUnitNumber) {
        this.powerUnitNumber = powerUnitNumber;
    }

    public String getShippingNumber() {
        return shippingNumber;
    }

    public void setShippingNumber(String shippingNumber) {
        this.shippingNumber = shippingNumber;
    }

    public String getTrailerNumber() {
        return trailerNumber;
    }

    public void setTrailerNumber(String trailerNumber) {
        this.trailerNumber = trailerNumber;
    }

    public String getCompositeKey() {
        return compositeKey;
    }

    public void setCompositeKey(String compositeKey) {
        this.compositeKey = compositeKey;
    }

    public long getVehicleId() {
        return vehicleId;
    }

    public void setVehicleId(long vehicleId) {
        this.vehicleId = vehicleId;
    }

    public void save() {
        // The key is the driver id, a dash, then the vehicle id: driver 12 with vehicle 7 gives
        // "12-7", so only one row per pair can hold the key.
        this.compositeKey = this.getDriverId() + "-" + this.getVehicleId();

        SugarRecord.save(this);
    }

    public static EventDataFields getByDriverAndVehicleId(long driverId, long vehicleId) {
        // Column names are the snake_case forms Sugar ORM uses for the driverId and vehicleId
        // fields; returns the first matching row, or null if none exists.
        return Select.from(EventDataFields.class)
                .where(new Condition("driver_id").eq(driverId))
                .where(new Condition("vehicle_id").eq(vehicleId))
                .first();
    }

    public static EventDataFields getCurrentEventDataFields() {
        // A null lookup result leaves the cache null, so each later call queries again until a
        // matching row exists.
        if (mCurrentEventDataFields == null && User.getPrimaryUser() != null &&
                Vehicle.getCurrentVehicle() != null) {
            mCurrentEventDataFields = EventDataFields.getByDriverAndVehicleId(User.getPrimaryUser().getDriverId(),
                    Vehicle.getCurrentVehicle().getId());
        }
        return mCurrentEventDataFields;
    }

    public static void setCurrentEventDataFields(EventDataFields mCurrentEventDataFields) {
        EventDataFields.mCurrentEventDataFields = mCurrentEventDataFields;
    }
}
