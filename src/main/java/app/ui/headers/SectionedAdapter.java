/*
 * Maps flat adapter positions onto sections whose sizes a subclass supplies, by summing section
 * sizes from section zero on each lookup; getPositionInSection then subtracts the sizes of earlier
 * sections from the position.
 */
package app.ui.headers;

import androidx.recyclerview.widget.RecyclerView;

public abstract class SectionedAdapter extends RecyclerView.Adapter {
    /**
     * 在这里返回有多少个section
     */
    public abstract int getSectionCount();

    /**
     * 在这里返回每个section有多少条数据
     */
    public abstract int getItemCountForSection(int section);

    /**
     * 在这里返回每个section的头部text，注意返回null时，不显示头部section
     */
    public abstract String getSectionHeader(int section);

    /**
     * 显示section头部，默认为true，可重写
     */
    public boolean shouldShowSectionHeader(int section, int position) {
        return true;
    }

    /**
     * 获得指定位置的选项在章节中的位置
     */
    public int getPositionInSection(int position) {
        int section = getSectionForPosition(position);
        if (section < 0) {
            return -1;
        }
        int offset = 0;
        for (int th = 0; th < section; th++) {
            offset += getItemCountForSection(th);
        }
        return position - offset;
    }

    /**
     * 获得指定位置的选项所在章节
     */
    public int getSectionForPosition(int position) {
        int count = 0;
        for (int section = 0; section < getSectionCount(); section++) {
            count += getItemCountForSection(section);
            // With sections of sizes 3 and 2, position 4 fails 4<3 and passes 4<5, giving section
            // 1, and getPositionInSection gives 4-3=1.
            if (position < count) {
                return section;
            }
        }
        // Positions past the last item fall back to section 0, so getPositionInSection then
        // returns the position unchanged.
        return 0;
    }

    /**
     * 获得指定section开始位置
     */
    public int getSectionStartPosition(int section) {
        int position = 0;
        for (int th = 0; th < section; th++) {
            position += getItemCountForSection(th);
        }
        return position;
    }
}
