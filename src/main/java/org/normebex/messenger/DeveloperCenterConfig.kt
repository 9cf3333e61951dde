package org.normebex.messenger

/** The developer center's addresses as the server's config hands them: its page and its API server. */
class DeveloperCenterConfig(val url: String, val serverUrl: String)
