/*
 * Keeps one Chat row per account, holding the account's name, a message and its creation time.
 * Gson fills the fields by their JSON names, and the Sugar ORM query builder reads the rows back.
 */
package com.pellenex.eld.webservice.messages;

import com.google.gson.annotations.SerializedName;
import com.orm.SugarRecord;
import com.orm.dsl.Table;
import com.orm.dsl.Unique;
import com.orm.query.Condition;
import com.orm.query.Select;

import java.util.List;

/**
 * The last message of the conversation with one account; one row per account.
 */
@Table
public class Chat {

    /**
     * Unique column, so the table holds at most one chat per account.
     */
    @Unique
    @SerializedName("accountId")
    private long accountId;

    @SerializedName("accountName")
    private String accountName;

    @SerializedName("message")
    private String message;

    @SerializedName("datetimeCreation")
    private String datetimeCreation;

    public String getAccountName() {
        return accountName;
    }

    public String getMessage() {
        return message;
    }

    public String getDatetimeCreation() {
        return datetimeCreation;
    }

    /**
     * All chats, most recent first.
     */
    public static List<Chat> getList() {
        // Sorts on the stored datetime_creation text, which is the field name in Sugar's
        // underscore column form.
        return Select.from(Chat.class).orderBy("datetime_creation DESC").list();
    }

    public static Chat getChatByAccount(long accountId) {
        // first() gives the one row for the account, or null when no chat for it is stored.
        return Select.from(Chat.class).where(Condition.prop("account_id").eq(accountId)).first();
    }
}
