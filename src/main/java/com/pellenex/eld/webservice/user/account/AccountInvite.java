package com.pellenex.eld.webservice.user.account;

import com.google.gson.annotations.SerializedName;
import com.orm.dsl.Table;
import com.orm.dsl.Unique;
import com.orm.query.Condition;
import com.orm.query.Select;

import java.util.List;

/**
 * The device's invitation into a carrier account; sync runs over the active ones.
 */
@Table
public class AccountInvite {

    @Unique
    @SerializedName("id")
    private long id;

    @SerializedName("account")
    private Account account;

    @SerializedName("active")
    private boolean active;

    @SerializedName("dateVersion")
    private String dateVersion;

    // The account's id as a plain column, filled by prepareToSave
    private long accountId;

    public Account getAccount() {
        return account;
    }

    public void prepareToSave() {
        accountId = account == null ? 0 : account.getId();
    }

    public static List<AccountInvite> getListActive() {
        return Select.from(AccountInvite.class).where(Condition.prop("active").eq(1)).orderBy("account_id").list();
    }
}
