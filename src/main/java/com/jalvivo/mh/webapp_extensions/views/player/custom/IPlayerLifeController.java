/*
 * Declares the calls a player view takes over its life: building and setting up its views,
 * switching between full-screen, normal and mini sizes, loading resources and subtitles, seeking,
 * ad URLs, and offline or no-VIP states. The interface fixes no call order; implementations decide
 * it.
 */
package com.jalvivo.mh.webapp_extensions.views.player.custom;

import android.view.View;

import java.io.File;
import java.util.List;

public interface IPlayerLifeController {
    void initView();
    void setupView();
    void onFullScreen();
    void onNormalSize();
    void quiteFullScreen();
    void jumpVip(View iv);
    void refreshData(List<ResourceEntity> resources, int videoId);
    void showResolution();
    void seekTo();
    /**
     * The two overloads differ in where subtitles come from: this one takes a title and a local
     * File, the other takes only a String URL.
     */
    void setResourcesList(List<ResourceEntity> resourceEntityList, String title, File srtFile);
    void setResourcesList(List<ResourceEntity> videoList, String srtFileUrl);
    void setStatusListener(PlayerStatesListener playerStatesListener);
    void setAdsUrl(String adsUrl);
    void setOtherAdsUrl(String adsUrl, long time);
    void clickVolume();
    void onMiniSize();
    void onNormal();
    void onNoNetwork();
    void onNoVip();
    void seekBack();
}
