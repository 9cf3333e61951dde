// Stand-in for the web-app SDK (com.jalvivo.mh), which is not served: the picture sizes a camera
// offers, each once.
package com.jalvivo.mh.webapp_extensions.views.camera.smartCamera;

import java.util.LinkedHashSet;
import java.util.Set;

public class SizeMap {
    private final Set<Size> sizes = new LinkedHashSet<>();

    /** False when the size was already there. */
    public boolean add(Size size) {
        return sizes.add(size);
    }

    public boolean isEmpty() {
        return sizes.isEmpty();
    }

    public Set<Size> sizes() {
        return sizes;
    }
}
