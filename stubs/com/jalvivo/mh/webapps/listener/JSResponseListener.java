// Stand-in for the web-app SDK (com.jalvivo.mh), which is not served: the page's answer to an
// event sent to it.
package com.jalvivo.mh.webapps.listener;

public interface JSResponseListener {
    void onResponse(Object object);
}
