/*
 * Renders one sticker set either as a rounded card with cover, title, count and an add toggle
 * (type 0) or as a list row with cover, text and a menu icon (type 1). Callers bind data with
 * bindInfo or bindStickerSet, set the count through setPackCount or an amount map, and refresh the
 * toggle with updateAddButton. When no count is known and the set is not cached, setPackCount
 * requests the full set and StickerSetLoadTask writes the count back on the UI thread through the
 * shared countView and currentAccount fields. A bottom divider is painted in onDraw when enabled.
 */
package org.normebex.ui.Cells;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;

import org.normebex.messenger.AndroidUtilities;
import org.normebex.messenger.LocaleController;
import org.normebex.messenger.MessageObject;
import org.normebex.messenger.UserConfig;
import org.normebex.messenger.config.AppConfig;
import org.normebex.messenger.query.MediaDataController;
import org.normebex.tgnet.ConnectionsManager;
import org.normebex.tgnet.TLObject;
import org.normebex.tgnet.TLRPC;
import org.normebex.tgnet.TLRPC2;
import org.normebex.ui.ActionBar.Theme;
import org.normebex.ui.components.BackupImageView;
import org.normebex.ui.components.LayoutHelper;
import org.normebex.ui.myviews.ProgressToggleView;

import x260ky.m720gs.a2m0t.wz00h.R;

public class StickerSetCell extends FrameLayout {

    private BackupImageView coverImage;
    private TextView titleView;
    /**
     * Package-visible so StickerSetLoadTask can write the loaded count into it; in both layouts it
     * is the view returned by LayoutUtils.addTextView.
     */
    TextView countView;
    private ImageView moreButton;
    private ProgressToggleView addButton;
    /**
     * Read by onDraw; set through setDivider or bindStickerSet.
     */
    private boolean showDivider;
    /**
     * Remembered by bindStickerSet so updateStickerCounts can look up the amount by this set's id;
     * bindInfo leaves it unchanged.
     */
    private TLRPC.TL_messages_stickerSet stickerSet;

     /**
      * Account index copied once at construction, so a later change of the selected account does
      * not change which MediaDataController or ConnectionsManager this cell uses;
      * StickerSetLoadTask reads it too.
      */
     int currentAccount = UserConfig.selectedAccount;

    public StickerSetCell(Context context) {
        this(context,0);
    }

    private static void invokeClick(View.OnClickListener listener, View view){
        listener.onClick(view);
    }

    // type 0: rounded card with an add button; type 1: list row with a menu button
    public StickerSetCell(Context context,int type) {
        super(context);

        if(type==0) {

            final LinearLayout linearLayout = new LinearLayout(context);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            // A FrameLayout skips onDraw by default; clearing this flag lets the divider in onDraw
            // be painted.
            setWillNotDraw(false);
            final int paddingx = AndroidUtilities.dp(18);
            final int paddingy = AndroidUtilities.dp(12);
            linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
            // Rounded white background, applied to the inner card layout rather than to the cell
            // itself.
            final GradientDrawable gradientDrawable = new GradientDrawable();

            gradientDrawable.setCornerRadius(AndroidUtilities.dp(10));
            gradientDrawable.setColor(Theme.getColor("windowBackgroundWhite"));
            linearLayout.setBackground(gradientDrawable);

            linearLayout.setPadding(paddingx, paddingy, paddingx, paddingy);

            coverImage = new BackupImageView(context);
            coverImage.setRoundCorners(true);
            linearLayout.addView(coverImage, LayoutHelper.createFrame(60, 60, Gravity.CENTER_HORIZONTAL));

            titleView = new TextView(context);
            titleView.setTypeface(Typeface.DEFAULT_BOLD);

            titleView.setTextColor(Theme.getColor("windowBackgroundWhiteBlackText"));
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            titleView.setLines(1);
            titleView.setMaxLines(1);
            titleView.setSingleLine(true);
            titleView.setEllipsize(TextUtils.TruncateAt.END);
            titleView.setGravity((LocaleController.isRtl ? Gravity.RIGHT : Gravity.LEFT));

            countView = LayoutUtils.addTextView(linearLayout, titleView, LayoutHelper.createParams(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, 0, 8, 0, 0), context);

            countView.setTextColor(Theme.getColor("windowBackgroundWhiteGrayText2"));
            countView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
            countView.setLines(1);
            countView.setMaxLines(1);
            countView.setSingleLine(true);
            countView.setEllipsize(TextUtils.TruncateAt.END);
            countView.setGravity((LocaleController.isRtl ? Gravity.RIGHT : Gravity.LEFT));


            linearLayout.addView(countView, LayoutHelper.createParams(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, 0, 2, 0, 0));

            addButton = new ProgressToggleView(context);
            linearLayout.addView(addButton, LayoutHelper.createParams(58, 30, 0.0f, 12, 0, 0));

            addButton.setTextColors(
                    Theme.getColor("key_sticker_addbtn_active_text_color"),
                    Theme.getColor(Theme.key_sticker_addBackground)
            );
            addButton.setBackgroundColors(
                    Theme.getColor("mainColor"),
                    Theme.getColor("key_ECF2F6_233D4F")
            );
            addButton.setTexts(
                    LocaleController.getString("Add", R.string.Add),
                    LocaleController.getString("Added", R.string.Added)
            );
            addButton.setProgressColor(Theme.getColor("key_global_light_color"));
            addButton.setProgressBgColor(Theme.getColor("key_sticker_add_progress_bg_color"));

            // Leaves a 3 dp gap on every side of the card inside the cell.
            addView(linearLayout, LayoutHelper.createFrameWithMargins(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.TOP, 3, 3, 3, 3));
        }else if(type==1){

            // Needed in the row layout as well so onDraw runs for the divider.
            setWillNotDraw(false);
            setBackgroundColor(Theme.getColor("windowBackgroundWhite"));
            setPadding(AndroidUtilities.dp(18), 0, AndroidUtilities.dp(18), 0);
            coverImage = new BackupImageView(context);
            coverImage.setRoundCorners(true);
            // Cover sits on the start side, left in LTR and right in RTL, centred vertically.
            addView(coverImage, LayoutHelper.createFrameWithGravity(60, 60, (LocaleController.isRtl ? Gravity.RIGHT : Gravity.LEFT) | Gravity.CENTER_VERTICAL));



            LinearLayout textLayout = new LinearLayout(context);
            textLayout.setOrientation(LinearLayout.VERTICAL);
            // The text column leaves 78 dp on the cover side and 85 dp on the menu side, with the
            // two margins swapped for RTL so the text stays clear of the 60 dp cover and the 26 dp
            // menu icon.
            addView(textLayout, LayoutHelper.createFrameWithMargins(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_VERTICAL, LocaleController.isRtl ? 85 : 78, 0, LocaleController.isRtl ? 78 : 85, 0));

            titleView = new TextView(context);
            titleView.setTypeface(Typeface.DEFAULT_BOLD);
            titleView.setTextColor(Theme.getColor("windowBackgroundWhiteBlackText"));
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,15);
            titleView.setLines(1);
            titleView.setMaxLines(1);
            titleView.setSingleLine(true);
            titleView.setEllipsize(TextUtils.TruncateAt.END);
            titleView.setGravity((LocaleController.isRtl ? Gravity.RIGHT : Gravity.LEFT));


            countView = LayoutUtils.addTextView(textLayout, titleView, LayoutHelper.createParams(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, 0, 0, 0, 7), context);


            countView.setTextColor(Theme.getColor("windowBackgroundWhiteGrayText2"));
            countView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,12);
            countView.setLines(1);
            countView.setMaxLines(1);
            countView.setSingleLine(true);
            countView.setEllipsize(TextUtils.TruncateAt.END);
            countView.setGravity((LocaleController.isRtl ? Gravity.RIGHT : Gravity.LEFT));


            textLayout.addView(countView, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT));




            moreButton = new ImageView(context);
            moreButton.setScaleType(ImageView.ScaleType.CENTER);
            moreButton.setImageResource(R.drawable.ic_ab_other);

            // MULTIPLY tints the menu icon with the theme colour.
            moreButton.setColorFilter(new PorterDuffColorFilter(Theme.getColor("key_global_light_color"), PorterDuff.Mode.MULTIPLY));

            // Menu icon goes on the end side, opposite the cover.
            addView(moreButton, LayoutHelper.createFrameWithGravity(26, 26, (LocaleController.isRtl ? Gravity.LEFT : Gravity.RIGHT) | Gravity.CENTER_VERTICAL));


        }
    }

    /**
     * Attaches the listener only if the toggle is active at this moment, so updateAddButton should
     * run first; an inactive toggle is made non-clickable instead. Does nothing in type 1 cells,
     * which have no add button.
     */
    public void setAddClickListener(final View.OnClickListener listener) {
        if (addButton != null) {
            if (addButton.isActive()) {
                addButton.setOnClickListener(view -> invokeClick(listener,view));
            } else {
                addButton.setClickable(false);
            }
        }
    }



    /**
     * Picks one of three states: an installed set gives an inactive toggle in mode 0; a set not
     * installed but loading gives an inactive toggle in mode 1 with progress fixed at 0.5;
     * otherwise the toggle is active in mode 0 and can take the add click. Needs the type 0
     * layout, since only it creates addButton.
     */
    public void updateAddButton(long setId,boolean isProgress) {
        if (MediaDataController.getInstance(currentAccount).isStickerInstalled(setId)) {
            addButton.setActive(false);
            addButton.switchMode(0, false);
        } else {
            if (isProgress) {
                addButton.setActive(false);
                addButton.switchMode(1, false);
                addButton.setProgress(0.5f);
            } else {
                addButton.setActive(true);
                addButton.switchMode(0, false);
            }
        }
    }

    public void setMoreClickListener(final View.OnClickListener listener) {
        if (moreButton != null) {
            moreButton.setOnClickListener(listener);
        }
    }

    public void setDivider(boolean value) {
        showDivider = value;
    }

    /**
     * A positive count is formatted directly. Otherwise the count comes from the full set: a
     * cached set shows its document count as a plural, and a missing one blanks the text and sends
     * a request whose reply arrives through loadStickerSet. For example, count 0 with an uncached
     * set shows an empty count until the reply is applied.
     */
    public void setPackCount(long count,TLRPC.StickerSetCovered stickerSet) {

        if (countView != null && count > 0) {
            countView.setText(MediaDataController.getInstance(currentAccount).formatCount(count));
        } else {
            TLRPC.InputStickerSet inputStickerSet;
            // Identifies the set by numeric id when it has one, else by short name; the access
            // hash is copied in either case.
            if (stickerSet.set.id != 0) {
                inputStickerSet = new TLRPC.InputStickerSetId();
                inputStickerSet.id = stickerSet.set.id;
            } else {
                inputStickerSet = new TLRPC.InputStickerSetShortName();
                inputStickerSet.short_name = stickerSet.set.short_name;
            }
            inputStickerSet.access_hash = stickerSet.set.access_hash;
            TLRPC.TL_messages_stickerSet set = MediaDataController.getInstance(currentAccount).getStickerSet(stickerSet);
            if (set == null) {
                countView.setText("");
                // not cached yet: load the full set to show its sticker count
                TLRPC.TL_messages_getStickerSet req = new TLRPC.TL_messages_getStickerSet();
                req.stickerset = inputStickerSet;
                // The reply is only handed on to loadStickerSet, which posts the view update to
                // the UI thread.
                ConnectionsManager.getInstance(currentAccount).sendRequest(req, (response, error) -> loadStickerSet(response, error));
            } else {
                if (countView != null) {
                    countView.setText(LocaleController.getPluralString("Stickers", set.documents.size()));
                }
            }
        }
    }

    /**
     * Wraps the reply in a StickerSetLoadTask and posts it with runOnUiThread, so countView is
     * changed only on the UI thread.
     */
    private void loadStickerSet(final TLObject response, final TLRPC.RpcError error) {
        AndroidUtilities.runOnUiThread(new StickerSetLoadTask(this,error,response));
    }

    /**
     * A null info clears the title, its compound drawables and the cover. Otherwise the cover is
     * chosen in order: an animated cover document, loaded as a document or by its thumbnail
     * depending on AppConfig; then a static cover with a thumbnail location; then the first entry
     * of covers. If none applies, the previous image stays.
     */
    public void bindInfo(TLRPC.StickerSetCovered info) {
        if (info == null) {
            titleView.setText("");
            titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            coverImage.clearImage();
            return;
        }
        titleView.setText(info.set.title);

            titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

        if (MessageObject.isAnimatedSticker(info.cover)) {
            if (AppConfig.instance.shouldUseDocumentLoader()){
                coverImage.setImageDocument(info.cover,"60_60",MessageObject.getDocumentKey(info.cover),info.cover.size);
            }else {
                coverImage.setImage(info.cover.thumb.location, "60_60", "webp", null);
            }
        } else if (info.cover != null && info.cover.thumb != null && info.cover.thumb.location != null) {
            coverImage.setImage(info.cover.thumb.location, "60_60", "webp", null);
        } else if (!info.covers.isEmpty()) {
            coverImage.setImage(info.covers.get(0).thumb.location, "60_60", "webp", null);
        }
    }

    /**
     * Stores the set and the divider flag, shows the title, and uses the first document as cover,
     * animated or static as in bindInfo; with no documents the cover is left as it was. stickerSet
     * must be assigned before updateStickerCounts, which reads its id.
     */
    public void bindStickerSet(TLRPC.TL_messages_stickerSet set, boolean divider, HashMap<Long, TLRPC2.TL_messages_stickerSetAmount> stickersAmout){
        showDivider = divider;
        stickerSet = set;
        titleView.setText(set.set.title);
        if (set.documents!=null &&
                set.documents.size()>0){
            TLRPC.Document d = set.documents.get(0);
            if(MessageObject.isAnimatedSticker(d)){
                if (AppConfig.instance.shouldUseDocumentLoader()){
                    coverImage.setImageDocument(d,"60_60",MessageObject.getDocumentKey(d),d.size);
                }else {
                    coverImage.setImage(d.thumb.location, "60_60", "webp", null);
                }
            }else if (d.thumb!=null &&
                    d.thumb.location!=null){
                coverImage.setImage(d.thumb.location, "60_60", "webp", null);
            }
        }
        updateStickerCounts(stickersAmout);
    }

    /**
     * Looks up the amount by set id. A null map leaves the count text untouched; a map without
     * this set shows formatCount(0).
     */
    private void updateStickerCounts(HashMap<Long, TLRPC2.TL_messages_stickerSetAmount> stickersAmout) {
        if(stickersAmout!=null){
            TLRPC2.TL_messages_stickerSetAmount amount = stickersAmout.get(stickerSet.set.id);
            if(amount!=null)
                countView.setText(MediaDataController.getInstance(currentAccount).formatCount(amount.amount));
            else
                countView.setText(MediaDataController.getInstance(currentAccount).formatCount(0));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The line runs one pixel above the bottom edge, from the left padding (18 dp in the row
        // layout) to the full width.
        if (showDivider) {
            canvas.drawLine(getPaddingLeft(), getMeasuredHeight() - 1, getMeasuredWidth(), getMeasuredHeight() - 1, Theme.getDividerPaint(0.5f));
        }
    }
}
