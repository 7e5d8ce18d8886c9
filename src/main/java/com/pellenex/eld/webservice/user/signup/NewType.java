/*
 * Holds one mnemonic string that Gson reads from JSON and Sugar ORM can persist as a row; the
 * empty constructor lets both frameworks create instances.
 */
package com.pellenex.eld.webservice.user.signup;

import com.google.gson.annotations.SerializedName;
import com.orm.dsl.Table;

import java.io.Serializable;

/**
 * user new type model
 */
@Table
public class NewType implements Serializable {

    @SerializedName("mnemonic")
    private String mnemonic;

    public NewType() {
    }

    public String getMnemonic() {
        return mnemonic;
    }

    public void setMnemonic(String mnemonic) {
        this.mnemonic = mnemonic;
    }
}
