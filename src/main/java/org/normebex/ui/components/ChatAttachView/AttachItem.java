package org.normebex.ui.components.ChatAttachView;

import android.graphics.drawable.Drawable;

/** One cell of an attach or share grid: its title, icon, id and the index its callbacks get. */
public class AttachItem {
    private String title;
    private Drawable icon;
    private int id;
    private int index;
    private boolean visible = true;
    private boolean enabled = true;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
