/*
 * Runs the screen where the signed-in user edits their own profile: avatar, status, bio,
 * introduction, name, username, phone, email, gender, birthday, region, QR code and logout.
 * assignRows numbers the list positions, and ProfileAdapter turns each position into a view type
 * and binds it from the cached self user, its full details and the fragment's pending edits.
 * Pickers and text cells only change fields on the fragment (gender, pickedBirthDate,
 * countryShort, editedAbout, editedIntroduction). Nothing reaches the server until the Done menu
 * item calls saveProfile. NotificationCenter events are registered in onFragmentCreate and removed
 * in onFragmentDestroy, and they refresh single rows or the avatar as server data changes.
 */
package org.normebex.ui;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import kotlin.Unit;

import x260ky.m720gs.a2m0t.wz00h.R;

import org.normebex.messenger.AndroidUtilities;
import org.normebex.messenger.EmojiUtils;
import org.normebex.messenger.FileLog;
import org.normebex.messenger.FileLoader;
import org.normebex.messenger.ImageReceiver;
import org.normebex.messenger.LocaleController;
import org.normebex.messenger.LocaleFormatter;
import org.normebex.messenger.MessageObject;
import org.normebex.messenger.MessagesController;
import org.normebex.messenger.NotificationCenter;
import org.normebex.messenger.UserConfig;
import org.normebex.tgnet.TLRPC2.UserDetailInfo;
import org.normebex.messenger.UserObject;
import org.normebex.messenger.config.AppConfigs2;
import org.normebex.PhoneFormat.PhoneFormatter;
import org.normebex.tgnet.RequestDelegate;
import org.normebex.tgnet.TLObject;
import org.normebex.tgnet.TLRPC;
import org.normebex.tgnet.TLRPC2;
import org.normebex.ui.ActionBar.ActionBarView;
import org.normebex.ui.ActionBar.AlertDialog2;
import org.normebex.ui.ActionBar.BaseFragment;
import org.normebex.ui.ActionBar.Theme;
import org.normebex.ui.Cells.HintTextCell;
import org.normebex.ui.Cells.LimitedEditCell;
import org.normebex.ui.Cells.ListUtils;
import org.normebex.ui.Cells.ProfileRowCell;
import org.normebex.ui.Cells.QrCodeView;
import org.normebex.ui.Cells.SelfAccoutCell;
import org.normebex.ui.Cells.SettingInputCell;
import org.normebex.ui.Cells.ShadowCell;
import org.normebex.ui.Cells.ValueArrowCell;
import org.normebex.ui.Contact.CountryInfo;
import org.normebex.ui.components.AlertsCreator;
import org.normebex.ui.components.AvatarDrawable;
import org.normebex.ui.components.AvatarHelper;
import org.normebex.ui.components.BackupImageView;
import org.normebex.ui.components.DatePicker.DatePickerDialog2;
import org.normebex.ui.components.DatePicker.DatePickerUtils;
import org.normebex.ui.components.LayoutHelper;
import org.normebex.ui.components.ResultCallback;
import org.normebex.ui.components.common.RecyclerListView;
import org.normebex.ui.components.dialog.LoadingDialog;
import org.normebex.ui.components.dialog.qrcodeDialog.QrCodeDialog;
import org.normebex.ui.settings.SignatureEditFragment;
import org.normebex.ui.tatologin.TatoLoginFragment;
import org.normebex.ui.userguidance.GuideItem;
import org.normebex.ui.userguidance.GuidePosition;
import org.normebex.ui.userguidance.GuidanceHelper;

public class ProfileEditFragment extends BaseFragment implements NotificationCenter.NotificationCenterDelegate {

    private RecyclerListView listView;
    private ProfileAdapter adapter;
    private BackupImageView avatarView;
    /**
     * The QR code dialog now on screen, or null. Every path that opens one first checks that it is
     * null and sets a dismiss listener that clears it, so repeated taps never stack a second
     * dialog.
     */
    private QrCodeDialog avatarPopup;
    /**
     * Loading dialog shown while the QR view regenerates its code and dismissed when that load
     * finishes. It is created at the end of createView, so it is null before the view exists.
     */
    private LoadingDialog infoDialog;
    /**
     * Assigned when the adapter creates a view-type-8 cell. onAvatarLoaded redraws its code from
     * each newly loaded avatar bitmap, and it stays null until that cell is built.
     */
    private QrCodeView avatarCell;

    /**
     * List positions of each row, filled in by assignRows. A row left at -1 is not shown and
     * matches no adapter position, because positions start at 0.
     */
    private int phoneRow;
    private int emailRow;
    private int genderRow;
    private int birthdayRow;
    private int infoHintRow;
    private int usernameRow;
    private int nameRow;
    private int qrRow;
    private int accountsHeaderRow;
    private int logoutRow;
    private int statusRow;
    private int statusHintRow;
    private int signHintRow;
    private int bioRow;
    private int introRow;
    private int introHintRow;
    private int headerRow;
    private int avatarRow;
    /**
     * Birthday chosen in the picker during this visit, as year-month-day text. When it is set it
     * wins over the server value, both in the birthday row and in saveProfile.
     */
    private String pickedBirthDate;
    /**
     * Text typed into the bio and introduction cells. It stays null until the user edits a cell,
     * and saveProfile reads null as "keep the server value".
     */
    private String editedAbout;
    private String editedIntroduction;
    int areaRow;
    private FrameLayout headerView;

    /**
     * Birthday shown in the row. It is formatted from the server timestamp or copied from
     * pickedBirthDate, and it is turned back into a timestamp when saving.
     */
    private String birthDateText;
    /**
     * Region short code chosen here or loaded from the server. When it is empty, defaultCountry
     * (derived from the first bound phone number in createView) is shown and sent instead.
     */
    String countryShort;
    private String defaultCountry;
    /**
     * Gender code. 0 and 1 show the first two labels and any other value shows the third. -1 means
     * not known yet, and saveProfile then leaves gender out of its parameters.
     */
    private int gender = -1;
    /**
     * Set once the user picks a region or gender on this screen, so a later userInfoDidLoad reload
     * does not overwrite that choice.
     */
    private boolean countryPicked;
    private boolean genderPicked;
    private static final int DEFAULT_FLAG = 1;

    public static void ignoreDialogClick(DialogInterface dialog, int position) {

    }

    /**
     * Marks guidance step 10 done for this account and tells listeners the guide has finished. It
     * is called from either tip's tap action and from the guide's result callback.
     */
    private void showGuidance() {
        GuidanceHelper.markStepDone(currentAccount, 10);
        getNotificationCenter().postNotificationName(NotificationCenter.guidanceFinished);
    }


    /**
     * Creates headerView, which the adapter hands out as the view for the header row. It must run
     * before the adapter is attached in createView. The avatar is 92dp with a 50dp corner radius.
     * Its image receiver passes every loaded bitmap to onAvatarLoaded, and tapping it opens the
     * avatar options menu.
     */
    private void buildHeader(Context context) {
        avatarUpdater.setTextSize(AndroidUtilities.dp(28));
        headerView = new FrameLayout(context);
        avatarView = new BackupImageView(context);
        avatarView.setRoundRadius(AndroidUtilities.dp(50));
        // The pivot sits at the top-left corner, so any scaling keeps that corner in place.
        // photoViewerProvider reads the scale back through getScaleX.
        avatarView.setPivotX(0);
        avatarView.setPivotY(0);
        avatarView.getImageReceiver().setDelegate(this::onAvatarLoaded);
        headerView.addView(avatarView, LayoutHelper.createFrame(92, 92, Gravity.CENTER_HORIZONTAL | Gravity.TOP, 0, 24, 0, 20));
        avatarView.setOnClickListener(view -> {
            showAvatarOptions();
        });

        ImageView cameraIcon = new ImageView(context);
        cameraIcon.setPadding(
                AndroidUtilities.dp(8),
                AndroidUtilities.dp(8),
                AndroidUtilities.dp(8),
                AndroidUtilities.dp(8)
        );
        cameraIcon.setColorFilter(Theme.getColor("key_global_theme_color"));
        cameraIcon.setImageResource(R.drawable.icon_mine_camera);

        // 背景
        cameraIcon.setBackground(Theme.createRoundRectDrawable(AndroidUtilities.dp(20), 0xFFFFFFFF));
        cameraIcon.setElevation(AndroidUtilities.dp(4));

        // The hint sits 120dp (48+72) from the top of the header. The avatar starts 24dp down and
        // is 92dp tall, so it ends at 116dp and the hint starts 4dp below it.
        TextView hintText = new TextView(context);
        hintText.setTextColor(Theme.getColor(Theme.key_hintTextColor));
        hintText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        hintText.setText(LocaleController.getString("set_avatar", R.string.set_avatar));
        headerView.addView(hintText, LayoutHelper.createFrame(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER_HORIZONTAL,
                0,
                48+72,
                0,
                10
        ));

    }

    /**
     * Builds the profile-detail map from the current state. birth_date is a timestamp converted
     * from birthDateText, and gender is added only when it is known (not -1). country_short2 comes
     * from countryShort or, when that is empty, from defaultCountry. Unlike saveProfile's map it
     * has no contact_source, and it sees pickedBirthDate only after a bind has copied it into
     * birthDateText.
     */
    private HashMap<String, Object> collectProfileParams() {
        HashMap<String, Object> params = new HashMap<>();
        if (!TextUtils.isEmpty(birthDateText)) {
            params.put("birth_date", DatePickerUtils.toTimestamp(birthDateText));
        }
        if (gender != -1) {
            params.put("gender", gender);
        }
        if (!TextUtils.isEmpty(countryShort)) {
            params.put("country_short2", countryShort);
        } else {
            params.put("country_short2", defaultCountry);
        }
        return params;
    }

    /**
     * Called for each bitmap the avatar's image receiver sets. The QR view embeds the avatar
     * bitmap, so once that view exists it is redrawn whenever the avatar changes.
     */
    private void onAvatarLoaded(ImageReceiver receiver, boolean set, boolean thumb) {
        if (avatarCell != null) {
            avatarCell.redrawQrCode(receiver.getBitmap());
        }
    }
    private void onAvatarClick(View view) {
        showAvatarOptions();
    }

    private void clearAvatarPopup() {
        avatarPopup = null;
    }

    /**
     * Routes row taps. Logout is checked before the lock check, so the user can still sign out
     * while the account is locked, and every other row is ignored while locked. The phone editor
     * opens only while phone binding is enabled and the email editor only when email is not
     * restricted. The name editor opens only after the full self user has loaded.
     */
    private void onItemClick(View view, int position) {

        if (logoutRow == position) {
            confirmTerminateSession();
            return;
        }
        if (getUserConfig().isLocked()) {
            return;
        }
        if (position == usernameRow) {
            presentFragment(new UsernameEditFragment());
        } else if (position == nameRow) {
            if (getMessagesController().getSelfUserFull() != null) {
                presentFragment(new EditNameFragment());
            }
        } else if (position == phoneRow) {
            if (MessagesController.phoneBindEnabled) {
                presentFragment(new AccountInfoActivity(AccountInfoActivity.TYPE_BIND_PHONE));
            }
        } else if (position == emailRow) {
            if (!getUserConfig().isEmailRestricted()) {
                presentFragment(new AccountInfoActivity(5));
            }
        } else if (genderRow == position) {

            // The gender dialog writes the chosen position straight into gender, so positions 0, 1
            // and 2 must line up with the codes the gender row displays.
            showGenderPicker(Arrays.asList(genderOptions));
        } else if (birthdayRow == position) {
            // The picker starts from the saved birth date. When there is none (missing details or
            // a stored 0), it starts from January 1 of a fixed year. In Calendar, field 1 is YEAR,
            // 2 is MONTH (zero-based, so 0 is January) and 5 is DAY_OF_MONTH. clear() zeroes the
            // time fields first, so the result is local midnight, and dividing by 1000 gives
            // seconds like the server value.
            TLRPC2.UserFull userInfo1 = getMessagesController().getSelfUserFull();
            long birthTime = 0;
            if (userInfo1 == null || userInfo1.userDetailInfo == null || userInfo1.userDetailInfo.getBirthDate() == 0) {
                Calendar calendar = Calendar.getInstance();
                calendar.clear();
                calendar.set(1, 1990);
                calendar.set(2, 0);
                calendar.set(5, 1);
                birthTime = calendar.getTimeInMillis() / 1000;
            } else {
                birthTime = userInfo1.userDetailInfo.getBirthDate();
            }

            showBirthdayPicker(DatePickerUtils.splitDate("" + DatePickerUtils.formatDate(birthTime)));
        } else if (areaRow == position) {
            // The selection callback stores the chosen code and sets countryPicked, so a later
            // server reload keeps it. It then rebinds only the region row.
            CountrySelectFragment fragment = new CountrySelectFragment(false);
            fragment.setSelectionListener(new CountrySelectFragment.OnCountrySelectedListener() {
                @Override
                public void onCountrySelected(CountryInfo c) {
                    countryShort = c.shortName;
                    countryPicked = true;
                    notifyItemChanged(areaRow);
                }
            });
            presentFragment(fragment);
        } else if (statusRow == position) {
            presentFragment(new StatesListActivity());
        } else if (qrRow == position) {
            // The QR dialog opens only when the account controller allows showing the code;
            // otherwise a toast explains that permission is missing. Type 2, style 0 and the flag
            // are fixed on this path.
            if (getAccountController().canShowQrCode) {
                if (avatarPopup == null) {
                    avatarPopup = new QrCodeDialog.Builder()
                                .setFragment(this)
                                .setType(2)
                                .setStyle(0)
                            .setShowFlag(true)
                            .build();
                    avatarPopup.setDismissListener(() -> {
                        avatarPopup = null;
                    });
                    avatarPopup.show();
                }
            } else {
                AndroidUtilities.showToast(
                        LocaleController.getString("qr_code_permission_denied", R.string.qr_code_permission_denied)
                );
            }
        } else if (accountRows.indexOfKey(position) >= 0) {
            // accountRows maps a list position to an account index. A null entry means no account
            // is tied to that position, and the tap is dropped.
            Integer value = accountRows.get(position);
            if (null == value) {
                return;
            }
            ((LaunchActivity) getParentActivity()).switchToAccount(value);
        }
    }


    /**
     * Tells the photo viewer where the on-screen avatar is. It answers only for the current user's
     * big photo, matched by local_id, volume_id and dc_id. Any other location, or a user with no
     * big photo, gets null. The placeholder carries the avatar's window coordinates, its image
     * receiver and bitmap, its corner radius and its scale.
     */
    private final PhotoViewer.PhotoOpenInfo photoViewerProvider = new PhotoViewer.PhotoViewerAdapter() {
        @Override
        public PhotoViewer.PhotoPlaceholder getPlaceForPhoto(MessageObject messageObject, TLRPC.FileLocation fileLocation, int index) {
            if (fileLocation == null) {
                return null;
            }
            TLRPC.User user = getMessagesController().getUser(getUserConfig().getClientUserId());
            if (user != null && user.photo != null && user.photo.photo_big != null) {
                TLRPC.FileLocation photoBig = user.photo.photo_big;

                if (photoBig.local_id != fileLocation.local_id || photoBig.volume_id != fileLocation.volume_id || photoBig.dc_id != fileLocation.dc_id) {
                    return null;
                } else {
                    int[] coords = new int[2];
                    avatarView.getLocationInWindow(coords);
                    PhotoViewer.PhotoPlaceholder object = new PhotoViewer.PhotoPlaceholder();
                    object.viewX = coords[0];
                    object.viewY = coords[1];
                    object.parentView = avatarView;
                    object.imageReceiver = avatarView.getImageReceiver();
                    object.dialogId = getUserConfig().getClientUserId();
                    object.thumb = object.imageReceiver.getBitmap();
                    object.size = -1;
                    object.radius = avatarView.getImageReceiver().getRoundRadius();
                    object.scale = avatarView.getScaleX();
                    return object;
                }

            }
            return null;
        }
    };


    /**
     * Sends the uploaded file as the new profile photo. On success the self user is taken from the
     * messages controller, or from UserConfig if the controller lacks it, and the two stores are
     * brought in line. Its photo is then replaced by one built from the sizes in the response.
     * Errors go to AlertsCreator together with the request.
     */
    private void uploadAvatar(TLRPC.InputFile inputFile, TLRPC.PhotoSize smallSize, TLRPC.PhotoSize bigSize) {
        TLRPC.AvatarUploadRequest request = new TLRPC.AvatarUploadRequest();
        request.file  = inputFile;
        getConnectionsManager().sendRequest(request, new RequestDelegate() {
            @Override
            public void run(TLObject response, TLRPC.RpcError error) {
                if (error == null) {
                    TLRPC.User currentUser = getMessagesController().getUser(getUserConfig().getClientUserId());
                    // If the controller does not hold the self user, the UserConfig copy is
                    // registered with it. If neither has one, the successful response is dropped.
                    if (currentUser == null) {
                        currentUser = getUserConfig().getCurrentUser();
                        if (currentUser == null) {
                            return;
                        }
                        getMessagesController().putUser(currentUser, false);
                    } else {
                        getUserConfig().setCurrentUser(currentUser);
                    }
                    TLRPC.UploadedPhotoResponse resendRequest = (TLRPC.UploadedPhotoResponse) response;
                    ArrayList<TLRPC.PhotoSize> sizes = resendRequest.photo.sizes;
                    // Picks the sizes closest to 100 and 1000 for the small and big locations.
                    // Either one is left unassigned if getClosestPhotoSize returns null.
                    TLRPC.PhotoSize _small = FileLoader.getClosestPhotoSize(sizes, 100);
                    TLRPC.PhotoSize _big = FileLoader.getClosestPhotoSize(sizes, 1000);
                    TLRPC.UserProfilePhoto photo = new TLRPC.ProfilePhoto();
                    currentUser.photo = photo;
                    currentUser.photo.photo_id = resendRequest.photo.id;
                    if (_small != null) {
                        currentUser.photo.photo_small = _small.location;
                    }
                    if (_big != null) {
                        currentUser.photo.photo_big = _big.location;
                    }

                    // Clears the stored photo list for this user so it is not read back stale. The
                    // notifications and the config save then run on the UI thread.
                    getMessagesStorage().clearUserPhotos(currentUser.id);
                    AndroidUtilities.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            // Mask 1535 has both the 1 and 2 bits set, so this fragment's own
                            // didReceivedNotification reloads the avatar when it arrives.
                            getNotificationCenter().postNotificationName(NotificationCenter.updateInterfaces, 1535);
                            getNotificationCenter().postNotificationName(NotificationCenter.mainUserInfoChanged);
                            getUserConfig().saveConfig(true);
                        }
                    });
                } else {
                    AlertsCreator.processError(currentAccount, error, null, request);
                }
            }
        });
    }

    public AvatarHelper getAvatarHelper() {
        return avatarHelper;
    }


    private void refreshList() {
        notifyListChanged();
    }

    /**
     * Callback for the profile update request. It switches to the UI thread before touching the
     * dialog or the views, and it reads a successful response as the updated TLRPC.User.
     */
    private void onSaveResult(
            AlertDialog2 pd, TLRPC2.ProfileUpdateRequest req,
            HashMap<String, Object> params,
            TLObject response, TLRPC.RpcError error
    ) {
        if (error == null) {
            TLRPC.User user = (TLRPC.User) response;
            AndroidUtilities.runOnUIThread(() -> onSaveSuccess(pd, user, req, params));
        } else {
            AndroidUtilities.runOnUIThread(() -> onSaveError(pd, error));
        }

    }

    private static void ignoreDialogAction(DialogInterface dialog, int position) {}

    /**
     * Asks before logging out and does nothing without a parent activity.
     * LocaleFormatter.applyTitleAndMessage prepares the builder's texts, and its result is used as
     * the positive button's label. Only that button calls logOut(true). Cancel has no listener,
     * and the important-text colour is given to the buttons through setButtonColors.
     */
    private void confirmTerminateSession() {
        if (getParentActivity() == null) {
            return;
        }
        AlertDialog2.AlertDialogBuilder builder = new AlertDialog2.AlertDialogBuilder(getParentActivity());
        builder.setPositiveButton(
                LocaleFormatter.applyTitleAndMessage("TerminateSessionQuestion", R.string.TerminateSessionQuestion,
                builder, "TerminateSessionTitle", R.string.TerminateSessionTitle, "OK", R.string.OK),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        ProfileEditFragment.this.getMessagesController().logOut(true);
                    }
                }
        );
        builder.setNegativeButton(LocaleController.getString("Cancel", R.string.Cancel), null);
        builder.setButtonColors(Theme.getColor("text_important"), Theme.getColor("dialogButton"));
        AlertDialog2 alertDialog = builder.create();
        alertDialog.setDismissDialogByButtons(false);
        showDialog(alertDialog);
    }

    /**
     * Shows the avatar menu. Labels and action ids are kept in two parallel lists so the tapped
     * index maps back to an id: 1 opens the photo, 2 picks from the gallery and 3 deletes. Open
     * and delete are offered only when the user has a big photo. With a photo, indexes 0, 1 and 2
     * give ids 1, 2 and 3. Without one, only index 0 exists and it gives id 2.
     */
    private void showAvatarOptions() {
        final TLRPC.User user = getMessagesController().getUser(getUserConfig().getClientUserId());
        boolean hasPhoto = user != null && user.photo != null && user.photo.photo_big != null;

        AlertDialog2.AlertDialogBuilder builder = new AlertDialog2.AlertDialogBuilder(getParentActivity());
        ArrayList<CharSequence> items = new ArrayList<>();
        ArrayList<Integer> itemIds = new ArrayList<>();

        if (hasPhoto) {
            ListUtils.addLocalizedEntry("OpenPic", R.string.OpenPic, items, 1, itemIds);
        }
        ListUtils.addLocalizedEntry("SelectPic", R.string.SelectPic, items, 2, itemIds);
        if (hasPhoto) {
            ListUtils.addLocalizedEntry("DeleteHead", R.string.DeleteHead, items, 3, itemIds);
        }
        // A final copy of the photo check for the click listener. The listener reads
        // user.photo.photo_big only when this was true at the time the menu was built.
        final boolean finalHasPhoto = hasPhoto;
        builder.setItems(
                items.toArray(new CharSequence[0]),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        int id = itemIds.get(which);
                        if (id == 0) {
                            avatarHelper.openCamera();
                        } else if (id == 1) {
                            if (finalHasPhoto) {
                                PhotoViewer.getInstance().setParentActivity(
                                    getParentActivity()
                                );
                                PhotoViewer.getInstance().openPhoto(
                                    user.photo.photo_big,
                                    photoViewerProvider
                                );
                            }
                        } else if (id == 2) {
                            avatarHelper.openGallery();
                        } else if (id == 3) {
                            getMessagesController().deleteUserPhoto(null);
                        }
                    }
                }
        );
        AlertDialog2 dialog = builder.create();
        showDialog(dialog);
        if (dialog != null) {
            dialog.applyItemStyle();
        }
    }

    /**
     * Gender labels in code order. Indexes 0 and 1 match the codes the gender row shows as man and
     * woman, and index 2 is the other option. They are resolved once, when the fragment object is
     * constructed.
     */
    private final String[] genderOptions = {
            org.normebex.messenger.LocaleController.getString(
                "ProfileMan", R.string.ProfileMan),
            org.normebex.messenger.LocaleController.getString(
                    "ProfileWomen", R.string.ProfileWomen),
            org.normebex.messenger.LocaleController.getString(
                    "ProfileOther", R.string.ProfileOther)
    };


    /**
     * Adapter over the row numbers from assignRows. getItemViewType picks the cell kind for a
     * position, onCreateViewHolder builds that cell, and onBindViewHolder fills it. The row count
     * is itemCount, so nothing shows until assignRows has run.
     */
    private class ProfileAdapter extends RecyclerListView.SelectionAdapter {

        public ProfileAdapter(Context context) {

        }

        /**
         * Only these rows react to taps. The phone row counts only while phone binding is enabled,
         * which matches the check in onItemClick. The header, hint rows and edit cells are never
         * tappable.
         */
        @Override
        public boolean isEnabled(RecyclerView.ViewHolder holder) {
            int position = holder.getAdapterPosition();
            return position == statusRow ||
                    position == nameRow ||
                    position == usernameRow ||
                    position == phoneRow && MessagesController.phoneBindEnabled ||
                    position == emailRow ||
                    position == genderRow ||
                    position == birthdayRow ||
                    position == areaRow ||
                    accountRows.indexOfKey(position) >= 0 ||
                    position == qrRow ||
                    position == logoutRow
                ;
        }

        @Override
        public int getItemCount() {
            return itemCount;
        }

        /**
         * The order of checks matters only among real rows, because unused rows hold -1 and never
         * match. Example with the phone row present: status 1 gives 7, bio 3 and intro 5 give 10
         * (edit cells), hints 2, 4, 6 and 14 give 9, logout 16 gives 6, and name through qr give
         * 1. Any position that matches nothing also gives 1.
         */
        @Override
        public int getItemViewType(int position) {
            if (position == headerRow) {
                return 0;
            } else if (statusRow == position) {
                return 7;
            } else if (position == avatarRow) {
                return 8;
            } else if (position == nameRow || position == usernameRow || position == phoneRow || position == emailRow ||
                    position == genderRow || position == birthdayRow || position == areaRow || position == qrRow) {
                return 1;
            } else if (specialRows.contains(position)) {
                return 2;
            } else if (accountRows.indexOfKey(position) >= 0) {
                return 4;
            } else if (position == accountsHeaderRow) {
                return 5;
            } else if (position == logoutRow) {
                return 6;
            } else if (position == statusHintRow || position == signHintRow || position == infoHintRow || position == introHintRow) {
                return 9;
            } else if (position == bioRow || position == introRow) {
                return 10;
            }
            return 1;
        }


        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            switch (holder.getItemViewType()) {
                // Value-arrow rows. The corner styling groups them: name opens the group with TOP,
                // the middle rows use MIDDLE, region closes it with BOTTOM, and the separate QR
                // row is rounded on ALL sides.
                case 1: {
                    ValueArrowCell cell = (ValueArrowCell) holder.itemView;
                    TLRPC2.UserFull userInfo = getMessagesController().getSelfUserFull();
                    TLRPC.User user = getUserConfig().getCurrentUser();
                    if (position == nameRow) {
                        cell.setTitle(LocaleController.getString("Name", R.string.Name)).setValue(
                            UserObject.getUserName(user)
                        ).applyCorners(ValueArrowCell.Position.TOP, Theme.getColor("windowBackgroundWhite"));
                    } else if (position == usernameRow) {
                        // With no username, the title is tinted with colour -49602 and the value
                        // shows the Exclusivecustomization string. Otherwise the value is the
                        // username prefixed with @.
                        SpannableString stringx = new SpannableString(LocaleController.getString("Username", R.string.Username));
                        String value;
                        if (user != null && user.username != null && user.username.length() != 0) {
                            value = "@" + user.username;
                        } else {
                            stringx.setSpan(new ForegroundColorSpan(-49602), 0, stringx.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                            value = LocaleController.getString("Exclusivecustomization", R.string.Exclusivecustomization);
                        }
                        cell.setTitle(stringx).setValue(value).applyCorners(ValueArrowCell.Position.MIDDLE, Theme.getColor("windowBackgroundWhite"));
                    } else if (position == phoneRow) {
                        SpannableString stringx = new SpannableString(LocaleController.getString("MyPhoneNum", R.string.MyPhoneNum));
                        String value;
                        // A bound phone is formatted with a leading + and hides the arrow. Without
                        // one, the title is tinted and the arrow is shown next to the
                        // BindPhoneNumber text.
                        if (UserObject.hasPhone(user)) {
                            PhoneFormatter formatter = PhoneFormatter.getInstance();
                            value = formatter.format("+" + user.phone);
                            cell.setArrowVisible(false, false);
                        } else {
                            value = LocaleController.getString("BindPhoneNumber", R.string.BindPhoneNumber);
                            stringx.setSpan(new ForegroundColorSpan(-49602), 0, stringx.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                            cell.setArrowVisible(true, false);
                        }
                        cell.setTitle(stringx).setValue(value).applyCorners(ValueArrowCell.Position.MIDDLE, Theme.getColor("windowBackgroundWhite"));
                    } else if (position == emailRow) {
                        SpannableString stringx = new SpannableString(LocaleController.getString("Email", R.string.Email));
                        String value;
                        if (UserObject.hasEmail(user)) {
                            value = user.email;
                            cell.setArrowVisible(false, false);
                        } else {
                            value = LocaleController.getString("Unbound", R.string.Unbound);
                            stringx.setSpan(new ForegroundColorSpan(-49602), 0, stringx.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                            cell.setArrowVisible(true, false);
                        }

                        cell.setTitle(stringx).setValue(value).applyCorners(ValueArrowCell.Position.MIDDLE, Theme.getColor("windowBackgroundWhite"));
                    }
                    else if (position == genderRow) {
                        // A locally known gender (not -1) overrides the server value, and the
                        // merged result is written back to gender so saveProfile sends what is
                        // shown. Example: server 1 with local -1 gives 1 and stores 1. Server 1
                        // with local 0 gives 0. A -1 after merging shows the third label.
                        int genderX = userInfo != null && userInfo.userDetailInfo != null ? userInfo.userDetailInfo.getGender() : -1;
                        if (gender != -1 && genderX != gender) {
                            genderX = gender;
                        }
                        gender = genderX;
                        String genderValue = LocaleController.getString("ProfileOther", R.string.ProfileOther);
                        if (genderX != -1) {
                            if (genderX == 0) {
                                genderValue = LocaleController.getString("ProfileMan", R.string.ProfileMan);
                            } else if (genderX == 1) {
                                genderValue = LocaleController.getString("ProfileWomen", R.string.ProfileWomen);
                            } else {
                                genderValue = LocaleController.getString("ProfileOther", R.string.ProfileOther);
                            }
                        }
                        cell.setTitle(LocaleController.getString("ProfileSex", R.string.ProfileSex)).setValue(genderValue)
                            .applyCorners(ValueArrowCell.Position.MIDDLE, Theme.getColor("windowBackgroundWhite"));
                    }
                    else if (position == birthdayRow) {
                        // pickedBirthDate wins. Otherwise the server timestamp is formatted, and a
                        // stored 0 leaves birthDateText unchanged. Whatever ends up in
                        // birthDateText is what saveProfile falls back on.
                        if (TextUtils.isEmpty(pickedBirthDate)) {
                            if (userInfo != null && userInfo.userDetailInfo!=null) {
                                long birthDate = userInfo.userDetailInfo.getBirthDate();
                                if (birthDate != 0) {
                                    birthDateText = DatePickerUtils.formatDate(birthDate);
                                }
                            }
                        } else {
                            birthDateText = pickedBirthDate;
                        }

                        cell.setDividerVisible(true);
                        cell.setTitle(LocaleController.getString("ProfileBrith", R.string.ProfileBrith)).
                                setValue(birthDateText).applyCorners(ValueArrowCell.Position.MIDDLE, Theme.getColor("windowBackgroundWhite"));
                    }
                    else if (position == areaRow) {
                        // When no code is set yet, it is filled from the server details. The value
                        // is a flag emoji scaled to 20dp plus the country name, with a space
                        // between them only when the emoji exists. Without a code, the
                        // phone-derived defaultCountry is shown instead, and with neither the
                        // value is empty. A failed lookup is printed and keeps whatever was
                        // already appended.
                        if (TextUtils.isEmpty(countryShort) && userInfo != null && userInfo.userDetailInfo!=null) {
                            countryShort = userInfo.userDetailInfo.getCountryCode();
                            String displayName = "";
                            try {
                                displayName = AndroidUtilities.getCountryByCode(countryShort).getName();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        SpannableStringBuilder builder = new SpannableStringBuilder();
                        if (!TextUtils.isEmpty(countryShort)) {
                            try {
                                Paint.FontMetricsInt fontMetricsInt = cell.getValueView().getPaint().getFontMetricsInt();
                                CharSequence emoji = EmojiUtils.replaceEmoji(
                                    AndroidUtilities.getFlagEmoji(countryShort),
                                    fontMetricsInt,
                                    AndroidUtilities.dp(20),
                                    false
                                );
                                builder.append(emoji == null ? "" : emoji);
                                CountryInfo info = AndroidUtilities.getCountryByCode(countryShort);
                                if (info != null) {
                                    builder.append((emoji != null ? " "
                                        : "")+info.getName());
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (!TextUtils.isEmpty(defaultCountry)) {
                            try {
                                Paint.FontMetricsInt fontMetricsInt = cell.getValueView().getPaint().getFontMetricsInt();
                                CharSequence emoji = EmojiUtils.replaceEmoji(
                                    AndroidUtilities.getFlagEmoji(defaultCountry),
                                    fontMetricsInt,
                                    AndroidUtilities.dp(20), false
                                );
                                builder.append(emoji == null ? "" : emoji);
                                builder.append(
                                    (emoji != null ? " "
                                            : "") +
                                            AndroidUtilities.getCountryByCode(defaultCountry).getName()
                                );
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                        cell.setTitle(LocaleController.getString("ProfileArea", R.string.ProfileArea)).
                                setValue(builder)
                                .applyCorners(ValueArrowCell.Position.BOTTOM, Theme.getColor("windowBackgroundWhite"));
                        cell.setDividerVisible(false);
                    }
                    else if (position == qrRow) {
                        cell.setTitle(LocaleController.getString("QrCode", R.string.QrCode))
                                .applyCorners(ValueArrowCell.Position.ALL, Theme.getColor("windowBackgroundWhite"));
                        cell.setDividerVisible(false);
                    }
                    break;
                }
                case 2: {
                    // Separator rows are a 10dp strip in the section background colour.
                    ShadowCell cell = (ShadowCell) holder.itemView;
                    cell.setBackgroundColor(Theme.getColor("key_contacts_fragment_section_bg"));
                    cell.setHeight(AndroidUtilities.dp(10));
                    break;
                }
                case 4: {
                    SelfAccoutCell cell = (SelfAccoutCell) holder.itemView;
                    Integer value = accountRows.get(position);
                    // SparseArray keeps its keys sorted, so the key at index size-1 is the last
                    // account row. That row gets rounded bottom corners, and the others get a
                    // plain background.
                    if (accountRows.indexOfKey(position) == accountRows.size() - 1) {
                        cell.setBackground(
                                Theme.createTintedDrawable(
                                        Theme.getColor("windowBackgroundWhite"),
                                        R.drawable.corner_bottom_left_right_10));
                    } else {
                        cell.setBackgroundColor(Theme.getColor("windowBackgroundWhite"));
                    }
                    if (value != null) {
                        cell.setAccount(value);
                    }
                    break;
                }
                case 5: {
                    ValueArrowCell cell = (ValueArrowCell) holder.itemView;
                    SpannableStringBuilder builder = new SpannableStringBuilder("");
                    // The add-account text appears only while there are fewer than 5 account rows.
                    // onCreateViewHolder attaches the click listener under the same limit.
                    if (accountRows.size() < 5) {
                        builder.append(LocaleController.getString("addAccount", R.string.addAccount));
                        builder.setSpan(
                                new ForegroundColorSpan(Theme.getColor("key_global_light_color")),
                                0,
                                builder.length(),
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                        );
                    }
                    cell.setTitle(LocaleController.getString(
                                    "AccountManage",
                                    R.string.AccountManage
                            ))
                            .setValue(builder)
                            .setArrowVisible(false, false);
                    break;
                }
                case 7: {
                    ProfileRowCell cell = (ProfileRowCell) holder.itemView;

                    if (position == statusRow) {
                        // The status cell shows the current online status from UserConfig under a
                        // fixed Status title with an empty subtitle.
                        TLRPC2.OnlineStatus onlineStatus = getUserConfig().getCurrentStatus();
                        cell
                                .setTitle(LocaleController.getString("Status", R.string.Status), "")
                                .setStatus(onlineStatus);
                    } else if (position == bioRow) {
                        TLRPC2.UserFull userInfoX = getMessagesController().getSelfUserFull();
                        String about = "";
                        if (userInfoX != null && userInfoX.user_full!=null && userInfoX.user_full.about!=null && !TextUtils.isEmpty(userInfoX.user_full.about)) {
                            about = userInfoX.user_full.about;
                        }
                        String title = LocaleController.getString("UserBio", R.string.UserBio);
                        String subtitle = TextUtils.isEmpty(about) ? LocaleController.getString("Add", R.string.Add) : LocaleController.getString("Edit", R.string.Edit);
                        cell.setTitle(title, subtitle)
                                .setSign(about)
                                .setOnClickAction(this::openSignEditorAction);
                    }
                    break;
                }
                case 9: {
                    HintTextCell cell = (HintTextCell) holder.itemView;
                    // Hint cells drop the top margin of their text and anchor it to the top of the
                    // cell. It aligns right in RTL locales and left otherwise.
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) cell.getTextView().getLayoutParams();
                    layoutParams.topMargin = 0;
                    cell.getTextView().setLayoutParams(layoutParams);
                    cell.getTextView().setGravity((LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT) | Gravity.TOP);
                    cell.setBackgroundColor(Theme.getColor(Theme.key_pageBackground));
                    cell.setShowDivider(false);
                    if (position == statusHintRow) {
                        cell.setText(LocaleController.getString("AddStatusHint", R.string.AddStatusHint));
                    } else if (position == signHintRow) {
                        cell.setText(LocaleController.getString("AddSignHint", R.string.AddSignHint));
                    } else if (position == infoHintRow) {
                        cell.setText(LocaleController.getString("set_info_hint", R.string.set_info_hint));
                    } else if (position == introHintRow) {
                        cell.setText(LocaleController.getString("UserIntroHint", R.string.UserIntroHint));
                    }
                    break;
                }
                case 10: {
                    LimitedEditCell cell = (LimitedEditCell) holder.itemView;
                    // Shows the pending edit if there is one, or else the server bio. The listener
                    // stores every change in editedAbout, which saveProfile compares with the
                    // server value.
                    if (position == bioRow) {
                        cell.getEditText().setHint(LocaleController.getString("UserBio", R.string.UserBio));
                        TLRPC2.UserFull userInfoX = getMessagesController().getSelfUserFull();
                        String about = "";
                        if (userInfoX != null && userInfoX.user_full!=null && userInfoX.user_full.about!=null && !TextUtils.isEmpty(userInfoX.user_full.about)) {
                            about = userInfoX.user_full.about;
                        }
                        cell.setText(editedAbout != null ? editedAbout : about);
                        cell.updateCounter();
                        cell.setListener(this::setAbout);
                    } else if (position == introRow) {
                        cell.getEditText().setHint(LocaleController.getString("UserIntro", R.string.UserIntro));
                        TLRPC2.UserFull userInfoX = getMessagesController().getSelfUserFull();
                        String introHint = "";
                        if (userInfoX != null && userInfoX.user_full!=null && userInfoX.user_full.introduction!=null && !TextUtils.isEmpty(userInfoX.user_full.introduction)) {
                            introHint = userInfoX.user_full.introduction;
                        }
                        cell.setText(editedIntroduction != null ? editedIntroduction : introHint);
                        // The introduction is capped at 200 characters. Its edits go to
                        // editedIntroduction through the listener, just as the bio's go to
                        // editedAbout.
                        cell.setMaxLength(200);
                        cell.updateCounter();
                        cell.setListener(this::setIntroduction);
                    }
                    break;
                }
                default:
                    break;
            }
        }

        /**
         * Every cell starts with full-width, wrap-height layout parameters that each type then
         * adjusts. Type 0 returns the one headerView built in buildHeader rather than a new view.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = null;

            ViewGroup.MarginLayoutParams layoutParams = new RecyclerView.LayoutParams(
                    RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);

            switch (viewType) {
                case 0:
                    view = headerView;
                    view.setLayoutParams(layoutParams);
                    break;
                case 1:
                    view = new ValueArrowCell(getParentActivity());
                    layoutParams.height = AndroidUtilities.dp(56);
                    view.setLayoutParams(layoutParams);
                    break;
                case 2:
                    view = new ShadowCell(getParentActivity());
                    break;
                case 4: {
                    view = new SelfAccoutCell(getParentActivity());
                    // Account rows are 64dp tall; type 1 value rows use 56dp.
                    layoutParams.height = AndroidUtilities.dp(64);
                    view.setLayoutParams(layoutParams);
                    break;
                }
                case 5: {
                    ValueArrowCell cell = new ValueArrowCell(getParentActivity());
                    view = cell;

                    if (accountRows.size() < 5) {
                        cell.setOnValueClickListener(this::openAccountAdd);
                    }
                    // Rounded top corners pair with the rounded bottom of the last account row.
                    // The extra 10dp top margin separates this header from the rows above.
                    view.setBackground(
                            Theme.createTintedDrawable(
                                    Theme.getColor("windowBackgroundWhite"),
                                    R.drawable.corner_top_left_right_10
                            )
                    );
                    layoutParams.height = AndroidUtilities.dp(44);
                    layoutParams.topMargin += AndroidUtilities.dp(10);
                    view.setLayoutParams(layoutParams);
                    break;
                }
                // The logout row needs no binding. Its text, colour, 56dp height, 24dp top and
                // 20dp bottom margins and 16dp rounded background are all set here.
                case 6: {
                    TextView textView = new TextView(getParentActivity());
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                    textView.setTextColor(-49602);
                    textView.setGravity(Gravity.CENTER_VERTICAL);
                    textView.setText(LocaleController.getString("LogOut", R.string.LogOut));
                    textView.setPadding(AndroidUtilities.dp(16), 0, 0, 0);
                    layoutParams.height = AndroidUtilities.dp(56);
                    layoutParams.setMargins(AndroidUtilities.dp(0), AndroidUtilities.dp(24), AndroidUtilities.dp(0), AndroidUtilities.dp(20));
                    AndroidUtilities.setRoundedBackground(
                            textView,
                            AndroidUtilities.dpf(16),
                            AndroidUtilities.dpf(16),
                            AndroidUtilities.dpf(16),
                            AndroidUtilities.dpf(16),
                            Theme.getColor("windowBackgroundWhite")
                    );
                    view = textView;
                    view.setLayoutParams(layoutParams);
                    break;
                }
                case 7: {
                    ProfileRowCell cell = new ProfileRowCell(getParentActivity());
                    view = cell;
                    layoutParams.setMargins(0, 0, 0, 0);
                    view.setLayoutParams(layoutParams);
                    break;
                }
                case 8: {
                    // The QR view gets the avatar bitmap through getQrBitmap. It shows infoDialog
                    // while it resets and dismisses it once loading finishes. A tap opens the QR
                    // dialog with style 1 and no flag when the code may not be shown, and with
                    // style 0 and the flag otherwise.
                    avatarCell = new QrCodeView(getParentActivity());
                    avatarCell.setListener(new QrCodeView.QrCodeListener() {
                        private void clearPopup() {
                            avatarPopup = null;
                        }

                        @Override
                        public void onResetStarted() {
                            showDialog(infoDialog);
                        }

                        @Nullable
                        @Override
                        public Bitmap getQrBitmap() {
                            if (avatarView != null && avatarView.getImageReceiver() != null) {
                                return avatarView.getImageReceiver().getBitmap();
                            }
                            return null;
                        }

                        @Override
                        public void onLoadFinished() {
                            if (infoDialog != null && infoDialog.isShowing()) {
                                infoDialog.safeDismiss();
                            }
                        }

                        @Override
                        public void onQrClicked() {
                            if (avatarPopup == null) {
                                avatarPopup = new QrCodeDialog.Builder()
                                        .setFragment(ProfileEditFragment.this)
                                        .setType(2)
                                        .setStyle(!getAccountController().canShowQrCode ? 1 : 0)
                                        .setShowFlag(getAccountController().canShowQrCode)
                                        .build();
                                avatarPopup.setDismissListener(this::clearPopup);
                                avatarPopup.show();
                            }
                        }
                    });
                    view = avatarCell;
                    layoutParams.setMargins(0, 0, 0, AndroidUtilities.dp(10));
                    view.setLayoutParams(layoutParams);

                    break;
                }
                case 9: {
                    HintTextCell cell = new HintTextCell(getParentActivity());
                    view = cell;
                    layoutParams.setMargins(0, AndroidUtilities.dp(10), 0, 0);
                    view.setLayoutParams(layoutParams);
                    break;
                }
                case 10: {
                    LimitedEditCell cell = new LimitedEditCell(getParentActivity());
                    view = cell;
                    layoutParams.setMargins(0, 0, 0, 0);
                    view.setLayoutParams(layoutParams);
                }

            }
            return new RecyclerListView.ListViewHolder(view);
        }

        /**
         * Opens login for the next free account slot. A negative index from getFreeAccount means
         * none is free, and nothing happens. It returns null to fit the Unit callback type.
         */
        private Unit openAccountAdd() {
            int index = UserConfig.getFreeAccount();
            if (index >= 0) {
                presentFragment(new TatoLoginFragment(index, true));
            }
            return null;
        }
        /**
         * Stores the cell's current text on each change; saveProfile compares it with the server
         * bio.
         */
        private void setAbout(CharSequence s) {
            editedAbout = s.toString();
        }

        private void setIntroduction(CharSequence s) {
            editedIntroduction = s.toString();
        }
        private Unit openSignEditorAction() {
            openSignEditor();
            return null;
        }
    }

    /**
     * Opens the signature editor with the current server bio under the "sign" key. If no bio is
     * loaded, the arguments bundle is empty.
     */
    private void openSignEditor() {
        TLRPC2.UserFull userInfoX = getMessagesController().getSelfUserFull();
        BaseFragment f = new SignatureEditFragment();
        Bundle args = new Bundle();
        if (userInfoX != null && userInfoX.user_full!=null && userInfoX.user_full.about!=null) {
            args.putString("sign", userInfoX.user_full.about);
        }
        f.setArguments(args);
        presentFragment(f);
    }

    int itemCount;

    private final AvatarHelper avatarHelper = new AvatarHelper();
    AvatarDrawable avatarUpdater = new AvatarDrawable();
    private TLRPC2.UserFull userInfo = null;
    /**
     * Maps list positions to account indexes. assignRows clears it each time it rebuilds the
     * layout.
     */
    private SparseArray<Integer> accountRows = new SparseArray<>();
    /**
     * Positions drawn as 10dp shadow separators (view type 2). assignRows clears it too.
     */
    private ArrayList<Integer> specialRows = new ArrayList<>();

    /**
     * RecyclerView rejects change notifications while it is computing layout, so refreshes are
     * skipped at that moment. listView must already exist, so these helpers work only after
     * createView.
     */
    private void notifyListChanged() {
        if (!listView.isComputingLayout() && null != adapter) {
            adapter.notifyDataSetChanged();
        }
    }


    final void notifyItemChanged(int index) {
        if (!listView.isComputingLayout() && null != adapter) {
            adapter.notifyItemChanged(index);
        }
    }
    /**
     * Applies the saved values locally so the caches and the screen match what was sent, then
     * closes the fragment. The progress dialog is dismissed first, and a failure there is only
     * logged.
     */
    private void onSaveSuccess(AlertDialog2 pd, TLRPC.User user,
                               TLRPC2.ProfileUpdateRequest req, HashMap<String, Object> params) {
        try {
            pd.dismiss();
        } catch (Exception e) {
            FileLog.logException(e);
        }

        TLRPC2.UserFull userFull = getMessagesController().getSelfUserFull();
        TLRPC.TLUserFull tfull = null;
        // Copies the returned user and the sent about and introduction into the cached full user,
        // and the sent names into the local user, before the config is saved.
        if (userFull != null && userFull.user_full != null) {
            tfull = userFull.user_full;
            tfull.user = user;
            tfull.about = req.about;
            tfull.introduction = req.introduction;
        }
        TLRPC.User userLocal = getMessagesController().getUser(getUserConfig().getClientUserId());
        if (userLocal != null) {
            userLocal.first_name = req.first_name;
            userLocal.last_name = req.last_name;
        }
        getUserConfig().saveConfig(true);

        userFull = getMessagesController().getSelfUserFull();
        if (userFull != null) {
            userFull.user_full = tfull;

            // The details are rebuilt from the params map that was sent, not from a server reply.
            // Missing keys get defaults: birth date 0, contact source 0 and gender 2. Example:
            // params holding only gender 1 and a country code give birth date 0, source 0 and
            // gender 1. A null existing detail object stays null.
            UserDetailInfo userDetailInfo = userFull.userDetailInfo;
            if (userDetailInfo!=null) {
                long birthDate = 0;
                if (params.containsKey("birth_date")) {
                    birthDate = (long) params.get("birth_date");
                }
                int contactSource = 0;
                if (params.containsKey("contact_source")) {
                    contactSource = (int) params.get("contact_source");
                }
                int gender = 2;
                if (params.containsKey("gender")) {
                    gender = (int) params.get("gender");
                }
                // The string concatenation turns whatever was stored under country_short2 into a
                // String; a missing code is stored as an empty one.
                String countryShort2 = params.get("country_short2") != null ? "" + params.get("country_short2") : "";
                userDetailInfo = new UserDetailInfo(
                    birthDate, contactSource, gender, countryShort2
                );
            }
            userFull.userDetailInfo = userDetailInfo;
            // The whole full-user object is stored as JSON under selfUserInfo in this account's
            // preferences. apply() writes it in the background.
            if (userDetailInfo != null) {
                SharedPreferences preferences = AppConfigs2.Companion
                        .getInstance(currentAccount).
                        getUserPtConfig();
                SharedPreferences.Editor edit = preferences.edit();
                String selfUserInfo = AndroidUtilities.toJson(userFull);
                edit.putString("selfUserInfo", selfUserInfo);
                edit.apply();
            }
        }

        // updateInterfaces carries mask 1, which this fragment's own handler answers by reloading
        // the avatar. userInfoDidLoad is posted only when both the local user and the full info
        // are known.
        getNotificationCenter().postNotificationName(NotificationCenter.mainUserInfoChanged);
        getNotificationCenter().postNotificationName(NotificationCenter.updateInterfaces, 1);
        if (userLocal != null && tfull != null) {
            getNotificationCenter().postNotificationName(NotificationCenter.userInfoDidLoad, userLocal.id, tfull);
        }

        // Asks the profile controller to reload the profile before the fragment closes.
        getProfileController().reloadProfile();
        finishFragment();
    }

    /**
     * Maps known server error texts to messages: ABOUT_TOO_LONG and ABOUT_INVALID by exact match,
     * any text starting with CONTAINS_SENSITIVE_WORDS, and a general failure text for everything
     * else.
     */
    private void onSaveError(AlertDialog2 pd, TLRPC.RpcError error) {
        try {
            pd.dismiss();
        } catch (Exception e) {
            FileLog.logException(e);
        }
        String custom;
        if (error.text.equals("ABOUT_TOO_LONG")) {
            custom = LocaleController.getString("AboutLengTooLong", R.string.AboutLengTooLong);
        } else if (error.text.equals("ABOUT_INVALID")) {
            custom = LocaleController.getString("AboutInvalid", R.string.AboutInvalid);
        } else if (error.text.startsWith("CONTAINS_SENSITIVE_WORDS")) {
            custom = LocaleController.getString("SensitiveWords", R.string.SensitiveWords);
        } else {
            custom = LocaleController.getString("AboutUpdateFailed", R.string.AboutUpdateFailed);
        }
        AlertsCreator.showSimpleAlert(currentAccount, this, custom);
    }


    /**
     * Sends all edits in one request and does nothing without a parent activity or loaded full
     * info. Bio, introduction and names go in ProfileUpdateRequest fields. Birthday, contact
     * source, gender and region go in a JSON map. A non-cancelable progress dialog stays up until
     * onSaveResult.
     */
    private void saveProfile() {
        TLRPC2.UserFull userInfoX = getMessagesController().getSelfUserFull();
        if (getParentActivity() == null || userInfoX == null) {
            return;
        }
        final AlertDialog2 pd = new AlertDialog2(getParentActivity(), 1);
        pd.setMessage(LocaleController.getString("Loading", R.string.Loading));
        pd.setCanceledOnTouchOutside(false);
        pd.setCancelable(false);
        TLRPC.User user = getMessagesController().getUser(getUserConfig().getClientUserId());
        final TLRPC2.ProfileUpdateRequest req = new TLRPC2.ProfileUpdateRequest();
        String serverAbout = userInfoX.user_full != null ? userInfoX.user_full.about : null;
        String serverIntroduction = userInfoX.user_full != null ? userInfoX.user_full.introduction : null;
        // The bio counts as edited only when it was edited and differs from the server value, and
        // only then is syncAbout2Moment set. Otherwise the server value is resent as it is.
        // Example: server "hi" and edit "hi" send "hi" with sync false.
        if (editedAbout != null && !TextUtils.equals(editedAbout, serverAbout)) {
             req.about = editedAbout;
             req.syncAbout2Moment = true;
        } else {
            req.about = serverAbout;
            req.syncAbout2Moment = false;
        }
        if (editedIntroduction != null && !TextUtils.equals(editedIntroduction, serverIntroduction)) {
            req.introduction = editedIntroduction;
        } else {
            req.introduction = serverIntroduction;
        }
        // Names are resent from the local user, and empty or null values become "".
        req.first_name = TextUtils.isEmpty(user.first_name) ? "" : user.first_name;
        req.last_name = TextUtils.isEmpty(user.last_name) ? "" : user.last_name;

        final HashMap<String, Object> params = new HashMap<>();
        // birth_date prefers the picker's value and falls back to the displayed birthDateText. If
        // both are empty the key is left out, and onSaveSuccess stores 0.
        if (!TextUtils.isEmpty(pickedBirthDate)) {
            params.put("birth_date", DatePickerUtils.toTimestamp(pickedBirthDate));
        }
        if (TextUtils.isEmpty(pickedBirthDate) && !TextUtils.isEmpty(birthDateText)) {
            params.put("birth_date", DatePickerUtils.toTimestamp(birthDateText));
        }

        if (userInfoX.userDetailInfo != null) {
            params.put("contact_source", userInfoX.userDetailInfo.getSource());
        }
        if (gender != -1) {
            params.put("gender", gender);
        }
        if (!TextUtils.isEmpty(countryShort)) {
            params.put("country_short2", countryShort);
        } else {
            params.put("country_short2", defaultCountry);
        }
        // Gson serializes the detail map into the data field of a CaptchaAnswer object attached to
        // the request.
        TLRPC.CaptchaAnswer answer = new TLRPC.CaptchaAnswer();
        Gson gson = new Gson();
        answer.data = gson.toJson(params);
        req.data = answer;
        // Sent with flags value 2 and bound to this fragment's classGuid. The Cancel button (-2,
        // the negative button) cancels this request id and closes the dialog.
        int requestId = getConnectionsManager().sendRequestWithFlags(req, (response, error) -> {
            onSaveResult(pd, req, params, response, error);
        }, 2);
        getConnectionsManager().bindRequestToGuid(requestId, classGuid);
        pd.setButton(-2, LocaleController.getString("Cancel", R.string.Cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                getConnectionsManager().cancelRequest(requestId, true);
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    FileLog.logException(e);
                }
            }
        });
        pd.show();
    }

    /**
     * Stores the picked position as the gender code only when it differs from the current one. It
     * then sets genderPicked so a server reload keeps the choice, and rebinds only the gender row.
     */
    private void showGenderPicker(List<String> list) {

        showDialog(AlertsCreator.createTypeSelectDialog(getContext(), new AlertsCreator.TypeSelectCallback() {
            @Override
            public void onTypeSelected(int pos) {
                if (pos!=gender) {
                    gender = pos;
                    genderPicked = true;
                    notifyItemChanged(genderRow);
                }
            }

            @Override
            public void onClose() {
                dismissCurrentDialog();
            }
        }).create());
    }

    /**
     * Opens the date picker at the given year, month and day. The month from splitDate is reduced
     * by one before it reaches the picker. -1 is the positive button, handled by the dialog
     * itself, and -2 is the negative one.
     */
    private void showBirthdayPicker(List<Integer> dates) {
        try {
            final DatePickerDialog datePickerDialog = new DatePickerDialog2.Builder(getParentActivity())
                    .setListener(new DatePickerDialog2.OnDateSetListener() {
                        @Override
                        public void onDateSet(long ts) {

                        }
                        @Override
                        public void onDatesSet(int[] dates) {
                            try {
                                // Formats the chosen date as year-month-day and zero-pads month
                                // and day below 10. Month 3 and day 7 become 03 and 07, while 12
                                // stays 12. Only the birthday row is rebound.
                                pickedBirthDate = ""+dates[0] + "-" + (dates[1] > 9 ? dates[1] : "0" + (dates[1]))
                                        + "-" + (dates[2] > 9 ? dates[2] : "0" + (dates[2]));
                                notifyItemChanged(birthdayRow);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        @Override
                        public void onCancel() {}
                    })
                    .setYear(dates.get(0))
                    .setMonth(dates.get(1) - 1)
                    .setDay(dates.get(2)).build();
            datePickerDialog.setButton(
                -1,
                LocaleController.getString("Set", R.string.Set),
                datePickerDialog
            );
            datePickerDialog.setButton(
                    -2,
                    LocaleController.getString("Cancel", R.string.Cancel),
                    new DismissClickListener()
            );
            datePickerDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows how many characters remain: limit minus the current length, refreshed after every
     * change. Example: limit 70 with 12 characters shows 58, and past the limit the number goes
     * negative.
     */
    private void bindLengthCounter(final SettingInputCell settingInputCell, final int limit){

        settingInputCell.setValueText(limit - settingInputCell.getInputField().length() +"");

        settingInputCell.getInputField().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable s) {
                settingInputCell.setValueText(limit - settingInputCell.getInputField().length() +"");
            }
        });

    }

    /**
     * Places two guide highlights, over the status row and the sign row, measured from
     * headerView's position on screen. Without a parent activity nothing is shown. Without
     * headerView the offsets and header height stay 0.
     */
    private void showTips() {
        if (getParentActivity() == null) {
            return;
        }

        GuidePosition onlineStatusPosition;
        GuidePosition signPosition;

        ArrayList<GuideItem> tips = new ArrayList<>(2);
        int[] parentXY = new int[2];
        int headerHeight = 0;

        if (headerView != null) {
            headerView.getLocationOnScreen(parentXY);
            // 170dp (210 - 40) is the offset from the header's top to the status highlight.
            headerHeight = AndroidUtilities.dp(210 - 40);
        }


        // Each highlight spans the screen width minus 10dp plus the header's x offset on both
        // sides. Example: 1080px wide at 3x density with the header at x 0 gives 1080 - 2 * 30 =
        // 1020.
        int width = AndroidUtilities.getScreenSize().x-(AndroidUtilities.dp(10) + parentXY[0])*2;


        onlineStatusPosition = new GuidePosition(
                parentXY[0] + AndroidUtilities.dp(10),
                parentXY[1] + headerHeight,
                width,
                AndroidUtilities.dp(56)
        );

        // Tapping the status highlight opens the status list and marks the guide step done.
        tips.add(new GuideItem(
                null,
                view -> {
                    presentFragment(new StatesListActivity());
                    showGuidance();
                },
                1,
                onlineStatusPosition
        ));

        // The sign highlight sits 95dp below the bottom of the status highlight, plus 15dp more
        // when a status is set.
        signPosition = new GuidePosition(
                parentXY[0]+ AndroidUtilities.dp(10),
                onlineStatusPosition.getBottom() + AndroidUtilities.dp(95) + (getUserConfig().getCurrentStatus() != null ? AndroidUtilities.dp(15) : 0),
                width,
                AndroidUtilities.dp(56)
        );

        tips.add(new GuideItem(
                null,
                view -> {
                    openSignEditor();
                    showGuidance();
                },
                1,
                signPosition
        ));


        // Shown for guidance step 10. The result callback also marks the step done.
        GuidanceHelper.show(
                currentAccount,
                getParentActivity(),
                tips, new ResultCallback() {
                    @Override
                    public void onResult(Object... args) {
                        showGuidance();
                    }
                },
                10,
                1
        );
    }

    /**
     * Resets every row to -1, then numbers the rows in display order. itemCount continues from the
     * username row, and the phone row is added only when a phone is bound or binding is enabled.
     * Example: with the phone row, positions run 0 to 16 and itemCount is 17. Without it, email
     * becomes 9, logout 15 and itemCount 16. Avatar and account rows are not assigned here.
     */
    private void assignRows() {
        headerRow = -1;
        statusRow = -1;
        statusHintRow = -1;
        bioRow = -1;
        signHintRow = -1;
        avatarRow = -1;
        nameRow = -1;
        usernameRow = -1;
        phoneRow = -1;
        emailRow = -1;
        genderRow = -1;
        birthdayRow = -1;
        areaRow = -1;
        infoHintRow = -1;
        qrRow = -1;
        accountsHeaderRow = -1;
        accountRows.clear();
        logoutRow = -1;
        introRow = -1;
        introHintRow = -1;
        specialRows.clear();
        int row = 0;
        headerRow = row++;
        statusRow = row++;
        statusHintRow = row++;
        bioRow = row++;
        signHintRow = row++;
        introRow = row++;
        introHintRow = row++;
        nameRow = row++;
        usernameRow = row++;
        itemCount = row;
        if (getUserConfig().isPhoneBound() || MessagesController.phoneBindEnabled) {
            phoneRow = itemCount++;
        }
        emailRow = itemCount++;
        genderRow = itemCount++;
        birthdayRow = itemCount++;
        areaRow = itemCount++;
        infoHintRow = itemCount++;
        qrRow = itemCount++;
        logoutRow = itemCount++;
        notifyListChanged();
    }

    /**
     * Shows the small photo with the 50_50 filter, with the camera icon as placeholder. The image
     * is hidden while the photo viewer is showing the big photo, and avatarUpdater always gets the
     * user's info. Without a cached self user nothing changes.
     */
    private void loadAvatar() {
        TLRPC.User user = getMessagesController().getUser(getUserConfig().getClientUserId());
        if (user == null) {
            return;
        }
        TLRPC.FileLocation photoSmall = null;
        TLRPC.FileLocation photoBig = null;
        if (user.photo != null) {
            photoSmall = user.photo.photo_small;
            photoBig = user.photo.photo_big;
        }

        avatarUpdater.setInfo(user);
        Drawable bg = ContextCompat.getDrawable(getContext(), R.drawable.icon_mine_head_camera);

        if (avatarView != null) {
            avatarView.setImage(photoSmall, "50_50", bg);

            avatarView.getImageReceiver().setVisible(
                    !PhotoViewer.getInstance().isShowingImage(
                            photoBig
                    ), false
            );
        }
    }

    /**
     * Activity results, such as camera or gallery picks, go to avatarHelper, which reports uploads
     * through uploadCallback.
     */
    @Override
    public void onActivityResultFragment(int action, int code, Intent intent) {
        avatarHelper.onActivityResult(action, code, intent);
    }

    /**
     * Re-binds the whole list 200ms after a configuration change, if the list exists.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (null != listView) {
            listView.postDelayed(this::notifyListChanged, 200);
        }
    }

    /**
     * Returns false when there is no current user. Otherwise it seeds region, birthday text and
     * gender from the cached details before any view exists. It then subscribes to the seven
     * events that onFragmentDestroy unsubscribes.
     */
    @Override
    public boolean onFragmentCreate() {
        if (getUserConfig().getCurrentUser() == null) {
            FileLog.w("Unable to get current user information");
            return false;
        }

        TLRPC2.UserFull userInfo = getMessagesController().getSelfUserFull();

        if (userInfo != null && userInfo.userDetailInfo != null) {
            countryShort = userInfo.userDetailInfo.getCountryCode();
            long bD = userInfo.userDetailInfo.getBirthDate();
            if (bD != 0) {
                birthDateText = DatePickerUtils.formatDate(bD);
            }
            gender = userInfo.userDetailInfo.getGender();
        }

        getNotificationCenter().addObserver(this, NotificationCenter.avatarUpdated);
        getNotificationCenter().addObserver(this, NotificationCenter.updateInterfaces);
        getNotificationCenter().addObserver(this, NotificationCenter.aboutChanged);
        getNotificationCenter().addObserver(this, NotificationCenter.usernameChanged);
        getNotificationCenter().addObserver(this, NotificationCenter.phoneChanged);
        getNotificationCenter().addObserver(this, NotificationCenter.userInfoDidLoad);
        getNotificationCenter().addObserver(this, NotificationCenter.selfInfoReload);
        return true;
    }

    /**
     * Unsubscribes the same seven events, releases avatarHelper and dismisses any dialog still
     * showing.
     */
    @Override
    public void onFragmentDestroy() {
        super.onFragmentDestroy();
        getNotificationCenter().removeObserver(this, NotificationCenter.avatarUpdated);
        getNotificationCenter().removeObserver(this, NotificationCenter.updateInterfaces);
        getNotificationCenter().removeObserver(this, NotificationCenter.aboutChanged);
        getNotificationCenter().removeObserver(this, NotificationCenter.usernameChanged);
        getNotificationCenter().removeObserver(this, NotificationCenter.phoneChanged);
        getNotificationCenter().removeObserver(this, NotificationCenter.userInfoDidLoad);
        getNotificationCenter().removeObserver(this, NotificationCenter.selfInfoReload);
        avatarHelper.clear();
        if (visibleDialog!=null && visibleDialog.isShowing()) {
            visibleDialog.dismiss();
        }
    }

    /**
     * The order of steps matters. buildHeader must come before the adapter, because type 0 reuses
     * headerView, and before loadAvatar, which needs avatarView. defaultCountry comes from the
     * first phone number. loadFullUser asks for fresh details that arrive through userInfoDidLoad,
     * and assignRows then numbers the rows and refreshes the list.
     */
    @RequiresApi(api = 21)
    @Override
    public View createView(Context context) {
        ScreenHelper.setTitle(LocaleController.getString("ProfileEdit", R.string.ProfileEdit));
        ScreenHelper.setBackButtonImage(R.drawable.ic_ab_back);
        ScreenHelper.setBackgroundColor(Theme.getColor(Theme.key_pageBackground));
        ScreenHelper.setMenuListener(new ActionBarView.ActionBarMenuListener() {
            @Override
            public void onMenuItemClick(final int id) {
                // -1 is the back button; 1 is the Done item added below.
                if (id == -1) {
                    finishFragment();
                } else if (id == 1) {
                    saveProfile();
                }
            }
        });

        ScreenHelper.createMenu().addItem(1, LocaleController.getString("Done", R.string.Done));

        FrameLayout root = new FrameLayout(context);
        fragmentView = root;
        root.setBackgroundColor(Theme.getColor(Theme.key_pageBackground));

        buildHeader(context);
        loadAvatar();

        listView = new RecyclerListView(getParentActivity(), null, null);
        listView.setItemAnimator(null);
        listView.setPadding(AndroidUtilities.dp(16), 0, AndroidUtilities.dp(16), 0);
        root.addView(listView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, -1.0f, Gravity.TOP | Gravity.START, 0, 0, 0, 0));
        listView.setVerticalScrollBarEnabled(false);
        listView.setLayoutManager(new androidx.recyclerview.widget.LinearLayoutManager(getParentActivity(), LinearLayoutManager.VERTICAL, false));
        listView.setGlowColor(Theme.getColor("avatar_backgroundActionBarBlue"));
        adapter = new ProfileAdapter(getParentActivity());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this::onItemClick);

        try {
            // The avatar helper is given the top fragment of the launch activity's stack. If the
            // cast or lookup fails, the error is only logged.
            avatarHelper.parentFragment = ((LaunchActivity) getParentActivity()).getActionBarLayout().getLastFragment();
        } catch (Exception e) {
            FileLog.logException(e);
        }
        avatarHelper.uploadCallback = (inputFile, smallSize, bigSize) -> {

            uploadAvatar(inputFile, smallSize, bigSize);
        };

        final TLRPC.User user = getMessagesController().getUser(getUserConfig().getClientUserId());
        if (UserObject.hasPhone(user)) {
            String[] phones = AndroidUtilities.splitPhones(user.phone);
            if (phones != null && phones.length > 0) {
                defaultCountry = AndroidUtilities.getCountryByPhone(phones[0]).getShortName();
            }
        }

        getMessagesController().loadFullUser(getUserConfig().getCurrentUser(), 0, true, null);
        assignRows();

        infoDialog = new LoadingDialog(context);
        fragmentView = root;
        return root;
    }

    /**
     * Refreshes only what each event affects: the avatar for avatar and interface updates, and
     * single rows for bio, username and phone.
     */
    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        if (id == NotificationCenter.updateInterfaces) {
            // Bits 1 and 2 of the mask trigger an avatar reload. Both 1535 from uploadAvatar and 1
            // from onSaveSuccess have them set.
            int mask = (Integer) args[0];
            if ((mask & 2) != 0 || (mask & 1) != 0) {
                loadAvatar();
            }
        } else if (id == NotificationCenter.avatarUpdated) {
            loadAvatar();
        } else if (id == NotificationCenter.aboutChanged) {
            notifyItemChanged(bioRow);
        } else if (id == NotificationCenter.usernameChanged) {
            notifyItemChanged(usernameRow);
        } else if (id == NotificationCenter.phoneChanged) {
            notifyItemChanged(phoneRow);
        }
        else if (id == NotificationCenter.userInfoDidLoad) {
            // Reloaded server details overwrite the cached birth date, and the country and gender
            // unless they were picked on this screen. A picked birth date is kept, because it
            // lives in pickedBirthDate.
            TLRPC2.UserFull userInfo = getMessagesController().getSelfUserFull();

            if (userInfo != null && userInfo.userDetailInfo != null) {
                if (!countryPicked) {
                    countryShort = userInfo.userDetailInfo.getCountryCode();
                }
                long bD = userInfo.userDetailInfo.getBirthDate();
                if (bD != 0) {
                    birthDateText = DatePickerUtils.formatDate(bD);
                }
                if (!genderPicked) {
                    gender = userInfo.userDetailInfo.getGender();
                }
            }
            // Status, gender, birthday and region are rebound together once the reloaded details
            // are applied.
            notifyItemChanged(statusRow);
            notifyItemChanged(genderRow);
            notifyItemChanged(birthdayRow);
            notifyItemChanged(areaRow);
        }
        else if (id == NotificationCenter.selfInfoReload) {
            // selfInfoReload asks the server again, and the answer comes back as userInfoDidLoad.
            getMessagesController().loadFullUser(getUserConfig().getCurrentUser(), 0, true, null);
        }
    }

    /**
     * Reloads the avatar on every resume, schedules the guide tips 500ms later on the UI thread
     * and re-binds the whole list.
     */
    @Override
    public void onResume() {
        super.onResume();

        loadAvatar();

        AndroidUtilities.runOnUIThreadDelayed(this::showTips, 500);
        notifyListChanged();
    }

}
