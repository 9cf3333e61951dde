/*
 * A tile for picking a red-packet theme. It inflates its layout into itself, then bindTheme fills
 * the icon and name from a RedpacketPromptData. Selection is shown by switching the name colour
 * and dimming the whole tile to half alpha when not selected.
 */
package org.normebex.ui.Cells;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import org.normebex.ui.ActionBar.Theme;
import org.normebex.ui.redpacket.RedpacketPromptData;

import x260ky.m720gs.a2m0t.wz00h.R;

public class RedPacketThemeCell extends FrameLayout {
    private ImageView themeImage;
    private TextView themeName;

    public RedPacketThemeCell(@NonNull Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        // Inflating with this as root attaches the layout to the cell, so the lookups below search
        // inside it.
        View v = LayoutInflater.from(context).inflate(R.layout.item_rpm_theme, this);
        themeImage = v.findViewById(R.id.themeImg);
        themeName = v.findViewById(R.id.themeName);
    }

    public void bindTheme(RedpacketPromptData rpmTheme) {
        themeImage.setImageResource(rpmTheme.getIcon());
        themeName.setText(rpmTheme.getName());
    }

    @Override
    public void setSelected(boolean selected) {
        // The override does not call super, so the View's own selected state is not changed by
        // this call.
        if (selected) {
            themeName.setTextColor(Theme.getColor("key_rpm_theme_color"));
            setAlpha(1.0f);
        } else {
            themeName.setTextColor(Theme.getColor("key_chat_potato_rpm_default_text_color"));
            setAlpha(0.5f);
        }
    }
}
