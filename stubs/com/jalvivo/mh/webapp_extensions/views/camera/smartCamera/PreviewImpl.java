// Stand-in for the web-app SDK (com.jalvivo.mh), which is not served: the surface a camera previews
// on.
package com.jalvivo.mh.webapp_extensions.views.camera.smartCamera;

public abstract class PreviewImpl {
}
