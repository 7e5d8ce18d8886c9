/*
 * Holds a server-defined patch type as a Sugar ORM row of id and mnemonic, found by mnemonic, with
 * equality and hashing based on id alone.
 */
package com.pellenex.eld.webservice.events.patch;

import com.google.gson.annotations.SerializedName;
import com.orm.dsl.Table;
import com.orm.dsl.Unique;
import com.orm.query.Condition;
import com.orm.query.Select;

import java.io.Serializable;

@Table
public class PatchType implements Serializable {

    public static final String IDENTIFIED_LOG_PATCH_NEW = "IDENTIFIED_LOG_PATCH_NEW";
    public static final String UNIDENTIFIED_LOG_PATCH_NEW = "UNIDENTIFIED_LOG_PATCH_NEW";
    public static final String IDENTIFIED_LOG_BASE_REPLACE = "IDENTIFIED_LOG_BASE_REPLACE";
    public static final String UNIDENTIFIED_LOG_BASE_REPLACE = "UNIDENTIFIED_LOG_BASE_REPLACE";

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

    /**
     * Returns the first row whose mnemonic equals the argument, or null if none matches; the
     * constants above are values for this argument.
     */
    public static PatchType getPatchTypeByMnemonic(String mnemonic) {
        return Select.from(PatchType.class).where(new Condition("mnemonic").eq(mnemonic)).first();
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof PatchType)) return false;
        // Only id is compared, so a copy loaded separately from storage equals the original.
        return ((PatchType) obj).getId() == this.getId();
    }

    @Override
    public int hashCode() {
        // Same fold as Long.hashCode: the top 32 bits are XORed into the low 32 before the cast,
        // so ids differing only above bit 31 can collide.
        long value = this.getId();
        return (int) (value ^ (value >>> 32));
    }

    /**
     * Number of stored patch type rows.
     */
    public static long count() { return Select.from(PatchType.class).count(); }
}
