/*
 * Runs the DoH check against the URL from dohGoogleUrl.
 */
package org.normebex.messenger

internal fun dohGoogleResult(): ObtainAddress.ConfigInfo? {
    return ObtainAddress.dohCheck(ObtainAddress.dohGoogleUrl())
}
