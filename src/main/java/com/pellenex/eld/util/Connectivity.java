/*
 * Describes the device's current network connection as a short text tag for the rest of the app.
 * Every public method asks the system ConnectivityManager for the active network and treats a
 * missing or disconnected one as no access. getConnectionInfo and isConnectedFast both pass the
 * network's type and subtype to getConnectionDescription, which builds strings of the form
 * "NET_OP:<name>|NET_TP:<kind>". Wi-Fi names come from WifiManager and mobile names from
 * TelephonyManager. No state is kept between calls, so the methods can be called in any order.
 */
package com.pellenex.eld.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

/**
 * Verifica internet connectivity
 */

public class Connectivity {

    /**
     * These class constants serve as case labels in getConnectionDescription's mobile switch, next
     * to the TelephonyManager constants used there.
     */
    public static final int NETWORK_TYPE_IDEN = 11;

    public static final int NETWORK_TYPE_EVDO_B = 12;

    public static final int NETWORK_TYPE_LTE = 13;

    public static final int NETWORK_TYPE_EHRPD = 14;

    public static final int NETWORK_TYPE_HSPAP = 15;

    /**
     * Returns true only when an active network exists and reports itself connected; with no active
     * network (null) it returns false instead of throwing.
     */
    public static boolean isConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        return (info != null) && info.isConnected();
    }

    /**
     * Only a connected active network is described, by handing its type and subtype to
     * getConnectionDescription; otherwise the fixed no-access text is returned.
     */
    public static String getConnectionInfo(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        if (activeNetwork != null && activeNetwork.isConnected()) {
            String connectionDescription = getConnectionDescription(context, activeNetwork.getType(), activeNetwork.getSubtype());
            return connectionDescription;
        }
        return "No NetWork Access";
    }

    /**
     * Despite the boolean-sounding name, this returns the same description string as
     * getConnectionInfo, and no speed is measured.
     */
    public static String isConnectedFast(Context context) {
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connManager.getActiveNetworkInfo();
        if (activeNetwork != null && activeNetwork.isConnected()) {
            String connectionDescription = getConnectionDescription(context, activeNetwork.getType(), activeNetwork.getSubtype());
            return connectionDescription;
        }
        return "No Network Access";
    }

    public static String getConnectionDescription(Context context, int networkType, int networkSubType) {
        // This default is kept for any network type other than Wi-Fi or mobile, so such a
        // connection is reported without an operator part.
        String result = "NET_TP: UNKNOWN";
        String networkName =  "";
        if (networkType == ConnectivityManager.TYPE_WIFI) {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            // Surrounding quotes are stripped from the SSID, so a network reported as "\"Depot\""
            // yields NET_OP:Depot|NET_TP:WIFI.
            result = "NET_OP:"+wifiInfo.getSSID().replace("\"", "")+"|NET_TP:WIFI";
        } else if (networkType == ConnectivityManager.TYPE_MOBILE) {
            TelephonyManager tManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // The operator name is read once, before the switch, and every mobile case below puts
            // it into its result.
            networkName = tManager.getNetworkOperatorName();
            switch (networkSubType) {
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                    result = "NET_OP:"+networkName+"|NET_TP:1xRTT";
                    break;
                case TelephonyManager.NETWORK_TYPE_CDMA:
                    result = "NET_OP:"+networkName+"|NET_TP:CDMA (3G)";
                    break;
                case TelephonyManager.NETWORK_TYPE_EDGE:
                    result = "NET_OP:"+networkName+"|NET_TP:EDGE (2.75G)";
                    break;
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    result = "NET_OP:"+networkName+"|NET_TP:EVDO_0";
                    break;
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    result = "NET_OP:"+networkName+"|NET_TP:EVDO_A";
                    break;
                case TelephonyManager.NETWORK_TYPE_GPRS:
                    result = "NET_OP:"+networkName+"|NET_TP:GPRS (2.5G)";
                    break;
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                    result = "NET_OP:"+networkName+"|NET_TP:HSDPA (4G)";
                    break;
                case TelephonyManager.NETWORK_TYPE_HSPA:
                    result = "NET_OP:"+networkName+"|NET_TP:HSPA (4G)";
                    break;
                case NETWORK_TYPE_HSPAP:
                    result = "NET_OP:"+networkName+"|NET_TP:HSPA+ (4G)";
                    break;
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                    result = "NET_OP:"+networkName+"|NET_TP:HSUPA (3G)";
                    break;
                case TelephonyManager.NETWORK_TYPE_UMTS:
                    result = "NET_OP:"+networkName+"|NET_TP:UMTS (3G)";
                    break;
                case NETWORK_TYPE_EHRPD:
                    result = "NET_OP:"+networkName+"|NET_TP:EHRPD";
                    break;
                case NETWORK_TYPE_EVDO_B:
                    result = "NET_OP:"+networkName+"|NET_TP:EVDO_B";
                    break;
                case NETWORK_TYPE_IDEN:
                    result = "NET_OP:"+networkName+"|NET_TP:IDEN";
                    break;
                case NETWORK_TYPE_LTE:
                    result = "NET_OP:"+networkName+"|NET_TP:LTE (4G)";
                    break;
                case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                    result = "NET_OP:"+networkName+"|NET_TP:UNKNOWN";
                    break;
                // A subtype that matches no case is reported without the operator name, unlike the
                // explicit UNKNOWN case above.
                default:
                    result = "NET_TP: UNKNOWN";
                    break;
            }
        }
        return result;
    }
}
