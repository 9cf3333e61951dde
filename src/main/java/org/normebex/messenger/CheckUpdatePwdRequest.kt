package org.normebex.messenger

/** Checks the current pay password before it is changed. */
data class CheckUpdatePwdRequest(val uid: Int, val password: String, val pubkeyid: Int)
