/*
 * Holds a horizontal row of buttons, each keyed by an integer id. Every addItem variant builds an
 * ActionBarMenuItem, colours it from the theme or the parent bar's icon colour, tags it with its
 * id, adds it as a child and records it in the items map through add. A click comes back through
 * onItemClick to the parent bar's menuListener. closeMenu, getItem and the colour and search
 * setters walk the items map, while hideAll and clearItems walk the child views, so views from
 * addItemWithView are children but are never reached through the map.
 */
package org.normebex.ui.ActionBar;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.LinearLayout;

import org.normebex.messenger.AndroidUtilities;
import org.normebex.ui.ActionBar.builder.MenuItemHelper;
import org.normebex.ui.components.LayoutHelper;

import java.util.HashMap;

/** The row of buttons on one side of an ActionBarView; a tap reports the button's id to the bar's listener. */
public class ActionBarMenu extends LinearLayout {

    /**
     * May be null (the one-argument constructor); clicks are then dropped and only theme colours
     * are used.
     */
    protected ActionBarView parentActionBar;
    /**
     * Read when a button is created and by the update methods, so changing it does not recolour
     * existing buttons until updateItemsBackgroundColor or updateItemsColor is called.
     */
    public boolean isActionMode;
    /**
     * A second add with the same id replaces the map entry, but the earlier view stays a child, so
     * getItem and the bulk methods no longer reach it.
     */
    private final HashMap<Integer, MenuItemHelper> items = new HashMap<>();

    public ActionBarMenu(Context context, ActionBarView actionBar) {
        super(context);
        setOrientation(LinearLayout.HORIZONTAL);
        parentActionBar = actionBar;
    }

    public ActionBarMenu(Context context) {
        this(context, null);
    }

    /** The buttons by id, each with its click listener. */
    public HashMap<Integer, MenuItemHelper> getItems() {
        return items;
    }

    private int itemBackgroundColor() {
        return isActionMode ? Theme.getColor("actionBarActionModeDefaultSelector") : Theme.getColor("actionBarDefaultSelector");
    }

    /**
     * Zero on the parent bar means no override, so the theme key chosen by isActionMode is used
     * instead.
     */
    private int itemIconColor() {
        if (parentActionBar != null && parentActionBar.iconColor != 0) {
            return parentActionBar.iconColor;
        }
        return isActionMode ? Theme.getColor("actionBarActionModeDefaultIcon") : Theme.getColor("actionBarDefaultIcon");
    }

    /**
     * The id goes into the view tag because ActionBarMenuItem.performClick reads it back with
     * getTag to report the click.
     */
    private ActionBarMenuItem add(int id, ActionBarMenuItem item, int width) {
        item.setTag(id);
        addView(item, LayoutHelper.createLinear(width, LayoutHelper.MATCH_PARENT));
        MenuItemHelper holder = new MenuItemHelper();
        holder.setButton(item);
        items.put(id, holder);
        return item;
    }

    /** A button with no icon yet. */
    public ActionBarMenuItem addItem(int id) {
        return addItem(id, (Drawable) null);
    }

    public ActionBarMenuItem addItem(int id, int icon) {
        // An icon of 0 means no drawable, and the button starts empty; any other value is resolved
        // through Context.getDrawable.
        return addItem(id, icon == 0 ? null : getContext().getDrawable(icon));
    }

    public ActionBarMenuItem addItem(int id, Drawable drawable) {
        // Colours are resolved now, so they reflect isActionMode and the parent's iconColor at the
        // moment of the call.
        ActionBarMenuItem item = new ActionBarMenuItem(getContext(), this, itemBackgroundColor(), itemIconColor());
        item.setIcon(drawable);
        return add(id, item, 48);
    }

    public ActionBarMenuItem addItem(int id, int icon, int iconColor) {
        // Applied after creation so it overrides the default colour.
        ActionBarMenuItem item = addItem(id, icon);
        item.setIconColor(iconColor);
        return item;
    }

    public ActionBarMenuItem addIconItem(int id, Drawable drawable) {
        return addItem(id, drawable);
    }

    /** width is in pixels. */
    public ActionBarMenuItem addItemWithWidth(int id, int icon, int width) {
        ActionBarMenuItem item = new ActionBarMenuItem(getContext(), this, itemBackgroundColor(), itemIconColor());
        item.setIcon(icon);
        // Pixels are divided by density into the units the other adds pass, and the cast
        // truncates: 100 px at density 3.0 gives 33.
        return add(id, item, (int) (width / AndroidUtilities.density));
    }

    public ActionBarMenuItem addItem(int id, CharSequence text) {
        return addTextItem(id, text);
    }

    public ActionBarMenuItem addItem(int id, CharSequence text, int textColor) {
        ActionBarMenuItem item = addTextItem(id, text);
        item.setIconColor(textColor);
        return item;
    }

    public ActionBarMenuItem addTextItem(int id, CharSequence text) {
        ActionBarMenuItem item = new ActionBarMenuItem(getContext(), this, itemBackgroundColor(), itemIconColor(), true);
        item.getTextView().setText(text);
        // -2 is Android's WRAP_CONTENT value, so the text button is as wide as its text.
        return add(id, item, -2);
    }

    /** A button made of the given view. */
    public View addItemWithView(int id, View view) {
        // Not put in the items map: getItem returns null for this id and the colour and search
        // methods skip it, but clearItems still removes it.
        view.setTag(id);
        addView(view, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.MATCH_PARENT));
        view.setOnClickListener(v -> onItemClick(id));
        return view;
    }

    public ActionBarMenuItem getItem(int id) {
        MenuItemHelper holder = items.get(id);
        // Null for unknown ids and for views added through addItemWithView.
        return holder != null ? holder.getButton() : null;
    }

    public void onItemClick(int id) {
        // Dropped without error when there is no parent bar or it has no listener.
        if (parentActionBar != null && parentActionBar.menuListener != null) {
            parentActionBar.menuListener.onItemClick(id);
        }
    }

    public void clearItems() {
        // Views and map are cleared together so they stay in step.
        removeAllViews();
        items.clear();
    }

    public void hideAll() {
        for (int i = 0; i < getChildCount(); i++) {
            // GONE also removes the space the buttons took; the map is kept, so getItem still
            // finds them.
            getChildAt(i).setVisibility(GONE);
        }
    }

    /** Closes open sub-menus and the search field. */
    public void closeMenu(boolean hideKeyboard) {
        // Each button closes its popup first, then its search field only if it is open.
        for (MenuItemHelper holder : items.values()) {
            ActionBarMenuItem item = holder.getButton();
            if (item != null) {
                item.closeSubMenu();
                if (item.isSearchFieldExpanded()) {
                    item.closeSearch();
                }
            }
        }
    }

    public void refreshItems() {
        requestLayout();
        invalidate();
    }

    public void setIconColor(int color) {
        for (MenuItemHelper holder : items.values()) {
            // Only icon buttons qualify, since text buttons have no iconView.
            if (holder.getButton() != null && holder.getButton().iconView != null) {
                holder.getButton().setIconColor(color);
            }
        }
    }

    public void setTextColor(int color) {
        for (MenuItemHelper holder : items.values()) {
            // Only text buttons have a textView.
            if (holder.getButton() != null && holder.getButton().textView != null) {
                holder.getButton().textView.setTextColor(color);
            }
        }
    }

    public void setPlaceholderColor(int color, boolean force) {
        for (MenuItemHelper holder : items.values()) {
            if (holder.getButton() != null) {
                holder.getButton().setPlaceholderColor(color);
            }
        }
    }

    /** Puts text into the open search field (or any search field when open is false). */
    public void setSearchText(boolean open, String text) {
        for (MenuItemHelper holder : items.values()) {
            ActionBarMenuItem item = holder.getButton();
            // With open false every button that has a search field gets the text; with open true
            // only those whose field is expanded.
            if (item != null && item.getSearchField() != null && (!open || item.isSearchFieldExpanded())) {
                item.setSearchText(text);
            }
        }
    }

    public void updateItemsBackgroundColor() {
        // Resolved once and shared by the loop.
        int color = itemBackgroundColor();
        for (MenuItemHelper holder : items.values()) {
            if (holder.getButton() != null) {
                holder.getButton().setBackground(Theme.createSelectorDrawable(color, 2));
            }
        }
    }

    public void updateItemsColor() {
        // Goes through itemIconColor, so a parent bar's override wins; text buttons are included
        // because setIconColor also sets text colour.
        int color = itemIconColor();
        for (MenuItemHelper holder : items.values()) {
            if (holder.getButton() != null) {
                holder.getButton().setIconColor(color);
            }
        }
    }

    /** A button made of the given view, telling the bar's listener its id when clicked. */
    public View addItem(int id, View view) {
        return addItemWithView(id, view);
    }
}
