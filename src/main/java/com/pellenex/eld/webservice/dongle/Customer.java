/*
 * Customer record that Gson fills from JSON and the ORM stores with id as its unique column.
 */
package com.pellenex.eld.webservice.dongle;

import com.google.gson.annotations.SerializedName;
import com.orm.dsl.Table;
import com.orm.dsl.Unique;

import java.io.Serializable;

/**
 * The customer that holds a dongle's subscription.
 */
@Table
public class Customer implements Serializable {

    @Unique
    @SerializedName("id")
    private long id;

    @SerializedName("name")
    private String name;

    public long getId() {
        return id;
    }

    @Override
    public boolean equals(Object obj) {
        // Equality is by id only, so two instances with the same id but different names are equal.
        return obj instanceof Customer && ((Customer) obj).getId() == getId();
    }
}
