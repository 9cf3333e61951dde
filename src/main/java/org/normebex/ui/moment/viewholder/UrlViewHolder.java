/*
 * Shows a moment's link preview: a rounded thumbnail and a line of text in a ConstraintLayout
 * card, themed on each bind. The same holder serves plain links and games. bindData picks between
 * them by item view type, which selects the text, target URL and icon file. The icon is downloaded
 * through MomentsProtoController for the selected account. A placeholder drawable is shown when
 * the file lacks a key or name, or when the download fails. Taps on the card go to the action
 * delegate.
 */
package org.normebex.ui.moment.viewholder;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import org.normebex.messenger.AndroidUtilities;
import org.normebex.messenger.FileLog;
import org.normebex.messenger.MomentsProtoController;
import org.normebex.messenger.UserConfig;
import org.normebex.ui.ActionBar.Theme;
import org.normebex.ui.components.BackupImageView;
import org.normebex.ui.moment.db.dbmodel.MomentDM;
import org.normebex.ui.moment.db.dbmodel.MomentFileDM;

import x260ky.m720gs.a2m0t.wz00h.R;

public class UrlViewHolder extends MomentViewHolder {

  public ConstraintLayout urlLayout;
  public BackupImageView urlImageView;
  public TextView urlContentView;

  public UrlViewHolder(View itemView) {
    super(itemView, 6);

  }

  @Override
  public void inflateBody(int viewType, ViewStub viewStub) {
    if (viewStub == null)
      throw new IllegalArgumentException("viewStub is null...");

    viewStub.setLayoutResource(R.layout.viewstub_urlbody_list);
    View inflated = viewStub.inflate();
    ConstraintLayout urlBody = inflated.findViewById(R.id.urlBody);
    // If the layout has no card, the three view fields stay null, and bindData's calls on them
    // throw into its catch block.
    if (urlBody != null) {
      urlLayout = urlBody;
      urlImageView = inflated.findViewById(R.id.urlImageIv);
      urlImageView.setRoundRadius(AndroidUtilities.dp(6));
      urlContentView = inflated.findViewById(R.id.urlContentTv);
    }
  }

  @Override
  public void bindData(MomentDM momentDM) {

    try {
      // View type 7 marks a game; any other type is shown as a plain link.
      boolean isGame = getItemViewType() == 7;
      String content = "";
      if (isGame) {
        content = momentDM.getGameContent();
      } else {
        content = momentDM.getUrlContent();
      }
      urlContentView.setText(content);
      urlContentView.setTextColor(Theme.getColor("moment_contentTextColor"));
      urlLayout.setBackgroundColor(Theme.getColor("moment_albumBackgroundGray"));

      // The URL is read at click time from the momentDM captured at bind time. Game content is
      // passed for both kinds.
      urlLayout.setOnClickListener(v -> {
        if (actionDelegate != null) {
          String urlRul;
          if (isGame) {
            urlRul = momentDM.getGameUrl();
          } else {
            urlRul = momentDM.getUrl();
          }
          actionDelegate.onLinkClicked(isGame, urlRul, momentDM.getGameContent());
        }
      });

      MomentFileDM urlFile = new MomentFileDM();
      String urlFileName;
      String urlFileKey;
      // A game's icon name serves as the key and, with ".png" appended, as the file name.
      if (isGame) {
        urlFileName = momentDM.getGameIcon() + ".png";
        urlFileKey = momentDM.getGameIcon();
      } else {

        urlFileName = momentDM.getUrlFileName();
        urlFileKey = momentDM.getUrlFileKey();
      }

      urlFile.setFileName(urlFileName);
      urlFile.setFileKey(urlFileKey);
      // A download needs both key and name. If either is null or empty, the placeholder is shown
      // and no request is made.
      if (TextUtils.isEmpty(urlFile.getFileKey()) || TextUtils.isEmpty(urlFile.getFileName())) {

        urlImageView.setImageResource(R.drawable.img_url_empty);
      } else {
        MomentsProtoController.Companion.getInstance(UserConfig.selectedAccount).downloadFileInternal(
                urlFile,
                (urlImageFile) -> {
                  // On success the downloaded file is loaded with the "100_100" filter string. The
                  // progress callback does nothing.
                  urlImageView.setImage(urlImageFile.getPath(), "100_100", null);
                  return null;
                },
                (t) -> {
                  t.printStackTrace();
                  urlImageView.setImageResource(R.drawable.img_url_empty);
                  return null;
                },
                (progress) -> null,
                0,
                isGame);

      }
    } catch (Exception e) {
      // Any exception while binding is printed and logged, and the views keep whatever was set
      // before it.
      e.printStackTrace();
      FileLog.error("UrlViewHolder " + e.toString());
    }
  }
}
