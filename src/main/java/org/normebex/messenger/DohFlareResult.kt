/*
 * Runs the DoH check against the URL from dohFlareUrl.
 */
package org.normebex.messenger

internal fun dohFlareResult(): ObtainAddress.ConfigInfo? {
    return ObtainAddress.dohCheck(ObtainAddress.dohFlareUrl())
}
