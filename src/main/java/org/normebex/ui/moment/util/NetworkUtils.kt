/*
 * Reads the device's connectivity, telephony and location services afresh on each call to answer
 * questions about the current network, and keeps no state between calls. getNetworkType is the
 * central classifier: it turns the active network's type and mobile subtype into one of the
 * private TYPE_ codes. getNetworkTypeName maps those codes to labels, and callers compare them
 * against the public getters. Two calls in a row can disagree if connectivity changes between
 * them. The checks with default arguments fall back to the application-wide context from
 * ApplicationLoader.
 */
package org.normebex.ui.moment.util

import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.provider.Settings
import android.telephony.TelephonyManager
import org.normebex.messenger.ApplicationLoader

object NetworkUtils {
    private const val TYPE_NONE = -1
    private const val TYPE_WIFI = 1
    private const val TYPE_2G = 2
    private const val TYPE_3G = 3
    private const val TYPE_4G = 4
    private const val TYPE_OTHER = 5
    private const val SUBTYPE_GSM = 16
    private const val SUBTYPE_TD_SCDMA = 17
    private const val SUBTYPE_IWLAN = 18

    /**
     * The getters expose the private codes so that callers outside this object can compare them
     * with the result of getNetworkType.
     */
    val typeTwoG: Int
        get() = TYPE_2G
    val type3G: Int
        get() = TYPE_3G
    val type4G: Int
        get() = TYPE_4G
    val typeNone: Int
        get() = TYPE_NONE
    val subtypeGsm: Int
        get() = SUBTYPE_GSM
    val subtypeIwlan: Int
        get() = SUBTYPE_IWLAN
    val subtypeTdScdma: Int
        get() = SUBTYPE_TD_SCDMA
    val typeOther: Int
        get() = TYPE_OTHER
    val typeWifi: Int
        get() = TYPE_WIFI

    /**
     * Returns null when no network is active, and every caller of this helper null-checks the
     * result before reading it.
     */
    private fun getActiveNetworkInfo2(context: Context): NetworkInfo? {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return connectivityManager.activeNetworkInfo
    }

    fun getNetworkType(context: Context): Int {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkInfo = connectivityManager.activeNetworkInfo

        // A network that is neither connected nor connecting counts as none, even when one is
        // reported as active.
        if (networkInfo == null || !networkInfo.isConnectedOrConnecting) {
            return TYPE_NONE
        } else {
            // An active network that is neither Wi-Fi nor mobile, such as Ethernet, falls to
            // TYPE_OTHER.
            return when (networkInfo.type) {
                ConnectivityManager.TYPE_WIFI -> TYPE_WIFI
                ConnectivityManager.TYPE_MOBILE -> {
                    val subType = networkInfo.subtype
                    // Subtypes are tested in a fixed order: the 2G list first, then this 3G list,
                    // then LTE and SUBTYPE_IWLAN as 4G. For example, an HSPA subtype yields
                    // TYPE_3G and an LTE subtype yields TYPE_4G.
                    val is3G = subType == TelephonyManager.NETWORK_TYPE_UMTS || subType == TelephonyManager.NETWORK_TYPE_HSDPA ||
                            subType == TelephonyManager.NETWORK_TYPE_HSUPA || subType == TelephonyManager.NETWORK_TYPE_HSPA ||
                            subType == TelephonyManager.NETWORK_TYPE_EVDO_0 || subType == TelephonyManager.NETWORK_TYPE_EVDO_A ||
                            subType == TelephonyManager.NETWORK_TYPE_EVDO_B || subType == TelephonyManager.NETWORK_TYPE_HSPAP ||
                            subType == TelephonyManager.NETWORK_TYPE_EHRPD || subType == SUBTYPE_TD_SCDMA

                    if (subType == SUBTYPE_GSM || subType == TelephonyManager.NETWORK_TYPE_GPRS ||
                        subType == TelephonyManager.NETWORK_TYPE_CDMA || subType == TelephonyManager.NETWORK_TYPE_EDGE ||
                        subType == TelephonyManager.NETWORK_TYPE_1xRTT || subType == TelephonyManager.NETWORK_TYPE_IDEN) {
                        TYPE_2G
                    } else if (is3G) {
                        TYPE_3G
                    } else if (subType == TelephonyManager.NETWORK_TYPE_LTE || subType == SUBTYPE_IWLAN) {
                        TYPE_4G
                    } else {
                        // Unknown subtypes are classified by their reported name
                        val subTypeName = networkInfo.subtypeName
                        // A subtype outside every list still maps to TYPE_3G if its name is, for
                        // example, "wcdma", because the comparison ignores case; any other name
                        // gives TYPE_OTHER.
                        if (subTypeName.equals("TD-SCDMA", ignoreCase = true) ||
                            subTypeName.equals("WCDMA", ignoreCase = true) ||
                            subTypeName.equals("CDMA2000", ignoreCase = true)) {
                            TYPE_3G
                        } else {
                            TYPE_OTHER
                        }
                    }
                }
                else -> TYPE_OTHER
            }
        }
    }

    fun getNetworkTypeName(context: Context): String {
        val type = getNetworkType(context)

        // TYPE_OTHER has no label of its own and falls into the else branch, so an Ethernet
        // network or an unrecognised mobile subtype reads as "NETWORK_UNKNOWN".
        return when (type) {
            TYPE_WIFI -> "NETWORK_WIFI"
            TYPE_4G -> "NETWORK_4G"
            TYPE_3G -> "NETWORK_3G"
            TYPE_2G -> "NETWORK_2G"
            TYPE_NONE -> "NETWORK_NO"
            else -> "NETWORK_UNKNOWN"
        }
    }

    fun getNetworkOperatorName2(context: Context): String? {
        // Asks the telephony service directly, independent of which network is active for data.
        return (context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).getNetworkOperatorName()
    }

    fun getPhoneType2(context: Context): Int {
        return (context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).getPhoneType()
    }

    /**
     * Checks only the type of the active network, not whether it is connected.
     */
    fun isMobileNetwork(context: Context): Boolean {
        val activeNetwork = (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
            .activeNetworkInfo
        return activeNetwork != null && activeNetwork.type == ConnectivityManager.TYPE_MOBILE
    }

    /**
     * Requires only that the active network is available and reports the LTE subtype; the network
     * type itself is not checked.
     */
    fun isLte(context: Context): Boolean {
        val networkInfo = getActiveNetworkInfo2(context)
        return networkInfo != null && networkInfo.isAvailable &&
                networkInfo.subtype == TelephonyManager.NETWORK_TYPE_LTE
    }

    /**
     * Available means connectivity is possible; isConnected below is the stricter check that a
     * connection is established.
     */
    fun isNetworkAvailable(context: Context = ApplicationLoader.applicationContext): Boolean {
        val networkInfo = getActiveNetworkInfo2(context)
        return networkInfo != null && networkInfo.isAvailable
    }

    fun isConnected(context: Context = ApplicationLoader.applicationContext): Boolean {
        val networkInfo = getActiveNetworkInfo2(context)
        return networkInfo != null && networkInfo.isConnected
    }

    fun isLocationEnabled(context: Context): Boolean {
        val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // Any enabled provider other than the passive one is enough. No single provider is required.
        return locationManager.getProviders(true).any { it != LocationManager.PASSIVE_PROVIDER }
    }

    /**
     * Scans every network, not just the active one, and returns on the first in the CONNECTED
     * state; an empty list gives false.
     */
    fun isAnyNetworkConnected(context: Context): Boolean {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkInfoList = connectivityManager.allNetworkInfo

        for (info in networkInfoList) {
            if (info.state == NetworkInfo.State.CONNECTED) {
                return true
            }
        }
        return false
    }

    fun isWifi(context: Context): Boolean {
        val networkInfo = getActiveNetworkInfo2(context)
        return networkInfo != null && networkInfo.type == ConnectivityManager.TYPE_WIFI
    }

    /**
     * Reads the active network twice and compares only its type, so like isWifi it does not test
     * whether the Wi-Fi link is connected.
     */
    fun isWifiConnected(context: Context): Boolean {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return connectivityManager.activeNetworkInfo != null &&
                connectivityManager.activeNetworkInfo?.type == ConnectivityManager.TYPE_WIFI
    }

    /**
     * True when the active network is connected, or when the telephony service reports UMTS as its
     * current network type, whatever the connection state.
     */
    fun isConnectedOrUmts(context: Context): Boolean {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager

        return (connectivityManager.activeNetworkInfo != null &&
                connectivityManager.activeNetworkInfo?.state == NetworkInfo.State.CONNECTED) ||
                telephonyManager.networkType == TelephonyManager.NETWORK_TYPE_UMTS
    }

    /**
     * ACTION_SETTINGS opens the top-level system settings screen rather than a network-specific
     * page.
     */
    fun openNetworkSettings(context: Context) {
        val intent = Intent(Settings.ACTION_SETTINGS)
        context.startActivity(intent)
    }
}
