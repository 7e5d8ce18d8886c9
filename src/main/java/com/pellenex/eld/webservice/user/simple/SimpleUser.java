/*
 * Models a user record that Gson fills from sync responses and Sugar ORM stores as a row keyed by
 * a unique id. The account links arrive from JSON but are marked @Ignore, so they are not stored
 * with the row. getListAccountUser rebuilds them lazily from AccountUser by this user's id and
 * caches the result in the same field. Equality and hashing use only the id, and static helpers
 * query the stored table.
 */
package com.pellenex.eld.webservice.user.simple;

import com.google.gson.annotations.SerializedName;
import com.orm.dsl.Ignore;
import com.orm.dsl.Table;
import com.orm.dsl.Unique;
import com.orm.query.Condition;
import com.orm.query.Select;
import com.pellenex.eld.webservice.type.Type;
import com.pellenex.eld.webservice.user.account.AccountUser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@Table
public class SimpleUser implements Serializable {

    /**
     * Unique id; equals and hashCode depend on it alone.
     */
    @SerializedName("id")
    @Unique
    private long id;

    @SerializedName("driverId")
    private long driverId;

    @SerializedName("login")
    private String login;

    @SerializedName("datePasswordChange")
    private String datePasswordChange;

    @SerializedName("dateVersion")
    private String dateVersion;

    @SerializedName("active")
    private boolean active;

    @SerializedName("type")
    private Type type;

    /**
     * Skipped by the ORM, so a user loaded from the database holds null here until it is set in
     * code.
     */
    @Ignore
    @SerializedName("accountUser")
    private AccountUser accountUser;

    @SerializedName("accountsUser")
    @Ignore
    private List<AccountUser> accountsUser;

    public SimpleUser() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getDriverId() {
        return driverId;
    }

    public void setDriverId(long driverId) {
        this.driverId = driverId;
    }

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public String getDatePasswordChange() {
        return datePasswordChange;
    }

    public void setDatePasswordChange(String datePasswordChange) {
        this.datePasswordChange = datePasswordChange;
    }

    public String getDateVersion() {
        return dateVersion;
    }

    public void setDateVersion(String dateVersion) {
        this.dateVersion = dateVersion;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * Returns a non-empty cached list as it is; otherwise it fetches the AccountUser rows for this
     * id and appends them. An empty result leaves the list empty, so the next call queries again.
     * The internal list itself is returned, so a caller's changes alter this object's cache.
     */
    public List<AccountUser> getListAccountUser() {
        if (accountsUser == null) {
            accountsUser = new ArrayList<>();
        }
        if (!accountsUser.isEmpty()) {
            return accountsUser;
        }
        List<AccountUser> list = AccountUser.getListByUser(this.id);
        accountsUser.addAll(list);
        return accountsUser;
    }

    public void setListAccountUser(List<AccountUser> listAccountUser) {
        this.accountsUser = listAccountUser;
    }

    public AccountUser getAccountUser() {
        return accountUser;
    }

    public void setAccountUser(AccountUser accountUser) {
        this.accountUser = accountUser;
    }

    /**
     * Needs a non-null type with a non-null mnemonic, or a NullPointerException is thrown; the
     * match against DRIVER is case sensitive.
     */
    public boolean isDriver() {
        return (this.getType().getMnemonic().equals("DRIVER"));
    }

    @Override
    public boolean equals(Object obj) {
        boolean isValid = obj instanceof SimpleUser;
        if (!isValid) {
            return false;
        }
        SimpleUser target = (SimpleUser) obj;
        if (target.getId() == this.getId()) {
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Same folding as Long.hashCode, XORing the high 32 bits into the low 32, which keeps it
        // consistent with equals on id.
        return (int) (id ^ (id >>> 32));
    }

    public static List<SimpleUser> getList() {
        return Select.from(SimpleUser.class).list();
    }

    public static SimpleUser getByDriverId(long driverId) {
        // driver_id is the column name Sugar ORM derives from the driverId field; the first
        // matching row is returned, or null when none matches.
        return Select.from(SimpleUser.class).where(Condition.prop("driver_id").eq(driverId)).first();
    }
}
