/*
 * Binds MiniProgramInfo search results into rows that show the logo, a description and a title
 * with every case-insensitive occurrence of the current search key colored. bindItem reads the key
 * from a field, so it should be set before the list refreshes. Tapping a row parses the result's
 * link into a MiniProgram, reports the open and posts it through MiniProgramUtils.
 */
package org.normebex.ui.miniProgram.adapter;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.normebex.messenger.AndroidUtilities;
import org.normebex.ui.ActionBar.Theme;
import org.normebex.ui.components.BackupImageView;
import org.normebex.ui.miniProgram.MiniProgram;
import org.normebex.ui.miniProgram.MiniProgramInfo;
import org.normebex.ui.miniProgram.MiniProgramReporter;
import org.normebex.ui.miniProgram.MiniProgramUtils;

import x260ky.m720gs.a2m0t.wz00h.R;

public class SearchResultAdapter extends BaseListAdapter<MiniProgramInfo> {
    /**
     * Selects the source code reported on open: 3 when true, 1 when false.
     */
    private boolean inActivity;

    /**
     * Starts empty, so titles render without highlighting until a key is set.
     */
    private String searchKey = "";

    public void setSearchKey(String searchKey) {
        this.searchKey = searchKey;
    }

    private static final String TAG = SearchResultAdapter.class.getSimpleName();

    public SearchResultAdapter() {
        super(R.layout.mini_program_search_result_item);
    }

    /**
     * 设置指定的字符串为查询到的字符串颜色为蓝色
     *
     * @param tv
     * @param keyword 关键字
     * @param allStr  所有的字符串
     */
    private void highlightKeyword(TextView tv, String keyword, String allStr) {

        // Avoids compiling an empty pattern, which would match a zero-length range at every index.
        if (keyword.length() <= 0) {
            tv.setText(allStr);
            return;
        }
        Pattern p;
        Matcher m;
        // Any exception, such as a null title reaching the matcher, is swallowed and leaves the
        // TextView's text unchanged.
        try {
            // Pattern.quote makes characters like '.' or '+' in the key literal; for example, key
            // "ab" in "Abcab" colors ranges 0-2 and 3-5.
            p = Pattern.compile(Pattern.quote(keyword), Pattern.CASE_INSENSITIVE);//创建正则表达式对象
            m = p.matcher(allStr);//正则表达式对象去匹配数据
            SpannableString ss = new SpannableString(allStr);
            while (m.find()) {
                ss.setSpan(new ForegroundColorSpan(Color.parseColor("#007ee5"))
                        , m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            tv.setText(ss);
        } catch (Exception e) {
        }
    }


    @Override
    protected void bindItem(AdapterViewHolder holder, int position) {
        MiniProgramInfo info = getItem(position);
        if (info != null) {
            RelativeLayout layout = holder.getView(R.id.layoutItem);
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (info != null) {
                        // A link that parseAppUrl cannot turn into a MiniProgram makes the tap do
                        // nothing, with no report sent.
                        MiniProgram miniProgram = MiniProgramUtils.parseAppUrl(info.getLink());
                        if (miniProgram != null) {
                            int sourceFrom = inActivity ? 3 : 1;
                            MiniProgramReporter.reportAppOpen(miniProgram.getAppId(), sourceFrom);
                            MiniProgramUtils.postMiniProgramObject(miniProgram);
                        }
                    }
                }
            });
            layout.setBackgroundColor(Theme.getColor("miniProgramRecentlyAdapterItemBG"));
            View bottomLine = holder.getView(R.id.bottomLine);
            bottomLine.setBackgroundColor(Theme.getColor("miniProgramRecentlyAdapterItemLine"));
            BackupImageView imageView = holder.getView(R.id.iv_img);
            imageView.setRoundRadius(AndroidUtilities.dp(60));
            TextView tvName = holder.getView(R.id.tv_name);
            TextView tvMemo = holder.getView(R.id.tv_memo);
            tvName.setTextColor(Theme.getColor("miniProgramRecentUserText"));
            imageView.setImage(info.getLogo(), null, null);
            // The title is set only through highlightKeyword, so the search key must be current
            // when this row binds.
            highlightKeyword(tvName, searchKey, info.getTitle());
            tvMemo.setText(info.getDesc());
        }
    }

    public void setInActivity(boolean showClose) {
        this.inActivity = showClose;
    }
}
