/*
 * Holds one transaction as received from the server: its id, the editing driver, the edit date as
 * text, and its patches.
 */
package com.pellenex.eld.webservice.events.patch.transaction;

import com.google.gson.annotations.SerializedName;
import com.pellenex.eld.webservice.user.Driver;

import java.util.List;

public class PatchTransaction {

    @SerializedName("id")
    private long id;

    @SerializedName("driver")
    private Driver driver;

    @SerializedName("dateEdition")
    private String dateEdition;

    /**
     * The JSON key "items" binds to this list of Patch objects.
     */
    @SerializedName("items")
    private List<Patch> list;

    public long getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Driver getDriver() {
        return driver;
    }

    public void setDriver(Driver driver) {
        this.driver = driver;
    }

    public String getDateEdition() {
        return dateEdition;
    }

    public void setDateEdition(String dateEdition) {
        this.dateEdition = dateEdition;
    }

    public List<Patch> getList() {
        return list;
    }

    public void setList(List<Patch> list) {
        this.list = list;
    }
}
