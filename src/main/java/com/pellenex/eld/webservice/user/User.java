/*
 * Stores, caches and queries app users through Sugar ORM, and tracks up to two logged-in users at
 * once: a foreground (primary) user and a background (secondary) driver. Both are held in static
 * fields and loaded lazily from the logged and foreground columns. Login switching, logout and
 * resetLogin rewrite those columns and clear or replace the static cache, so the next
 * getPrimaryUser or getSecondaryUser call reads the database again. Duty state comes from each
 * user's most recent Event, cached per instance and fetched again once it goes old. Permission
 * lists are stored as semicolon-joined strings. Time zones come from the person's zone or, for
 * drivers, from the current account's home terminal.
 */
package com.pellenex.eld.webservice.user;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.orm.SugarRecord;
import com.orm.dsl.Ignore;
import com.orm.dsl.Table;
import com.orm.dsl.Unique;
import com.orm.query.Condition;
import com.orm.query.Select;
import com.pellenex.eld.home.EldObservables;
import com.pellenex.eld.util.security.PBKDF2WithHmacSHA1AuthDataHash;
import com.pellenex.eld.webservice.events.Event;
import com.pellenex.eld.webservice.events.enums.DutyStatus;
import com.pellenex.eld.webservice.events.enums.EventType;
import com.pellenex.eld.webservice.terminal.HomeTerminal;
import com.pellenex.eld.webservice.type.Type;
import com.pellenex.eld.webservice.user.account.Account;
import com.pellenex.eld.webservice.user.account.AccountPermission;
import com.pellenex.eld.webservice.user.account.AccountUser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import timber.log.Timber;

@Table
public class User implements Serializable {

    /**
     * Static caches for the two session users, shared by all instances. Null means not loaded yet,
     * so the getters query the database on the next access; setAsForegroundUser and logout clear
     * them.
     */
    private static User mPrimaryUser = null;
    private static User mSecondaryUser = null;
    @Ignore
    Event mLastEvent = null;
    @Unique
    @SerializedName("id")
    private long id;
    @SerializedName("active")
    private boolean active;
    @SerializedName("type")
    private Type type;
    @SerializedName("person")
    private Person person;
    @SerializedName("login")
    private String login;
    @SerializedName("password")
    private String password;
    /**
     * Holds the PBKDF2 hash built by saveLocalPassword and checked by loginOffline; it is the
     * empty string if hashing threw.
     */
    @SerializedName("localPassword")
    private String localPassword;
    @SerializedName("changePass")
    private boolean changePass;
    @SerializedName("admin")
    private String admin = "";
    @SerializedName("logged")
    private boolean logged = false;
    @SerializedName("foreground")
    private boolean foreground = false;
    @SerializedName("driving")
    private boolean driving = false;
    @SerializedName("userToken")
    private String userToken = "";

    /**
     * The list itself is not stored; permissionsStr keeps the same values joined by ';', written
     * by save and split back by getPermissions.
     */
    @SerializedName("permissions")
    @Ignore
    private List<String> permissions;
    @SerializedName("permissionsStr")
    private String permissionsStr;

    @SerializedName("accountsUser")
    @Ignore
    private List<AccountUser> accountsUser;
    @SerializedName("accountUser")
    @Ignore
    private AccountUser accountUser;
    @SerializedName("accountPermissions")
    @Ignore
    private List<AccountPermission> accountPermissions;
    /**
     * AccountPermission ids joined by ';', rebuilt by save and turned into an IN query by
     * getAccountPermissions.
     */
    @SerializedName("accountPermissionsStr")
    private String accountPermissionsStr;
    @SerializedName("account")
    private Account account;
    @SerializedName("homeTerminal")
    @Ignore
    HomeTerminal homeTerminal;

    @SerializedName("lastSeen")
    @Ignore
    private String lastSeen = null;
    @SerializedName("logoutWasRegistered")
    @Ignore
    private boolean logoutWasRegistered = false;
    /**
     * Follows the last value any instance passed to setForeground; logout also clears it, but only
     * when the primary cache is empty.
     */
    private static boolean mHasUserLogged;

    public static boolean hasUserLogged(){
        return mHasUserLogged;
    }

    public static User getPrimaryUser() {
        // Cached after the first hit. When no row has logged=1 and foreground=1 the result stays
        // null and the query runs again on every call.
        if (mPrimaryUser == null) {
            mPrimaryUser = Select.from(User.class).where(
                    new Condition("logged").eq(1))
                    .and(new Condition("foreground").eq(1)).first();
        }
        return mPrimaryUser;
    }

    public static User loginOffline(String login, String password) {
        // Matches on login only, then checks the password against the stored hash. An unknown
        // login, a mismatch, or any exception during verification (which is only printed) gives
        // null; logged and foreground flags are not changed here.
        User user = Select.from(User.class).where(
                new Condition("login").eq(login)).first();
        if (user == null) {
            return null;
        }
        // verify with local password
        try {
            Boolean valid = PBKDF2WithHmacSHA1AuthDataHash.verifyEZAuthDataHashPassword(password, user.getLocalPassword());
            if (valid) {
                return user;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void setPrimaryUser(User user) {
        mPrimaryUser = user;
    }

    public static User getSecondaryUser() {
        if (mSecondaryUser == null) {
            User user = Select.from(User.class).where(
                    new Condition("logged").eq(1))
                    .and(new Condition("foreground").eq(0)).first();
            // A logged background user is cached only if it is a driver. Otherwise mSecondaryUser
            // stays null, null is returned, and the query repeats on the next call.
            if (user != null) {
                // must be a driver
                if (user.isDriver()) {
                    mSecondaryUser = user;
                }
            }
        }
        return mSecondaryUser;
    }

    public static void setSecondaryUser(User user) {
        mSecondaryUser = user;
    }

    /**
     * Gets currently active user by giving priority to Driver on foreground. Otherwise will try to grab driver on background. Mechanic not included
     *
     * @return the active driver. Driver on foreground takes priority over background
     */
    public static User getDrivingUser() {
        User driverPrimary = User.getPrimaryUser();
        User driverSecondary = User.getSecondaryUser();

        // check if some active user is a driver
        if ((driverPrimary != null && driverPrimary.isDriver())
                || (driverSecondary != null && driverSecondary.isDriver())) {
            // make sure no null pointers
            boolean isPrimaryDriving = driverPrimary != null && driverPrimary.isDriving();
            boolean isSecondaryDriving = driverSecondary != null && driverSecondary.isDriving();

            // If a driver was driving on Foreground then make it remains selected
            if ((isPrimaryDriving) && (isSecondaryDriving)) {
                return driverPrimary;
            } else if (isSecondaryDriving) {
                return driverSecondary;
            } else if (driverPrimary != null && driverPrimary.isDriver()) {
                return driverPrimary;
            } else {
                return driverSecondary;
            }
        } else {
            return null;
        }
    }

    /**
     * The method switch active drivers. This method will NOT save users content to the database,
     * only switch it locally here.
     */
    public static void switchActiveUsers() {
        // Both getters run before the swap, so lazy loading happens first. If one slot is null the
        // other becomes null, and a non-driver primary can move into the secondary slot, which
        // getSecondaryUser would never pick on its own.
        User primary = User.getPrimaryUser();
        User secondary = User.getSecondaryUser();
        setPrimaryUser(secondary);
        setSecondaryUser(primary);
    }

    public long getId() {
        return id;

    }

    public void setId(long id) {
        this.id = id;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public Person getPerson() {
        return person;
    }

    public void setPerson(Person person) {
        this.person = person;
    }

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getLocalPassword() {
        return localPassword;
    }

    public void setLocalPassword(String localPassword) {
        this.localPassword = localPassword;
    }

    /**
     * If hashing throws, an empty string is stored as the local password. save(true) also makes
     * this user the foreground user. forcePasswordChange is not applied: changePass keeps the
     * server's value.
     */
    public void saveLocalPassword(Context context, String password, boolean forcePasswordChange) {
        String hashedPassword = "";
        try {
            // Produces the hash string that loginOffline later passes to
            // verifyEZAuthDataHashPassword.
            hashedPassword = PBKDF2WithHmacSHA1AuthDataHash.buildEZAuthDataHashPassword(password);
        } catch (Exception e) {
            e.printStackTrace();
        }
        setLocalPassword(hashedPassword);
        save(true);
    }

    public boolean isChangePass() {
        return changePass;
    }

    public void setChangePass(boolean changePass) {
        this.changePass = changePass;
    }

    public String getAdmin() {
        return admin;
    }

    public void setAdmin(String admin) {
        this.admin = admin;
    }

    public void setAccountPermissionsStr(String accountPermissionsStr) {
        this.accountPermissionsStr = accountPermissionsStr;
    }

    public String getPermissionsStr() {
        return permissionsStr;
    }

    public void setPermissionsStr(String permissionsStr) {
        this.permissionsStr = permissionsStr;
    }

    public void setAccountsUser(List<AccountUser> accountsUser) {
        this.accountsUser = accountsUser;
    }

    public void setAccountPermissions(List<AccountPermission> accountPermissions) {
        this.accountPermissions = accountPermissions;
    }

    public void setPermissions(List<String> permissions) {
        this.permissions = permissions;
    }

    public boolean isLogged() {
        return logged;
    }

    public void setLogged(boolean logged) {
        this.logged = logged;
    }

    public boolean isForeground() {
        return foreground;
    }

    public void setForeground(boolean foreground) {
        // Also writes the static flag, so it reflects whichever instance called last, including
        // the false that setAsForegroundUser and resetLogin write to every row.
        mHasUserLogged = foreground;
        this.foreground = foreground;
    }

    public HomeTerminal getHomeTerminal() {
        // Taken lazily from the AccountUser link for the current account. It stays null, and is
        // retried on each call, when no account id above zero is set or no link matches.
        if (null == homeTerminal && Account.getCurrentAccountId() > 0) {
            homeTerminal = getHomeTerminal(Account.getCurrentAccountId());
        }
        return homeTerminal;
    }

    public void setHomeTerminal(HomeTerminal homeTerminal) {
        this.homeTerminal = homeTerminal;
    }

    public Account getAccount() {
        return account;
    }

    public boolean isDriving() {
        // The driver check runs first, so a non-driver never reaches the event lookup.
        if (!isDriver()) return false; // only drivers can drive
        return getLastUserDutyStatus().equals(DutyStatus.DUTY_STATUS_D);
    }

    public String getLastSeen() {
        return lastSeen;
    }

    public void setLastSeen(String lastSeen) {
        this.lastSeen = lastSeen;
    }

    public boolean logoutWasRegistered() {
        return logoutWasRegistered;
    }

    public void setLogoutWasRegistered(boolean logoutWasRegistered) {
        this.logoutWasRegistered = logoutWasRegistered;
    }

    // Uses the cached event when it is still current
    public DutyStatus getLastUserDutyStatus() {
        // Fetch again when the cache is empty or stale.
        if (mLastEvent == null || Event.isOldEvent(mLastEvent)) {
            mLastEvent = getMostRecentEvent(); // fetch event from database
        }

        // The second check is needed because the freshly fetched event can itself be missing or
        // old; in either case OFF is returned.
        if (mLastEvent != null && !Event.isOldEvent(mLastEvent)) {
            // The event code string is parsed as a DutyStatus id; a non-numeric code throws
            // NumberFormatException.
            return DutyStatus.getById(Integer.parseInt(mLastEvent.getEventCode()));
        }
        return DutyStatus.DUTY_STATUS_OFF;
    }

    public Event getLastUserEvent() {
        // Unlike getLastUserDutyStatus, this can return an old event when the newest one in the
        // database is old, so callers check isOldEvent themselves, as isInPersonalUse does.
        if (mLastEvent == null || Event.isOldEvent(mLastEvent)) {
            mLastEvent = getMostRecentEvent(); // fetch event from database
        }

        return mLastEvent;
    }

    public Event getMostRecentEvent() {
        // get most recent event
        Event event = Event.fetchMostRecent(getDriverId());
        return event;
    }

    public String getMostRecentStatus(Context context) {
        Event event = getLastUserEvent();
        // Uses the OFF label only when there is no event; an old event still gives its own
        // description.
        return event != null ? event.getDutyStatusDescription(context) : context.getString(DutyStatus.DUTY_STATUS_OFF.getResName());
    }

    public boolean isInPersonalUse() {
        Event event = getLastUserEvent();
        if (event == null) return false;

        if (!Event.isOldEvent(event) && event.isPersonalUse()) {
            return true;
        }

        return false;
    }

    public boolean isInYardMoves() {
        Event event = getLastUserEvent();
        if (event == null) return false;

        if (!Event.isOldEvent(event) && event.isYardMoves()) {
            return true;
        }

        return false;
    }

    public boolean isInPersonalUseOrYardMoves() {
        Event event = getLastUserEvent();

        if (event == null) return false;

        // Both the code and type strings are parsed; Integer.valueOf throws on non-numeric text.
        int eventCode = Integer.valueOf(event.getEventCode());
        int eventType = Integer.valueOf(event.getEventType());

        if (!Event.isOldEvent(event)) {
            // True only for a current authorized PU/YM indication whose code equals the OFF or SB
            // id. For example, that indication with the OFF id gives true, and with the D id gives
            // false.
            if (eventType == EventType.EVENT_TYPE_CHANGE_DRIVER_INDICATION_AUTHORIZED_PU_YM.getId()) {
                if (eventCode == DutyStatus.DUTY_STATUS_OFF.getId()
                        || eventCode == DutyStatus.DUTY_STATUS_SB.getId()) {
                    return true;
                }
            }
        }

        return false;
    }

    private void resetMostRecentEvent() {
        // reset local cache
        mLastEvent = null;
    }

    public static void resetEventCache() {
        // Calling the getters here also triggers lazy loading. Both users' event caches are
        // cleared so the next status read goes to the database, then EldObservables listeners are
        // told.
        User driverPrimary = User.getPrimaryUser();
        User driverSecondary = User.getSecondaryUser();

        if (driverPrimary != null) driverPrimary.resetMostRecentEvent();
        if (driverSecondary != null) driverSecondary.resetMostRecentEvent();

        EldObservables.getInstance().userMostRecentEventReset();
    }

    public void setMostRecentEvent(Event event) {
        // set memory for performance
        mLastEvent = event;
    }

    public void setDriving(boolean driving) {
        this.driving = driving;
    }

    public String getUserToken() {
        return userToken;
    }

    public void setUserToken(String userToken) {
        this.userToken = userToken;
    }

    public AccountUser getAccountUser() {
        return accountUser;
    }

    public List<AccountUser> getAccountsUser() {
        // Filled from AccountUser.getListByUser on first use. An empty result is not remembered,
        // so the lookup repeats on every call until rows exist.
        if (null == accountsUser) {
            accountsUser = new ArrayList<>();
        }

        if (!accountsUser.isEmpty()) {
            return accountsUser;
        }

        Long userId = id;
        accountsUser.addAll(AccountUser.getListByUser(userId));

        return accountsUser;
    }

    public List<AccountPermission> getAccountPermissions() {
        if (null == accountPermissions) {
            accountPermissions = new ArrayList<>();
        }

        if (!accountPermissions.isEmpty()) {
            return accountPermissions;
        }

        if (null == accountPermissionsStr || accountPermissionsStr.isEmpty()) {
            return accountPermissions;
        }

        // One '?' per id keeps the ids as bound arguments. For example, "4;9;12" gives ids {4, 9,
        // 12} and the clause IN (?,?,?).
        String[] ids = accountPermissionsStr.split(";");
        StringBuilder placeholders = new StringBuilder();
        for (int j = 0; j < ids.length; j++) {
            placeholders.append(placeholders.length() == 0 ? "" : ",");
            placeholders.append("?");
        }
        String sql = "SELECT * FROM account_permission WHERE id in (" + placeholders.toString() + ")";

        List<AccountPermission> found = SugarRecord.findWithQuery(AccountPermission.class, sql, ids);
        accountPermissions.addAll(found);

        return accountPermissions;
    }

    public List<String> getPermissions() {
        if (null == permissions) {
            permissions = new ArrayList<>();
        }

        if (!permissions.isEmpty()) {
            return permissions;
        }

        if (null == permissionsStr || permissionsStr.isEmpty()) {
            return permissions;
        }
        // Arrays.asList gives a fixed-size list, so callers cannot add to or remove from it. For
        // example, "A;B" becomes [A, B].
        permissions = Arrays.asList(permissionsStr.split(";"));

        return permissions;
    }

    public void save(boolean switchUser) {
        // The type, account and person this row refers to are written first, then the permission
        // data, and this row last.
        if (type != null) {
            SugarRecord.save(type);
        }
        if (account != null) {
            SugarRecord.save(account);
        }
        if (person != null) {
            person.save();
        }
        List<Account> accounts = new ArrayList<>();
        List<Type> types = new ArrayList<>();
        StringBuilder placeholders = new StringBuilder();
        // Rebuilds accountPermissionsStr as ids joined by ';' and collects the distinct permission
        // types saved below. When the list is empty the old string is kept; getAccountPermissions
        // has already tried to load from that string.
        if (getAccountPermissions() != null && !getAccountPermissions().isEmpty()) {
            accountPermissionsStr = "";
            for (AccountPermission accountPermission : getAccountPermissions()) {
                placeholders.append(placeholders.length() == 0 ? "" : ";");
                placeholders.append(accountPermission.getId());
                if (accountPermission.getAccount() != null && !accounts.contains(accountPermission.getAccount())) {
                    accounts.add(accountPermission.getAccount());
                }
                if (accountPermission.getPermission() != null && !types.contains(accountPermission.getPermission())) {
                    types.add(accountPermission.getPermission());
                }
            }
            accountPermissionsStr = placeholders.toString();
        }
        placeholders = new StringBuilder();
        // Same joining for plain permissions. For example, [A, B] becomes "A;B", and an empty list
        // leaves permissionsStr unchanged.
        if (getPermissions() != null && !getPermissions().isEmpty()) {
            permissionsStr = "";
            for (String permission : getPermissions()) {
                placeholders.append(placeholders.length() == 0 ? "" : ";");
                placeholders.append(permission);
            }
            permissionsStr = placeholders.toString();
        }
        // Permission types are saved before the permissions that reference them, each group in one
        // transaction.
        if (getAccountPermissions() != null && !getAccountPermissions().isEmpty()) {
            SugarRecord.saveInTx(types);
            SugarRecord.saveInTx(getAccountPermissions());
        }
        SugarRecord.save(this);

        // setAsForegroundUser calls save(false) on this user, so the nesting stops after one
        // level.
        if (switchUser) {
            setAsForegroundUser();
        }
    }

    public boolean isDriver() {
        // Needs a person with a type, and compares its mnemonic to "DRIVER" exactly.
        return getPerson().getType().getMnemonic().equals("DRIVER");
    }

    public long getDriverId() {
        return getPerson().getDriver().getId();
    }

    //----------------------------------------------------------------------
    // Time stuff
    public TimeZone getTimeZone() {
        Person person = getPerson();
        TimeZone timeZone = TimeZone.getDefault();

        // Non-drivers use their person's zone. Drivers use the home terminal's zone, or the device
        // default when no terminal is found. TimeZone.getTimeZone returns GMT for an unknown id.
        if (!this.isDriver()) {
            timeZone = TimeZone.getTimeZone(person.getAvailableZone().getMnemonic());
        } else {
            HomeTerminal homeTerminal = this.getHomeTerminal();
            if (homeTerminal != null) {
                timeZone = TimeZone.getTimeZone(homeTerminal.getAvailableZone().getMnemonic());
                Timber.d("&&& HomeTerminal timeZone useDaylightTime " + timeZone.useDaylightTime() + " / " + homeTerminal.getAvailableZone().getMnemonic());
            } else {
                Timber.d("HomeTerminal null, using default TimeZone " + timeZone.getDisplayName());
            }
        }

        return timeZone;
    }

    public long getTimezoneOffset(Calendar calendar) {
        TimeZone tz = getTimeZone();

        int tzOffset = 0;
        // Returns milliseconds at the calendar's instant. For example, a raw offset of -6h with
        // one hour of DST savings during DST gives -5h, which is -18000000.
        if (tz.inDaylightTime(calendar.getTime())) {
            tzOffset = tz.getRawOffset() + tz.getDSTSavings();
        } else {
            tzOffset = tz.getRawOffset();
        }

        Timber.d("Timezone offset: " + tzOffset);
        return tzOffset;
    }

    public String getTimeZoneOffsetStr() {
        // Milliseconds become whole hours with truncation toward zero, then the sign is dropped.
        // So -5h and +5h both give "05", and -5.5h also gives "05".
        long offset = getTimezoneOffset(Calendar.getInstance()) / 60 / 60 / 1000;
        if (offset < 0) {
            // remove '-' if is negative number
            offset *= -1;

            return String.format("%02d", offset);
        } else {
            return String.format("%02d", offset);
        }
    }

    public void setAsForegroundUser() {
        // update in database
        List<User> all = SugarRecord.listAll(User.class);
        for (User user : all) {
            user.setForeground(false);
            if (!this.isDriver()) {    // do not set logged=false on driver switching
                user.setLogged(false);
            }
        }
        SugarRecord.saveInTx(all);

        // The loaded list holds a separate copy of this row, so this instance is saved after it,
        // and its values win. save(false) avoids calling back into this method.
        setForeground(true);
        setLogged(true);
        this.save(false);

        // reset local cache
        mPrimaryUser = null;
        mSecondaryUser = null;
        mPrimaryUser = this;
    }

    @Override
    public boolean equals(Object o) {
        // Equality uses only the id, so two loaded copies of the same row are equal.
        if (!(o instanceof User)) {
            return false;
        }
        User user = (User) o;
        return user.getId() == this.getId();
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into an int in the same way as Long.hashCode, consistent with
        // equals.
        return (int) (id ^ (id >>> 32));
    }

    public void logout() {
        setLogged(false);
        setForeground(false);
        setDriving(false);

        // Only this row is saved; other users keep their logged state.
        save(false);

        // setForeground(false) above has already cleared the flag; this branch runs only when the
        // primary cache was empty.
        if (mPrimaryUser == null) {
            mHasUserLogged = false;
        }
        // reset local cache
        mPrimaryUser = null;
        mSecondaryUser = null;
    }

    public static void resetLogin() {
        // Clears foreground and logged on every row in one transaction. The static caches are not
        // touched, so a cached primary or secondary stays until it is replaced.
        List<User> all = SugarRecord.listAll(User.class);
        for (User user : all) {
            user.setForeground(false);
            user.setLogged(false);
        }
        SugarRecord.saveInTx(all);
    }

    public static User getByDriverId(long driverId) {
        // Two lookups: the person by driver id, then the first user whose person column equals
        // that person's id. Null if either lookup finds nothing.
        Person person = Person.getByDriverId(driverId);

        // retrieve user from person
        if (person != null) {
            User user = Select.from(User.class).where(
                    new Condition("person").eq(person.getId())).first();
            return user;
        }

        return null;
    }

    public static User getById(long id) {
        return Select.from(User.class).where(
                new Condition("id").eq(id)).first();
    }

    public static boolean isSecondaryUserDriving() {

        if (getSecondaryUser() != null) {

            // Reads the database event directly, skipping the mLastEvent cache and the isOldEvent
            // check.
            Event secondaryEvent = getSecondaryUser().getMostRecentEvent();

            if (secondaryEvent != null) {

                int eventCode = Integer.parseInt(secondaryEvent.getEventCode());
                int eventType = Integer.parseInt(secondaryEvent.getEventType());

                // True for a D code, or for any authorized PU/YM indication whose code is not the
                // DEF id. Parsing throws on non-numeric code or type strings.
                if (eventCode == DutyStatus.DUTY_STATUS_D.getId()
                        || (eventType == EventType.EVENT_TYPE_CHANGE_DRIVER_INDICATION_AUTHORIZED_PU_YM.getId()
                        && eventCode != DutyStatus.DUTY_STATUS_DEF.getId())) {
                    return true;
                } else {
                    return false;
                }

            }
        }

        return false;
    }

    public boolean isExemptionEnable(long accountId) {
        boolean exemption = false;
        // Only the first AccountUser for the account decides; no match gives false.
        for (AccountUser accountUser : getAccountsUser()) {
            if (accountId == accountUser.getAccount().getId()) {
                exemption = accountUser.isExempt();
                break;
            }
        }
        return exemption;
    }

    public HomeTerminal getHomeTerminal(long accountId) {
        // Returns the first matching link's terminal, or null when no link matches.
        for (AccountUser accountUser : getAccountsUser()) {
            if (accountId == accountUser.getAccount().getId()) {
                return accountUser.getHomeTerminal();
            }
        }
        return null;
    }

    public boolean verifyIfUserBelongsToAccount(long accountId) {
        // method to verify if the account id passed, match to the user account
        boolean matchId = false;
        for (AccountUser accountUser : getAccountsUser()) {
            // The account and the link must both be active, and a single match is enough.
            if (accountUser.getAccount().isActive()
                    && accountUser.isActive()
                    && accountUser.getAccount().getId() == accountId) {
                matchId = true;
                break;
            }
        }
        return matchId;
    }
}
