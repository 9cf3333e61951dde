/*
 * Lists the language choices: English first, then the device's primary locale, but only when its
 * language differs from English. Each row shows the locale's language name in English and marks
 * the row whose name equals the current language name. A tap makes that locale the JVM default,
 * refreshes LocaleController and closes the screen.
 */
package org.normebex.ui;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import org.normebex.messenger.LocaleController;
import org.normebex.ui.ActionBar.ActionBarView;
import org.normebex.ui.ActionBar.BaseFragment;
import org.normebex.ui.ActionBar.Theme;
import org.normebex.ui.Cells.TextSettingsCell;
import org.normebex.ui.components.LayoutHelper;

import java.util.ArrayList;
import java.util.Locale;

import x260ky.m720gs.a2m0t.wz00h.R;

/**
 * The app's language: English (the language of its strings) and the device's own; the one picked
 * becomes the locale LocaleController formats with, and its name shows on the Me tab.
 */
public class LanguageSelectActivity extends BaseFragment {

    @Override
    public View createView(Context context) {
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setTitle(LocaleController.getString("Language", R.string.Language));
        actionBar.setActionBarMenuOnItemClick(new ActionBarView.ActionBarMenuListener() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    finishFragment();
                }
            }
        });
        // Holds at most two entries, so a device set to English shows a single row.
        ArrayList<Locale> locales = new ArrayList<>();
        locales.add(Locale.ENGLISH);
        // Index 0 of the configuration's locale list is the device's first-choice language.
        Locale system = context.getResources().getConfiguration().getLocales().get(0);
        // Languages are compared, not whole locales, so English (UK) on the device does not add a
        // second English row.
        if (!system.getLanguage().equals(Locale.ENGLISH.getLanguage())) {
            locales.add(system);
        }
        String current = LocaleController.getCurrentLanguageName();
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        for (Locale locale : locales) {
            // Each name is written in English whatever the device language is; a German device
            // locale gives the row "German".
            String name = locale.getDisplayLanguage(Locale.ENGLISH);
            TextSettingsCell cell = new TextSettingsCell(context);
            cell.setBackgroundColor(Theme.getColor("windowBackgroundWhite"));
            // The match is a plain string comparison with LocaleController's current language
            // name, so the "Selected" mark appears only if that name uses the same English form.
            cell.setTextAndValue(name, name.equals(current) ? LocaleController.getString("Selected", R.string.Selected) : "", true);
            cell.setOnClickListener(v -> {
                // The default locale changes first, so the refresh that follows runs with the new
                // locale already in place.
                Locale.setDefault(locale);
                LocaleController.refreshLocale();
                finishFragment();
            });
            list.addView(cell, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
        }
        ScrollView scrollView = new ScrollView(context);
        scrollView.addView(list);
        FrameLayout frameLayout = new FrameLayout(context);
        frameLayout.setBackgroundColor(Theme.getColor("windowBackgroundGray1"));
        frameLayout.addView(scrollView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        fragmentView = frameLayout;
        return fragmentView;
    }
}
