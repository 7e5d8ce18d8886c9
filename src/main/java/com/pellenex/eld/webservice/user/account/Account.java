/*
 * Account data that Gson reads from the server and Sugar ORM stores in SQLite. Static queries look
 * rows up by id, by usdot or by the active flag. The class also holds a process-wide "current"
 * account and partner. The getCurrent* methods read the account first, fall back to the partner,
 * and otherwise return a default.
 */
package com.pellenex.eld.webservice.user.account;

import com.google.gson.annotations.SerializedName;
import com.orm.dsl.Table;
import com.orm.dsl.Unique;
import com.orm.query.Condition;
import com.orm.query.Select;
import com.pellenex.eld.webservice.partner.Partner;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@Table
public class Account implements Serializable{

    @Unique
    @SerializedName("id")
    private long id;
    @SerializedName("usdot")
    private long usdot;
    @SerializedName("name")
    private String name;
    @SerializedName("active")
    private boolean active;
    @SerializedName("dateVersion")
    private String dateVersion;

    /**
     * Both fields are static, so one selection is shared by every caller. Set them through the
     * setters and clear them with clearCurrentAccount.
     */
    static Partner currentPartner;
    static Account currentAccount;

    public Account() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getUsdot() {
        return usdot;
    }

    public void setUsdot(long usdot) {
        this.usdot = usdot;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public String getDateVersion() {
        return dateVersion;
    }

    public void setDateVersion(String dateVersion) {
        this.dateVersion = dateVersion;
    }

    /**
     * Returns the first stored row whose id matches, so a lookup for an id that was never saved
     * finds nothing.
     */
    public static Account getAccountById(long accountId) {
        return Select.from(Account.class).where(new Condition("id").eq(accountId)).first();
    }

    /**
     * Equality uses only id, so two copies with different names but the same id compare equal;
     * hashCode is derived from id to match.
     */
    @Override
    public boolean equals(Object eqObject) {
        boolean isEqual = false;

        if ((eqObject != null) &&
            (eqObject instanceof Account) &&
            (((Account) eqObject).getId() == this.getId())) {
            isEqual = true;
        }

        return isEqual;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits by XOR-ing its high and low halves, the same way
        // Long.hashCode does. For example, id 5 gives 5. Because it depends on id alone, it stays
        // consistent with equals.
        return (int) (id ^ (id >>> 32));
    }

    public static Account getCurrentAccount() {
        return currentAccount;
    }

    public static void setCurrentAccount(Account acc) {
        currentAccount = acc;
    }

    public static Partner getCurrentPartner() {
        return currentPartner;
    }

    public static void setCurrentPartner(Partner partner) {
        currentPartner = partner;
    }

    /**
     * Prefers the current account's name, then the partner's. Returns "" when neither is set.
     */
    public static String getCurrentName() {
        if (currentAccount != null) {
            return currentAccount.getName();
        } else if (currentPartner != null) {
            return currentPartner.getName();
        }
        return "";
    }

    public static long getCurrentUsDot() {
        if (currentAccount != null) {
            return currentAccount.getUsdot();
        } else if (currentPartner != null) {
            // The partner keeps usdot as a String, so this parse throws NumberFormatException if
            // the value is null or not numeric.
            return Long.parseLong(currentPartner.getUsdot());
        }

        // -1 means no account or partner is selected.
        return -1;
    }

    public static long getCurrentAccountId() {
        if (currentAccount != null) {
            return currentAccount.getId();
        } else if (currentPartner != null) {
            // The partner branch needs the partner's account to be non-null, or this line throws.
            return currentPartner.getAccount().getId();
        }

        return -1;
    }

    public static Account getByUsDot(long usdot) {
        return Select.from(Account.class).where(new Condition("usdot").eq(usdot)).first();
    }

    public static List<Long> getListIdActive() {
        List<Long> tempListId = new ArrayList<Long>();

        for (Account account : getListActive()) {
            tempListId.add(account.getId());
        }

        return tempListId;
    }

    public static List<Account> getListActive() {
        // SQLite stores booleans as integers, so active rows are matched with the value 1.
        return Select.from(Account.class).where(new Condition("active").eq(1)).list();
    }

    /**
     * Clears both fields, so every getCurrent* method returns its default until new values are
     * set.
     */
    public static void clearCurrentAccount() {
        currentAccount = null;
        currentPartner = null;
    }
}
