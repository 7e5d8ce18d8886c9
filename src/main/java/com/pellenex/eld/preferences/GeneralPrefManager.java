/*
 * Wraps the private SharedPreferences file "eld_prefs" as one shared instance with typed editors
 * from PrettySharedPreferences. The constants are stored keys. Keys ending in an underscore are
 * prefixes that callers join to an id, while KEY_PROTOCOL_ is a format pattern instead. getDefault
 * must run once with a Context before getInstance returns anything other than null. The HOS rule
 * is kept as an integer index and turned back into a HosRule when read. Reads chain
 * getOr(default), and writes chain put(value).commit().
 */
package com.pellenex.eld.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.pellenex.eld.webservice.user.HosRule;
import com.tale.prettysharedpreferences.BooleanEditor;
import com.tale.prettysharedpreferences.IntegerEditor;
import com.tale.prettysharedpreferences.LongEditor;
import com.tale.prettysharedpreferences.PrettySharedPreferences;
import com.tale.prettysharedpreferences.StringEditor;

import java.util.List;

import timber.log.Timber;

public class GeneralPrefManager extends PrettySharedPreferences<GeneralPrefManager> {
    public static final String KEY_DEVICE_KEY = "key_device_key";
    public static final String KEY_USR = "key_usr";
    public static final String KEY_LOGIN = "key_login";
    public static final String KEY_AUTH_HEADER = "key_usr_header";
    public static final String KEY_DATE_INSTALL = "key_date_install";
    public static final String KEY_UPDATE_COUNTER = "key_update_counter";
    public static final String KEY_SECRET = "key_terces";
    public static final String KEY_ACCEPT_EULA = "key_accept_eula";
    public static final String KEY_INSTALL_TOKEN = "key_install_token";
    public static final String DEF_DOUBLE = "0";
    public static final String DEF_EMPTY_PREF = "";
    /**
     * This key holds a "%s" placeholder to fill with String.format, unlike the prefix keys, which
     * are joined with +.
     */
    public static final String KEY_PROTOCOL_ = "protocol_%s";

    public static final String KEY_DATE_VER_ACCOUNT = "key_date_ver_account";
    /**
     * A prefix joined with a vehicle id. For example, vehicle 42 gives "key_date_ver_dongle_42",
     * as clearSyncDateVersions builds.
     */
    public static final String KEY_DATE_VER_DONGLE_ = "key_date_ver_dongle_";
    public static final String KEY_DATE_VER_USER_ = "key_date_ver_user_";
    public static final String KEY_DATE_VER_PARTNER_ = "key_date_ver_partner_";
    public static final String KEY_DATE_VER_HOME_TERMINAL_ = "key_date_ver_home_terminal_";
    public static final String KEY_DATE_VER_VEHICLE_ = "key_date_ver_vehicle_";

    public static final String KEY_ENTER_FOR_THE_FIRST_TIME_ = "key_enter_for_the_first_time_";
    public static final String KEY_SIGNATURE_FILE = "key_signature_file";
    public static final String KEY_UNKNOWN_MECHANIC_SIGNATURE_FILE = "key_unknown_mechanic_signature_file";
    public static final String KEY_DATE_VER_FUELS_ = "key_date_ver_fuels_";

    public static final String KEY_LAT = "lat";
    public static final String KEY_LNG = "lng";
    public static final String KEY_LAST_SYNC = "key_last_sync";
    public static final String KEY_LAST_ACCESS = "key_last_access";

    private static final String PREF_FILE = "eld_prefs";
    public static final String KEY_SEQUENCER = "key_sequencer";
    public static final String KEY_DATE_VER_EVENTS_ = "key_date_ver_events_";
    public static final String KEY_LAST_TIME_SAVED_ = "key_last_time_saved_";
    public static final String KEY_DATE_VER_DOCS_ = "key_date_ver_docs_";
    public static final String KEY_DATE_VER_DVIR_ = "key_date_ver_dvir_";

    /**
     * Set only by getDefault. Until then it is null, and getInstance returns that null.
     */
    public static GeneralPrefManager mGeneralPrefManager;
    public static final String KEY_IS_SYNCING = "key_is_syncing";
    public static final String KEY_DATE_VER_UNIDENTIFIED_EVENTS_ = "key_date_ver_unidentified_events_";
    public static final String KEY_IS_SYNCING_DATA = "key_is_syncing_data";
    public static final String KEY_LAST_LOGIN = "key_last_login";
    public static final String KEY_LAST_SCHEDULE_TO_ON_DUTY_ = "key_last_schedule_to_on_duty_";

    public static final String KEY_HOS_RULE_INDEX = "key_hosindex";
    public static final String KEY_IS_OLD_LIST_CITY = "key_is_old_list_city";
    public static final String KEY_ODOMETER_UPDATED = "odometer_updated";
    public static final String KEY_LAST_DATA_TRANSFER_DIAGNOSTIC = "key_last_diagnostic";
    public static final String KEY_DATE_PATCH_ELD_RECORD_ = "key_date_patch_eld_record_";
    public static final String KEY_DATE_PATCH_ELD_RECORD_UNIDENT_ = "key_date_patch_eld_record_unident_";

    /**
     * Removes the account-wide date version and five per-vehicle date versions for each id in the
     * list. The removals are staged and then written by the single commit at the end. An empty
     * list clears only the account key. The events, docs, DVIR, fuels and unidentified-event
     * version keys are left as they are.
     */
    public static void clearSyncDateVersions(Context context, List<Long> vehicleIds) {
        final GeneralPrefManager prefManager = GeneralPrefManager.getDefault(context);
        prefManager.getString(KEY_DATE_VER_ACCOUNT).remove();

        for (long vehicleId : vehicleIds) {
            prefManager.getString(KEY_DATE_VER_DONGLE_ + vehicleId).remove();
            prefManager.getString(KEY_DATE_VER_USER_ + vehicleId).remove();
            prefManager.getString(KEY_DATE_VER_PARTNER_ + vehicleId).remove();
            prefManager.getString(KEY_DATE_VER_HOME_TERMINAL_ + vehicleId).remove();
            prefManager.getString(KEY_DATE_VER_VEHICLE_ + vehicleId).remove();
        }
        prefManager.commit();
    }

    public GeneralPrefManager(SharedPreferences pref) {
        super(pref);
    }

    /**
     * The first call builds the instance from the given context. Later calls ignore their context
     * and return that same object.
     */
    public static GeneralPrefManager getDefault(Context context) {
        if (mGeneralPrefManager == null) {
            mGeneralPrefManager = new GeneralPrefManager(context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE));
        }

        return mGeneralPrefManager;
    }

    public static GeneralPrefManager getInstance() {
        return mGeneralPrefManager;
    }

    /**
     * Get a BooleanEditor object that can operate on the specified key
     *
     * @param key the key to operate on
     * @return a BooleanEditor object that can operate on the specified key
     */
    public BooleanEditor<GeneralPrefManager> getBoolean(String key) {
        // The returned editor is bound to key. getOr(default) reads the value, and put(value)
        // followed by commit() stores it.
        return getBooleanEditor(key);
    }

    /**
     * Get a IntegerEditor object that can operate on the specified key
     *
     * @param key the key to operate on
     * @return a IntegerEditor object that can operate on the specified key
     */
    public IntegerEditor<GeneralPrefManager> getInt(String key) {
        return getIntegerEditor(key);
    }

    /**
     * Get a StringEditor object that can operate on the specified key
     *
     * @param key the key to operate on
     * @return a StringEditor object that can operate on the specified key
     */
    public StringEditor<GeneralPrefManager> getString(String key) {
        return getStringEditor(key);
    }

    /**
     * Get a LongEditor object that can operate on the specified key
     *
     * @param key the key to operate on
     * @return a LongEditor object that can operate on the specified key
     */
    public LongEditor<GeneralPrefManager> getLong(String key) {
        return getLongEditor(key);
    }

    public HosRule getHosRule() {
        // If no index was ever stored, the index of HOS_US is used, so the default rule is US.
        HosRule rule = HosRule.getByIndex(getInt(KEY_HOS_RULE_INDEX).getOr(HosRule.HOS_US.getIndex()));
        Timber.d("getHosRule() " + rule);
        return rule;
    }

    public void setHosRule(HosRule type) {
        Timber.d("setHosRule() " + type);
        // commit writes synchronously, so a getHosRule call right after this sees the new rule.
        getInt(KEY_HOS_RULE_INDEX).put(type.getIndex()).commit();
    }

    public int getDotInspectionDays() {
        // Derived from the current rule on each call, so changing the rule changes the days
        // returned.
        return getHosRule().getDotInspectionDays();
    }

    public boolean isOldListCity() {
        // Reads true until setIsOldListCity has stored a value.
        return getBoolean(KEY_IS_OLD_LIST_CITY).getOr(true);
    }

    public void setIsOldListCity(boolean state) {
        getBoolean(KEY_IS_OLD_LIST_CITY).put(state).commit();
    }
}
