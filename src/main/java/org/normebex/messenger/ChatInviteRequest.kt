package org.normebex.messenger

/**
 * A request about something the user points at, handed to a screen that acts on it: the target's
 * id, its kind (the callers use 1 user, 2 chat, 3 mini program, 5 moment, 6 greeting), a sub-kind
 * and the attached message ids.
 */
data class ChatInviteRequest @JvmOverloads constructor(
    val id: String,
    val type: Int,
    val subType: Int = 0,
    val enclosure: List<Int> = emptyList()
)
