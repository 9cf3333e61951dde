package org.normebex.ui.Cells;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.normebex.messenger.AndroidUtilities;
import org.normebex.messenger.MessageObject;
import org.normebex.messenger.MessagesController;
import org.normebex.messenger.UserObject;
import org.normebex.tgnet.TLRPC;
import org.normebex.ui.ActionBar.BaseFragment;
import org.normebex.ui.ActionBar.Theme;
import org.normebex.ui.components.AvatarDrawable;
import org.normebex.ui.components.BackupImageView;
import org.normebex.ui.components.CheckBoxSquare;
import org.normebex.ui.components.DecorDrawable;
import org.normebex.ui.components.LayoutHelper;

/**
 * A row of the chat list: avatar, the dialog's name, its last message and time, the unread count,
 * and the pinned and muted marks. A checkbox shows in select mode.
 */
public class DialogCell extends FrameLayout {

    public interface DialogCellDelegate {
        void onButtonLongPress(DialogCell cell);

        boolean canClickButtonInside();

        void openHiddenStories();

        void showChatPreview(DialogCell cell);

        void onButtonClicked(DialogCell cell);

        void openStory(DialogCell cell, Runnable callback);
    }

    public boolean useSeparator;
    public boolean searchMode;

    private final int currentAccount;
    private final BackupImageView avatarImage;
    private final AvatarDrawable avatarDrawable = new AvatarDrawable();
    private final TextView nameText;
    private final TextView messageText;
    private final TextView timeText;
    private final TextView unreadText;
    private final TextView marksText;
    private CheckBoxSquare checkBox;

    private TLRPC.Dialog2 currentDialog;
    private long currentDialogId;
    private int dialogIndex;
    private int folderId;
    private boolean isSelf;
    private boolean highlightPinned;
    private boolean selected;
    private DecorDrawable decorDrawable;
    private DialogCellDelegate delegate;
    private BaseFragment parentFragment;

    public DialogCell(int account, Context context, boolean needCheck) {
        super(context);
        currentAccount = account;
        setWillNotDraw(false);

        avatarImage = new BackupImageView(context);
        avatarImage.setRoundRadius(AndroidUtilities.dp(26));
        addView(avatarImage, LayoutHelper.createFrame(52, 52, Gravity.LEFT | Gravity.CENTER_VERTICAL, 12, 0, 0, 0));
        avatarImage.setOnClickListener(v -> {
            if (delegate != null) {
                delegate.openStory(this, null);
            }
        });

        nameText = createText(context, 16, Theme.getColor("chats_name"));
        addView(nameText, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT, 76, 12, 80, 0));

        messageText = createText(context, 14, Theme.getColor("chats_message"));
        addView(messageText, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT, 76, 38, 56, 0));

        timeText = createText(context, 13, Theme.getColor("chats_date"));
        addView(timeText, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT, 0, 14, 12, 0));

        marksText = createText(context, 12, Theme.getColor("chats_date"));
        addView(marksText, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT, 0, 40, 12, 0));

        unreadText = createText(context, 12, Theme.getColor("chats_unreadCounterText"));
        unreadText.setGravity(Gravity.CENTER);
        unreadText.setMinWidth(AndroidUtilities.dp(22));
        unreadText.setPadding(AndroidUtilities.dp(6), 0, AndroidUtilities.dp(6), 0);
        unreadText.setBackground(Theme.createRoundRectDrawable(AndroidUtilities.dp(11), Theme.getColor("chats_unreadCounter")));
        addView(unreadText, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, 22, Gravity.TOP | Gravity.RIGHT, 0, 38, 12, 0));

        if (needCheck) {
            checkBox = new CheckBoxSquare(context);
            checkBox.setVisibility(GONE);
            addView(checkBox, LayoutHelper.createFrame(18, 18, Gravity.LEFT | Gravity.BOTTOM, 50, 0, 0, 10));
        }
    }

    private static TextView createText(Context context, int size, int color) {
        TextView textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
        textView.setTextColor(color);
        textView.setSingleLine(true);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        return textView;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(72) + (useSeparator ? 1 : 0), MeasureSpec.EXACTLY));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (selected || highlightPinned && currentDialog != null && currentDialog.pinned) {
            canvas.drawColor(Theme.getColor("chats_pinnedOverlay"));
        }
        if (decorDrawable != null) {
            decorDrawable.setBounds(0, 0, getMeasuredWidth(), getMeasuredHeight());
            decorDrawable.draw(canvas);
        }
        if (useSeparator) {
            canvas.drawLine(AndroidUtilities.dp(76), getMeasuredHeight() - 1, getMeasuredWidth(), getMeasuredHeight() - 1, Theme.dividerPaint);
        }
    }

    public void setDialog(TLRPC.Dialog2 dialog) {
        setDialog(dialog, dialogIndex, 0, dialog == null ? 0 : dialog.folder_id);
    }

    /**
     * Binds the row to a dialog. index is its place in the dialog list, folder the list it is in.
     */
    public void setDialog(TLRPC.Dialog2 dialog, int index, int type, int folder) {
        currentDialog = dialog;
        currentDialogId = dialog == null ? 0 : dialog.id;
        dialogIndex = index;
        folderId = folder;
        update();
    }

    /**
     * An ad row shows the ad's dialog like any other row.
     */
    public void setAdItem(TLRPC.AdItem item, int index) {
        setDialog(item, index, 0, folderId);
    }

    public void update() {
        TLRPC.Dialog2 dialog = currentDialog;
        if (dialog == null) {
            return;
        }
        MessagesController controller = MessagesController.getInstance(currentAccount);
        CharSequence name;
        if (dialog instanceof TLRPC.TgDialogHeader) {
            name = org.normebex.messenger.LocaleController.getString("ArchivedChats", x260ky.m720gs.a2m0t.wz00h.R.string.ArchivedChats);
            avatarDrawable.setAvatarType(0);
            avatarImage.setImage(null, "50_50", avatarDrawable);
        } else {
            int lowerId = (int) dialog.id;
            if (lowerId > 0) {
                TLRPC.User user = controller.getUser(lowerId);
                name = isSelf ? org.normebex.messenger.LocaleController.getString("SavedMessages", x260ky.m720gs.a2m0t.wz00h.R.string.SavedMessages) : UserObject.getUserName(user);
                avatarDrawable.setInfo(user);
            } else {
                TLRPC.Chat chat = controller.getChat(-lowerId);
                name = chat == null ? "" : chat.title;
                avatarDrawable.setInfo(chat);
            }
            avatarImage.setImage(null, "50_50", avatarDrawable);
        }
        nameText.setText(name);

        MessageObject message = controller.dialogMessage.get(dialog.id);
        if (message != null && message.messageOwner != null) {
            messageText.setText(message.messageOwner.message);
            timeText.setText(formatTime(message.messageOwner.date));
        } else {
            messageText.setText("");
            timeText.setText("");
        }

        int unread = dialog.unread_count;
        if (unread > 0 || dialog.unread_mark) {
            unreadText.setVisibility(VISIBLE);
            unreadText.setText(unread > 0 ? String.valueOf(unread) : "");
        } else {
            unreadText.setVisibility(GONE);
        }
        StringBuilder marks = new StringBuilder();
        if (controller.isDialogMuted(dialog.id)) {
            marks.append("\uD83D\uDD07");
        }
        if (dialog.pinned) {
            marks.append("\uD83D\uDCCC");
        }
        marksText.setText(marks);
        marksText.setVisibility(unreadText.getVisibility() == VISIBLE || marks.length() == 0 ? GONE : VISIBLE);
        invalidate();
    }

    private static String formatTime(int date) {
        if (date == 0) {
            return "";
        }
        return new SimpleDateFormat("HH:mm", Locale.US).format(new Date(date * 1000L));
    }

    public long getDialogId() {
        return currentDialogId;
    }

    public void setDialogIndex(int index) {
        dialogIndex = index;
    }

    /**
     * Rebinds the row when the dialog at its index is no longer the one it shows.
     */
    public void checkCurrentDialogIndex() {
        java.util.ArrayList<TLRPC.Dialog2> dialogs = MessagesController.getInstance(currentAccount).getDialogs(folderId);
        if (dialogIndex >= 0 && dialogIndex < dialogs.size()) {
            TLRPC.Dialog2 dialog = dialogs.get(dialogIndex);
            if (dialog != currentDialog) {
                setDialog(dialog, dialogIndex, 0, folderId);
            }
        }
    }

    public void setDialogSelected(boolean value) {
        if (selected != value) {
            selected = value;
            invalidate();
        }
    }

    public void setCheckBoxVisible(boolean visible) {
        if (checkBox != null) {
            checkBox.setVisibility(visible ? VISIBLE : GONE);
        }
    }

    public void setChecked(boolean checked, boolean animated) {
        if (checkBox != null) {
            checkBox.setChecked(checked, animated);
        }
    }

    public void setIsSelf(boolean self) {
        isSelf = self;
    }

    public void setHighlightPinned(boolean value) {
        highlightPinned = value;
    }

    public void setDecorDrawable(DecorDrawable drawable) {
        decorDrawable = drawable;
    }

    public void setDelegate(DialogCellDelegate dialogCellDelegate) {
        delegate = dialogCellDelegate;
    }

    /**
     * The fragment the row's long presses and story taps go to.
     */
    public void attachFragment(boolean attach, BaseFragment fragment) {
        parentFragment = attach ? fragment : null;
    }

    public void onReorderStateChanged(boolean reordering, boolean animated) {
        if (!reordering) {
            return;
        }
        setDialogSelected(false);
    }
}
