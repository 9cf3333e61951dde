/*
 * Builds a header with a search field stacked above a tappable share row, all created in the
 * constructor. A tap on the search field switches it into search mode. Search callbacks are passed
 * straight to the SearchView, and a tap on the share row is forwarded to the ContactHeaderCallback
 * the owner sets.
 */
package org.normebex.ui.Contact;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import org.normebex.messenger.AndroidUtilities;
import org.normebex.messenger.LocaleController;
import org.normebex.ui.ActionBar.Theme;
import org.normebex.ui.components.SearchView;

import x260ky.m720gs.a2m0t.wz00h.R;

public class ContactSearchHeader extends FrameLayout {
    /**
     * Created in the constructor and returned by getSearchView, so callers work on the same
     * instance the header lays out.
     */
    private SearchView searchView;
    
    public SearchView getSearchView() {
        return this.searchView;
    }
    
    public interface ContactHeaderCallback {
        void onLayoutClick();
    }
    
    /**
     * Must be set before the share row is tapped; the row's click handler calls it without a null
     * check, so an unset callback throws NullPointerException.
     */
    private ContactHeaderCallback callback;
    public void setCallback(ContactHeaderCallback callback) {
        this.callback = callback;
    }
    
    public void setSearchListener(SearchView.SearchViewCallback callback) {
        searchView.setCallback(callback);
    }
    
    /**
     * Both this and setSearchListener pass their argument to searchView.setCallback.
     */
    public void setSearchTextListener(SearchView.SearchViewCallback callback) {
        searchView.setCallback(callback);
    }
    
    public ContactSearchHeader(@NonNull Context context) {
        super(context);
        
        LinearLayout contentLayout = new LinearLayout(context);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        this.addView(contentLayout);
        
        searchView = new SearchView(context);
        searchView.setHint(LocaleController.getString("SearchContact", R.string.SearchContact));
        
        searchView.setOnClickListener(new OnClickListener() { 
            @Override
            public void onClick(View v) {
                // Search is opened only when the field is not already in search mode, so repeated
                // taps on an open field do nothing more here.
                if (!searchView.isSearchMode()) {
                    searchView.showSearch();
                }
            }
        });
        
        // The search bar gets a fixed 48dp height; the share row below gets 64dp.
        contentLayout.addView(searchView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AndroidUtilities.dp(48)));
        
        FrameLayout layout = new FrameLayout(context);
        // The colour is picked once at construction from the current theme, so a later theme
        // switch does not repaint this row.
        layout.setBackgroundColor(Color.parseColor(Theme.isDarkTheme() ? "#ff1c1c1e" : "#ffffffff"));
        
        layout.setOnClickListener(new OnClickListener() { 
            @Override
            public void onClick(View v) {
                callback.onLayoutClick();
            }
        });    
        
        contentLayout.addView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AndroidUtilities.dp(64)));
        
        ImageView imageView = new ImageView(context);
        // Only vertical gravity is given, so the icon is centred vertically with a 16dp margin on
        // each side.
        FrameLayout.LayoutParams imageLayoutParam = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL);
        imageLayoutParam.setMargins(AndroidUtilities.dp(16), 0, AndroidUtilities.dp(16), 0);
        
        Drawable res = this.getResources().getDrawable(R.drawable.icon_contact_sharepotato);
        // The MULTIPLY filter blends the icon with the theme colour instead of painting a flat
        // colour over it.
        res.setColorFilter(Theme.getColor("key_global_light_color"), PorterDuff.Mode.MULTIPLY);
        imageView.setImageDrawable(res);
        
        layout.addView(imageView, imageLayoutParam);
        
        TextView textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        textView.setText(LocaleController.getString("SharePotato", R.string.SharePotato));
        textView.setTextColor(Theme.getColor(Theme.textPrimaryKey));
        
        FrameLayout.LayoutParams textLayoutParam = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL);
        // The 59dp gap goes on the left margin, or on the right margin when LocaleController.isRTL
        // is set.
        textLayoutParam.setMargins(LocaleController.isRTL ? 0 : AndroidUtilities.dp(59), 0, LocaleController.isRTL ? AndroidUtilities.dp(59) : 0, 0);
        
        layout.addView(textView, textLayoutParam);
    }
}
