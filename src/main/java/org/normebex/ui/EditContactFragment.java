/*
 * Shows a screen for editing a contact's first and last name next to that user's avatar, for the
 * user id given in the fragment arguments. createView builds the layout and fills both fields from
 * the cached full-user name info, or requests a full-user load, after which the userInfoDidLoad
 * notification fills them again. Every edit re-checks whether Done is enabled. Done, or the
 * keyboard's done action on the last-name field, writes the trimmed names into the cached name
 * info and sends them through the contacts controller; a positive result updates the cached user,
 * stores a per-user setting and posts notifications, then closes the screen. Tapping the avatar
 * opens the large photo in PhotoViewer, whose provider maps that photo back to the avatar view;
 * observers added in onFragmentCreate are removed in onFragmentDestroy.
 */
package org.normebex.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import android.annotation.SuppressLint;

import org.normebex.PhoneFormat.PhoneFormatter;
import org.normebex.messenger.AccountController;
import org.normebex.messenger.AndroidUtilities;
import org.normebex.messenger.FileLog;
import org.normebex.messenger.LocaleController;
import org.normebex.messenger.MessageObject;
import org.normebex.messenger.NotificationCenter;
import org.normebex.messenger.UserNameInfo;
import org.normebex.messenger.UserObject;
import org.normebex.tgnet.TLRPC;
import org.normebex.tgnet.TLRPC2;
import org.normebex.ui.ActionBar.ActionBarView;
import org.normebex.ui.ActionBar.BaseFragment;
import org.normebex.ui.ActionBar.Theme;
import org.normebex.ui.ActionBar.ThemeDescription;
import org.normebex.ui.components.AvatarDrawable;
import org.normebex.ui.components.BackupImageView;
import org.normebex.ui.components.EditTextBoldCursor;
import org.normebex.ui.components.LayoutHelper;
import org.normebex.ui.components.ResultCallback;

import x260ky.m720gs.a2m0t.wz00h.R;

public class EditContactFragment  extends BaseFragment implements NotificationCenter.NotificationCenterDelegate {
    private String lastName;
    private String firstName;
    /**
     * Raw phone from the arguments, possibly null; createView formats it only when
     * UserObject.isValidPhone accepts it.
     */
    private String phone = null;
    /**
     * Zero when the "user_id" argument is missing; the avatar tap handler and the photo provider
     * then do nothing.
     */
    private int userId;
    private BackupImageView avatarView;
    private AvatarDrawable avatarDrawable;
    /**
     * Shared by the right-menu text item and the menu listener, so a tap on that item reaches the
     * save branch.
     */
    private static final int DONE_MENU_ID = 1;
    /**
     * Only selects the action bar title; saving follows the same path either way.
     */
    private boolean addContact;
    /**
     * Text view of the Done menu item, kept so updateDoneButton can toggle it and the last-name
     * keyboard action can click it.
     */
    private TextView doneButton;
    private EditTextBoldCursor firstNameField;
    private EditTextBoldCursor lastNameField;
    public EditContactFragment(Bundle args) {
        super(args);
    }

    @Override
    public boolean onFragmentCreate() {
        // Both observers must be removed with the same ids in onFragmentDestroy, or the
        // notification center keeps sending to a destroyed fragment.
        getNotificationCenter().addObserver(this, NotificationCenter.updateInterfaces);
        getNotificationCenter().addObserver(this, NotificationCenter.userInfoDidLoad);
        userId = getArguments().getInt("user_id", 0);
        phone = getArguments().getString("phone");
        addContact = getArguments().getBoolean("addContact", false);
        firstName = getArguments().getString("first_name", "");
        lastName = getArguments().getString("last_name", "");
        TLRPC.User user = getMessagesController().getUser(userId);
        if (user == null) {
            user = new TLRPC.TLUserStub();
            user.id = userId;
            user.phone = phone;
            user.first_name = firstName;
            user.last_name = lastName;
        }
        return true;
    }

    @Override
    public void onFragmentDestroy() {
        super.onFragmentDestroy();
        getNotificationCenter().removeObserver(this, NotificationCenter.updateInterfaces);
        getNotificationCenter().removeObserver(this, NotificationCenter.userInfoDidLoad);
    }
    public static boolean alwaysConsumeTouch(View view, MotionEvent event)
    {
        return true;
    }
    private static boolean consumeTouch(View view, MotionEvent event){
        return true;
    }
    @Override
    @SuppressLint("ClickableViewAccessibility")
    public View createView(Context context) {
        actionBar.setBackIconResource(R.drawable.ic_ab_back);
        actionBar.setAllowTitleUpdates(true);
        if (addContact) {
            actionBar.setTitle(LocaleController.getString("AddContactTitle", R.string.AddContactTitle));
        }
        else {
            actionBar.setTitle(LocaleController.getString("EditNote", R.string.EditNote));
        }

        actionBar.setMenuListener(new ActionBarView.ActionBarMenuListener() {
            @Override
            public void onMenuItemClick(int id) {
                // Minus one is the id the listener treats as back, which closes the screen without
                // saving anything.
                if (id == -1) {
                    finishFragment();
                } else if (id == DONE_MENU_ID) {
                    // A detached fragment saves nothing; the tap is dropped.
                    if (getParentActivity() == null)
                        return;
                    // Read before the asynchronous call and captured by the callback, so the
                    // callback updates this instance, which may be null if the user was never
                    // cached.
                    TLRPC.User user = getMessagesController().getUser(userId);
                    TLRPC2.UserFull userFull = getMessagesController().getUserFull(userId);
                    // Both names are trimmed, the same way updateDoneButton compares them, so "
                    // Ann " is saved as "Ann".
                    String newFirstName = firstNameField.getText().toString().trim();
                    String newLastName = lastNameField.getText().toString().trim();
                    // The request carries only the id and the two names; no phone is set on this
                    // object.
                    TLRPC.User contactUser = new TLRPC.TLUserStub();
                    contactUser.id = userId;
                    contactUser.first_name = newFirstName;
                    contactUser.last_name = newLastName;
                    // The cached name info is overwritten here, before addContact reports any
                    // result.
                    if (userFull != null && userFull.userNameInfo != null) {
                        userFull.userNameInfo.setFirstName(newFirstName);
                        userFull.userNameInfo.setLastName(newLastName);
                    }
                    getContactsController().addContact(contactUser, EditContactFragment.this, new ResultCallback() {
                        @Override
                        public void onResult(Object... args) {
                            // The first argument must be a Boolean; null or empty args, or false,
                            // leave the screen open and change nothing more.
                            if (args != null && args.length >= 1) {
                                boolean updated = (Boolean) args[0];
                                if (updated) {
                                    // The cached user keeps its old names when both new names are
                                    // empty; for example first "" and last "" skips this block but
                                    // still finishes saving.
                                    if (user != null && (!TextUtils.isEmpty(newFirstName) || !TextUtils.isEmpty(newLastName))) {
                                        user.first_name = newFirstName;
                                        user.last_name = newLastName;
                                    }
                                    // finishSaving closes the fragment and posts notifications, so
                                    // it is posted to the UI thread whatever thread delivers the
                                    // result.
                                    AndroidUtilities.runOnUIThread(() -> finishSaving());
                                }
                            }
                        }

                        private void finishSaving() {
                            finishFragment();
                            // Stores 1 under a key built from the user id, for example "spam3_42"
                            // for user 42, in the current account's main settings.
                            AccountController.getInstance(currentAccount).getMainSettings().edit().putInt("spam3_" + userId, 1).apply();
                            // Mask 1 has neither the 2 nor the 4 bit, so this fragment's own
                            // handler ignores it.
                            getNotificationCenter().postNotificationName(NotificationCenter.updateInterfaces, 1);
                            // The id is widened to long for contactNameUpdated listeners.
                            getNotificationCenter().postNotificationName(NotificationCenter.contactNameUpdated, (long) userId);
                        }
                    });
                }
            }
        });
        doneButton = actionBar.getRightMenu().addTextItem(DONE_MENU_ID, LocaleController.getString("Done", R.string.Done)).getTextView();
        // The first state that matches wins: an enabled button uses the first color, a disabled
        // one the second.
        doneButton.setTextColor(new ColorStateList(
                new int[][]{
                        new int[]{android.R.attr.state_enabled},
                        new int[]{-android.R.attr.state_enabled}
                },
                new int[]{
                        Theme.getColor("key_global_light_color"),
                        Theme.getColor("key_dayb2b2b2_night979799")
                }
        ));
        fragmentView = new ScrollView(context);
        fragmentView.setBackgroundColor(Theme.getColor("discoveryBackground"));

        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setBackgroundColor(Theme.getColor("discoveryItemBackground"));
        ((ScrollView) fragmentView).addView(linearLayout, LayoutHelper.createScroll(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.TOP | Gravity.START));

        linearLayout.setOnTouchListener(new ConsumingTouchListener());

        avatarView = new BackupImageView(context);
        // A radius of 30 dp on the 60 by 60 dp view below makes the avatar a circle.
        avatarView.setRoundRadius(AndroidUtilities.dp(30));
        // The avatar sits on the leading side, left in LTR and right in RTL, vertically centered.
        linearLayout.addView(avatarView, LayoutHelper.createLinearGravity(60, 60, (LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT) | Gravity.CENTER_VERTICAL, 20, 0, 0, 0));
        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a user id there is no photo to look up.
                if (userId == 0) {
                    return;
                }
                TLRPC.User user = getMessagesController().getUser(userId);
                // Only a user with a large photo opens the viewer; otherwise the tap does nothing.
                if (user != null && user.photo != null && user.photo.photo_big != null) {
                    PhotoViewer.getInstance().setParentActivity(getParentActivity());
                    PhotoViewer.getInstance().openPhoto(user.photo.photo_big, photoViewerProvider);
                }
            }
        });

        LinearLayout linearLayoutInviteContainer = new LinearLayout(context);
        linearLayoutInviteContainer.setOrientation(LinearLayout.VERTICAL);
        // The fields stacked in this 98 dp tall container each have height 0 and weight 1, so each
        // gets half the height.
        linearLayout.addView(linearLayoutInviteContainer, LayoutHelper.createLinearMargins(LayoutHelper.MATCH_PARENT, 98, 0.0f, 5.0f, 0.0f, 0.0f));

        firstNameField = new EditTextBoldCursor(context);
        firstNameField.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        firstNameField.setHintTextColor(Theme.getColor("windowBackgroundWhiteHintText"));
        firstNameField.setTextColor(Theme.getColor("windowBackgroundWhiteBlackText"));
        firstNameField.setMaxLines(1);
        firstNameField.setLines(1);
        firstNameField.setSingleLine(true);
        firstNameField.setGravity(LocaleController.isRTL ? Gravity.END : Gravity.START);
        firstNameField.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_AUTO_CORRECT);
        // The next action is caught by onFirstNameEditorAction, which moves focus to the last-name
        // field.
        firstNameField.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        firstNameField.setHint(LocaleController.getString("FirstName", R.string.FirstName));
        firstNameField.setCursorColor(Theme.getColor("windowBackgroundWhiteBlackText"));
        firstNameField.setCursorSize(AndroidUtilities.dp(17));
        firstNameField.setCursorWidth(1.5f);
        firstNameField.setBackground(null);
        // The first name is capped at 16 characters, the last name below at 24.
        firstNameField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
        linearLayoutInviteContainer.addView(firstNameField, LayoutHelper.createLinearWeighted(LayoutHelper.MATCH_PARENT, 0, 1.0f, 24, 0, 24, 0));

        firstNameField.setOnEditorActionListener((textView, i, keyEvent) -> EditContactFragment.this.onFirstNameEditorAction(textView, i, keyEvent));
        firstNameField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Every edit re-checks whether the typed names differ from the stored ones.
                updateDoneButton();
            }
        });
        lastNameField = new EditTextBoldCursor(context);
        lastNameField.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);

        lastNameField.setHintTextColor(Theme.getColor("windowBackgroundWhiteHintText"));
        lastNameField.setTextColor(Theme.getColor("windowBackgroundWhiteBlackText"));
        lastNameField.setMaxLines(1);
        lastNameField.setLines(1);
        lastNameField.setSingleLine(true);
        lastNameField.setGravity(LocaleController.isRTL ? Gravity.END : Gravity.START);
        lastNameField.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_AUTO_CORRECT);
        // The done action is caught by onLastNameEditorAction, which clicks the Done item.
        lastNameField.setImeOptions(EditorInfo.IME_ACTION_DONE);
        lastNameField.setHint(LocaleController.getString("LastName", R.string.LastName));
        lastNameField.setCursorColor(Theme.getColor("windowBackgroundWhiteBlackText"));
        lastNameField.setCursorSize(AndroidUtilities.dp(17));
        lastNameField.setCursorWidth(1.5f);
        lastNameField.setBackground(null);
        lastNameField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(24)});
        linearLayoutInviteContainer.addView(lastNameField, LayoutHelper.createLinearWeighted(LayoutHelper.MATCH_PARENT, 0, 1.0f, 24, 0, 24, 0));
        lastNameField.setOnEditorActionListener((textView, i, keyEvent) -> {
            return EditContactFragment.this.onLastNameEditorAction(textView, i, keyEvent);
        });

        lastNameField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                updateDoneButton();
            }
        });


        TLRPC.User user = getMessagesController().getUser(userId);
        if (user == null) {
            user = new TLRPC.TLUserStub();
            user.id = userId;
            user.phone = phone;
            user.first_name = firstName;
            user.last_name = lastName;
        }
        // The formatted phone is written only for a user that is not deleted and only when the
        // phone argument passes the validity check.
        if (!UserObject.isDeleted(user) && UserObject.isValidPhone(phone)) {
            user.phone = PhoneFormatter.getInstance().format(phone);
        }
        // Filling first means the text watchers already run updateDoneButton through setText; the
        // explicit call covers the case where no name info exists yet and nothing was set.
        fillNameFields(true);
        updateDoneButton();
        return fragmentView;
    }

    /**
     * Consumes only the next action and puts the cursor at the end of the last name; any other
     * action returns false for default handling.
     */
    private boolean onFirstNameEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        if (actionId == EditorInfo.IME_ACTION_NEXT) {
            lastNameField.requestFocus();
            lastNameField.setSelection(lastNameField.length());
            return true;
        }
        return false;
    }

    /**
     * Consumes only the done action, routing it through the same Done item the user can tap.
     */
    private boolean onLastNameEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            doneButton.performClick();
            return true;
        }
        return false;
    }
    /**
     * Theme callback that re-reads the cached user into the avatar drawable and redraws; it does
     * nothing when the user is not cached.
     */
    private void refreshAvatarTheme(String key, int ignored) {
        TLRPC.User user = getMessagesController().getUser(userId);
        if (user == null)
            return;
        avatarDrawable.setInfo(user);
        avatarView.invalidate();
    }

    @Override
    public ThemeDescription[] getThemeDescriptions() {
        // The delegate re-applies avatar colors whenever one of the avatar keys below changes.
        ThemeDescription.ThemeDescriptionDelegate cellDelegate = (key, ignored) -> EditContactFragment.this.refreshAvatarTheme(key, ignored);
        int textColorFlag = ThemeDescription.FLAG_TEXTCOLOR;
        int selectedStateFlag = ThemeDescription.FLAG_DRAWABLESELECTEDSTATE;
        int backgroundFlag = ThemeDescription.FLAG_BACKGROUND;
        // Each entry ties a view and a flag to a theme key; the avatar entries have no view and
        // rely on the delegate alone.
        return new ThemeDescription[] {
                new ThemeDescription(fragmentView, backgroundFlag, null, null, null, null, "windowBackgroundWhite"),

                new ThemeDescription(actionBar, backgroundFlag, null, null, null, null, "actionBarDefault"),
                new ThemeDescription(actionBar, ThemeDescription.FLAG_AB_ITEMSCOLOR, null, null, null, null, "actionBarDefaultIcon"),
                new ThemeDescription(actionBar, ThemeDescription.FLAG_AB_TITLECOLOR, null, null, null, null, "actionBarDefaultTitle"),
                new ThemeDescription(actionBar, ThemeDescription.FLAG_AB_SELECTORCOLOR, null, null, null, null, "actionBarDefaultSelector"),

                new ThemeDescription(firstNameField, textColorFlag, null, null, null, null, "windowBackgroundWhiteBlackText"),
                new ThemeDescription(firstNameField, ThemeDescription.FLAG_HINTTEXTCOLOR, null, null, null, null, "windowBackgroundWhiteHintText"),
                new ThemeDescription(firstNameField, ThemeDescription.FLAG_BACKGROUNDFILTER, null, null, null, null, "windowBackgroundWhiteInputField"),
                new ThemeDescription(firstNameField, ThemeDescription.FLAG_BACKGROUNDFILTER | selectedStateFlag, null, null, null, null, "windowBackgroundWhiteInputFieldActivated"),

                new ThemeDescription(lastNameField, textColorFlag, null, null, null, null, "windowBackgroundWhiteBlackText"),
                new ThemeDescription(lastNameField, ThemeDescription.FLAG_HINTTEXTCOLOR, null, null, null, null, "windowBackgroundWhiteHintText"),
                new ThemeDescription(lastNameField, ThemeDescription.FLAG_BACKGROUNDFILTER, null, null, null, null, "windowBackgroundWhiteInputField"),
                new ThemeDescription(lastNameField, ThemeDescription.FLAG_BACKGROUNDFILTER | selectedStateFlag, null, null, null, null, "windowBackgroundWhiteInputFieldActivated"),

                new ThemeDescription(null, 0, null, null, new Drawable[]{Theme.avatarSavedDrawable, Theme.avatarGhostDrawable, Theme.avatarBroadcastDrawable}, cellDelegate, "avatar_text"),
                new ThemeDescription(null, 0, null, null, null, cellDelegate, "avatar_backgroundRed"),
                new ThemeDescription(null, 0, null, null, null, cellDelegate, "avatar_backgroundOrange"),
                new ThemeDescription(null, 0, null, null, null, cellDelegate, "avatar_backgroundViolet"),
                new ThemeDescription(null, 0, null, null, null, cellDelegate, "avatar_backgroundGreen"),
                new ThemeDescription(null, 0, null, null, null, cellDelegate, "avatar_backgroundCyan"),
                new ThemeDescription(null, 0, null, null, null, cellDelegate, "avatar_backgroundBlue"),
                new ThemeDescription(null, 0, null, null, null, cellDelegate, "avatar_backgroundPink")
        };
    }

    private void updateAvatar() {
        TLRPC.User user = getMessagesController().getUser(userId);
        if (user == null) {
            user = new TLRPC.TLUserStub();
            user.id = userId;
            user.phone = phone;
            user.first_name = firstName;
            user.last_name = lastName;
        }
        // The small photo is used when the user has one; with null the avatar drawable alone is
        // shown.
        TLRPC.FileLocation photo = null;
        if (user.photo != null) {
            photo = user.photo.photo_small;
        }
        // A new drawable is made on each call and kept for refreshAvatarTheme.
        avatarDrawable = new AvatarDrawable(user,false);

        avatarView.setImage(photo, "50_50", avatarDrawable);
    }

    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        if (id == NotificationCenter.updateInterfaces) {
            // The first argument is taken as an Integer bit mask; for example mask 6 or 2
            // refreshes the avatar, while mask 1 does not.
            int mask = (Integer)args[0];
            // 2 and 4 flag avatar and name changes
            if ((mask & 2) != 0 || (mask & 4) != 0) {
                updateAvatar();
            }
        }
        else if (id == NotificationCenter.userInfoDidLoad) {
            // Passing false refills the fields without requesting another load, so a load result
            // never triggers a new load.
            fillNameFields(false);
        }
    }
    /**
     * Leaves the button as it is when the user is not cached. With name info, Done is enabled only
     * when a trimmed name differs: stored "Ann"/"Lee" and typed "Ann "/"Lee" disables it. Without
     * name info, Done is enabled when at least one trimmed name is non-empty.
     */
    private void updateDoneButton() {
        TLRPC.User user;
        if ((user = getMessagesController().getUser(userId)) == null)
            return;
        String typedFirstName = firstNameField.getText().toString().trim();
        String typedLastName = lastNameField.getText().toString().trim();
        TLRPC2.UserFull userFull = getMessagesController().getUserFull(userId);
        UserNameInfo userNameInfo;
        if (userFull != null && (userNameInfo = userFull.userNameInfo) != null) {
            // A null stored name never equals the typed string, so it leaves Done enabled.
            if (typedFirstName.equals(userNameInfo.getFirstName()) && typedLastName.equals(userNameInfo.getLastName())) {
                doneButton.setEnabled(false);
            } else {
                doneButton.setEnabled(true);
            }
        } else {
            if (TextUtils.isEmpty(typedFirstName) && TextUtils.isEmpty(typedLastName)) {
                doneButton.setEnabled(false);
            } else {
                doneButton.setEnabled(true);
            }
        }
    }
    /**
     * Fills the fields from cached name info, which also runs the text watchers; without it and
     * with needLoad true, it requests the full user, whose arrival comes back as userInfoDidLoad.
     * In every case the cursor moves to the end of the first name.
     */
    private void fillNameFields(boolean needLoad) {
        TLRPC2.UserFull userFull = getMessagesController().getUserFull(userId);
        UserNameInfo userNameInfo;
        if (userFull != null && (userNameInfo = userFull.userNameInfo) != null) {
            firstNameField.setText(userNameInfo.getFirstName());
            lastNameField.setText(userFull.userNameInfo.getLastName());
        } else {
            if (needLoad) {
                getMessagesController().loadFullUser(getMessagesController().getUser(userId), classGuid, true, null);
            }
        }
        firstNameField.setSelection(firstNameField.length());
    }
    @Override
    public void onResume() {
        super.onResume();
        updateAvatar();
        // The animation setting is read from account 0, not currentAccount. When it is off, focus
        // and keyboard are requested here on resume; otherwise onTransitionAnimationEnd does it
        // once the opening transition ends.
        if (!AccountController.getInstance(0).getMainSettings().getBoolean("view_animations", true)) {
            firstNameField.requestFocus();
            AndroidUtilities.showKeyboard(firstNameField);
        }
    }

    @Override
    public void onTransitionAnimationEnd(boolean isOpen, boolean backward) {
        // Only the opening transition shows the keyboard, not a closing or backward one.
        if (isOpen) {
            firstNameField.requestFocus();
            AndroidUtilities.showKeyboard(firstNameField);
        }
    }

    /**
     * Gives PhotoViewer the avatar's position and bitmap, so it can animate from and back to the
     * avatar.
     */
    private PhotoViewer.PhotoOpenInfo photoViewerProvider = new PhotoViewer.PhotoViewerAdapter() {

        @Override
        public PhotoViewer.PhotoPlaceholder getPlaceForPhoto(MessageObject message, TLRPC.FileLocation fileLocation, int index) {
            // Without a location there is nothing to match, so the viewer gets no placeholder.
            if(fileLocation==null){
                FileLog.d("fileLocation is null");
                return null;
            }
            TLRPC.User user;
            TLRPC.FileLocation photoBig = null;
            if (userId != 0) {
                user = getMessagesController().getUser(userId);
                if (user != null && user.photo != null && user.photo.photo_big != null) {
                    photoBig = user.photo.photo_big;
                }
            }
            // The photo matches only when its local id, volume id and data center id all equal
            // those of the user's current large photo.
            if (photoBig != null && photoBig.local_id == fileLocation.local_id && photoBig.volume_id == fileLocation.volume_id && photoBig.dc_id == fileLocation.dc_id) {
                // Window coordinates tell the viewer where the avatar is on screen.
                int[] coords = new int[2];
                avatarView.getLocationInWindow(coords);
                PhotoViewer.PhotoPlaceholder placeHolder = new PhotoViewer.PhotoPlaceholder();
                placeHolder.viewX = coords[0];
                placeHolder.viewY = coords[1];
                placeHolder.parentView = avatarView;
                placeHolder.imageReceiver = avatarView.getImageReceiver();
                if (userId != 0) {
                    placeHolder.dialogId = userId;
                }
                // The avatar's current bitmap serves as the thumbnail while the large photo loads.
                placeHolder.thumb = placeHolder.imageReceiver.getBitmap();
                FileLog.d("object.thumb:" + placeHolder.thumb);
                placeHolder.size = -1;
                placeHolder.radius = avatarView.getImageReceiver().getRoundRadius();
                placeHolder.scale = avatarView.getScaleX();
                return placeHolder;
            } else {
                FileLog.d("photoBig is null");
            }
            return null;
        }


        @Override
        public void willHidePhotoViewer() {
            // Makes the avatar image visible again when the viewer closes.
            avatarView.getImageReceiver().setVisible(true, true);
        }
    };
}
