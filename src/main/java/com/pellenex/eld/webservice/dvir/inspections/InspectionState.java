package com.pellenex.eld.webservice.dvir.inspections;

import com.google.gson.annotations.SerializedName;
import com.orm.dsl.Table;
import com.orm.dsl.Unique;

import java.io.Serializable;

/**
 * Estados possiveis da inspeção
 */
@Table
public class InspectionState implements Serializable{

    /**
     * ID da inspeção
     */
    @SerializedName("id")
    @Unique
    private long id;

    /**
     * Mnemonico da inspeção
     */
    @SerializedName("mnemonic")
    private String mnemonic;

    public long getId() {
        return id;
    }

    /**
     * Takes an int although id is a long.
     */
    public void setId(int id) {
        this.id = id;
    }

    public String getMnemonic() {
        return mnemonic;
    }

    public void setMnemonic(String mnemonic) {
        this.mnemonic = mnemonic;
    }

    /**
     * Equality is by id alone, which lets list contains() drop repeated states; hashCode is
     * derived from the id to match.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof InspectionState))
            return false;

        return ((InspectionState) obj).getId() == this.getId();
    }

    @Override
    public int hashCode() {
        return (int) (id ^ (id >>> 32));
    }
}
