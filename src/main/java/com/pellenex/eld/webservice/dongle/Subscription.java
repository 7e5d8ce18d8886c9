/*
 * Holds a server subscription: its two ids, customer, quantity, type, status, order number and
 * date strings, read by Gson and stored as a Sugar ORM row. Dongle.isValidDongle reads
 * dateExpiration from here to decide whether a dongle is still valid, so that string must follow
 * the pattern that check parses. Equality uses the row id alone.
 */
package com.pellenex.eld.webservice.dongle;

import com.google.gson.annotations.SerializedName;
import com.orm.dsl.Table;
import com.orm.dsl.Unique;

import java.io.Serializable;

@Table
public class Subscription implements Serializable {
    @Unique
    @SerializedName("id")
    private long id;

    /**
     * Kept apart from id; equals uses only id, so two records with the same subscriptionId but
     * different ids are not equal.
     */
    @SerializedName("subscriptionId")
    private long subscriptionId;

    @SerializedName("customer")
    private Customer customer;

    @SerializedName("qty")
    private int qty;

    @SerializedName("subscriptionType")
    private SubscriptionType subscriptionType;

    @SerializedName("subscriptionStatus")
    private SubscriptionStatus subscriptionStatus;

    @SerializedName("dateCreation")
    private String dateCreation;

    @SerializedName("dateVersion")
    private String dateVersion;

    @SerializedName("dateExpiration")
    private String dateExpiration;

    @SerializedName("orderNumber")
    private int orderNumber;

    public long getId() {
        return id;
    }

    public long getSubscriptionId(){
        return subscriptionId;
    }

    public Customer getCustomer(){
        return customer;
    }

    public int getQty(){
        return qty;
    }

    public SubscriptionType getSubscriptionType(){
        return subscriptionType;
    }

    public SubscriptionStatus getSubscriptionStatus(){
        return subscriptionStatus;
    }

    public String getDateCreation(){
        return dateCreation;
    }

    public String getDateVersion(){
        return  dateVersion;
    }

    public String getDateExpiration(){
        return dateExpiration;
    }

    public int getOrderNumber(){
        return orderNumber;
    }

    @Override
    public boolean equals(Object obj) {
        return obj!=null && obj instanceof Subscription && this.getId() == ((Subscription) obj).getId();
    }
}
