package com.pellenex.eld.webservice.fuel;

import com.google.gson.annotations.SerializedName;

/**
 * A jurisdiction of a fuel record, named by its mnemonic: {"mnemonic":s}.
 */
public class NewFuelObjectMnemonic {

    @SerializedName("mnemonic")
    private String mnemonic;

    public NewFuelObjectMnemonic(String mnemonic) {
        this.mnemonic = mnemonic;
    }

    public String getMnemonic() {
        return mnemonic;
    }
}
