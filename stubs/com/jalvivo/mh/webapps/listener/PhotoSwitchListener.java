// Stand-in for the web-app SDK (com.jalvivo.mh), which is not served: the choice made in the photo
// source sheet.
package com.jalvivo.mh.webapps.listener;

public interface PhotoSwitchListener {
    void onCamera();

    void onCameraVideo();

    void onAlbum(int albumType, boolean multiple);

    void cancel();
}
