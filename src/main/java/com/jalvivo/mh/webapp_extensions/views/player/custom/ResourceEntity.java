/*
 * Mutable holder for one media resource: its name, URL, size, resolution and a callback flag. The
 * two constructors fill different subsets of these fields, and setters can change any field later.
 */
package com.jalvivo.mh.webapp_extensions.views.player.custom;

public class ResourceEntity {
    private String name;
    private String url;
    private long size;
    private int resolution;
    private boolean callback;

    /**
     * Size is not set here, so it keeps the long default of 0 and getSize returns 0 until setSize
     * is called.
     */
    public ResourceEntity(String name, String url, int resolution, boolean callback) {
        this.name = name;
        this.url = url;
        this.resolution = resolution;
        this.callback = callback;
    }

    public boolean isCallback() {
        return callback;
    }

    public void setCallback(boolean callback) {
        this.callback = callback;
    }

    /**
     * Callback is not set here, so it keeps the boolean default of false until setCallback is
     * called.
     */
    public ResourceEntity(String name, String url, long size, int resolution) {
        this.name = name;
        this.url = url;
        this.size = size;
        this.resolution = resolution;
    }

    public String getName() {
        return name;
    }

    public int getResolution() {
        return resolution;
    }

    public long getSize() {
        return size;
    }

    public String getUrl() {
        return url;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setResolution(int resolution) {
        this.resolution = resolution;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
