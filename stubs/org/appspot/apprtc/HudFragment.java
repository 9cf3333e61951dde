// Plain stand-in for the AppRTC client classes (org.appspot.apprtc), which no registry here
// serves and which are not rebuilt: the overlay that lists a call's statistics, one line a value
// of the latest reports, when the DISPLAY_HUD argument is set.
package org.appspot.apprtc;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.webrtc.StatsReport;

public class HudFragment extends Fragment {
    private TextView statsView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        statsView = new TextView(inflater.getContext());
        boolean display = getArguments() != null && getArguments().getBoolean("org.appspot.apprtc.DISPLAY_HUD", false);
        statsView.setVisibility(display ? View.VISIBLE : View.INVISIBLE);
        return statsView;
    }

    public void updateEncoderStatistics(StatsReport[] reports) {
        if (statsView == null || reports == null) {
            return;
        }
        StringBuilder text = new StringBuilder();
        for (StatsReport report : reports) {
            for (StatsReport.Value value : report.values) {
                text.append(value.name).append(": ").append(value.value).append('\n');
            }
        }
        statsView.setText(text);
    }
}
