/*
 * Holds the proxy host, port (1080 by default) and credentials.
 */
package org.normebex.messenger

data class ProxyParams(var ip: String = "", var port: Int = 1080, var user: String = "", var pass: String = "")
