/*
 * Carries the dongle synchronization reply: the dongles found under the JSON key entities, and a
 * date version. getList reads any stored rows of this class and returns an empty list when SQLite
 * reports an error.
 */
package com.pellenex.eld.webservice.dongle;

import android.database.sqlite.SQLiteException;

import com.google.gson.annotations.SerializedName;
import com.orm.SugarRecord;

import java.util.ArrayList;
import java.util.List;

public class ResponseSyncDongle {
	@SerializedName("entities")
	private List<Dongle> dongles;
	
	@SerializedName("dateVersion")
	private String dateVersion;

	public String getDateVersion() {
		return dateVersion;
	}

	public void setDateVersion(String dateVersion) {
		this.dateVersion = dateVersion;
	}

	public List<Dongle> getDongles() {
		return dongles;
	}

	public void setDongles(List<Dongle> dongles) {
		this.dongles = dongles;
	}

    public static List<ResponseSyncDongle> getList() {
        // The list is created before the query, so a failed read still returns an empty, non-null
        // list.
        List<ResponseSyncDongle> list = new ArrayList<>();
        try {
            list.addAll(SugarRecord.listAll(ResponseSyncDongle.class));
        } catch (SQLiteException e) {
            // No table exists for this class, so nothing is stored.
        }
        return list;
    }
}
