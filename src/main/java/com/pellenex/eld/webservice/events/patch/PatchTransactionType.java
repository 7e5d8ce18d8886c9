/*
 * Holds a server-defined transaction type as a Sugar ORM row of id and mnemonic, looked up by
 * mnemonic; the constants are the mnemonic strings passed to getByMnemonic.
 */
package com.pellenex.eld.webservice.events.patch;

import com.google.gson.annotations.SerializedName;
import com.orm.dsl.Table;
import com.orm.dsl.Unique;
import com.orm.query.Condition;
import com.orm.query.Select;

import java.io.Serializable;

@Table
public class PatchTransactionType implements Serializable {

    public static final String UNIDENTIFIED_LOG_ASSIGNMENT = "UNIDENTIFIED_LOG_ASSIGNMENT";
    public static final String UNIDENTIFIED_LOG_ASSUME = "UNIDENTIFIED_LOG_ASSUME";
    public static final String CARRIER_EDIT = "CARRIER_EDIT";
    public static final String COMMON_USER_EDIT = "COMMON_USER_EDIT";
    public static final String TEAM_USER_EDIT = "TEAM_USER_EDIT";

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
        if (!(obj instanceof PatchTransactionType)) return false;
        // Only id is compared, so equal ids mean equal types whatever the mnemonic; this matches
        // hashCode, which also reads only id.
        return ((PatchTransactionType) obj).getId() == this.getId();
    }

    @Override
    public int hashCode() {
        // Folds the high and low 32 bits of id together; a small id such as 5 hashes to 5.
        return (int) (id ^ (id >>> 32));
    }

    public static PatchTransactionType getByMnemonic(String mnemonic) {
        // Returns the first row whose mnemonic matches exactly, or null if no row matches.
        return Select.from(PatchTransactionType.class).where(new Condition("mnemonic").eq(mnemonic)).first();
    }

    /**
     * Number of stored type rows.
     */
    public static long count() { return Select.from(PatchTransactionType.class).count(); }
}
