package com.pellenex.eld.webservice.events.patch.create;

import com.google.gson.annotations.SerializedName;

/**
 * A patch type or transaction state named by its mnemonic: {"mnemonic":s}.
 */
public class SimplePatchType {

    @SerializedName("mnemonic")
    private String mnemonic;

    public SimplePatchType(String mnemonic) {
        this.mnemonic = mnemonic;
    }

    public String getMnemonic() {
        return mnemonic;
    }
}
