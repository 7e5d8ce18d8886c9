/*
 * Holds a subscription status as a server id and a mnemonic, stored as a Sugar ORM row and equal
 * to another status when their ids match.
 */
package com.pellenex.eld.webservice.dongle;

import com.google.gson.annotations.SerializedName;
import com.orm.dsl.Table;
import com.orm.dsl.Unique;

import java.io.Serializable;

@Table
public class SubscriptionStatus implements Serializable{
    /**
     * Mnemonic text to compare with getMnemonic; nothing in this class makes that comparison
     * itself.
     */
    public final static String ACTIVE = "ACTIVE";

    @Unique
    @SerializedName("id")
    private long id;

    @SerializedName("mnemonic")
    private String mnemonic;

    public long getId() {
        return id;
    }

    public String getMnemonic() {
        return mnemonic;
    }

    @Override
    public boolean equals(Object obj) {
        return obj!=null && obj instanceof SubscriptionStatus && this.getId() == ((SubscriptionStatus) obj).getId();
    }
}
