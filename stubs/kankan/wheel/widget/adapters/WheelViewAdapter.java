// Stand-in for the kankan WheelView library (kankan.wheel.widget), which no registry here serves:
// what a WheelView shows, one view an item.
package kankan.wheel.widget.adapters;

import android.view.View;
import android.view.ViewGroup;

public interface WheelViewAdapter {
    int getItemsCount();

    View getItem(int index, View convertView, ViewGroup parent);
}
