package com.jalvivo.mh.webapps.pugins;

import com.jalvivo.mh.webapps.Plugin;
import com.jalvivo.mh.webapps.listener.WebAppCallBack;
import com.jalvivo.mh.webapps.utils.Logger;
import com.google.gson.Gson;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WebAppPlugin extends Plugin {
    WebAppCallBack appCallBack;

    public WebAppPlugin(WebAppCallBack appCallBack) {
        super("web.app");
        this.appCallBack = appCallBack;
    }

    private void switchTab(Map data, PluginCallback callback) {

    }

    private void navigateBack(Map data,  PluginCallback callback){
        int delta = 1;
        // Gson reads JSON numbers as Double, hence the Number cast; 2.0 gives 2 and 1.7 truncates
        // to 1.
        if(data.get("delta")!=null) delta = ((Number)data.get("delta")).intValue();
        appCallBack.navigateBack(delta);
        callSuccess(callback);
    }

    private void navigateTo(Map data,  PluginCallback callback){
        // A missing "url" throws, skipping both the navigation and the success response.
        appCallBack.navigateTo(data.get("url").toString());
        callSuccess(callback);
    }
    private void reLaunch(Map data,  PluginCallback callback){
        String url = data.get("url").toString();
        appCallBack.reLaunch(url);
        callSuccess(callback);
    }
    private void redirectTo(Map data,  PluginCallback callback){
        String url = data.get("url").toString();
        appCallBack.redirectTo(url);
        callSuccess(callback);
    }
    private void refresh(Map data,  PluginCallback callback){
        // A missing "data" means false; a non-boolean value throws, so no success response is sent.
        boolean isRefresh = data.get("data")!=null&&(Boolean)data.get("data");
        appCallBack.onRefresh(isRefresh);
        callSuccess(callback);
    }

    private void scroll(Map data,  PluginCallback callback){
        // Both fields are required; a missing one throws before appCallBack is reached.
        int duration = ((Number)data.get("duration")).intValue();
        int scrollTop = ((Number)data.get("scrollTop")).intValue();
        appCallBack.scroll(scrollTop,duration);
        callSuccess(callback);
    }

    private void selector(Map data,  PluginCallback callback){
        callSuccess(callback);
    }
    private void emit(Map data,  PluginCallback callback){
        List args = new ArrayList();
        // A missing name becomes an empty action and missing args an empty list.
        String action  = data.get("name")!=null?data.get("name").toString():"";
        if(data.get("args")!=null) {
            args = (List)data.get("args");
        }
        String windowID  = data.get("pageID")!=null ?data.get("pageID").toString():null;
        appCallBack.emit(action, args);
        callSuccess(callback);
    }

    private void findContext(Map data, PluginCallback callback){

    }

    void callSuccess(PluginCallback callback){
        Map result = new HashMap();
        result.put("success", true);
        callback.response(result);
    }

    @Override
    public void process(String rawData, PluginCallback callback) {
        Logger.e("process", rawData);
        try {
            Gson gson = new Gson();
            Map data = gson.fromJson(rawData, Map.class);
            if(data!=null){
                if(data.get("action")!=null){
                    // Dispatch to the private handler named by the "action" field
                    String action = data.get("action").toString();
                    // Handlers are looked up by name among this class's declared methods taking
                    // (Map, PluginCallback), so renaming one changes the action it answers. An
                    // unknown action throws here and the callback receives a failure response.
                    Method method = WebAppPlugin.class.getDeclaredMethod(action, Map.class, PluginCallback.class);
                    method.invoke(this, data, callback);
                }
            }
        } catch (Exception e) {
            // Every failure, including one thrown inside a handler, is printed and answered
            // with a failure response.
            e.printStackTrace();
            Map result = new HashMap();
            result.put("success", false);
            callback.response(result);
        }
    }


}
