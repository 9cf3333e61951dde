package network

/** How fast the connection answers, as the network check shows it (ConnectionStatusCell.setStatus). */
enum class NetworkSpeed {
    FAST,
    SLOW,
    DISCONNECTED,
    UNKNOWN
}
