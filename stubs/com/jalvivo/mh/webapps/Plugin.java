// Stand-in for the web-app SDK (com.jalvivo.mh), which is not served: a named handler of one
// JavaScript bridge call. The page calls it by name with a JSON string and gets its answer back
// through the callback.
package com.jalvivo.mh.webapps;

public abstract class Plugin {
    private final String name;

    protected Plugin(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public abstract void process(String data, PluginCallback callback);

    /** Hands a plugin's answer (a map or JSON object) back to the calling page. */
    public interface PluginCallback {
        void response(Object result);
    }
}
