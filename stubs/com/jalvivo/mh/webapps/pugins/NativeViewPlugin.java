// Stand-in for the web-app SDK (com.jalvivo.mh), which is not served: native views laid over a web
// app's page. A native view sends events to the page through the plugin's callback and knows
// the page it belongs to.
package com.jalvivo.mh.webapps.pugins;

import android.content.Context;
import android.widget.FrameLayout;

import com.jalvivo.mh.webapp_extensions.fragments.MainFragment;
import com.jalvivo.mh.webapps.Plugin;
import com.jalvivo.mh.webapps.listener.JSResponseListener;

public class NativeViewPlugin extends Plugin {
    public NativeViewPlugin() {
        super("nativeView");
    }

    @Override
    public void process(String data, PluginCallback callback) {
        callback.response(data);
    }

    public abstract static class NativeView extends FrameLayout {
        private MainFragment webViewFragment;
        private PluginCallback eventCallback;

        public NativeView(Context context) {
            super(context);
        }

        /** Joins the view to its page, and to the callback that carries its events there. */
        public void attach(MainFragment fragment, PluginCallback callback) {
            webViewFragment = fragment;
            eventCallback = callback;
        }

        public MainFragment getWebViewFragment() {
            return webViewFragment;
        }

        public void onInitialize(Object data) {
        }

        public void onDestroy() {
            removeAllViews();
        }

        /** Sends the event to the page; the listener gets what was sent once it is delivered. */
        public void sendEvent(Object data, JSResponseListener listener) {
            if (eventCallback != null) {
                eventCallback.response(data);
            }
            if (listener != null) {
                listener.onResponse(data);
            }
        }
    }
}
