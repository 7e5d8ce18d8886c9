/*
 * Links a user to an account, with per-account permissions, an exempt flag and comment, and a home
 * terminal. Gson reads it from the server and Sugar ORM stores it. The static queries return only
 * rows with active set to 1. saveOldListAccountUser loads those rows into a static snapshot, and
 * getListOldAccountUser returns that snapshot until it is replaced.
 */
package com.pellenex.eld.webservice.user.account;

import com.google.gson.annotations.SerializedName;
import com.orm.dsl.Table;
import com.orm.dsl.Unique;
import com.orm.query.Condition;
import com.orm.query.Select;
import com.pellenex.eld.webservice.terminal.HomeTerminal;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@Table
public class AccountUser implements Serializable {

    /**
     * Static snapshot shared by every caller. It starts empty and is replaced as a whole, never
     * merged.
     */
    private static List<AccountUser> mListOldAccountUser = new ArrayList<>();

    @Unique
    @SerializedName("id")
    private long id;
    @SerializedName("userId")
    private long userId;
    @SerializedName("account")
    private Account account;
    @SerializedName("allowPersonalUse")
    private boolean allowPersonalUse;
    @SerializedName("allowYardMoves")
    private boolean allowYardMoves;
    @SerializedName("exempt")
    private boolean exempt;
    @SerializedName("active")
    private boolean active;
    @SerializedName("exemptComment")
    private String exemptComment;
    @SerializedName("dateVersion")
    private String dateVersion;
    @SerializedName("homeTerminal")
    private HomeTerminal homeTerminal;

    public AccountUser() {

    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public Account getAccount() {
        return account;
    }

    public void setAccount(Account account) {
        this.account = account;
    }

    public boolean isAllowPersonalUse() {
        return allowPersonalUse;
    }

    public void setAllowPersonalUse(boolean allowPersonalUse) {
        this.allowPersonalUse = allowPersonalUse;
    }

    public boolean isAllowYardMoves() {
        return allowYardMoves;
    }

    public void setAllowYardMoves(boolean allowYardMoves) {
        this.allowYardMoves = allowYardMoves;
    }

    public boolean isExempt() {
        return exempt;
    }

    public void setExempt(boolean exempt) {
        this.exempt = exempt;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public String getExemptComment() {
        return exemptComment;
    }

    public void setExemptComment(String exemptComment) {
        this.exemptComment = exemptComment;
    }

    public String getDateVersion() {
        return dateVersion;
    }

    public void setDateVersion(String dateVersion) {
        this.dateVersion = dateVersion;
    }

    public HomeTerminal getHomeTerminal() {
        return homeTerminal;
    }

    public void setHomeTerminal(HomeTerminal homeTerminal) {
        this.homeTerminal = homeTerminal;
    }

    public static List<AccountUser> fetchAllActive() {
        // The active flag is stored as the integer 1, so this returns only active links.
        return Select.from(AccountUser.class).and(new Condition("active").eq(1)).list();
    }

    public static List<AccountUser> getListByUser(long userId) {
        // Sugar maps the field userId to the column user_id. Rows must match both the user and
        // active = 1.
        return Select.from(AccountUser.class).where(new Condition("user_id").eq(userId)).and(new Condition("active").eq(1)).list();
    }

    @Override
    public boolean equals(Object eqObject) {
        boolean isEqual = false;

        // instanceof is false for null, so a null argument returns false without a separate check.
        if ((eqObject instanceof AccountUser) &&
                (((AccountUser) eqObject).getId() == this.getId())) {
            isEqual = true;
        }

        return isEqual;
    }

    @Override
    public int hashCode() {
        // Built from id alone, in line with the id-only equals.
        return (int) (id ^ (id >>> 32));
    }

    public static List<AccountUser> getListOldAccountUser() {
        return mListOldAccountUser;
    }

    public static void setListOldAccountUser(List<AccountUser> listOldAccountUser) {
        // Keeps the reference it is given, so later changes to that list show through
        // getListOldAccountUser.
        mListOldAccountUser = listOldAccountUser;
    }

    public static void saveOldListAccountUser() {
        // Queries the database at call time. The snapshot does not follow later changes to the
        // table.
        setListOldAccountUser(AccountUser.fetchAllActive());
    }
}
