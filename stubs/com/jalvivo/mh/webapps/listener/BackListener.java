// Stand-in for the web-app SDK (com.jalvivo.mh), which is not served: told of the back key; true
// when it consumed it.
package com.jalvivo.mh.webapps.listener;

public interface BackListener {
    boolean onBackPressed();
}
