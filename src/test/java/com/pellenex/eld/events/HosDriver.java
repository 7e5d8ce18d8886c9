package com.pellenex.eld.events;

import android.content.Context;

import com.google.gson.Gson;
import com.pellenex.eld.events.rules.RuleHelper;
import com.pellenex.eld.events.sds.SDSHelper;
import com.pellenex.eld.events.violations.ViolationHelper;
import com.pellenex.eld.preferences.GeneralPrefManager;
import com.pellenex.eld.util.DateUtils;
import com.pellenex.eld.webservice.user.User;
import com.pellenex.eld.webservice.user.account.Account;
import com.pellenex.eld.webservice.vehicle.Vehicle;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/** Test fixture: a driver logged in on a vehicle, as the login and pairing screens leave the app. */
public class HosDriver {

    static final String TERMINAL = "{\"id\":1,\"startingTimeInSeconds\":0,\"availableZone\":{\"id\":1,\"mnemonic\":\"UTC\"},"
            + "\"cycleRule\":\"%s\",\"cycleRuleCanada\":\"CA_C70H7DAYS\",\"carrierType\":\"PROPERTIES\"}";
    static final String USER = "{\"id\":%d,\"login\":\"DRIVER%d\",\"active\":true,\"account\":{\"id\":1,\"usdot\":1234567},\"type\":{\"id\":1,\"mnemonic\":\"DRIVER\"},"
            + "\"person\":{\"id\":%d,\"name\":\"Driver %d\",\"type\":{\"id\":1,\"mnemonic\":\"DRIVER\"},\"availableZone\":{\"id\":1,\"mnemonic\":\"UTC\"},"
            + "\"driver\":{\"id\":%d,\"licenseNumber\":\"TX1\",\"licenseIssuingState\":{\"id\":44,\"mnemonic\":\"TX\"},"
            + "\"cycleRule\":{\"id\":1,\"mnemonic\":\"C70H8DAYS\"}}},"
            + "\"accountsUser\":[{\"id\":2%d,\"account\":{\"id\":1,\"usdot\":1234567,\"name\":\"Demo Carrier\",\"active\":true},"
            + "\"active\":true,\"exempt\":false,\"homeTerminal\":" + TERMINAL + "}]}";

    /**
     * Robolectric keeps static fields between tests: drops the helpers an earlier test's
     * application started and starts them on this one, as ELDApplication.onCreate does.
     */
    public static void freshHelpers() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        EventHelper.mEventHelper = null;
        RuleHelper.mInstance = null;
        Field sds = SDSHelper.class.getDeclaredField("mInstance");
        sds.setAccessible(true);
        sds.set(null, null);
        User.setPrimaryUser(null);
        User.setSecondaryUser(null);
        EventHelper.init(context);
        SDSHelper.init(context);
        ViolationHelper.init(context);
    }

    /** Logs in driver 1 with the given US cycle and makes vehicle 1 current; logins count from an hour ago. */
    public static User login(String usCycle) {
        Context context = RuntimeEnvironment.getApplication();
        Gson gson = new Gson();
        Account.setCurrentAccount(gson.fromJson("{\"id\":1,\"usdot\":1234567,\"name\":\"Demo Carrier\",\"active\":true}", Account.class));
        Vehicle.setCurrentVehicle(gson.fromJson("{\"id\":1,\"vin\":\"1FUJGLDR5CLBP8834\",\"powerUnitNumber\":\"101\",\"active\":true}", Vehicle.class));
        User user = gson.fromJson(String.format(USER, 1, 1, 1, 1, 11, 1, usCycle), User.class);
        user.save(true);
        String hourAgo = utc(-60);
        GeneralPrefManager.getDefault(context).getString("key_last_login").put(hourAgo).commit();
        return user;
    }

    /** UTC "yyyy-MM-dd'T'HH:mm:ss" for now plus the given minutes. */
    public static String utc(long minutesFromNow) {
        return DateUtils.millisToDateString(System.currentTimeMillis() + minutesFromNow * 60000L, "yyyy-MM-dd'T'HH:mm:ss", "UTC");
    }
}
