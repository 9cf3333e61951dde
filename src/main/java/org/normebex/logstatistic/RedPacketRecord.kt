package org.normebex.logstatistic

/** A red packet screen's use for the statistics (key 0): its type, the client, and when it opened and closed (ms). */
class RedPacketRecord(
    val type: Int,
    val ter_type: Int,
    val version: String,
    val channel: String,
    val user_id: Int,
    val start_timestamp: Long,
    val end_timestamp: Long
)
