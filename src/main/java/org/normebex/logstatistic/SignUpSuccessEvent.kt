package org.normebex.logstatistic

/** An account signed up: the new user's id, sent as a LogEvent line. */
class SignUpSuccessEvent(userId: Int, val newUserId: Int) : LogEvent(userId, "sign_up")
