/*
 * setLink collects every web address found in the message text, in order, and puts the web page's
 * url first when it is not already among them. The title is the page's site name, else the first
 * link's host, else the first link as written. The description is the page's description, else the
 * message text. getUrl indexes the same list that linkTextView shows, so an index matches a shown
 * line. The listener receives taps on the title and decides through canSelect whether the check
 * box may show.
 */
package org.normebex.ui.Cells;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.regex.Matcher;

import org.normebex.messenger.AndroidUtilities;
import org.normebex.messenger.MessageObject;
import org.normebex.tgnet.TLRPC;
import org.normebex.ui.ActionBar.Theme;
import org.normebex.ui.components.CheckBox;
import org.normebex.ui.components.LayoutHelper;

/**
 * A shared link row: the page's title (its site, else the link's host), its description and the
 * links the message holds, with a check box in select mode and a divider below when asked.
 */
public class SharedLinkCell extends FrameLayout {

    private final TextView titleTextView;
    private final TextView descriptionTextView;
    private final TextView linkTextView;
    private final CheckBox checkBox;
    /**
     * Refilled on every setLink; its order is the order of the shown lines and of getUrl indexes.
     */
    private final ArrayList<String> links = new ArrayList<>();
    /**
     * May be null; a null listener drops title taps and lets the check box show.
     */
    private LinkCellEvents.Listener listener;
    private TLRPC.WebPage webPage;
    private boolean needDivider;

    public SharedLinkCell(Context context) {
        super(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        // The 48dp end margin keeps the texts clear of the 22dp check box that sits 16dp from the
        // right.
        addView(layout, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.LEFT | Gravity.TOP, 16, 8, 48, 8));
        titleTextView = text(context, 16, "windowBackgroundWhiteBlackText");
        descriptionTextView = text(context, 14, "windowBackgroundWhiteGrayText3");
        linkTextView = text(context, 14, "windowBackgroundWhiteLinkText");
        layout.addView(titleTextView);
        layout.addView(descriptionTextView);
        layout.addView(linkTextView);
        // Reads listener and webPage at tap time, so a message with no page gives a title that
        // does nothing when tapped.
        titleTextView.setOnClickListener(v -> {
            if (listener != null && webPage != null) {
                listener.onWebPageClick(webPage);
            }
        });
        checkBox = new CheckBox(context, 22, null);
        checkBox.setVisibility(GONE);
        addView(checkBox, LayoutHelper.createFrame(22, 22, Gravity.RIGHT | Gravity.CENTER_VERTICAL, 0, 0, 16, 0));
        // Switches on drawing for the divider; FrameLayout would otherwise skip onDraw.
        setWillNotDraw(false);
    }

    private static TextView text(Context context, int size, String colorKey) {
        TextView view = new TextView(context);
        view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
        view.setTextColor(Theme.getColor(colorKey));
        // Each text is capped at 2 lines, so with more than two links only the first two show and
        // the rest are ellipsized.
        view.setMaxLines(2);
        view.setEllipsize(TextUtils.TruncateAt.END);
        return view;
    }

    public void setListener(LinkCellEvents.Listener listener) {
        this.listener = listener;
    }

    /** A tap on the check box. */
    public void setSecondaryClickListener(OnClickListener clickListener) {
        checkBox.setOnClickListener(clickListener);
    }

    /** Shows the message's page and links; checkable shows the check box where the list allows it. */
    public void setLink(boolean checkable, MessageObject message, boolean divider) {
        needDivider = divider;
        // Emptied first so links from the message shown before do not carry over.
        links.clear();
        webPage = message.messageOwner.media != null ? message.messageOwner.media.webpage : null;
        String text = message.messageOwner.message != null ? message.messageOwner.message : "";
        // Patterns.WEB_URL finds each address in order. For example, text naming two sites yields
        // those two strings in the order they appear.
        Matcher matcher = android.util.Patterns.WEB_URL.matcher(text);
        while (matcher.find()) {
            links.add(matcher.group());
        }
        // contains compares whole strings, so the page url is added only when no match equals it
        // exactly. Putting it at index 0 makes it the fallback source for the title.
        if (webPage != null && webPage.url != null && !links.contains(webPage.url)) {
            links.add(0, webPage.url);
        }
        String title = webPage != null && !TextUtils.isEmpty(webPage.site_name) ? webPage.site_name : null;
        // A link with a scheme gives its host. A bare domain parses with no host, so the whole
        // string becomes the title.
        if (title == null && !links.isEmpty()) {
            android.net.Uri uri = android.net.Uri.parse(links.get(0));
            title = uri.getHost() != null ? uri.getHost() : links.get(0);
        }
        // With no site name and no links the title is null, which shows as empty.
        titleTextView.setText(title);
        String description = webPage != null && !TextUtils.isEmpty(webPage.description) ? webPage.description : text;
        descriptionTextView.setText(description);
        linkTextView.setText(TextUtils.join("\n", links));
        // The box shows only when checkable is true and the listener is either absent or allows
        // selection.
        checkBox.setVisibility(checkable && (listener == null || listener.canSelect()) ? VISIBLE : GONE);
        invalidate();
    }

    public void setChecked(boolean checked, boolean animated) {
        checkBox.setChecked(checked, animated);
    }

    /** The link at index among the message's links, or null. */
    public String getUrl(int index) {
        // Indexes outside the list give null rather than throwing.
        return index >= 0 && index < links.size() ? links.get(index) : null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (needDivider) {
            // Draws the divider along the last pixel row, starting 16dp in, level with the texts.
            canvas.drawLine(AndroidUtilities.dp(16), getHeight() - 1, getWidth(), getHeight() - 1, Theme.dividerPaint);
        }
    }
}
