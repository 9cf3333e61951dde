/*
 * Builds a screen titled with the theme's name that holds one Apply button. The colours are read
 * from the file only when Apply is tapped, not when the screen opens. Each colour key is then set,
 * the changes are committed once, and the screen closes.
 */
package org.normebex.ui;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.util.Map;

import org.normebex.messenger.AndroidUtilities;
import org.normebex.messenger.LocaleController;
import org.normebex.ui.ActionBar.ActionBarView;
import org.normebex.ui.ActionBar.BaseFragment;
import org.normebex.ui.ActionBar.Theme;
import org.normebex.ui.components.LayoutHelper;

import x260ky.m720gs.a2m0t.wz00h.R;

/** Shows a theme file's name and applies its colours on Apply. */
public class ThemeImportSheet extends BaseFragment {

    private final File file;
    private final Theme.ThemeInfo themeInfo;

    /**
     * The file supplies the colours on Apply; themeInfo is used only for the title.
     */
    public ThemeImportSheet(File file, Theme.ThemeInfo themeInfo) {
        this.file = file;
        this.themeInfo = themeInfo;
    }

    @Override
    public View createView(Context context) {
        actionBar.setBackIconResource(R.drawable.ic_ab_back);
        actionBar.setBackEnabled(true);
        actionBar.setTitle(themeInfo.getName());
        actionBar.setMenuListener(new ActionBarView.ActionBarMenuListener() {
            @Override
            public void onMenuItemClick(int id) {
                // Item id -1 closes the screen without applying anything.
                if (id == -1) {
                    finishFragment();
                }
            }
        });
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Theme.getColor("windowBackgroundWhite"));
        TextView apply = new TextView(context);
        apply.setText(LocaleController.getString("ApplyTheme", R.string.ApplyTheme));
        apply.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        apply.setGravity(Gravity.CENTER);
        apply.setTextColor(Theme.getColor("featuredStickers_buttonText"));
        apply.setBackground(Theme.createSelectorDrawable(AndroidUtilities.dp(4), Theme.getColor("featuredStickers_addButton"), Theme.getColor("featuredStickers_addButtonPressed")));
        apply.setOnClickListener(v -> {
            // Each entry of the map read from the file sets that colour key to its value. With an
            // empty map nothing is set, but the commit below still runs and the screen still
            // closes.
            for (Map.Entry<String, Integer> color : Theme.readThemeColors(file).entrySet()) {
                Theme.setThemeColor(color.getKey(), color.getValue(), false);
            }
            // The commit runs once, after every key in the map has been set, and only then is the
            // screen finished.
            Theme.commitThemeChanges();
            finishFragment();
        });
        // The button fills the width, stands 48 high and has a margin of 16 on each side.
        layout.addView(apply, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 48, 16, 16, 16, 16));
        fragmentView = layout;
        return fragmentView;
    }
}
