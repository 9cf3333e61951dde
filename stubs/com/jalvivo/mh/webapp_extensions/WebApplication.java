// Stand-in for the web-app SDK (com.jalvivo.mh), which is not served: the SDK's settings for this
// application: its Application, debug flags, and the engines that load images and make WebViews.
package com.jalvivo.mh.webapp_extensions;

import android.app.Application;
import android.webkit.WebView;

import com.jalvivo.mh.webapp_extensions.matisse.engine.impl.GlideEngine;
import com.jalvivo.mh.webapps.webEngine.impl.DefaultWebEngine;

public class WebApplication {
    private static final WebApplication instance = new WebApplication();

    private Application application;
    private boolean debug;
    private GlideEngine imageEngine;
    private DefaultWebEngine webEngine;

    public static WebApplication getInstance() {
        return instance;
    }

    public WebApplication init(Application application) {
        this.application = application;
        return this;
    }

    public Application getApplication() {
        if (application == null) {
            throw new IllegalStateException("WebApplication.init(application) has not been called");
        }
        return application;
    }

    public WebApplication setDebug(boolean debug) {
        this.debug = debug;
        return this;
    }

    public boolean isDebug() {
        return debug;
    }

    public WebApplication setImageEngine(GlideEngine engine) {
        imageEngine = engine;
        return this;
    }

    public GlideEngine getImageEngine() {
        return imageEngine;
    }

    public WebApplication setWebEngine(DefaultWebEngine engine) {
        webEngine = engine;
        return this;
    }

    public DefaultWebEngine getWebEngine() {
        return webEngine;
    }

    public WebApplication setWebViewDebug(boolean enabled) {
        WebView.setWebContentsDebuggingEnabled(enabled);
        return this;
    }
}
