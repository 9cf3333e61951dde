/*
 * Builds the permission sets the app asks for and checks whether they are granted. hasPermission
 * needs every permission of getRequiredPermissions, while hasLocationPermission needs only one
 * location permission; both go through granted.
 */
package org.normebex.messenger

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.os.Build

/** The runtime permissions the app asks for at start and for the people nearby. */
object PermissionHelper {

    /**
     * API 33 and above swaps the storage pair for notification and per-media read permissions.
     */
    fun getRequiredPermissions(): Array<String> = if (Build.VERSION.SDK_INT >= 33) {
        arrayOf(Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO)
    } else {
        arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    fun getLocationPermissions(): Array<String> =
        arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)

    fun hasPermission(activity: Activity?): Boolean = granted(activity, getRequiredPermissions())

    /** Either location permission is enough. */
    fun hasLocationPermission(activity: Activity?): Boolean =
        getLocationPermissions().any { granted(activity, arrayOf(it)) }

    fun requestPermissions(activity: Activity?, permissions: Array<String>) {
        // Request code 1; with a null activity nothing is asked.
        activity?.requestPermissions(permissions, 1)
    }

    private fun granted(activity: Activity?, permissions: Array<String>): Boolean {
        // Without an activity the check uses the application context.
        val context = activity ?: ApplicationLoader.applicationContext
        // An empty array counts as granted.
        return permissions.all { context.checkSelfPermission(it) == PackageManager.PERMISSION_GRANTED }
    }
}
