/*
 * Holds a partner record that Gson fills from JSON and the Sugar ORM stores in a local table,
 * linked to an Account and flagged active or not. Two static queries read that table: one lists
 * the active partners of an account by the account's id, and the other finds a partner by its
 * USDOT string.
 */
package com.pellenex.eld.webservice.partner;

import com.google.gson.annotations.SerializedName;
import com.orm.dsl.Table;
import com.orm.dsl.Unique;
import com.orm.query.Condition;
import com.orm.query.Select;
import com.pellenex.eld.webservice.user.account.Account;

import java.io.Serializable;
import java.util.List;

@Table
public class Partner implements Serializable {
    /**
     * Id from the JSON, with a unique constraint on the local column.
     */
    @SerializedName("id")
    @Unique
    private long id;

    @SerializedName("usdot")
    private String usdot;

    @SerializedName("active")
    private boolean active;

    @SerializedName("account")
    private Account account;

    @SerializedName("name")
    private String name;

    @SerializedName("dateVersion")
    private String dateVersion;


    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getUsdot() {
        return usdot;
    }

    public void setUsdot(String usdot) {
        this.usdot = usdot;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public Account getAccount() {
        return account;
    }

    public void setAccount(Account account) {
        this.account = account;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDateVersion() {
        return dateVersion;
    }

    public void setDateVersion(String dateVersion) {
        this.dateVersion = dateVersion;
    }


    /**
     * Matches rows whose account column holds the given id and whose active column is 1, the value
     * SQLite keeps for true, so inactive partners are skipped.
     */
    public static List<Partner> getListByAccount(long id) {
        return Select.from(Partner.class)
                .where(Condition.prop("account").eq(id))
                .and(Condition.prop("active").eq(1))
                .list();
    }

    /**
     * If several rows share the string, only the first row the query returns is given back.
     */
    public static Partner getByUsDot(String usDot) {
        return Select.from(Partner.class)
                .where(Condition.prop("usdot").eq(usDot)).first();
    }

}
