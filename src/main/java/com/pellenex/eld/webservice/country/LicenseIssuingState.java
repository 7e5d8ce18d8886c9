/*
 * Represents a license-issuing jurisdiction that Gson maps from JSON and Sugar ORM stores in a
 * table, with static lookups over that table. getList returns only active rows and can narrow them
 * to IFTA members. The two getJurisdiction methods return the first row that matches a mnemonic or
 * an id. Instances display and sort by description.
 */
package com.pellenex.eld.webservice.country;

import com.google.gson.annotations.SerializedName;
import com.orm.dsl.Table;
import com.orm.dsl.Unique;
import com.orm.query.Condition;
import com.orm.query.Select;

import java.io.Serializable;
import java.util.List;

@Table
public class LicenseIssuingState implements Serializable, Comparable<LicenseIssuingState> {

    @Unique
    @SerializedName("id")
    private long id;

    @SerializedName("mnemonic")
    private String mnemonic;

    @SerializedName("description")
    private String description;

    @SerializedName("active")
    private boolean active;

    @SerializedName("iftaMember")
    private boolean iftaMember;

    public long getId() {
        return id;
    }

    public void setId(long id){ this.id = id; }

    public String getMnemonic(){
        return mnemonic;
    }

    public void setMnemonic(String mnemonic){ this.mnemonic = mnemonic; }

    public String getDescription(){ return description; }

    public void setDescription(String description){
        this.description = description;
    }

    public boolean isActive (){ return active; }

    public void setActive( boolean active ){
        this.active = active;
    }

    public boolean isIftaMember(){ return iftaMember; }

    public void setIftaMember( boolean iftaMember ){ this.iftaMember = iftaMember; }

    /**
     * Display text is the description alone; the mnemonic is not shown, and a null description
     * returns null.
     */
    public String toString(){
        return getDescription();
    }

    @Override
    public int compareTo(LicenseIssuingState another) {
        // A null description on either side throws NullPointerException.
        return this.getDescription().compareTo(another.getDescription());
    }

    /**
     * Same as getList(false), which returns every active row whatever its IFTA membership.
     */
    public static List<LicenseIssuingState> getList() {
        return getList(false);
    }

    public static List<LicenseIssuingState> getList( boolean isIFTA ){
        Select query = Select.from(LicenseIssuingState.class);
        // Booleans are matched against 1 because SQLite stores them as integers.
        Condition condition = new Condition("active").eq(1);

        query.where(condition);

        if (isIFTA) {
            // The column is named ifta_member because Sugar ORM maps the camel-case field
            // iftaMember to snake case.
            condition = new Condition("ifta_member").eq(1);
            // The second condition is joined with AND, so isIFTA true returns only rows that are
            // both active and IFTA members.
            query.and(condition);
        }

        return query.list();
    }

    public static LicenseIssuingState getJurisdictionByMnemonic(String mnemonic) {
        Select query = Select.from(LicenseIssuingState.class 	);
        Condition condition = new Condition("mnemonic").eq(mnemonic);
        query.where(condition);
        // Returns the first row whose mnemonic equals the argument, so if mnemonics repeat, only
        // one of them is returned.
        return (LicenseIssuingState) query.first();
    }

    public static LicenseIssuingState getJurisdictionById(long id) {
        Select query = Select.from(LicenseIssuingState.class 	);
        Condition condition = new Condition("id").eq(id);
        query.where(condition);
        return (LicenseIssuingState) query.first();
    }

}
