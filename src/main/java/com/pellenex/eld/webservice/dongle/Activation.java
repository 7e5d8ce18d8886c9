/*
 * Holds a device activation with its account, subscription, dates, status and features, read by
 * Gson and stored as a Sugar ORM row. The feature list is marked @Ignore, so it gets no column.
 * prepareToSave flattens the feature ids into featuresStr and has to run before saving, or the
 * features are not kept. getFeatures later rebuilds the list from featuresStr by querying the
 * feature table. Equality uses the id alone.
 */
package com.pellenex.eld.webservice.dongle;

import com.google.gson.annotations.SerializedName;
import com.orm.SugarRecord;
import com.orm.dsl.Ignore;
import com.orm.dsl.Table;
import com.orm.dsl.Unique;
import com.pellenex.eld.webservice.user.account.Account;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@Table
public class Activation implements Serializable{
    @Unique
    @SerializedName("id")
    private long id;

    @SerializedName("account")
    private Account account;

    @Ignore
    @SerializedName("features")
    private List<Feature> features;

    @SerializedName("subscription")
    private Subscription subscription;

    @SerializedName("dateCreation")
    private String dateCreation;

    @SerializedName("dateExpiry")
    private String dateExpiry;

    @SerializedName("dateVersion")
    private String dateVersion;

    @SerializedName("status")
    private int status;

    // Feature ids joined by ';', persisted in place of the ignored feature list
    @SerializedName("featuresStr")
    private String featuresStr = "";

    public long getId(){ return id; }

    public Account getAccount() {
        return account;
    }

    public void setAccount(Account account) {
        this.account = account;
    }

    public List<Feature> getFeatures() {
        // Creates the list on first use so callers never receive null.
        if(features == null){
            features = new ArrayList<>();
        }
        // A non-empty list, whether set by Gson or by an earlier load, is returned without
        // touching the database.
        if(!features.isEmpty()){
            return features;
        }

        if(featuresStr!=null && !featuresStr.isEmpty()) {
            String[] result = featuresStr.split(";");
            StringBuilder criteria = new StringBuilder();
            // Builds one placeholder per id, so "3;7;9" gives "?,?,?".
            for(int i = 0 ; i < result.length ; i++) {
                criteria.append((criteria.length()==0? "":",")+"?");
            }

            String query = "SELECT * FROM feature WHERE id in ("+criteria.toString()+")";

            // The split ids are bound as query arguments. The rows are added to the cached list,
            // so later calls return it without querying again.
            List<Feature> featureList = SugarRecord.findWithQuery(Feature.class, query, result);
            features.addAll(featureList);
            return features;
        }

        return features;
    }

    public String getFeaturesStr(){
        return featuresStr;
    }

    public Subscription getSubscription() {
        return subscription;
    }

    public String getDateCreation() {
        return dateCreation;
    }

    public String getDateExpiry() {
        return dateExpiry;
    }

    public String getDateVersion() {
        return dateVersion;
    }

    public int getStatus() {
        return status;
    }

    public void prepareToSave(){
        StringBuilder stringBuilder = new StringBuilder();
        // When the list is empty, featuresStr keeps its previous value instead of being cleared.
        if(this.getFeatures()!=null && !this.getFeatures().isEmpty()){
            for(Feature feature : this.getFeatures()){
                // The separator goes before every id except the first, so ids 3 and 7 give "3;7".
                stringBuilder.append((stringBuilder.length()==0?"":";"));
                stringBuilder.append(feature.getId());
            }
            featuresStr = stringBuilder.toString();
        }
    }

    @Override
    public boolean equals(Object obj) {
        return obj!=null && obj instanceof Activation && this.getId() == ((Activation) obj).getId();
    }
}
