/*
 * Hosts a WebView inside a native view plugin: onInitialize inflates the layout, configures the
 * WebView and then loads the src from the data map. Page loads and load errors go back to the
 * plugin side as events of type "load" or "error". The page can call
 * window.messageHandlers.jsCall(name, param), which is accepted only while the current page host
 * matches the src host, and is then turned by reflection into an event whose type is the name and
 * whose value is param. The host fields are written by setUrl and onPageStarted and read on the
 * JavaScript bridge thread.
 */
package com.jalvivo.mh.webapp_extensions.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import x260ky.m720gs.a2m0t.wz00h.R;
import com.jalvivo.mh.webapps.listener.BackListener;
import com.jalvivo.mh.webapps.listener.JSResponseListener;
import com.jalvivo.mh.webapps.pugins.NativeViewPlugin;
import com.jalvivo.mh.webapps.utils.Logger;
import com.jalvivo.mh.webapps.utils.Utils;
import com.mh.webappStart.util.ReflectManger;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

public class WebViewNativeView extends NativeViewPlugin.NativeView implements BackListener {
    private static final String TAG = "WebViewNativeView";
    /**
     * Reused payload for bridge events: sendEvent(String, String) clears and refills this one map
     * on every call instead of allocating a new one.
     */
    private final Map<String,Object> map;
    // Host of the src the view was given and host of the page it shows: the bridge answers only while they are one
    private volatile String siteHost;
    private volatile String pageHost;

    /**
     * Only the reused event map is created here; the WebView is built later, in onInitialize.
     */
    public WebViewNativeView(Context context) {
        super(context);
        Logger.i("start load webNativeView");
        map = new HashMap<>();
    }

    /**
     * Must run before setUrl so the client below is in place when the first page starts; without
     * it, pageHost stays null and, once siteHost is set, every jsCall is dropped.
     */
    private void initWebView(WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setDefaultTextEncodingName("UTF-8");
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setUseWideViewPort(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setDisplayZoomControls(Boolean.FALSE);
        settings.setJavaScriptEnabled(Boolean.TRUE);
        settings.setAllowFileAccess(true);
        settings.setBuiltInZoomControls(true);
        settings.setSupportZoom(true);
        settings.setPluginState(WebSettings.PluginState.ON);
        settings.setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Updated for each main-frame navigation, so following a link to another host
                // makes jsCall refuse until the view is back on the src host; a url without a host
                // gives a null or empty value.
                pageHost = Uri.parse(url).getHost();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Logger.i(TAG, "onPageFinished: " + url);

                // Raw map with a null listener, because the load notice expects no reply.
                Map valueMap = new HashMap();
                valueMap.put("type", "load");
                valueMap.put("src",url);
                sendEvent(valueMap, null);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                Logger.i(TAG, "onReceivedError: " + error);
                // This overload is also called for subresources such as images or scripts, so src
                // may name any failed resource, and it is a Uri object, not a String as in the
                // load event.
                Map valueMap = new HashMap();
                valueMap.put("type", "error");
                valueMap.put("src",request.getUrl());
                sendEvent(valueMap, null);
            }
        });
        webView.setWebChromeClient(new WebChromeClient());
        webView.addJavascriptInterface(new JSInterface(), "messageHandlers");
    }

    /**
     * A null src loads nothing and leaves siteHost unset. A src starting with "http" (which covers
     * "https") is loaded as given. Anything else, such as a relative path, is resolved by
     * Utils.getRealPath against the fragment's original url, and siteHost is taken from the
     * resolved value so it matches the host onPageStarted will later report.
     */
    private void setUrl(Map data, WebView webView) {
                //load url start
                String url = (String) data.get("src");
                if(url != null) {
                if (!url.startsWith("http") && !url.startsWith("https")) {
                    String p = Utils.getRealPath(getWebViewFragment().getOriginalUrl(), url);
                    Logger.i(TAG, "onInitialize: realPath:" + p + ",fileExsit:" + new java.io.File(p).exists());
                    siteHost = Uri.parse(p).getHost();
                    webView.loadUrl(p);
                } else {
                    siteHost = Uri.parse(url).getHost();
                    webView.loadUrl(url);
                }
            }
                //load url end 
    }


    @Override
    public boolean onBackPressed() {
        Logger.i(TAG, "onBackPressed");

        // Always reports false and does nothing else on back.
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onInitialize(Object data) {
        super.onInitialize(data);
        // attachToRoot is true, so the layout is added to this view and root is this view itself.
        View root = LayoutInflater.from(getContext()).inflate(R.layout.web_sdk_wx_webview, this, true);
        Logger.i(TAG, "onInitialize: " + data);

        //webview init
        Map dataMap = (Map) data;
        // The Map cast above throws ClassCastException for any other data type before the WebView
        // is touched.
        WebView webView =  root.findViewById(R.id.webview);
        initWebView(webView);

        //load url
        setUrl(dataMap,webView);
    }

    @Override
    public void sendEvent(Object dataMap, JSResponseListener listener) {
        // Only delegates to the plugin base; both the WebView client events and the bridge events
        // go out through it.
        super.sendEvent(dataMap,listener);
    }

    /**
     * Builds the {type, value} payload for a bridge call. For example, jsCall("navigateTo", p)
     * ends here with type "navigateTo" and value the raw string p, and the reply is only logged.
     */
    private void sendEvent(String type, String value){
        map.clear();
        map.put("type", type);
        map.put("value", value);
        Logger.i("start request resolution");
        sendEvent(map, new JSResponseListener() {
            @Override
            public void onResponse(Object object) {
                Logger.i("response request resolution" + object.toString());
            }
        });
    }

    private final class JSInterface {

        @JavascriptInterface
        public void jsCall(String methodName, String param){
            Logger.i("methodName",methodName);
            String host = pageHost;
            // When siteHost is empty, the call passes only if the page host is also null or empty.
            // Otherwise the hosts must be equal ignoring case, so a page on another host, or one
            // with a null host while siteHost is set, returns silently.
            if (TextUtils.isEmpty(siteHost) ? !TextUtils.isEmpty(host) : !siteHost.equalsIgnoreCase(host)) {
                return;
            }
            try {
                // Dispatches to the method of this class named methodName that takes one String,
                // passing param along; each such method below forwards a fixed event type.
                ReflectManger.invokeMethod(JSInterface.class,this,methodName,new Class[]{String.class},  new Object[]{param});
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }

        /**
         * Every handler follows the same pattern: log, then sendEvent with a type literal spelled
         * like the method name. Renaming a method changes the name JS must pass to jsCall, but not
         * the event type sent out.
         */
        public void navigateTo(String param){
            Logger.i(TAG, "navigateTo called in webview by inner js");
            sendEvent("navigateTo", param);
        }

        public void switchTab(String param){
            Logger.i(TAG, "switchTab called in webview by inner js");
            sendEvent("switchTab", param);
        }

        public void reLaunch(String param){
            Logger.i(TAG, "reLaunch called in webview by inner js");
            sendEvent("reLaunch", param);
        }

        public void navigateBack(String param){
            Logger.i(TAG, "navigateBack called in webview by inner js");
            sendEvent("navigateBack", param);
        }

        public void redirectTo(String param){
            Logger.i(TAG, "redirectTo called in webview by inner js");
            sendEvent("redirectTo", param);
        }

        public void postMessage(String param){
            Logger.i(TAG, "postMessage called in webview by inner js");
            sendEvent("postMessage", param);
        }

        public void getLocation(String param){
            Logger.i(TAG, "getLocatione called in webview by inner js");
            sendEvent("getLocation", param);
        }

        public void openLocation(String param){
            Logger.i(TAG, "openLocatione called in webview by inner js");
            sendEvent("openLocation", param);
        }

        public void startSearchBeacons(String param){
            Logger.i(TAG, "startSearchBeaconse called in webview by inner js");
            sendEvent("startSearchBeacons", param);
        }

        public void stopSearchBeacons(String param){
            Logger.i(TAG, "stopSearchBeaconse called in webview by inner js");
            sendEvent("stopSearchBeacons", param);
        }

        public void onSearchBeacons(String param){
            Logger.i(TAG, "onSearchBeaconse called in webview by inner js");
            sendEvent("onSearchBeacons", param);
        }

        public void startRecord(String param){
            Logger.i(TAG, "startRecorde called in webview by inner js");
            sendEvent("startRecord", param);
        }

        public void stopRecord(String param){
            Logger.i(TAG, "stopRecorde called in webview by inner js");
            sendEvent("stopRecord", param);
        }

        public void onVoiceRecordEnd(String param){
            Logger.i(TAG, "onVoiceRecordEnde called in webview by inner js");
            sendEvent("onVoiceRecordEnd", param);
        }

        public void playVoice(String param){
            Logger.i(TAG, "playVoicee called in webview by inner js");
            sendEvent("playVoice", param);
        }

        public void pauseVoice(String param){
            Logger.i(TAG, "pauseVoicee called in webview by inner js");
            sendEvent("pauseVoice", param);
        }

        public void stopVoice(String param){
            Logger.i(TAG, "stopVoicee called in webview by inner js");
            sendEvent("stopVoice", param);
        }

        public void onVoicePlayEnd(String param){
            Logger.i(TAG, "onVoicePlayEnde called in webview by inner js");
            sendEvent("onVoicePlayEnd", param);
        }

        public void uploadVoice(String param){
            Logger.i(TAG, "uploadVoicee called in webview by inner js");
            sendEvent("uploadVoice", param);
        }

        public void downloadVoice(String param){
            Logger.i(TAG, "downloadVoicee called in webview by inner js");
            sendEvent("downloadVoice", param);
        }

        public void translateVoice(String param){
            Logger.i(TAG, "translateVoicee called in webview by inner js");
            sendEvent("translateVoice", param);
        }

        public void chooseImage(String param){
            Logger.i(TAG, "chooseImagee called in webview by inner js");
            sendEvent("chooseImage", param);
        }

        public void previewImage(String param){
            Logger.i(TAG, "previewImagee called in webview by inner js");
            sendEvent("previewImage", param);
        }

        public void uploadImage(String param){
            Logger.i(TAG, "uploadImagee called in webview by inner js");
            sendEvent("uploadImage", param);
        }

        public void downloadImage(String param){
            Logger.i(TAG, "downloadImagee called in webview by inner js");
            sendEvent("downloadImage", param);
        }

        public void getLocalImgData(String param){
            Logger.i(TAG, "getLocalImgDatae called in webview by inner js");
            sendEvent("getLocalImgData", param);
        }

        public void getNetworkType(String param){
            Logger.i(TAG, "getNetworkTypee called in webview by inner js");
            sendEvent("getNetworkType", param);
        }

        /**
         * Sends the "getEnv" event with the page's param string as its value.
         */
        public void getEnv(String param){
            Logger.i(TAG, "getEnv called in webview by inner js");
            sendEvent("getEnv", param);
        }

        /**
         * Adding a bridge call needs only another method here with one String parameter; jsCall
         * finds it by name through reflection.
         */
        public void scanQRCode(String param){
            Logger.i(TAG, "scanQRCodee called in webview by inner js");
            sendEvent("scanQRCode", param);
        }

    }

}
