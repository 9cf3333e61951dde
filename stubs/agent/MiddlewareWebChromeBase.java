// Stand-in for AgentWeb (package agent), the WebView wrapper library, which no registry here
// serves: the chrome client that the app extends. It moves the progress bar and asks the
// permission interceptor before granting what a page requests.
package agent;

import android.net.Uri;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class MiddlewareWebChromeBase extends WebChromeClient {
    AgentWeb agentWeb;

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        if (agentWeb != null) {
            agentWeb.getIndicatorController().setProgress(newProgress);
        }
    }

    @Override
    public void onPermissionRequest(PermissionRequest request) {
        PermissionInterceptor interceptor = agentWeb != null ? agentWeb.permissionInterceptor : null;
        if (interceptor != null && interceptor.intercept(request.getOrigin().toString(), request.getResources(), "onPermissionRequest")) {
            request.deny();
        } else {
            request.grant(request.getResources());
        }
    }

    /** The file chooser of old WebViews; the app overrides it. */
    public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
        valueCallback.onReceiveValue(null);
    }
}
