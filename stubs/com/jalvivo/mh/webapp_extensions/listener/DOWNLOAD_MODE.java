// Stand-in for the web-app SDK (com.jalvivo.mh), which is not served: when a web app's package is
// fetched again.
package com.jalvivo.mh.webapp_extensions.listener;

public enum DOWNLOAD_MODE {
    /** A newer package is fetched when the app opens. */
    NORMAL,
    /** The stored package is used while a newer one is fetched for the next start. */
    WEAK
}
