/*
 * Holds a server-defined transaction state as a Sugar ORM row of id and mnemonic, found through
 * getByMnemonic; the constants are mnemonic strings for that lookup.
 */
package com.pellenex.eld.webservice.events.patch;

import com.google.gson.annotations.SerializedName;
import com.orm.dsl.Table;
import com.orm.dsl.Unique;
import com.orm.query.Condition;
import com.orm.query.Select;

import java.io.Serializable;

@Table
public class PatchTransactionState implements Serializable {

    public static final String CONFIRMED = "CONFIRMED";
    public static final String PENDING = "PENDING";
    public static final String REJECTED = "REJECTED";

    @SerializedName("id")
    @Unique
    private long id;

    @SerializedName("mnemonic")
    private String mnemonic;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getMnemonic() {
        return mnemonic;
    }

    public void setMnemonic(String mnemonic) {
        this.mnemonic = mnemonic;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof PatchTransactionState)) return false;
        // Equality uses only id, so two objects with different mnemonics but the same id are
        // equal.
        return ((PatchTransactionState) obj).getId() == this.getId();
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into an int the same way Long.hashCode does: id 4294967297 gives
        // 4294967297 ^ 1 = 4294967296, which casts to 0.
        return (int) (id ^ (id >>> 32));
    }

    public static PatchTransactionState getByMnemonic(String mnemonic) {
        return Select.from(PatchTransactionState.class).where(new Condition("mnemonic").eq(mnemonic)).first();
    }

    /**
     * Number of stored state rows.
     */
    public static long count() { return Select.from(PatchTransactionState.class).count(); }
}
