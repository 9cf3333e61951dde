package org.normebex.messenger

/** The update server's answer (decrypted JSON): whether this build is the newest, else the newer one's notes, version and download address. */
class UpdateInfo(
    val uptodate: Boolean = true,
    val des: List<String>? = null,
    val version: String = "",
    val url: String = ""
)
