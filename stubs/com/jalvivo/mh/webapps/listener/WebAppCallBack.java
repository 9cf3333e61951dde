// Stand-in for the web-app SDK (com.jalvivo.mh), which is not served: the page navigation a web app
// asks its host for.
package com.jalvivo.mh.webapps.listener;

import java.util.List;

public interface WebAppCallBack {
    void navigateBack(int delta);

    void navigateTo(String url);

    void reLaunch(String url);

    void redirectTo(String url);

    void onRefresh(boolean refresh);

    void scroll(int scrollTop, int duration);

    void emit(String action, List args);
}
