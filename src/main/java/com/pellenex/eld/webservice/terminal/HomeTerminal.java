/*
 * Holds a home terminal record that Gson fills from JSON and the Sugar ORM stores locally. It
 * carries a name, an active flag, a starting time, cycle rules and a carrier type, plus a nested
 * AvailableZone and Account. Plain getters and setters expose the fields, except that two of them
 * can only be read.
 */
package com.pellenex.eld.webservice.terminal;

import com.google.gson.annotations.SerializedName;
import com.orm.dsl.Table;
import com.orm.dsl.Unique;
import com.pellenex.eld.webservice.country.AvailableZone;
import com.pellenex.eld.webservice.user.account.Account;

import java.io.Serializable;

@Table
public class HomeTerminal implements Serializable {
    /**
     * Id from the JSON, with a unique constraint on the local column.
     */
    @SerializedName("id")
    @Unique
    private long id;

    @SerializedName("name")
    private String name;

    @SerializedName("active")
    private boolean active;

    /**
     * The starting time arrives twice, as text here and as a second count below; setStartingTime
     * changes only the text, so the two values can disagree after a local change.
     */
    @SerializedName("startingTime")
    private String startingTime;

    /**
     * Has a getter but no setter, so only reflection-based code such as Gson fills it.
     */
    @SerializedName("startingTimeInSeconds")
    private int startingTimeInSeconds;

    /**
     * Version stamp string; the sync endpoints take a dateVersion query parameter of the same
     * kind.
     */
    @SerializedName("dateVersion")
    private String dateVersion;

    @SerializedName("availableZone")
    private AvailableZone availableZone;

    @SerializedName("account")
    private Account account;

    @SerializedName("cycleRule")
    private String cycleRule;

    /**
     * Also read-only: getCycleRuleCanada exists, but nothing here sets it.
     */
    @SerializedName("cycleRuleCanada")
    private String cycleRuleCanada;

    @SerializedName("carrierType")
    private String carrierType;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public String getStartingTime() {
        return startingTime;
    }

    public int getStartingTimeInSeconds() {
        return startingTimeInSeconds;
    }

    public void setStartingTime(String startingTime) {
        this.startingTime = startingTime;
    }

    public String getDateVersion() {
        return dateVersion;
    }

    public void setDateVersion(String dateVersion) {
        this.dateVersion = dateVersion;
    }

    public AvailableZone getAvailableZone() {
        return availableZone;
    }

    public void setAvailableZone(AvailableZone availableZone) {
        this.availableZone = availableZone;
    }

    public Account getAccount() {
        return account;
    }

    public void setAccount(Account account) {
        this.account = account;
    }

    public String getCycleRule() {
        return cycleRule;
    }

    public void setCycleRule(String cycleRule) {
        this.cycleRule = cycleRule;
    }

    public String getCarrierType() {
        return carrierType;
    }

    public void setCarrierType(String carrierType) {
        this.carrierType = carrierType;
    }

    public String getCycleRuleCanada() {
        return cycleRuleCanada;
    }



}
