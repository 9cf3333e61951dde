/*
 * Draws one button of a menu row, as an icon or a text fixed at construction, and can carry popup
 * sub-items or a search field. performClick runs the optional onItemClick hook first, then opens
 * or closes the popup if there are sub-items, else toggles the search field if there is one, else
 * reports the tag id to the parent menu. Sub-item rows are built into one popup layout; the popup
 * window is made on first open and reused. setIsSearchField(true) creates the field, which
 * toggleSearch inserts at the front of the parent menu while it is open and removes on close,
 * telling the ActionBarItemListener of each step.
 */
package org.normebex.ui.ActionBar;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import org.normebex.messenger.AndroidUtilities;
import org.normebex.ui.components.LayoutHelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * A button of an ActionBarMenu: an icon or a text. With sub-items it opens them in a popup; as a
 * search field it opens a text field in the menu and reports what is typed.
 */
public class ActionBarMenuItem extends FrameLayout {

    /**
     * Every method has a default, so a listener overrides only the steps it needs.
     */
    public interface ActionBarItemListener {
        default void onSearchExpand() {
        }

        default void onSearchExpanded() {
        }

        /**
         * Returning false keeps an open search field open when toggleSearch is asked to close it.
         */
        default boolean canCollapseSearch() {
            return true;
        }

        default void onSearchCollapse() {
        }

        default void onSearchPressed() {
        }

        default void onSearchCleared() {
        }

        default void onSearchCancel() {
        }

        /**
         * Gets the field itself on every change, before onSearchCleared when the text becomes
         * empty.
         */
        default void onTextChanged(EditText editText) {
        }
    }

    /**
     * The constructor sets only one of these: iconView for icon buttons, textView for text
     * buttons; the other stays null.
     */
    public ImageView iconView;
    public TextView textView;
    /**
     * May be null; then a plain click reports nothing and toggleSearch does nothing.
     */
    private final ActionBarMenu parentMenu;
    private ActionBarPopupWindow.ActionBarPopupWindowLayout popupLayout;
    private ActionBarPopupWindow popupWindow;
    /**
     * Insertion order is kept, so getSubItemIds lists ids in the order they were added; reusing an
     * id replaces the entry but leaves the old row in the popup.
     */
    private final LinkedHashMap<Integer, View> subItems = new LinkedHashMap<>();
    private int iconColor;
    private boolean isSearchField;
    private EditText searchField;
    /**
     * Set by an opening toggleSearch and cleared by a closing one.
     */
    private boolean searchExpanded;
    private ActionBarItemListener listener;
    private View.OnClickListener onItemClick;
    /**
     * Looked up when a sub-item is clicked, so a handler may be registered before or after its
     * row.
     */
    private final LinkedHashMap<Integer, View.OnClickListener> subItemClicks = new LinkedHashMap<>();
    private Runnable onMenuShow;

    public ActionBarMenuItem(Context context, ActionBarMenu menu, int backgroundColor, int iconColor) {
        this(context, menu, backgroundColor, iconColor, false);
    }

    public ActionBarMenuItem(Context context, ActionBarMenu menu, int backgroundColor, int iconColor, boolean text) {
        super(context);
        parentMenu = menu;
        this.iconColor = iconColor;
        // A finger's tap reaches performClick.
        setClickable(true);
        // A background colour of 0 gives no pressed background; text buttons get selector shape 1,
        // icon buttons shape 2.
        if (backgroundColor != 0) {
            setBackground(Theme.createSelectorDrawable(backgroundColor, text ? 1 : 2));
        }
        if (text) {
            textView = new TextView(context);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            textView.setGravity(Gravity.CENTER);
            textView.setPadding(AndroidUtilities.dp(4), 0, AndroidUtilities.dp(4), 0);
            // With 0 the TextView keeps its default colour.
            if (iconColor != 0) {
                textView.setTextColor(iconColor);
            }
            addView(textView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.MATCH_PARENT));
        } else {
            iconView = new ImageView(context);
            iconView.setScaleType(ImageView.ScaleType.CENTER);
            addView(iconView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
            if (iconColor != 0) {
                setIconColor(iconColor);
            }
        }
    }

    @Override
    public boolean performClick() {
        // Runs before any other branch, even for buttons with a popup or a search field.
        if (onItemClick != null) {
            onItemClick.onClick(this);
        }
        // The branches are tried in order and only one runs: a popup wins over a search field.
        if (hasSubMenu()) {
            toggleSubMenu();
            return super.performClick();
        }
        if (isSearchField) {
            toggleSearch(true);
            return super.performClick();
        }
        if (parentMenu != null) {
            // Needs an Integer tag, as ActionBarMenu.add sets; any other tag throws
            // ClassCastException, and a null tag throws NullPointerException when it is unboxed.
            parentMenu.onItemClick((Integer) getTag());
        }
        // super.performClick still calls any OnClickListener on the view and sends the click sound
        // and accessibility event.
        return super.performClick();
    }

    public void setIcon(int resId) {
        if (iconView != null) {
            iconView.setImageResource(resId);
        }
    }

    public void setIcon(Drawable drawable) {
        if (iconView != null) {
            iconView.setImageDrawable(drawable);
        }
    }

    /**
     * SRC_IN keeps the icon's shape and alpha but replaces its colours with the given one; text
     * buttons get it as text colour.
     */
    public void setIconColor(int color) {
        iconColor = color;
        if (iconView != null) {
            iconView.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        }
        if (textView != null) {
            textView.setTextColor(color);
        }
    }

    public TextView getTextView() {
        return textView;
    }

    public TextView getTitleView() {
        return textView;
    }

    /** An inactive button shows faded and does not answer taps. */
    public void setInactive(boolean inactive) {
        // A disabled view does not perform clicks, and half alpha shows the state.
        setEnabled(!inactive);
        setAlpha(inactive ? 0.5f : 1f);
    }

    public ImageView getIconView() {
        return iconView;
    }

    private View badgeView;

    /** With false the button shows no pressed ripple. */
    public void setClickAnimationEnabled(boolean enabled) {
        // Passing true does nothing; setHighlightEnabled(true) brings a background back.
        if (!enabled) {
            setBackground(null);
        }
    }

    /** With true the button gets the action bar's pressed highlight. */
    public void setHighlightEnabled(boolean enabled) {
        setBackground(enabled ? Theme.createSelectorDrawable(Theme.getColor("actionBarDefaultSelector"), 2) : null);
    }

    /** Measures and lays the button out again, after its icon or text changed. */
    public void updateLayout() {
        requestLayout();
        invalidate();
    }

    /** A small red dot in the top right corner. */
    public void setBadgeVisible(boolean visible) {
        // The dot is created only the first time it is shown; hiding one never created is a no-op.
        if (badgeView == null) {
            if (!visible) {
                return;
            }
            badgeView = new View(getContext());
            badgeView.setBackground(Theme.createCircleDrawable(AndroidUtilities.dp(8), 0xffff3b30));
            addView(badgeView, LayoutHelper.createFrame(8, 8f, Gravity.TOP | Gravity.RIGHT, 0, 12, 12, 0));
        }
        badgeView.setVisibility(visible ? VISIBLE : GONE);
    }

    public ActionBarMenuItem setOnItemClick(View.OnClickListener listener) {
        onItemClick = listener;
        return this;
    }

    private void createPopupLayout() {
        // One layout is created for the button and every sub-item row goes into it.
        if (popupLayout != null) {
            return;
        }
        popupLayout = new ActionBarPopupWindow.ActionBarPopupWindowLayout(getContext());
    }

    public ActionBarMenuSubItem addSubItem(int id, CharSequence text) {
        // The cast picks the Drawable overload, giving a row with no icon.
        return addSubItem(id, (Drawable) null, text);
    }

    public ActionBarMenuSubItem addSubItem(int id, int icon, CharSequence text) {
        return addSubItem(id, icon == 0 ? null : getContext().getDrawable(icon), text);
    }

    public ActionBarMenuSubItem addSubItem(int id, Drawable icon, CharSequence text) {
        createPopupLayout();
        ActionBarMenuSubItem cell = new ActionBarMenuSubItem(getContext());
        cell.setTextAndIcon(text, icon);
        cell.setTag(id);
        // On a click the popup closes first, then the handler registered for the id runs, then the
        // menu's listener gets the id; both can run for one click.
        cell.setOnClickListener(v -> {
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
            View.OnClickListener click = subItemClicks.get(id);
            if (click != null) {
                click.onClick(v);
            }
            if (parentMenu != null) {
                parentMenu.onItemClick(id);
            }
        });
        popupLayout.addView(cell, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 48));
        subItems.put(id, cell);
        return cell;
    }

    /** Runs listener when the sub-item id, added before, is clicked. */
    public ActionBarMenuItem addSubItem(int id, View.OnClickListener listener) {
        // Replaces any earlier handler for the same id and adds no row.
        subItemClicks.put(id, listener);
        return this;
    }

    /** Runs before the sub-items open, so they can be shown or hidden first. */
    public ActionBarMenuItem setOnMenuShow(Runnable runnable) {
        onMenuShow = runnable;
        return this;
    }

    public boolean hasSubMenu() {
        // Becomes true once any sub-item has been added, since addSubItem creates the layout and
        // fills the map together.
        return popupLayout != null && !subItems.isEmpty();
    }

    public View getSubItem(int id) {
        return subItems.get(id);
    }

    public List<Integer> getSubItemIds() {
        // A copy, so callers can change the list without touching the map.
        return new ArrayList<>(subItems.keySet());
    }

    public void showSubItem(int id) {
        View view = subItems.get(id);
        if (view != null) {
            view.setVisibility(VISIBLE);
        }
    }

    public void hideSubItem(int id) {
        View view = subItems.get(id);
        if (view != null) {
            // GONE removes the row's space from the popup.
            view.setVisibility(GONE);
        }
    }

    public ActionBarPopupWindow getPopupWindow() {
        return popupWindow;
    }

    public boolean isSubMenuShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }

    /** Opens the sub-items under the button, or closes them when they show. */
    public void toggleSubMenu() {
        // Without any sub-item there is nothing to show.
        if (popupLayout == null) {
            return;
        }
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            return;
        }
        // Runs before the window is shown, so rows it shows or hides take effect in this opening.
        if (onMenuShow != null) {
            onMenuShow.run();
        }
        if (popupWindow == null) {
            // Built once at WRAP_CONTENT size (-2) and reused on each later opening.
            popupWindow = new ActionBarPopupWindow(popupLayout, -2, -2);
        }
        popupWindow.showAsDropDown(this, 0, 0, Gravity.RIGHT);
        popupWindow.startAnimation();
    }

    public void closeSubMenu() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    public ActionBarMenuItem setIsSearchField(boolean value) {
        isSearchField = value;
        // The field is built only once; setting false later keeps it but clicks no longer toggle
        // it.
        if (value && searchField == null) {
            searchField = new EditText(getContext());
            searchField.setSingleLine(true);
            searchField.setBackground(null);
            searchField.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            searchField.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
            searchField.setTextColor(Theme.getColor("actionBarDefaultTitle"));
            searchField.setHintTextColor(Theme.getColor("actionBarDefaultSubtitle"));
            searchField.setOnEditorActionListener((v, actionId, event) -> {
                if (listener != null) {
                    listener.onSearchPressed();
                }
                // Returns false so the editor action is not marked as consumed.
                return false;
            });
            searchField.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // The listener is read at each change, so one set after setIsSearchField still
                    // gets events.
                    if (listener != null) {
                        listener.onTextChanged(searchField);
                        // Also fires when the collapse in toggleSearch empties the field, so
                        // onSearchCleared can arrive before onSearchCollapse.
                        if (s.length() == 0) {
                            listener.onSearchCleared();
                        }
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
        }
        return this;
    }

    public EditText getSearchTextView() {
        return searchField;
    }

    public EditText getSearchField() {
        return searchField;
    }

    public boolean isSearchFieldExpanded() {
        return searchExpanded;
    }

    /**
     * Both setters write the same field; the later call wins.
     */
    public void setItemListener(ActionBarItemListener value) {
        listener = value;
    }

    public void setSearchListener(ActionBarItemListener value) {
        listener = value;
    }

    /** Opens the search field in the menu, or closes it when it is open and may collapse. */
    public boolean toggleSearch(boolean openKeyboard) {
        // Returns false and changes nothing when there is no field or no parent menu.
        if (searchField == null || parentMenu == null) {
            return false;
        }
        if (searchExpanded) {
            // The listener can veto closing, which leaves the field open.
            if (listener != null && !listener.canCollapseSearch()) {
                return false;
            }
            searchExpanded = false;
            // Emptying the text goes through the text watcher, so the listener may hear
            // onTextChanged and onSearchCleared during the close.
            searchField.setText("");
            AndroidUtilities.hideKeyboard(searchField);
            parentMenu.removeView(searchField);
            if (listener != null) {
                listener.onSearchCollapse();
            }
            // Closing also returns false; only an opening returns true.
            return false;
        }
        // Set before onSearchExpand so the listener already sees isSearchFieldExpanded as true.
        searchExpanded = true;
        if (listener != null) {
            listener.onSearchExpand();
        }
        // Adding a view that already has a parent throws, hence the check; index 0 with width 0
        // and weight 1 puts the field first and lets it fill the width the buttons leave.
        if (searchField.getParent() == null) {
            parentMenu.addView(searchField, 0, LayoutHelper.createLinear(0, LayoutHelper.MATCH_PARENT, 1f));
        }
        searchField.requestFocus();
        if (openKeyboard) {
            AndroidUtilities.showKeyboard(searchField);
        }
        if (listener != null) {
            listener.onSearchExpanded();
        }
        return true;
    }

    public void closeSearch() {
        if (searchExpanded) {
            // Closes without touching the keyboard flag, and can still be vetoed by
            // canCollapseSearch.
            toggleSearch(false);
        }
    }

    public void setSearchText(String text) {
        if (searchField != null) {
            searchField.setText(text);
            // Moves the caret to the end, e.g. "abc" puts it at 3; null leaves an empty field with
            // the caret at 0.
            searchField.setSelection(text == null ? 0 : text.length());
        }
    }

    public void setPlaceholderColor(int color) {
        if (searchField != null) {
            // Does nothing on buttons without a search field.
            searchField.setHintTextColor(color);
        }
    }
}
