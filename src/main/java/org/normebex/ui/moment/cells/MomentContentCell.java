/*
 * Shows a short preview of a moment as a title line above a row that holds a thumbnail and a
 * one-line body. setMoment decides what to show from the moment's flags value: 4 cuts the text to
 * its last word and looks up a web-page thumbnail, and 8 splits the text at the first colon and
 * downloads the first file's thumbnail. The download runs through MomentsProtoController and
 * reports back to onThumbnailDownloaded. The view's image key is set before each download, and the
 * callback compares against it so that a late result for an earlier moment is not shown.
 */
package org.normebex.ui.moment.cells;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;


import java.io.File;

import kotlin.Unit;

import org.normebex.messenger.EmojiUtils;
import org.normebex.messenger.MomentsProtoController;
import org.normebex.messenger.UserConfig;
import org.normebex.messenger.config.AppConfig;
import org.normebex.ui.ActionBar.Theme;
import org.normebex.ui.components.BackupImageView;
import org.normebex.ui.components.LayoutHelper;
import org.normebex.ui.moment.db.dbmodel.MomentDM;
import org.normebex.ui.moment.db.dbmodel.MomentFileDM;

import x260ky.m720gs.a2m0t.wz00h.R;

public class MomentContentCell extends LinearLayout {

    private final BackupImageView thumbnail;
    private final TextView titleView;
    private final TextView bodyView;

    public MomentContentCell(Context context) {
        super(context);
        setOrientation(LinearLayout.VERTICAL);

        titleView = new TextView(context);
        addView(titleView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.LEFT | Gravity.BOTTOM, 0, 0, 0, 7));
        titleView.setMaxLines(1);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.px26));
        titleView.setTextColor(Theme.getColor("moment_contentTextColor"));

        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(HORIZONTAL);
        addView(linearLayout, LayoutHelper.createFrameSize(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));

        thumbnail = new BackupImageView(context);
        linearLayout.addView(thumbnail, LayoutHelper.createFrame(60, 60, Gravity.LEFT, 0, 0, 10, 0));

        bodyView = new TextView(context);
        linearLayout.addView(bodyView, LayoutHelper.createFrameSize(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT));
        bodyView.setMaxLines(1);
        bodyView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.px26));
        bodyView.setTextColor(Theme.getColor("moment_contentTextColor"));
    }

    // Shows the downloaded file only if it still belongs to the image key set on the view.
    private Unit onThumbnailDownloaded(BackupImageView v, File file) {
        // Compares the file name up to its first dot with the key; for example, "k123.jpg" gives
        // "k123", which must equal the view's current key.
        if (file.getName().substring(0, file.getName().indexOf(".")).equals(v.getImageKey())) {
            // The decode type depends on the app-wide image optimisation setting.
            if (AppConfig.INSTANCE.isImageOptimized())
                v.getImageReceiver().setDecodeType(1);
            else
                v.getImageReceiver().setDecodeType(3);
            v.setImagePath(file.getPath(), "", null);
            thumbnail.setVisibility(VISIBLE);
        }
        // Returns null to match the Kotlin function type, whose result is Unit.
        return null;
    }

    private static Unit onError(Throwable t) {
        return null;
    }

    private static Unit onProgress(Float p) {
        return null;
    }

    private void loadThumbnail(MomentFileDM fileInfo, BackupImageView v) {
        // Error and progress reports are handed to handlers that do nothing, so a failed download
        // leaves the thumbnail hidden.
        MomentsProtoController.Companion.getInstance(UserConfig.selectedAccount).downloadFile(fileInfo, (file -> onThumbnailDownloaded(v, file)), (x) -> onError(x), (x) -> onProgress(x), 1);
    }

    public void setMoment(MomentDM moment) {
        String txt = moment.getText().trim();
        // Text that is empty after trimming hides both the title and the body.
        if (!TextUtils.isEmpty(txt)) {
            bodyView.setVisibility(VISIBLE);
            titleView.setVisibility(VISIBLE);
        } else {
            bodyView.setVisibility(GONE);
            titleView.setVisibility(GONE);
        }
        // For flag values other than 4 and 8, the title and body text are left as they were.
        if (moment.getFlags() == 4 || moment.getFlags() == 8) {
            if (txt.contains(":")) {
                // The title keeps everything up to and including the first colon; for example,
                // "Shared: hello" gives "Shared:".
                String header = txt.substring(0, txt.indexOf(":") + 1);
                titleView.setText(header);
            }

            if (txt.contains(" ") && moment.getFlags() == 4) {
                txt = txt.substring(txt.lastIndexOf(" ") + 1);
            }
            if (moment.getFlags() == 8) {
                if (txt.contains(":")) {
                    // For flag 8 the body becomes the text after the first colon; for example,
                    // "Shared: hello" gives " hello".
                    txt = txt.substring(txt.indexOf(":") + 1);
                }
            }

            bodyView.setText(txt);
        }

        // The thumbnail starts hidden, so a moment with any flag other than 4 or 8 never shows
        // one.
        thumbnail.setVisibility(GONE);
        if (moment.getFlags() == 4) {
            // The link is extracted from the whole trimmed text, not from the shortened body.
            EmojiUtils.WebPageInfo webPageInfo = EmojiUtils.getWebPageInfo(EmojiUtils.extractLink(moment.getText().trim()));
            if (webPageInfo != null) {
                thumbnail.setVisibility(VISIBLE);
                thumbnail.setImageDrawable(webPageInfo);
            } else {
                thumbnail.setVisibility(GONE);
            }
        }
        if (moment.getFlags() == 8) {
            if (moment.getFiles().size() > 0 && moment.getFiles().get(0)!=null) {
                MomentFileDM fileInfo = moment.getFiles().get(0);
                BackupImageView v = thumbnail;
                if (!TextUtils.isEmpty(fileInfo.getThumbnailFileKey())) {
                    // When the view already has a key and it equals this file's
                    // thumbnail key, the thumbnail is shown without a new download.
                    if (!TextUtils.isEmpty(v.getImageKey()) && com.blankj.utilcode.util.StringUtils.equals(v.getImageKey(), fileInfo.getThumbnailFileKey())) {
                        thumbnail.setVisibility(View.VISIBLE);
                    } else {
                        // The key is set before the download starts, so the callback's key
                        // comparison matches this file; a later setMoment with another key makes
                        // this callback do nothing.
                        v.setImageKey(fileInfo.getThumbnailFileKey());
                        // The thumbnail stays hidden until the download callback shows it.
                        loadThumbnail(fileInfo, v);
                    }
                } else {
                    thumbnail.setVisibility(View.GONE);
                }
            } else {
                thumbnail.setVisibility(View.GONE);
            }
        }
    }
}
