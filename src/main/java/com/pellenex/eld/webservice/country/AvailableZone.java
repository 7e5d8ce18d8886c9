/*
 * Holds one zone record that Gson reads from JSON and Sugar ORM stores as a table row. toString
 * shows the description with the mnemonic in parentheses, or only the mnemonic when the
 * description is null or empty. Sorting is by mnemonic, while equality and hashing use the id
 * alone. Two zones with the same id but different text are therefore equal, yet they can still
 * sort apart.
 */
package com.pellenex.eld.webservice.country;

import com.google.gson.annotations.SerializedName;
import com.orm.SugarRecord;
import com.orm.dsl.Table;
import com.orm.dsl.Unique;

import java.io.Serializable;

@Table
public class AvailableZone implements Serializable, Comparable<AvailableZone>{

    @Unique
    @SerializedName("id")
    private long id;

    @SerializedName("mnemonic")
    private String mnemonic;

    @SerializedName("description")
    private String description;

    public long getId(){
        return id;
    }

    public void setId(long id){
        this.id = id;
    }

    public String getMnemonic(){
        return  mnemonic;
    }

    public void setMnemonic(String mnemonic){
        this.mnemonic = mnemonic;
    }
    public String getDescription(){
        return description;
    }

    public void setDescription(String description){
        this.description = description;
    }

    /**
     * For example, description "North" with mnemonic "N" gives "North (N)" and an empty
     * description gives "N"; a null mnemonic is appended as the text "null".
     */
    public String toString(){
        StringBuilder result = new StringBuilder();
        if(getDescription()!=null && !getDescription().isEmpty()){
            result.append(getDescription());
            result.append(" (");
        }
        result.append(getMnemonic());
        if(getDescription()!=null && !getDescription().isEmpty()) {
            result.append(")");
        }
        return result.toString();
    }

    /**
     * The class does not extend SugarRecord, so it persists itself through the static
     * SugarRecord.save.
     */
    public void save(){
        SugarRecord.save(this);
    }

    @Override
    public int compareTo(AvailableZone another) {
        // A null mnemonic on either side throws NullPointerException.
        return this.getMnemonic().compareTo(another.getMnemonic());
    }

    @Override
    public boolean equals(Object obj) {
        // Equality is by server id only; hashCode is derived from the id to match.
        return obj!=null && obj instanceof AvailableZone && ((AvailableZone) obj).getId() == getId();
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits the same way Long.hashCode does, so id 5 gives 5, which
        // keeps hashCode consistent with the id-only equals.
        return (int) (id ^ (id >>> 32));
    }
}
