/*
 * Runs the screen where a user writes a moment: a text body plus at most one kind of attachment
 * (up to nine photos, one video, one voice recording, a parsed link or a shared game card), a
 * privacy choice and an optional location. Attachments come in through the album picker, the
 * system chooser, the camera popup and NotificationCenter events; most of these paths set the mode
 * flags and then call updateSendButton. computeSendType turns those flags into the type constant
 * that both enables the send button and selects the branch in sendMoment, which builds a
 * Schema.MomentInfo and hands it to the moments controller. Leaving with content offers to save a
 * Gson-serialised MomentDraft in moment preferences, and restoreDraft rebuilds that state on the
 * next open unless the screen was opened by an external share. Observers added in onFragmentCreate
 * are removed in onFragmentDestroy, which also disposes the thumbnail decodes still pending.
 */
package org.normebex.ui.moment.ui;

import android.Manifest;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.TextAppearanceSpan;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieCompositionFactory;
import com.jalvivo.mh.webapp_extensions.fragments.JsonUtils;
import com.google.gson.Gson;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import kotlin.jvm.functions.Function1;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;

import org.normebex.messenger.AndroidUtilities;
import org.normebex.messenger.ApplicationLoader;
import org.normebex.messenger.AudioPlayer;
import org.normebex.messenger.BuildVars;
import org.normebex.messenger.FileLog;
import org.normebex.messenger.ImageLoader;
import org.normebex.messenger.LocaleController;
import org.normebex.messenger.MediaController;
import org.normebex.messenger.NotificationCenter;
import x260ky.m720gs.a2m0t.wz00h.R;
import org.normebex.messenger.ToastUtils2;
import org.normebex.messenger.UserConfig;
import org.normebex.messenger.VideoEditedInfo;
import org.normebex.messenger.browser.BrowserLauncher;
import org.normebex.messenger.qrcode.util.DrawableUtils;
import org.normebex.tgnet.TLRPC;
import org.normebex.ui.ActionBar.ActionBarMenu;
import org.normebex.ui.ActionBar.ActionBarView;
import org.normebex.ui.ActionBar.AlertDialog2;
import org.normebex.ui.ActionBar.BaseFragment;
import org.normebex.ui.ActionBar.BottomSheet;
import org.normebex.ui.ActionBar.Theme;
import org.normebex.ui.ActionBar.ThemeDescription;
import org.normebex.ui.Cells.ShadowCell;
import org.normebex.ui.GameWebView;
import org.normebex.ui.MomentMediaViewer;
import org.normebex.ui.PhotoViewer;
import org.normebex.ui.TextAppender;
import org.normebex.ui.components.BackupImageView;
import org.normebex.ui.components.ChatAttachView.CameraAttachPopup;
import org.normebex.ui.components.ContainerLayout;
import org.normebex.ui.components.ContentEditText;
import org.normebex.ui.components.LayoutHelper;
import org.normebex.ui.floating.FloatWindowManager;
import org.normebex.ui.moment.AudioPlayView2;
import org.normebex.ui.moment.componets.CommentInputView;
import org.normebex.ui.moment.componets.MediaGridView;
import org.normebex.ui.moment.db.dbmodel.MomentDM;
import org.normebex.ui.moment.db.dbmodel.MomentFileDM;
import org.normebex.ui.moment.messenger.MomentMediaHelper;
import org.normebex.ui.moment.messenger.TextLinkifier;
import org.normebex.ui.moment.messenger.video.VideoOverlay;
import org.normebex.ui.moment.model.ContentHolder;
import org.normebex.ui.moment.model.MomentResponse;
import org.normebex.ui.moment.util.RxTransformers;
import org.normebex.ui.userguidance.GuidanceHelper;

import srv.operating.Operating;
import srv.schema.Schema;

/**
 * Acts as the NotificationCenter delegate for the six moment events registered in
 * onFragmentCreate; didReceivedNotification dispatches on the event id.
 */
public class MomentsSendActivity extends BaseFragment implements NotificationCenter.NotificationCenterDelegate {
    private static final String TAG = "MomentsSendActivity";

    /**
     * Argument key read in onFragmentCreate. When true, saving or discarding a draft posts
     * miniProgramMomentDismissed, send results are also posted as miniProgramMomentSendStatus, an
     * external share closes after 500 ms, and onFragmentDestroy does not bring the floating window
     * back.
     */
    public static final String EXTRA_FROM_MINI_PROGRAM = "isFromMiniProgram";
    private static final int VIBRATE_MS = 200;
    /**
     * Portrait maximum height of the text field in dp; onConfigurationChanged switches to 110 in
     * landscape and back to this value in portrait.
     */
    private static final int MAX_INPUT_HEIGHT_DP = 250;
    /**
     * Privacy states run from 1 to 4 as set in onPrivacyChosen: 1 shows the Public label, 2 the
     * Private label, 3 the chosen names with allowList sent, and 4 an Except label with
     * excludeList sent. Only a state other than this default is written into a draft.
     */
    private static final int DEFAULT_PRIVACY_STATE = 1;

    /**
     * Callback set through setDelegate; notifySendResult calls it only when a send reports status
     * 1.
     */
    public interface TlResponse {
        void onSendCompleted();
    }

    /**
     * The TYPE_ values go out as the moment's textTp and are stored as a draft's sendType, so
     * changing one changes what is sent and how drafts already saved are restored.
     */
    public static final int TYPE_PHOTOS = 4;
    public static final int TYPE_TEXT = 0;

    public static final int TYPE_AUDIO = 5;
    public static final int TYPE_VIDEO = 3;
    public static final int TYPE_URL = 6;
    public static final int TYPE_GAME = 7;

    /**
     * Upper bound on photoPaths; updateAddTile removes the add tile once this many photos are
     * present, so no more can be picked.
     */
    public static final int MAX_PHOTOS = 9;

    private FrameLayout addTile;
    private View sheetView;
    private FrameLayout audioContainer;
    /**
     * Read from the "from" argument only when sending: 1 closes without animation and posts
     * momentSendScreenClosed, 0 closes normally, and any other value leaves the screen open after
     * the send starts.
     */
    private int fromSource;

    private AnimationDrawable animationDrawable;
    private AudioPlayView2 audioView;//语音界面播放的view
    private AlertDialog2 progressDialog;
    private FrameLayout urlContainer;

    ContentEditText contentEdit;
    MediaGridView mediaGrid;
    private boolean isSending;
    private boolean textMode;
    private boolean audioMode;
    private String sharedText;
    private ArrayList<Integer> privacyIds;
    private boolean photoMode;
    private boolean urlMode;
    private String allowList;
    boolean videoMode;
    private String excludeList;
    private boolean gameMode;
    private MomentLocationActivity.LocationInfo locationInfo;
    private String referrerHost;
    String mediaPath;//需要上传的视频地址

    /**
     * Set by addVideos when the picked entry carries no edited info; loadVideoFrame then reads the
     * duration from the file on its worker thread and clears the flag. Volatile because that
     * worker thread and the UI thread both touch it.
     */
    private volatile boolean needsDurationProbe;
    private TlResponse delegate;
    private GameWebView.ShareGameData gameData;//应用分享的实体
    private BackupImageView urlImageView;
    private Bitmap previewBitmap;
    private Context context;
    private String audioPath;
    private TextView urlContentView;
    private byte[] waveform;//语音小波形
    private LottieAnimationView loadingAnimation;//url loading动画
    /**
     * Whole seconds for both video and audio. Worker threads write it (loadVideoFrame), and
     * sendAudioMoment receives it multiplied by 1000.
     */
    private volatile int durationSeconds;//媒体文件时长
    private LinearLayout shareRow;
    private TextView shareLabel;
    private NotificationCenter notificationCenter;//事件管理器
    /**
     * Set when playback finishes so that the next progress event resets the time display to zero
     * once.
     */
    private boolean pendingPause;//语音的暂停
    TextView mediasLabel;
    private MomentResponse responseModel;
    private TextView privacyLabel;
    private CameraAttachPopup cameraAlert;//相机
    private TextView locationLabel;
    private AudioPlayer audioPlayer;//语音播放

    private LinearLayout mediaLayout;

    FrameLayout addPhotoFrame;
    /**
     * Last value computed by computeSendType, -1 meaning there is nothing to send. restoreDraft
     * also writes it, but the next computeSendType call overwrites it from the mode flags.
     */
    private int sendType = -1;
    private CommentInputView commentInput;
    private ImageView privacyIcon;
    private View recordContainer;
    /**
     * Its order matches the photo tiles in mediaGrid and the positions handed to the media viewer,
     * so the index of a path is the index of its tile.
     */
    private ArrayList<String> photoPaths = new ArrayList<>();//选择的图片路径
    private String urlLabel = "";
    private String url = "";
    private String urlDescription = "";
    private String urlFileKey = "";
    private String urlFileName = "";
    private TextView sendButton;
    private int privacyState = DEFAULT_PRIVACY_STATE;
    private String sharedCaption = "";
    /**
     * Rebuilt from photoPaths each time openMediaViewer runs; the viewer's delete removes the same
     * index from this list and from photoPaths so both stay aligned.
     */
    private ArrayList<MomentFileDM> mediaFiles = new ArrayList<>();
    /**
     * Holds the thumbnail decodes started in addPhotos; onFragmentDestroy disposes it so no decode
     * result is delivered to a destroyed view.
     */
    io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();
    private boolean sharedFromExternal;//判断是否外部分享
    private boolean fromMiniProgram = false;
    /**
     * Index of the photo the viewer currently shows; willSwitchFromPhoto updates it and the
     * viewer's delete action removes that index.
     */
    private int selectedIndex = 0;
    /**
     * Set by a delete inside the viewer; willHidePhotoViewer rebuilds the grid only when this is
     * true, so a plain look at the photos leaves the tiles untouched.
     */
    private boolean photosChanged = false;
    @SuppressLint("UseSparseArrays")
    HashMap selectedPhotos = new HashMap<Integer, MediaController.MediaEntry>();
    protected TextView imageOption;

    @Keep
    private class MomentDraft {
        String alList;
        String content;
        int duration;
        ArrayList<String> files;
        GameWebView.ShareGameData gameData;
        ArrayList<Integer> ids;
        MomentLocationActivity.LocationInfo location;
        String notList;
        String permissionText;
        int sendType;
        String url;
        byte[] waveByte;
        /**
         * Starts at 1, the same as DEFAULT_PRIVACY_STATE, so a draft saved without privacy data
         * restores as public.
         */
        int statePrivacy = 1;
    }

    @SuppressLint("UseSparseArrays")
    public MomentsSendActivity() {
        super();
    }

    public MomentsSendActivity(Bundle args) {
        super(args);
    }

    /**
     * Sends the image moment with whatever list compressImages produced, or the original files
     * when compression failed. The first controller callback reports status 0 and the second
     * status 1 through notifySendResult; upload errors go to logUploadError.
     */
    private void sendCompressedMoment(Schema.MomentInfo.Builder builder, List list) throws Exception {
        getMomentsController().sendImageMoment(builder, list, moment -> {
            notifySendResult(0, moment);
            return null;
        }, moment -> {
            notifySendResult(1, moment);
            return null;
        }, MomentsSendActivity::logUploadError, false);
    }

    /**
     * The ignore* helpers are no-op callbacks shaped for Kotlin function parameters; returning
     * null where Unit is expected is how Java code satisfies such a parameter.
     */
    public static Unit printErrorAndIgnore(Throwable error) {
        error.printStackTrace();
        return null;
    }

    public static Unit ignoreException(Exception error) {
        return null;
    }

    public static void ignoreError(Throwable error) {
    }

    public static Unit ignoreProgress(Float value) {
        return null;
    }

    public static Unit ignoreThrowable(Throwable error) {
        return null;
    }

    public static Unit ignoreSendException(Exception error) {
        return null;
    }

    public static Unit ignoreUploadException(Exception error) {
        return null;
    }

    public static Unit ignoreDownloadProgress(Float value) {
        return null;
    }

    /**
     * Upload error callback for image moments: the message goes to the file log only when logging
     * is enabled, but the stack trace is printed in every case.
     */
    private static Unit logUploadError(Throwable error) {
        if (BuildVars.LOGS_ENABLED) {
            FileLog.d("momentUploadImage " + error.getMessage());
        }

        error.printStackTrace();
        return null;
    }

    // GIFs and images with an aspect ratio of 3 or more are not compressed
    private static boolean isValidImageRatio(String path) {
        boolean isGif = AndroidUtilities.isGif(path);
        if (isGif) return false;

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        int w = options.outWidth;
        int h = options.outHeight;

        // When decoding the bounds fails the reported size is zero or negative; such a path counts
        // as acceptable so the compressor still receives it.
        if (w <= 0 || h <= 0) return true;

        // Integer division of the longer side by the shorter one: 1000x300 gives 3 and is
        // rejected, 900x400 gives 2 and is accepted, and a square 500x500 gives 1.
        int ratio = h > w ? h / w : w / h;
        return ratio < 3;
    }

    // limits the whole text to 3000 UTF-8 bytes without cutting an emoji
    private static CharSequence filterUtf8(CharSequence sequence, int start, int end, Spanned spanned, int dstart, int dend) {
        // The check joins the incoming text with all of the current content, whatever range is
        // being replaced, and measures the result in UTF-8 bytes; at 3000 bytes or fewer,
        // returning null accepts the input unchanged.
        String text = sequence.toString() + spanned.toString();
        try {
            if (text.getBytes("utf-8").length <= 3000) return null;
            // Over the limit, the input is cut just before the first emoji whose end would push
            // the total past 3000 bytes, so a multi-char emoji is never split in half.
            List<MomentMediaHelper.EmojiRange> list = MomentMediaHelper.findEmojiRanges(sequence);
            for (int i = 0; i < list.size(); i++) {
                MomentMediaHelper.EmojiRange range = list.get(i);
                int count = range.start + range.length;
                if ((spanned.toString() + sequence.toString().substring(0, count)).getBytes("utf-8").length > 3000) {
                    return sequence.toString().substring(0, range.start);
                }
            }
            // No emoji to cut before: the input is cut after the last whole character that fits.
            int room = 3000 - spanned.toString().getBytes("utf-8").length;
            int cut = 0;
            // Steps through the input by code point so surrogate pairs stay together, taking each
            // character's UTF-8 size off the remaining room. Example, assuming no emoji range is
            // found: with 2998 bytes already present and input "ab€", 'a' and 'b' leave room 0,
            // the 3-byte '€' makes it -3, and "ab" is returned.
            while (cut < sequence.length()) {
                int next = cut + Character.charCount(Character.codePointAt(sequence, cut));
                room -= sequence.subSequence(cut, next).toString().getBytes("utf-8").length;
                if (room < 0) {
                    break;
                }
                cut = next;
            }
            return sequence.subSequence(0, cut);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    private List compressImages() throws Exception {
        // Runs synchronously; sendMoment calls it through fromCallable on the io scheduler. Luban
        // leaves files under its ignoreBy size of 520 (kilobytes) and, through the filter, every
        // path isValidImageRatio rejects as they are, and the returned list is what
        // sendImageMoment uploads.
        return top.zibin.luban.Luban.with(ApplicationLoader.applicationContext).load(photoPaths).filter(path -> isValidImageRatio(path)).ignoreBy(520).get();
    }

    /*保存草稿 */
    private void saveDraft(DialogInterface di, int which) {
        // Positive-button handler of the draft dialog: it writes the whole editor state as one
        // JSON string and closes the screen; the dialog arguments are not used.
        MomentDraft draft = new MomentDraft();
        draft.sendType = sendType;
        draft.content = contentEdit.getText().toString().trim();
        // A text draft stores no file list, so draft.files stays null for it; URL and game drafts
        // get an empty list and keep their data in url or gameData instead.
        if (sendType != TYPE_TEXT) {
            ArrayList<String> list = new ArrayList<>();
            if (sendType == TYPE_PHOTOS) {
                list.addAll(photoPaths);
            } else if (sendType == TYPE_VIDEO) {
                draft.duration = durationSeconds;
                list.add(mediaPath);
            } else if (sendType == TYPE_AUDIO) {
                list.add(audioPath);
                draft.waveByte = waveform;
                draft.duration = durationSeconds;
            } else if (sendType == TYPE_URL) {
                draft.url = url;
            } else if (sendType == TYPE_GAME) {
                draft.gameData = gameData;
            }
            draft.files = list;
        }

        // Privacy is saved only when it differs from public. For state 2 the saved label is the
        // localised Private text; for 3 and 4 it is the names caption built in onPrivacyChosen,
        // which restoreDraft shows again.
        if (privacyState != DEFAULT_PRIVACY_STATE) {
            draft.ids = privacyIds;
            draft.statePrivacy = privacyState;
            draft.permissionText = privacyState == 2 ? LocaleController.getString("Private",
                    R.string.privateState) : sharedCaption;
            draft.alList = allowList;
            draft.notList = excludeList;
        }

        if (locationInfo != null) {
            draft.location = locationInfo;
        }

        // There is one draft slot, so saving overwrites any earlier draft.
        getMomentPreferences().setMomentDraft(new Gson().toJson(draft));
        finishFragment();
        // Same notice as the discard branch of confirmSaveDraft, so a mini program hears the
        // screen closed whichever button was chosen.
        if (fromMiniProgram) {
            getNotificationCenter().postNotificationName(NotificationCenter.miniProgramMomentDismissed);
        }
    }

    /**
     * Creates and shows the dialog only while none exists. It cannot be cancelled by touch or
     * back, so every showProgress must be followed by dismissProgress.
     */
    private void showProgress() {
        if (getParentActivity() == null || getParentActivity().isFinishing()) {
            return;
        }
        if (progressDialog == null) {
            progressDialog = new AlertDialog2(getParentActivity(), 1);
            progressDialog.setMessage(LocaleController.getString("Loading", R.string.Loading));
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    /**
     * Errors from dismiss are logged, and the field is cleared either way so the next showProgress
     * builds a fresh dialog.
     */
    public void dismissProgress() {
        if (progressDialog == null) {
            return;
        }
        try {
            progressDialog.dismiss();
        } catch (Exception e) {
            FileLog.e(e);
        }
        progressDialog = null;
    }

    /**
     * Takes the add tile out, appends the new tile, then lets updateAddTile put the add tile back,
     * so it stays the last child while fewer than MAX_PHOTOS photos exist. Example: with three
     * photos and the add tile, a fourth photo lands at index 3 and the add tile moves to index 4.
     */
    private void addMediaView(View view) {
        updateAddTile(false);
        mediaGrid.addView(view);
        updateAddTile(true);
    }

    /**
     * Feedback for a send with nothing to send: a 200 ms vibration and a shake of the text field.
     */
    private void vibrateAndShake() {
        if (getParentActivity() == null) return;
        Vibrator vibrator = (Vibrator) getParentActivity().getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            vibrator.vibrate(VIBRATE_MS);
        }
        AndroidUtilities.shakeView(contentEdit, 2.0F, 0);
    }

    /**
     * Error handler of the delayed status post in notifySendResult; it posts the same
     * momentSendStatus event, so listeners still receive the status, and the error itself is not
     * used.
     */
    private void postSendEvent(int status, MomentDM moment, Throwable error) throws Exception {
        getNotificationCenter().postNotificationName(NotificationCenter.momentSendStatus, status, moment);
    }

    /**
     * referrerHost is used as a package name; its launch intent is started only when that package
     * is not this app and the package manager returns an intent for it.
     */
    private void openReferrerApp() {
        if (!TextUtils.isEmpty(referrerHost)) {
            Intent intent = getParentActivity().getPackageManager().getLaunchIntentForPackage(referrerHost);
            if (!referrerHost.equals(getParentActivity().getPackageName()) && intent != null) {
                getParentActivity().startActivity(intent);
            }
        }
    }

    /**
     * Recording from this popup is capped at 60 seconds and allowed only while no photo has been
     * chosen, because a moment carries one kind of media.
     */
    private void showCameraAlert() {
        if (getParentActivity() == null) {
            return;
        }
        ensureCameraAlert();
        cameraAlert.setMomentMode(true);
        cameraAlert.setMaxVideoSeconds(60);
        cameraAlert.setCanRecord(photoPaths.size() == 0);
        cameraAlert.show();
        cameraAlert.initCamera(true);
        cameraAlert.showCameraIfReady();
    }

    /*更新添加按钮 */
    private void updateAddTile(boolean hasViews) {
        // hasViews asks for the add tile to be present (true) or absent (false). Nothing happens
        // while the grid is hidden, as in the empty state, where the separate addPhotoFrame button
        // is shown instead.
        if (photoPaths == null || mediaGrid.getVisibility() != View.VISIBLE) {
            return;
        }
        if (photoPaths.size() < MAX_PHOTOS) {
            // Children without a tag are media tiles; their click listeners are bound again so
            // each opens the viewer at its current index after removals shifted positions. The
            // tile tagged addView ends the scan: kept when present and wanted, removed when
            // present and not wanted.
            for (int i = 0; i < mediaGrid.getChildCount(); i++) {
                View view = mediaGrid.getChildAt(i);
                if (view == null || view.getTag() == null) {
                    // photo tiles get their click listener again so the index matches the position
                    if (view != null) {
                        BackupImageView photo = view.findViewById(R.id.photo);
                        final int position = i;
                        photo.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                openMediaViewer(photo, position);
                            }
                        });
                    }
                    continue;
                }
                try {
                    String tag = (String) view.getTag();
                    if (tag.equals("addView") && hasViews) {
                        return;
                    }
                    if (tag.equals("addView") && !hasViews) {
                        addTile.setVisibility(View.GONE);
                        mediaGrid.removeView(addTile);
                        return;
                    }
                } catch (Exception e) {
                    FileLog.e(e);
                }
            }
            // Reached only when no add tile was found among the children, so it is appended
            // exactly once, at the end.
            if (hasViews) {
                addTile.setVisibility(View.VISIBLE);
                mediaGrid.addView(addTile);
            }
        } else {
            addTile.setVisibility(View.GONE);
            mediaGrid.removeView(addTile);
        }
    }

    /**
     * 显示可被分享的链接缩略图样式
     */
    private void loadUrlShare() {
        urlContainer.setVisibility(View.VISIBLE);//显示链接缩略图
        mediaLayout.setVisibility(View.GONE);//隐藏媒体

        urlContentView.setTextColor(Theme.getColor("moment_contentTextColor"));
        loadingAnimation.playAnimation();//播放缩略图的等待动画
        // urlMode is set only when the reply arrives in onUrlParsed, so until then a link share
        // with an empty text field cannot be sent.
        getMomentsController().parseUrl(url, reply -> onUrlParsed(reply));
    }

    /**
     * 显示可被分享的小程序样式
     */
    @SuppressLint("SetTextI18n")
    private void loadGameShare() {
        urlContainer.setVisibility(View.VISIBLE);
        mediaLayout.setVisibility(View.GONE);
        urlContentView.setTextColor(Theme.getColor("moment_contentTextColor"));
        loadingAnimation.setVisibility(View.GONE);
        // gameMode is set at once, unlike urlMode, because the card's text and link are already in
        // gameData; only the icon still has to be fetched.
        gameMode = true;
        urlContentView.setText(gameData.getDesc());
        urlImageView.setRoundRadius(AndroidUtilities.dp(6));
        MomentFileDM file = new MomentFileDM();
        // The icon value serves as the file key, and with ".png" appended as the file name used
        // for the cached download.
        file.setFileKey(gameData.getFriendIcon());
        file.setFileName(gameData.getFriendIcon() + ".png");
        // Fetched through the download cache; a failed download shows the empty-link image in the
        // card instead.
        getMomentsController().downloadFileWithCache(file, f -> setGameImage(f), e -> setGameImageError(e),
                new NullFloatFunction(), 0, true);
    }

    private Unit setGameImage(File file) {
        urlImageView.setImage(file.getPath(), "100_100", null);
        return null;
    }

    private Unit setGameImageError(Throwable error) {
        urlImageView.setImageResource(R.drawable.img_url_empty);
        return null;
    }

    /*显示视频的占位符 */
    @SuppressLint("UseSparseArrays")
    private void showVideoPlaceholder() {
        // Replaces the add button with a single video tile, which shows the nophotos placeholder
        // until the worker thread started below delivers a frame.
        addPhotoFrame.setVisibility(View.GONE);
        mediaGrid.setVisibility(View.VISIBLE);
        View view = LayoutInflater.from(context).inflate(R.layout.friend_videos, null);
        mediaGrid.addView(view);

        BackupImageView photo = view.findViewById(R.id.photo);
        ImageView playView = view.findViewById(R.id.play_video);
        ImageView close = view.findViewById(R.id.close);
        photo.setImageResource(R.drawable.nophotos);

        playView.setOnClickListener(v -> openVideoPreview(view, photo, v));
        close.setOnClickListener(v -> removeVideoPreview(view, v));
        playView.setVisibility(View.VISIBLE);

        // Frame extraction and the optional duration probe run on a plain thread; loadVideoFrame
        // posts the bitmap back to the UI thread itself.
        new Thread(() -> loadVideoFrame(photo)).start();
        videoMode = true;
        updateSendButton();
        mediasLabel.setText(LocaleController.getString("Videos", R.string.Videos));
        mediaGrid.requestLayout();
    }

    /*显示图片选择弹板 */
    private void showMediaPicker() {
        // Reuses the one sheetView built in createSheetView. The record option is hidden once
        // photos are chosen, since a voice moment cannot carry photos as well.
        BottomSheet.BottomSheetBuilder builder = new BottomSheet.BottomSheetBuilder(getParentActivity(), false);

        builder.setUseFullscreen(true);
        if (photoPaths.size() > 0) {
            recordContainer.setVisibility(View.GONE);
        } else {
            recordContainer.setVisibility(View.VISIBLE);
        }
        builder.setApplyTopPadding(false);
        builder.setApplyBottomPadding(false);
        builder.setCustomView(sheetView);
        BottomSheet sheet = builder.create();
        sheet.setDismissOnTouchOutside(true);
        showDialog(sheet);
    }

    /**
     * 显示最终的媒体列表
     *
     * @param photos List<String> 图片/视频本地地址
     */
    public void addPhotos(ArrayList<String> photos) {
        // Switches to photo mode first, then builds one tile per path that names an existing file.
        photoMode = true;
        updateSendButton();
        addPhotoFrame.setVisibility(View.GONE);
        mediaGrid.setVisibility(View.VISIBLE);
        boolean isGif = false;

        for (int i = 0; i < photos.size(); i++) {
            String path = photos.get(i);
            isGif = AndroidUtilities.isGif(path);

            // Paths that are empty or name no existing file are removed from the
            // caller's own list. i is stepped back so the element that slid into this index is
            // checked too. As a result, photoPaths.addAll below only receives paths that got a
            // tile.
            if (TextUtils.isEmpty(path) || !new java.io.File(path).exists()) {
                photos.remove(path);
                i--;
                continue;
            }

            View view = LayoutInflater.from(context).inflate(R.layout.friendcircle_photos, null);
            BackupImageView photo = view.findViewById(R.id.photo);

            // Each thumbnail is decoded through the moments controller under
            // RxTransformers.ioMainTransformer; a decode error is ignored and leaves the tile
            // without an image. The subscription goes into disposables so destroy can cancel it.
            Disposable d = Observable.just(new File(path))
                    .map(file -> decodeBitmap(file))
                    .compose(RxTransformers.ioMainTransformer())
                    .subscribe(photo::setImageBitmap, MomentsSendActivity::ignoreError);
            disposables.add(d);

            int size = photoPaths.size();
            int position = size + photoPaths.size();

            photo.setOnClickListener(v -> openMediaViewer(photo, position));

            ImageView close = view.findViewById(R.id.close);
            // The close button removes by path rather than by index, so it still removes the right
            // entry after earlier tiles were taken out.
            close.setOnClickListener(v -> removeMedia(path, view));//关闭显示的图片

            // The label follows the last path handled: "GIF" for a GIF, the localised Images text
            // otherwise.
            if (isGif) {
                mediasLabel.setText("GIF");
            } else {
                mediasLabel.setText(LocaleController.getString("Images", R.string.Images));
            }
            // photoPaths has not grown yet inside this loop, so updateAddTile within addMediaView
            // judges the MAX_PHOTOS limit by the count before this batch.
            addMediaView(view);
        }
        // Only paths that passed the existence check get here, because the caller's list was
        // pruned in place above.
        photoPaths.addAll(photos);
        // isGif holds the result for the last path only; when that path is a GIF the add tile is
        // removed, so nothing more can be added next to it.
        if (isGif) {
            updateAddTile(false);
        }
    }

    public void addVideos(ArrayList<MediaController.MediaEntry> videos) {
        // Only the first entry is used; an empty path shows the NoFiles toast and leaves the
        // screen as it was.
        MediaController.MediaEntry media = videos.get(0);
        mediaPath = media.path;
        if (TextUtils.isEmpty(mediaPath)) {
            ToastUtils2.showToast("NoFiles", R.string.NoFiles, context, 0);
            return;
        }
        durationSeconds = media.duration;

        ContentHolder holder = new ContentHolder();
        holder.extra = media.editedInfo;
        // Without edited info the duration taken from the entry is replaced by one read from the
        // file in loadVideoFrame, if that read succeeds.
        if (holder.extra == null) {
            needsDurationProbe = true;
        }
        holder.text = media.path;
        showVideoPlaceholder();
    }

    private void openVideoPreview(View view, BackupImageView photo, View targetView) {
        AndroidUtilities.hideKeyboard(targetView);

        // A missing path or a file that no longer exists makes the play button do nothing instead
        // of opening an empty viewer.
        if (TextUtils.isEmpty(mediaPath)) return;

        File f = new File(mediaPath);
        if (!f.exists()) return;

        MomentFileDM momentFileDM = new MomentFileDM();
        momentFileDM.setFileName(mediaPath);
        // Opens the shared viewer on the single video file (type 2) with a delete item, id 1; that
        // item's handling is given to MenuActionListener together with this tile's view.
        momentFileDM.setType(2);
        ArrayList<MomentFileDM> list = new ArrayList<>();
        list.add(momentFileDM);

        MomentMediaViewer viewer = MomentMediaViewer.getInstance();
        viewer.setParentActivity(getParentActivity());
        viewer.setSaveEnabled(true);
        viewer.setFullscreen(true);
        viewer.getActionBar().setBackDrawable(Theme.backIconDrawable);

        ActionBarMenu menu = viewer.getMenu();
        menu.clearItems();
        menu.addItem(1, R.drawable.btn_chatfiles_dele);
        View back = viewer.getActionBar().getBackButton();
        if (back != null) {
            back.setVisibility(View.VISIBLE);
        }
        viewer.getActionBar().setMenuListener(new MenuActionListener(this, view));
        viewer.openMedia(list, 0, new SourceImageProvider(this, photo));
    }

    private void removeVideoPreview(View view, View target) {
        // Undoes showVideoPlaceholder: the tile goes, the add button returns, mediaPath and the
        // picker's selection map are cleared, and the send button is recomputed.
        mediaGrid.removeView(view);
        mediaGrid.setVisibility(View.GONE);
        addPhotoFrame.setVisibility(View.VISIBLE);
        videoMode = false;

        updateSendButton();
        mediasLabel.setText(LocaleController.getString("Medias", R.string.Medias));
        mediaPath = null;
        selectedPhotos = new HashMap<Integer, MediaController.MediaEntry>();
    }

    private void applyPreviewBitmap(BackupImageView image) {
        image.setImageBitmap(previewBitmap);
    }

    /**
     * Runs off the UI thread. The extracted duration is in milliseconds and becomes whole seconds
     * by integer division, so "61500" gives 61.
     */
    private void loadVideoFrame(BackupImageView image) {
        previewBitmap = DrawableUtils.loadBitmap(mediaPath);
        if (needsDurationProbe) {
            MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
            String duration;
            try {
                mediaMetadataRetriever.setDataSource(mediaPath);
                duration = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            } finally {
                try {
                    mediaMetadataRetriever.release();
                } catch (Exception e) {
                    FileLog.e(e);
                }
            }
            // Missing or non-numeric metadata makes this throw; the exception is logged and
            // durationSeconds keeps its earlier value, usually the one from the picker entry.
            try {
                durationSeconds = Integer.valueOf(duration) / 1000;
            } catch (Exception e) {
                FileLog.e(e);
            }
            needsDurationProbe = false;
        }
        // A null frame leaves the placeholder image on the tile.
        if (previewBitmap != null) {
            AndroidUtilities.runOnUIThread(() -> applyPreviewBitmap(image));
        }
    }

    private void openGallery(View v) {
        // Closes the media sheet first. When checkStoragePermission reports no permission, request
        // code 20 is the one onRequestPermissionsResultFragment maps back to openAlbumPicker once
        // every grant succeeds.
        visibleDialog.dismiss();
        if (!AndroidUtilities.checkStoragePermission(getParentActivity(), 20)) {
            return;
        }
        openAlbumPicker();
    }

    private void openAlbumPicker() {
        PhotoAlbumPicker fragment = new PhotoAlbumPicker(false, false, true, null);
        Bundle args = new Bundle();
        // The current photo count is passed to the picker as currentSize.
        args.putInt("currentSize", photoPaths.size());
        fragment.setArguments(args);
        fragment.setDelegate(new PhotoAlbumPicker.PhotoAlbumPickerListener() {
            @Override
            public void onPickerClosed() {
                // When the in-app picker closes this way, the system chooser is opened in its
                // place.
                try {
                    Intent videoIntent = new Intent();
                    videoIntent.setType("video/*");
                    videoIntent.setAction(Intent.ACTION_GET_CONTENT);
                    // 1024 x 1024 x 1536 bytes, which is 1.5 GiB, is passed as the size limit to
                    // the video picker.
                    videoIntent.putExtra(android.provider.MediaStore.EXTRA_SIZE_LIMIT, 1024L * 1024L * 1536L);
                    Intent photoIntent = new Intent(Intent.ACTION_PICK);
                    photoIntent.setType("image/*");
                    // The chooser starts from the image picker and lists the video picker as an
                    // extra option. The result comes back with request code 1, which
                    // onActivityResult takes.
                    Intent chooserIntent = Intent.createChooser(photoIntent, null);
                    chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{videoIntent});
                    startActivityForResult(chooserIntent, 1);
                } catch (Exception e) {
                    FileLog.e(e);
                }
            }

            @Override
            public void onPhotosSelected(ArrayList<String> photos, ArrayList<String> captions, ArrayList<Integer> orientations, ArrayList<MediaController.MediaEntry> videos, ArrayList<ArrayList<TLRPC.MessageEntity>> entities, ArrayList<MediaController.PhotoEntry> photoEntries, HashMap<Integer, MediaController.MediaEntry> selected) {
                selectedPhotos = selected;
                // When the picker returns both videos and photos, the videos win and the photos
                // are ignored.
                if (videos != null && videos.size() > 0) {
                    addVideos(videos);
                } else if (photos != null && photos.size() > 0) {
                    addPhotos(photos);
                }
            }
        });
        presentFragment(fragment);
    }

    private Bitmap decodeBitmap(File file) throws Exception {
        return getMomentsController().decodeBitmap(file, true);
    }

    private void startCamera() {
        // The camera is refused during a video or voice call; each active kind of call shows its
        // own toast, so both can appear.
        if (!AndroidUtilities.isInVideoCall() && !AndroidUtilities.isInVoiceCall()) {
            showCameraAlert();
        } else {
            if (AndroidUtilities.isInVideoCall()) {
                AndroidUtilities.showToast(LocaleController.getString("VoIPOnVideoCall", R.string.VoIPOnVideoCall));
            }
            if (AndroidUtilities.isInVoiceCall()) {
                AndroidUtilities.showToast(LocaleController.getString("VoIPOnVoiceCall", R.string.VoIPOnVoiceCall));
            }
        }
    }

    /*发送动态 */
    @SuppressLint("CheckResult")
    private void sendMoment() {
        // The type is recomputed from the mode flags instead of read from the sendType field; this
        // local sendType shadows the field.
        int sendType = computeSendType();
        switch (sendType) {
            case TYPE_TEXT: {
                Schema.MomentInfo.Builder builder = Schema.MomentInfo.newBuilder();
                builder.setText(contentEdit.getText().toString());
                builder.setTextTp(sendType);
                // The state goes out as a string, for example "3" for the allow-list state.
                builder.setState("" + privacyState);
                if (locationInfo != null) {
                    Schema.Coordinate.Builder location = Schema.Coordinate.newBuilder();
                    location.setAddress(locationInfo.address);
                    location.setName(locationInfo.name);
                    // Coordinates are narrowed from double to float for the schema, which drops
                    // precision beyond float range.
                    location.setLat((float) locationInfo.lat);
                    location.setLng((float) locationInfo.lng);
                    builder.setCoordinate(location.build());
                }
                // Only the list that matches the state is sent, allowList with 3 and excludeList
                // with 4; both fields can still hold values from earlier choices, so the state
                // alone decides.
                if (privacyState == 3) builder.setStateList(allowList);
                if (privacyState == 4) builder.setStateList(excludeList);
                builder.setClientTime(getConnectionsManager().getCurrentTime());
                getMomentsController().sendTextMoment(builder, moment -> {
                    notifySendResult(0, moment);
                    return null;
                }, moment -> {
                    notifySendResult(1, moment);
                    return null;
                }, new ExceptionIgnorer(), false);
                break;
            }
            case TYPE_VIDEO: {
                // An empty video path returns from the whole method, so nothing is sent and the
                // draft is not cleared either.
                if (TextUtils.isEmpty(mediaPath)) return;
                Schema.MomentInfo.Builder builder = Schema.MomentInfo.newBuilder();
                // Video, photo and audio moments carry the user id; text, URL and game moments do
                // not set it here.
                builder.setUid(getUserConfig().getClientUserId());
                builder.setText(contentEdit.getText().toString());
                builder.setTextTp(sendType);
                builder.setState("" + privacyState);
                builder.setClientTime(getConnectionsManager().getCurrentTime());
                if (locationInfo != null) {
                    Schema.Coordinate.Builder location = Schema.Coordinate.newBuilder();
                    location.setAddress(locationInfo.address);
                    location.setName(locationInfo.name);
                    location.setLat((float) locationInfo.lat);
                    location.setLng((float) locationInfo.lng);
                    builder.setCoordinate(location.build());
                }
                if (privacyState == 3) builder.setStateList(allowList);
                if (privacyState == 4) builder.setStateList(excludeList);
                File file = new File(mediaPath);
                getMomentsController().sendVideoMoment(builder, file, new Function1<MomentDM, Unit>() {
                    @SuppressLint("CheckResult")
                    @Override
                    public Unit invoke(final MomentDM momentDM) {
                        notifySendResult(0, momentDM);
                        return null;
                    }
                }, new Function1<MomentDM, Unit>() {
                    @SuppressLint("CheckResult")
                    @Override
                    public Unit invoke(final MomentDM momentDM) {
                        notifySendResult(1, momentDM);
                        return null;
                    }
                }, new Function1<Throwable, Unit>() {
                    @Override
                    public Unit invoke(Throwable throwable) {
                        return null;
                    }
                }, false);
                break;
            }
            case TYPE_PHOTOS: {
                Schema.MomentInfo.Builder builder = Schema.MomentInfo.newBuilder();
                builder.setUid(getUserConfig().getClientUserId());
                builder.setText(contentEdit.getText().toString());
                builder.setTextTp(sendType);
                builder.setState("" + privacyState);
                if (locationInfo != null) {
                    Schema.Coordinate.Builder location = Schema.Coordinate.newBuilder();
                    location.setAddress(locationInfo.address);
                    location.setName(locationInfo.name);
                    location.setLat((float) locationInfo.lat);
                    location.setLng((float) locationInfo.lng);
                    builder.setCoordinate(location.build());
                }
                if (privacyState == 3) builder.setStateList(allowList);
                if (privacyState == 4) builder.setStateList(excludeList);
                builder.setClientTime(getConnectionsManager().getCurrentTime());

                // images are compressed off the main thread before upload; when that fails, they
                // are sent as chosen, so the moment is not lost with its draft already cleared
                List<File> chosen = new ArrayList<>();
                for (String path : photoPaths) chosen.add(new File(path));
                // fromCallable runs compressImages on the io scheduler, since subscribeOn takes
                // effect wherever it sits in the chain, and observeOn hands the list to the main
                // thread; any compression exception turns into the original file list through
                // onErrorReturnItem.
                Observable.fromCallable(this::compressImages)
                        .onErrorReturnItem(chosen)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe(list -> sendCompressedMoment(builder, list), new ThrowableIgnorer());
                break;
            }
            case TYPE_AUDIO: {
                Schema.MomentInfo.Builder builder = Schema.MomentInfo.newBuilder();
                builder.setUid(getUserConfig().getClientUserId());
                builder.setText(contentEdit.getText().toString());
                builder.setTextTp(sendType);
                builder.setState("" + privacyState);
                if (locationInfo != null) {
                    Schema.Coordinate.Builder location = Schema.Coordinate.newBuilder();
                    location.setAddress(locationInfo.address);
                    location.setName(locationInfo.name);
                    location.setLat((float) locationInfo.lat);
                    location.setLng((float) locationInfo.lng);
                    builder.setCoordinate(location.build());
                }

                if (privacyState == 3) builder.setStateList(allowList);
                if (privacyState == 4) builder.setStateList(excludeList);
                builder.setClientTime(getConnectionsManager().getCurrentTime());
                // The waveform is sent Base64 encoded with default flags, or as an empty string
                // when none exists; the duration goes out in milliseconds, so 12 seconds becomes
                // 12000.
                String wave = waveform != null ? Base64.encodeToString(waveform, 0) : "";
                File file = new File(audioPath);
                getMomentsController().sendAudioMoment(builder, file, moment -> {
                    notifySendResult(0, moment);
                    return null;
                }, moment -> {
                    notifySendResult(1, moment);
                    return null;
                }, new ThrowableIgnoringCallback(), false, wave, durationSeconds * 1000);
                break;
            }
            case TYPE_URL: {
                Schema.MomentInfo.Builder builder = Schema.MomentInfo.newBuilder();
                builder.setText(contentEdit.getText().toString());
                builder.setTextTp(sendType);
                builder.setState("" + privacyState);
                if (locationInfo != null) {
                    Schema.Coordinate.Builder location = Schema.Coordinate.newBuilder();
                    location.setAddress(locationInfo.address);
                    location.setName(locationInfo.name);
                    location.setLat((float) locationInfo.lat);
                    location.setLng((float) locationInfo.lng);
                    builder.setCoordinate(location.build());
                }
                if (privacyState == 3) builder.setStateList(allowList);
                if (privacyState == 4) builder.setStateList(excludeList);
                builder.setClientTime(getConnectionsManager().getCurrentTime());
                getMomentsController().sendUrlMoment(builder, url, urlDescription, urlFileKey, urlFileName, urlLabel, moment -> {
                    notifySendResult(0, moment);
                    return null;
                }, moment -> {
                    notifySendResult(1, moment);
                    return null;
                }, new ExceptionIgnorer(), false);
                break;
            }
            case TYPE_GAME: {
                Schema.MomentInfo.Builder builder = Schema.MomentInfo.newBuilder();
                builder.setText(contentEdit.getText().toString());
                builder.setTextTp(sendType);
                builder.setState("" + privacyState);

                if (locationInfo != null) {
                    Schema.Coordinate.Builder location = Schema.Coordinate.newBuilder();
                    location.setAddress(locationInfo.address);
                    location.setName(locationInfo.name);
                    location.setLat((float) locationInfo.lat);
                    location.setLng((float) locationInfo.lng);
                    builder.setCoordinate(location.build());
                }
                if (privacyState == 3) builder.setStateList(allowList);
                if (privacyState == 4) builder.setStateList(excludeList);
                builder.setClientTime(getConnectionsManager().getCurrentTime());

                // The game card carries title, icon and link from gameData, which has to be
                // non-null whenever game mode is on.
                Schema.GameInfo game = Schema.GameInfo.newBuilder()
                        .setTitle(gameData.getTitle())
                        .setIconUrl(gameData.getFriendIcon())
                        .setLinkUrl(gameData.getLink())
                        .build();
                builder.setGameInfo(game);

                getMomentsController().sendGameMoment(builder, moment -> {
                    notifySendResult(0, moment);
                    return null;
                }, moment -> {
                    notifySendResult(1, moment);
                    return null;
                }, new ExceptionIgnorer(), false);
                break;
            }
            default:
                break;
        }

        // The draft is cleared as soon as the send calls have been started, not when they
        // complete.
        getMomentPreferences().setMomentDraft("");//把动态草稿清掉
    }

    private void ensureCameraAlert() {
        // Builds the camera popup once and reuses it; createView releases any earlier popup first,
        // so a recreated view gets a new one.
        if (getParentActivity() == null) {
            return;
        }
        if (cameraAlert == null) {
            cameraAlert = new CameraAttachPopup(getParentActivity(), this);
            cameraAlert.setDelegate(new CameraAttachPopup.CameraAttachDelegate() {

                @Override
                public void onMediaSelected(final MediaController.MediaEntry photoEntry, final VideoEditedInfo videoEditedInfo) {
                    ArrayList<MediaController.MediaEntry> arrayList = new ArrayList<>();
                    ArrayList<String> photoPathList = new ArrayList<>();
                    arrayList.add(photoEntry);

                    // Edited info or the video flag routes the entry to addVideos; otherwise its
                    // path goes through addPhotos, and reaching MAX_PHOTOS removes the add tile.
                    if (videoEditedInfo != null || photoEntry.isVideo) {
                        addVideos(arrayList);
                    } else {
                        photoPathList.add(photoEntry.path);
                        addPhotos(photoPathList);
                        if (photoPaths.size() >= MAX_PHOTOS) {
                            updateAddTile(false);
                        }
                    }
                }

                @Override
                public void onCameraDismissed() {
                }

                @Override
                public void onCameraOpened() {
                    cameraAlert.initCamera(false);
                }
            });
        }
    }

    /*保存草稿*/
    private boolean confirmSaveDraft() {
        // Returns true when the keep-or-discard dialog was shown, telling callers not to close the
        // screen themselves. With nothing worth sending, any stored draft is cleared and false is
        // returned.
        if (!photoMode && !videoMode && !audioMode && !urlMode && !gameMode && !sharedFromExternal) {
            textMode = contentEdit.getText().toString().trim().length() > 0;
        }

        int type = computeSendType();
        // -1 means no media and no non-blank text, so there is nothing to keep.
        if (type != -1) {
            AlertDialog2.AlertDialogBuilder builder = new AlertDialog2.AlertDialogBuilder(getParentActivity());
            builder.setMessage(LocaleController.getString("savemomentdraft", R.string.savemomentdraft));
            builder.setPositiveButton(LocaleController.getString("Keep", R.string.Keep), this::saveDraft);
            // Discard removes the stored draft and closes, posting the same mini-program notice as
            // saveDraft.
            builder.setNegativeButton(LocaleController.getString("Notkeep", R.string.Notkeep), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    getMomentPreferences().clearMomentDraft();
                    finishFragment();
                    if (fromMiniProgram) {
                        getNotificationCenter().postNotificationName(NotificationCenter.miniProgramMomentDismissed);
                    }
                }
            });
            showDialog(builder.create());
            return true;
        }
        getMomentPreferences().clearMomentDraft();
        return false;
    }

    /*销毁弹板 */
    private void dismissSheet(View view) {
        // Cancel handler of the media sheet; visibleDialog is the sheet that showMediaPicker put
        // up.
        visibleDialog.dismiss();
    }

    private void removeMedia(String path, View view) {
        photoPaths.remove(path);
        mediaGrid.removeView(view);
        // Removing the last photo returns to the empty state: photo mode off, grid hidden, add
        // button back and the generic Medias label.
        if (photoPaths.size() == 0) {
            updateAddTile(false);
            photoMode = false;
            updateSendButton();
            mediaGrid.setVisibility(View.GONE);
            addPhotoFrame.setVisibility(View.VISIBLE);
            mediasLabel.setText(LocaleController.getString("Medias", R.string.Medias));
        } else {
            updateAddTile(true);
        }
    }

    @Override
    public boolean onBackPressed() {
        // Back closes, in this order, the video overlay, the comment input's popup and then the
        // draft dialog; each returns false to keep the screen. Only with nothing to save does the
        // base class handle back.
        if (VideoOverlay.getInstance().isShowing()) {
            VideoOverlay.getInstance().dismiss();
            return false;
        }
        if (commentInput != null && commentInput.isPopupShowing()) {
            commentInput.hidePopup(true);
            return false;
        }
        if (confirmSaveDraft()) {
            return false;
        }
        return super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (commentInput != null) {
            commentInput.onOrientationChanged(newConfig.orientation);
        }

        // Landscape caps the text field at 110 dp; portrait goes back to MAX_INPUT_HEIGHT_DP.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (contentEdit != null) {
                contentEdit.setMaxHeight(AndroidUtilities.dp2(110));
            }
        } else {
            if (contentEdit != null) {
                contentEdit.setMaxHeight(AndroidUtilities.dp2(MAX_INPUT_HEIGHT_DP));
            }
        }
    }

    @SuppressLint({"SetTextI18n", "ClickableViewAccessibility", "InflateParams"})
    @Override
    public View createView(final Context context) {
        // Kept for later inflations in addPhotos, showVideoPlaceholder and the photo-taken event
        // handler.
        this.context = context;

        actionBar.setAnimationsEnabled(true);
        actionBar.setTitle(LocaleController.getString("Moments", R.string.Moments));
        actionBar.setTitleColor(Theme.getColor(Theme.key_actionBarTitle));
        actionBar.setBackIconResource(R.drawable.ic_ab_back);

        actionBar.setMenuListener(new ActionBarView.ActionBarMenuListener() {
            @Override
            public void onMenuItemClick(int id) {
                // Id -1 runs the same draft check as back; id 1 is the send view added to the
                // right menu below.
                if (id == -1) {
                    if (!confirmSaveDraft()) {
                        finishFragment();
                    }
                } else if (id == 1) {
                    if (!photoMode && !videoMode && !audioMode && !sharedFromExternal) {
                        textMode = contentEdit.getText().toString().trim().length() > 0;
                    }
                    int sendType = computeSendType();
                    // With nothing to send the field is shaken and the screen stays open.
                    if (sendType == -1) {
                        vibrateAndShake();
                        return;
                    }

                    // momentSendStarted is posted before sendMoment starts the upload, so
                    // listeners hear of the send before any status event.
                    MomentsSendActivity.this.getNotificationCenter().postNotificationName(NotificationCenter.momentSendStarted);
                    sendMoment();

                    // For a share from another app, control goes back to that app first; this
                    // screen then closes after 500 ms when opened from a mini program, or on the
                    // next handler pass otherwise.
                    if (sharedFromExternal) {//外部应用分享
                        openReferrerApp();
                        ApplicationLoader.applicationHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                finishFragment();
                            }

                        }, fromMiniProgram ? 500 : 0);

                    } else {
                        if (arguments != null) {
                            fromSource = arguments.getInt("from", 0);
                        }

                        if (fromSource == 1) {
                            finishFragment(false);
                            getNotificationCenter().postNotificationName(NotificationCenter.momentSendScreenClosed);
                        } else if (fromSource == 0) {
                            finishFragment();
                        }
                    }
                }
            }
        });

        ActionBarMenu menu = actionBar.getRightMenu();
        sendButton = new TextView(context);
        sendButton.setText(LocaleController.getString("SendMoment", R.string.SendMoment));
        sendButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        sendButton.setTextColor(Theme.getColor("location_momentLocationCancle"));
        sendButton.setGravity(Gravity.CENTER_VERTICAL);
        // Menu id 1 ties this view to the send branch of the menu listener above.
        menu.addItemWithView(1, sendButton);//添加右边按钮

        LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) sendButton.getLayoutParams();
        params1.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params1.gravity = Gravity.CENTER_VERTICAL;
        // The sheet is built here so it exists before any tap can open it.
        createSheetView();

        // A popup left from an earlier view of this fragment is dismissed and released, so
        // ensureCameraAlert creates a fresh one bound to the new view.
        if (cameraAlert != null) {
            try {
                if (cameraAlert.isShowing()) {
                    cameraAlert.dismiss();
                }
            } catch (Exception ignore) {

            }

            cameraAlert.releaseCamera();
            cameraAlert = null;
        }
        GuidanceHelper.showGuide(currentAccount, context, 4, 2);
        /*容器*/
        fragmentView = new ContainerLayout(context) {

            // Caches the comment input's measured height for the popup sizes in onMeasure.
            int inputHeight = 0;

            @Override
            public boolean dispatchTouchEvent(MotionEvent ev) {
                // Asks every ancestor not to intercept this screen's touches; the request travels
                // up the whole parent chain.
                getParent().requestDisallowInterceptTouchEvent(true);
                return super.dispatchTouchEvent(ev);
            }

            @SuppressLint("RtlHardcoded")
            @Override
            protected void onLayout(boolean changed, int l, int t, int r, int b) {
                final int count = getChildCount();
                final int parentLeft = l;
                final int parentRight = r;
                final int parentBottom = b;

                final int keyboardHeight = getKeyboardHeight();
                // With the keyboard height at most 20 dp, treated as closed, and not on a tablet,
                // the emoji panel's height is kept free at the bottom so bottom-aligned children
                // sit above it.
                final int emojiPadding = keyboardHeight <= AndroidUtilities.dp(20) && !AndroidUtilities.isTabletMode ? commentInput.getEmojiPadding() : 0;

                setBottomClip(emojiPadding);

                for (int i = 0; i < count; i++) {
                    final View child = getChildAt(i);
                    if (child.getVisibility() != GONE) {

                        final FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) child.getLayoutParams();

                        final int width = child.getMeasuredWidth();
                        final int height = child.getMeasuredHeight();
                        int childLeft;
                        int childTop;

                        int gravity = lp.gravity;
                        // -1 means no gravity was set; such a child is placed top-left.
                        if (gravity == -1) {
                            gravity = Gravity.TOP | Gravity.LEFT;
                        }

                        // absoluteGravity holds the vertical bits (mask 0x70) and verticalGravity
                        // the horizontal ones (mask 7); the switches below use them that way.
                        final int absoluteGravity = gravity & 0x70;
                        final int verticalGravity = gravity & 7;

                        switch (verticalGravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
                            case Gravity.CENTER_HORIZONTAL:
                                childLeft = (parentRight - parentLeft - width) / 2 + lp.leftMargin - lp.rightMargin;
                                break;
                            case Gravity.RIGHT:
                                childLeft = parentRight - width - lp.rightMargin;
                                break;
                            case Gravity.LEFT:
                            default:
                                childLeft = lp.leftMargin;
                        }

                        switch (absoluteGravity) {
                            case Gravity.TOP:
                                childTop = lp.topMargin + getPaddingTop();
                                break;
                            case Gravity.CENTER_VERTICAL:
                                childTop = (parentBottom - emojiPadding - t - height) / 2 + lp.topMargin - lp.bottomMargin;
                                break;
                            case Gravity.BOTTOM:
                                // Example: bottom 2000, top 0, emoji padding 600 and a 120 px
                                // child without margin give childTop 1280, just above the panel.
                                childTop = parentBottom - emojiPadding - t - height - lp.bottomMargin;
                                break;
                            default:
                                childTop = lp.topMargin;
                        }

                        // Popup views go directly under the input on phones, and just above it on
                        // tablets, overlapping it by 1 dp.
                        if (commentInput.isPopupView(child)) {
                            if (AndroidUtilities.isTabletMode) {
                                childTop = commentInput.getTop() - child.getMeasuredHeight() + AndroidUtilities.dp(1);
                            } else {
                                childTop = commentInput.getBottom();
                            }
                        } else if (child == actionBar) {
                            // The action bar ignores the top padding and its margin, and is laid
                            // out from the very top.
                            childTop = 0;
                        }

                        child.layout(childLeft, childTop, childLeft + width, childTop + height);
                    }
                }

                notifyHeightChanged();
            }

            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                // The container takes its full spec size. heightSize then loses the top padding,
                // the visible action bar and, with the keyboard closed on a phone, the emoji
                // panel; that reduced value only sizes tablet popups, while other children are
                // measured against the original spec.
                int widthSize = View.MeasureSpec.getSize(widthMeasureSpec);
                int heightSize = View.MeasureSpec.getSize(heightMeasureSpec);

                setMeasuredDimension(widthSize, heightSize);

                heightSize -= getPaddingTop();

                measureChildWithMargins(actionBar, widthMeasureSpec, 0, heightMeasureSpec, 0);
                int actionBarHeight = actionBar.getMeasuredHeight();

                if (actionBar.getVisibility() == VISIBLE) {
                    heightSize -= actionBarHeight;
                }

                final int keyboardHeight = getKeyboardHeight();
                if (keyboardHeight <= AndroidUtilities.dp(20) && !AndroidUtilities.isTabletMode) {
                    heightSize -= commentInput.getEmojiPadding();
                }

                final int count = getChildCount();
                // The input is measured before the loop because the popup heights depend on
                // inputHeight.
                measureChildWithMargins(commentInput, widthMeasureSpec, 0, heightMeasureSpec, 0);
                inputHeight = commentInput.getMeasuredHeight();

                for (int i = 0; i < count; i++) {
                    final View child = getChildAt(i);
                    if (child != null && child.getVisibility() != GONE) {

                        if (child == commentInput || child == actionBar) {//跳过了输入框和actionbar
                            continue;
                        }

                        if (commentInput.isPopupView(child)) {
                            if (AndroidUtilities.isTabletMode) {
                                // Small tablets cap the popup at 320 dp or the space above the
                                // input, whichever is smaller.
                                if (AndroidUtilities.isSmallTablet()) {
                                    final int width = widthSize;
                                    int height = AndroidUtilities.dp(320);
                                    int inputBottom =
                                            heightSize - inputHeight + actionBarHeight - AndroidUtilities.statusBarHeight + getPaddingTop();
                                    child.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                                            View.MeasureSpec.makeMeasureSpec(Math.min(height, inputBottom),
                                                    View.MeasureSpec.EXACTLY));
                                } else {
                                    final int width = widthSize;
                                    child.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                                            View.MeasureSpec.makeMeasureSpec(
                                                    heightSize - inputHeight + actionBarHeight - AndroidUtilities.statusBarHeight + getPaddingTop(),
                                                    View.MeasureSpec.EXACTLY));
                                }
                            } else {
                                final int width = widthSize;
                                // On phones the popup gets exactly the height from its own layout
                                // params.
                                child.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(child.getLayoutParams().height, View.MeasureSpec.EXACTLY));
                            }
                        } else {
                            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
                        }
                    }
                }
            }
        };
        ContainerLayout frameLayout = (ContainerLayout) fragmentView;
        frameLayout.setBackgroundColor(Theme.getColor("actionBarDefault"));

        NestedScrollView scrollView = new NestedScrollView(context, null);
        frameLayout.addView(scrollView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.RIGHT | Gravity.TOP,
                0, 0, 0, 44));

        LinearLayout contentView = new LinearLayout(context);
        contentView.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(contentView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));

        FrameLayout contentFrame = new FrameLayout(this.context);
        contentFrame.setBackgroundColor(Theme.getColor("windowBackgroundWhite"));
        contentView.addView(contentFrame, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));

        contentEdit = new ContentEditText(context) {
            @Override
            public boolean dispatchTouchEvent(MotionEvent ev) {
                getParent().requestDisallowInterceptTouchEvent(true);
                return super.dispatchTouchEvent(ev);
            }
        };
        // Every change to the text passes through filterUtf8, which caps the whole content at 3000
        // UTF-8 bytes.
        contentEdit.setFilters(new InputFilter[]{
                (source, start, end, dest, dstart, dend) -> filterUtf8(source, start, end, dest, dstart, dend)
        });
        contentEdit.setHint(LocaleController.getString("WriteSomething", R.string.WriteSomething));
        contentEdit.setGravity((LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT) | Gravity.TOP);
        contentEdit.setHintTextColor(Theme.getColor("moment_sendHintTextColor"));
        contentEdit.setTextColor(Theme.getColor("moment_sendTextColor"));
        contentEdit.setMinHeight(AndroidUtilities.dp2(110));
        contentEdit.setMaxHeight(AndroidUtilities.dp2(MAX_INPUT_HEIGHT_DP));
        contentEdit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        contentEdit.setBackgroundDrawable(null);
        contentEdit.setCursorColor(Theme.getColor("location_momentLocationCancle"));
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @RequiresApi(api = 19)
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Keeps the send button in step with text-only moments as the user types or clears
                // the field.
                updateSendButton();
            }
        });
        contentFrame.addView(contentEdit, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, Gravity.LEFT | Gravity.TOP,
                19, 10, 19, 10));

        View shadowCell = new ShadowCell(this.context, AndroidUtilities.dp(20));
        contentView.addView(shadowCell, LayoutHelper.createLinearWithGravity(LayoutHelper.MATCH_PARENT, 20, Gravity.LEFT | Gravity.TOP, 0, 0, 0, 0));
        shadowCell.setBackgroundColor(Theme.getColor("actionBarDefault"));
        LinearLayout containerLayout = new LinearLayout(context);
        contentView.addView(containerLayout, LayoutHelper.createLinearWithMargins(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT,
                0, 0, 0, 0));
        containerLayout.setOrientation(LinearLayout.VERTICAL);

        /*链接分享*/
        urlContainer = new FrameLayout(this.context);
        containerLayout.addView(urlContainer, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));

        urlContainer.setBackgroundColor(Theme.getColor("windowBackgroundWhite"));
        urlContainer.setVisibility(View.GONE);

        View linkItem = LayoutInflater.from(this.context).inflate(R.layout.viewstub_urlbody, null);
        urlContainer.addView(linkItem, LayoutHelper.createFrameWithGravity(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL));

        urlImageView = linkItem.findViewById(R.id.urlImageIv);
        urlContentView = linkItem.findViewById(R.id.urlContentTv);
        loadingAnimation = linkItem.findViewById(R.id.urlAnimationView);
        loadingAnimation.setRepeatMode(ValueAnimator.RESTART);
        loadingAnimation.setRepeatCount(ValueAnimator.INFINITE);
        try {
            // The loading animation is read synchronously from the assets; when that fails the
            // view stays without a composition and only a warning is logged.
            LottieComposition composition = LottieCompositionFactory.fromAssetSync(context,
                    "json/anim/url_parse_loading.json").getValue();
            if (composition != null) {
                loadingAnimation.setComposition(composition);
            }
        } catch (Exception e) {
            FileLog.w("Animation load failed");
        }

        mediaLayout = new LinearLayout(context);
        mediaLayout.setOrientation(LinearLayout.VERTICAL);
        mediaLayout.setBackgroundColor(Theme.getColor("windowBackgroundWhite"));
        containerLayout.addView(mediaLayout, LayoutHelper.createLinearWithMargins(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT,
                0, 0, 0, 0));

        //分享媒体文字
        mediasLabel = new TextView(context);
        mediasLabel.setText(LocaleController.getString("Medias", R.string.Medias));
        mediasLabel.setTextColor(Theme.getColor(Theme.key_sendItemHintText));
        mediaLayout.addView(mediasLabel, LayoutHelper.createLinearWithGravity(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT,
                LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT, LocaleController.isRTL ? 0 : 15, 5,
                LocaleController.isRTL ? 15 : 0, 0));

        addPhotoFrame = new FrameLayout(context);
        addPhotoFrame.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_select_media));

        ImageView addPhotoImage = new ImageView(context);
        addPhotoImage.setImageDrawable(Theme.getTintedDrawable(this.context, R.drawable.btn_addpictrue,
                Theme.getColor("location_momentLocationCancle")));
        addPhotoFrame.addView(addPhotoImage, LayoutHelper.createFrameWithGravity(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER));
        addPhotoFrame.setOnClickListener(v -> showMediaPicker());
        // Inserted at index 1, after the label; the audio container added later at the same index
        // pushes it to 2, giving label, audio, add button and grid.
        mediaLayout.addView(addPhotoFrame, 1, LayoutHelper.createLinearWithGravity(100, 100,
                LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT, LocaleController.isRTL ? 0 : 15, 5,
                LocaleController.isRTL ? 15 : 0, 15));

        addTile = new FrameLayout(context);
        addTile.setBackground(ContextCompat.getDrawable(context, R.drawable.bg_select_media));
        addTile.setOnClickListener(v -> showMediaPicker());
        ImageView addImage = new ImageView(context);
        addImage.setImageDrawable(Theme.getTintedDrawable(this.context, R.drawable.btn_addpictrue,
                Theme.getColor("location_momentLocationCancle")));
        addTile.addView(addImage, LayoutHelper.createFrameWithGravity(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER));
        // The tag is how updateAddTile tells this tile apart from the media tiles in the grid.
        addTile.setTag("addView");
        addTile.setVisibility(View.GONE);

        //录音
        audioContainer = (FrameLayout) LayoutInflater.from(this.context).inflate(R.layout.friend_circle_audio, null);
        audioView = (AudioPlayView2) audioContainer.findViewById(R.id.momentsend_audioView);
        ((ImageView) audioContainer.findViewById(R.id.deleteAudio)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deleting the recording stops playback, brings the add button back, leaves audio
                // mode and removes the recorded file from storage.
                if (audioPlayer != null) {
                    audioPlayer.stop();
                }
                audioContainer.setVisibility(View.GONE);
                addPhotoFrame.setVisibility(View.VISIBLE);
                audioMode = false;
                updateSendButton();
                mediasLabel.setText(LocaleController.getString("Image/Video", R.string.Medias));
                if (audioPath != null) {
                    File file = new File(audioPath);
                    if (file.exists()) {
                        file.delete();
                    }
                    audioPath = null;
                }
            }
        });
        audioContainer.setVisibility(View.GONE);
        audioContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping toggles the recording: it pauses when this same file is playing,
                // otherwise starts or resumes it through the AudioPlayer singleton with the stored
                // duration. While audioPlayer is null, before any recording or restore, the tap
                // does nothing.
                if (audioPlayer != null) {
                    File file = new File(audioPath);
                    boolean paused = AudioPlayer.getInstance().isPaused();
                    File playingFile = AudioPlayer.getInstance().getPlayingFile();
                    if (playingFile != null && playingFile.getAbsolutePath().equals(file.getAbsolutePath()) && !paused) {
                        AudioPlayer.getInstance().pause(file);
                    } else {
                        AudioPlayer.getInstance().play(UserConfig.selectedAccount, file, audioView, durationSeconds);
                    }
                }
            }
        });
        mediaLayout.addView(audioContainer, 1, LayoutHelper.createLinearWithGravity(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT,
                LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT, LocaleController.isRTL ? 0 : 15, 5,
                LocaleController.isRTL ? 15 : 0, 15));

        //网格显示媒体
        mediaGrid = new MediaGridView(context, 10, 10, 0, 0);
        mediaGrid.setVisibility(View.GONE);
        mediaLayout.addView(mediaGrid, LayoutHelper.createLinearWithMargins(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT,
                10, 0, 10, 15));

        View shadowCell1 = new ShadowCell(this.context, AndroidUtilities.dp(20));
        containerLayout.addView(shadowCell1, LayoutHelper.createLinearWithMargins(LayoutHelper.MATCH_PARENT, 20,
                0, 0, 0, 0));
        shadowCell1.setBackgroundColor(Theme.getColor("actionBarDefault"));

        //分享范围
        shareRow = new LinearLayout(context);
        shareRow.setOrientation(LinearLayout.HORIZONTAL);
        containerLayout.addView(shareRow, LayoutHelper.createLinearWithMargins(LayoutHelper.MATCH_PARENT, 40,
                0, 0, 0, 0));
        shareRow.setBackgroundColor(Theme.getColor("windowBackgroundWhite"));

        privacyIcon = new ImageView(context);
        shareRow.addView(privacyIcon, LayoutHelper.createLinearWithGravity(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_VERTICAL,
                19, 0, 0, 0));
        privacyIcon.setScaleType(ImageView.ScaleType.CENTER);
        privacyIcon.setImageDrawable(Theme.getTintedDrawable(this.context, R.drawable.icon_whocansee, Theme.getColor(Theme.key_sendItemIcon)));

        shareLabel = new TextView(context);
        shareRow.addView(shareLabel, LayoutHelper.createLinearWithGravity(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_VERTICAL,
                10, 0, 0, 0));
        shareLabel.setText(LocaleController.getString("Share To", R.string.ShareTo));
        shareLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        shareLabel.setTextColor(Theme.getColor("moment_sendItemTextColor"));

        privacyLabel = new TextView(context);
        privacyLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        shareRow.addView(privacyLabel, LayoutHelper.createLinearWithGravity(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT,
                Gravity.RIGHT | Gravity.CENTER_VERTICAL, 50, 0, 17, 0));
        privacyLabel.setText(LocaleController.getString("Public", R.string.PublicState));
        privacyLabel.setGravity(Gravity.RIGHT);
        privacyLabel.setEllipsize(TextUtils.TruncateAt.END);
        privacyLabel.setMaxLines(1);
        Drawable right = ContextCompat.getDrawable(context, R.drawable.icon_right);
        right.setBounds(0, 0, right.getIntrinsicWidth(), right.getIntrinsicHeight());
        privacyLabel.setCompoundDrawables(null, null, right, null);
        privacyLabel.setTextColor(Theme.getColor(Theme.key_sendItemHintText));

        shareRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // The privacy picker counts states from 0 while privacyState counts from 1, hence
                // the minus one here and the mapping in onPrivacyChosen.
                bundle.putInt("state", privacyState - 1);
                bundle.putIntegerArrayList("list", privacyIds);
                SharePrivacyFragment fragment = new SharePrivacyFragment(bundle);
                fragment.setDelegate(new SharePrivacyFragment.PrivacySelectionDelegate() {

                    @Override
                    public void onPrivacyChosen(int state, ArrayList<Integer> ids, String allowList, String excludeList) {
                        // The caption joins each chosen user's first name and, when present, last
                        // name, separated by commas: users "A B" and "C" give "A B, C". It is
                        // rebuilt for every state but shown only for 3 and 4.
                        StringBuilder builder = new StringBuilder();
                        privacyIds = ids;
                        for (int i = 0; i < ids.size(); i++) {
                            int id = ids.get(i);
                            //根据id 获取用户名
                            builder.append(getMessagesController().getUser(id).first_name);
                            String lastName = getMessagesController().getUser(id).last_name;
                            if (!TextUtils.isEmpty(lastName)) {
                                builder.append(" ");
                                builder.append(lastName);
                            }

                            if (i < ids.size() - 1) {
                                builder.append(", ");
                            }
                        }

                        sharedCaption = builder.toString();
                        if (state == 0) {
                            privacyLabel.setText(LocaleController.getString("Public", R.string.PublicState));
                            privacyState = 1;
                        } else if (state == 1) {
                            privacyLabel.setText(LocaleController.getString("Private", R.string.privateState));
                            privacyState = 2;
                        } else if (state == 2) {
                            privacyLabel.setText(sharedCaption);
                            // Only the list for the chosen state is replaced; the other keeps its
                            // earlier value, and sendMoment picks between them by privacyState.
                            MomentsSendActivity.this.allowList = allowList;
                            privacyState = 3;
                        } else if (state == 3) {
                            String except = LocaleController.getString("Except", R.string.ExceptWho);
                            SpannableStringBuilder ssb = new SpannableStringBuilder(except);
                            ssb.append("  " + sharedCaption);
                            // Only the Except prefix gets the 15 sp span in colour 0xFFFF3B30; the
                            // names that follow keep the label's own style.
                            ssb.setSpan(new TextAppearanceSpan(null, 0, AndroidUtilities.sp(15),
                                    ColorStateList.valueOf(0xFFFF3B30), null), 0, except.length(),
                                    Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                            privacyLabel.setText(ssb);
                            MomentsSendActivity.this.excludeList = excludeList;
                            privacyState = 4;
                        }
                    }
                });
                //打开选择界面
                presentFragment(fragment);
            }
        });

        View shadowCell2 = new ShadowCell(this.context, AndroidUtilities.dp(1));
        containerLayout.addView(shadowCell2, LayoutHelper.createLinearWithMargins(LayoutHelper.MATCH_PARENT, 1,
                0, 0, 0, 0));
        shadowCell2.setBackgroundColor(Theme.getColor("actionBarDefault"));

        LinearLayout locationLayout = new LinearLayout(this.context);
        locationLayout.setOrientation(LinearLayout.HORIZONTAL);
        containerLayout.addView(locationLayout, LayoutHelper.createLinearWithMargins(LayoutHelper.MATCH_PARENT, 40,
                0, 0, 0, 0));
        locationLayout.setBackgroundColor(Theme.getColor("windowBackgroundWhite"));

        ImageView locationIcon = new ImageView(context);
        locationLayout.addView(locationIcon, LayoutHelper.createLinearWithGravity(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_VERTICAL,
                19, 0, 0, 0));
        locationIcon.setScaleType(ImageView.ScaleType.CENTER);
        locationIcon.setImageDrawable(Theme.getTintedDrawable(this.context, R.drawable.icon_location, Theme.getColor(Theme.key_sendItemIcon)));

        TextView locationText = new TextView(context);
        locationLayout.addView(locationText, LayoutHelper.createLinearWithGravity(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_VERTICAL,
                10, 0, 0, 0));
        locationText.setText(LocaleController.getString("location", R.string.location));
        locationText.setTextSize(15);
        locationText.setTextColor(Theme.getColor("moment_sendItemTextColor"));

        locationLabel = new TextView(context);
        locationLayout.addView(locationLabel, LayoutHelper.createLinearWithGravity(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT,
                Gravity.CENTER_VERTICAL, 10, 0, 17, 0));
        locationLabel.setMaxLines(1);
        locationLabel.setEllipsize(TextUtils.TruncateAt.END);
        locationLabel.setGravity(Gravity.RIGHT);
        locationLabel.setTextSize(15);
        Drawable locationRight = ContextCompat.getDrawable(context, R.drawable.icon_right);
        // Same drawable resource as the privacy arrow, so that arrow's intrinsic size serves for
        // these bounds.
        locationRight.setBounds(0, 0, right.getIntrinsicWidth(), right.getIntrinsicHeight());
        locationLabel.setCompoundDrawables(null, null, locationRight, null);
        locationLabel.setTextColor(Theme.getColor("moment_sendItemTextColor"));

        locationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MomentLocationActivity fragment = new MomentLocationActivity(null);
                fragment.locationDelegate = info -> {
                    // A null result from the location screen clears both the chosen location and
                    // its label; otherwise the label gets the name, a bullet, then the address
                    // through TextAppender.
                    if (info != null) {
                        locationInfo = info;
                        TextAppender.append(new StringBuilder().append(info.name).append(" \u2022 "), info.address, locationLabel);
                    } else {
                        locationInfo = null;
                        locationLabel.setText("");
                    }
                };

                MomentsSendActivity.this.presentFragment(fragment);
            }
        });
        // The comment input wraps contentEdit and this container, which asks it for emoji padding
        // and popup views during measure and layout.
        commentInput = new CommentInputView(this.getParentActivity(), frameLayout, null,
                false, contentEdit, null);
        frameLayout.addView(commentInput, LayoutHelper.createFrameWithGravity(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.BOTTOM | Gravity.LEFT));
        commentInput.prepare();

        // In portrait the input bar starts invisible; in landscape it is told the orientation
        // right away so it lays out for it.
        if (context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
            commentInput.setVisibility(View.INVISIBLE);
        } else {
            commentInput.onOrientationChanged(Configuration.ORIENTATION_LANDSCAPE);
        }

        // An external share fills in its text, or else parses its URL, or else shows its game
        // card, and the stored draft is left alone in all three cases.
        if (sharedFromExternal) {
            if (!TextUtils.isEmpty(sharedText)) {
                contentEdit.setText(sharedText);
            } else if (!TextUtils.isEmpty(url)) {
                loadUrlShare();
            } else if (gameData != null) {
                loadGameShare();
            }
        } else {
            restoreDraft();
        }

        // Final sync of the send button once the content above has been loaded.
        updateSendButton();
        return fragmentView;
    }

    @Override
    public boolean onFragmentCreate() {
        // Reads the share arguments: "shared" marks a share from another app and makes createView
        // skip the draft, while "url", "text", "referrerHost" and the serialised "game" supply
        // that share's content.
        if (arguments != null) {
            sharedFromExternal = arguments.getBoolean("shared", false);
            url = arguments.getString("url", "");
            sharedText = arguments.getString("text", "");
            referrerHost = arguments.getString("referrerHost", "");
            gameData = (GameWebView.ShareGameData) arguments.getSerializable("game");
            fromMiniProgram = getArguments().getBoolean(EXTRA_FROM_MINI_PROGRAM, false);
        }

        // PhotoViewer stays in moment mode until onFragmentDestroy switches it back.
        PhotoViewer.getInstance().setMomentMode(true);
        notificationCenter = getNotificationCenter();
        // Each observer added here has a matching removeObserver in onFragmentDestroy; adding an
        // event without removing it would keep delivering that event to this fragment after it is
        // gone.
        notificationCenter.addObserver(this, NotificationCenter.momentAudioRecorded);
        notificationCenter.addObserver(this, NotificationCenter.momentAudioProgress);
        notificationCenter.addObserver(this, NotificationCenter.momentAudioPlaybackFinished);
        notificationCenter.addObserver(this, NotificationCenter.momentPhotoTaken);
        notificationCenter.addObserver(this, NotificationCenter.momentVideoRecorded);
        notificationCenter.addObserver(this, NotificationCenter.momentMediaUpdated);
        return true;
    }

    @Override
    public void onFragmentDestroy() {
        super.onFragmentDestroy();

        if (cameraAlert != null) {
            cameraAlert.releaseCamera();
        }

        // Posted on every destroy, whether or not a moment was sent.
        getNotificationCenter().postNotificationName(NotificationCenter.momentSendScreenClosed);
        Log.d(TAG, "onFragmentDestroy: ");
        notificationCenter.removeObserver(this, NotificationCenter.momentAudioRecorded);
        notificationCenter.removeObserver(this, NotificationCenter.momentAudioProgress);
        notificationCenter.removeObserver(this, NotificationCenter.momentAudioPlaybackFinished);
        notificationCenter.removeObserver(this, NotificationCenter.momentPhotoTaken);
        notificationCenter.removeObserver(this, NotificationCenter.momentVideoRecorded);
        notificationCenter.removeObserver(this, NotificationCenter.momentMediaUpdated);

        // Stops any playback of the recording started from the audio tile.
        AudioPlayer.getInstance().stop();
        PhotoViewer.getInstance().setMomentMode(false);
        AndroidUtilities.removeAdjustResize(this.getParentActivity(), classGuid);
        if (cameraAlert != null) {
            cameraAlert.releaseCamera();
        }

        gameData = null;
        GuidanceHelper.hideGuide(4);
        // The floating window comes back only when the screen was not opened from a mini program.
        if (!fromMiniProgram) {
            FloatWindowManager.showFloatWindow();
        }
        // Cancels thumbnail decodes from addPhotos that are still running.
        disposables.dispose();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The input loses focus while the fragment is paused, and the camera popup is told its
        // capture was released.
        if (commentInput != null) {
            commentInput.onPause();
            commentInput.setFieldFocused(false);
        }

        if (cameraAlert != null) {
            cameraAlert.onCaptureReleased();
        }
    }

    public void setDelegate(TlResponse delegate) {
        this.delegate = delegate;
    }

    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        if (id == NotificationCenter.momentAudioRecorded) {
            // Arguments are the player, the duration in seconds and the recorded samples; null
            // samples mean the recording was too short, and only a toast is shown.
            if (args[2] == null) {
                AndroidUtilities.showCenterToast(LocaleController.getString("RecordTimeTooShort", R.string.RecordTimeTooShort));
                return;
            }
            audioPlayer = (AudioPlayer) args[0];
            durationSeconds = (int) args[1];//媒体时间
            showProgress();
            // The waveform is computed off the UI thread behind the progress dialog, then audio
            // mode is entered back on the UI thread.
            new Thread() {
                @Override
                public void run() {
                    audioPath = audioPlayer.getRecordPath();
                    /*录音音频波形数组*/
                    short[] samples = (short[]) args[2];
                    waveform = MediaController.getInstance().getWaveform(samples, samples.length);
                    AndroidUtilities.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            dismissProgress();
                            enterAudioMode();
                        }
                    });
                }
            }.start();
        } else if (id == NotificationCenter.momentAudioProgress) {
            // args[1] carries the playback position, truncated to an int for the display.
            float duration = (float) args[1];
            if (audioView != null) {
                audioView.updateTime((int) duration);
            }
            // After playback has finished, the next progress event snaps the display back to zero
            // once.
            if (pendingPause) {
                if (audioView != null) {
                    audioView.updateTime(0);
                }
                pendingPause = false;
            }
        } else if (id == NotificationCenter.momentAudioPlaybackFinished) {
            if (audioView != null) {
                audioView.updateTime(0);
            }
            audioPlayer.cleanupPlayer(false, true);
            pendingPause = true;
        } else if (id == NotificationCenter.momentPhotoTaken) {
            final String photoPath = (String) args[0];
            if (TextUtils.isEmpty(photoPath)) return;
            // A camera photo switches the other modes off and is appended to photoPaths before its
            // tile exists, so photoIndex is its final index: the fourth photo gets 3.
            photoMode = true;
            audioMode = false;
            videoMode = false;
            textMode = false;
            photoPaths.add(photoPath);
            updateSendButton();
            int photoIndex = photoPaths.size() - 1;

            addPhotoFrame.setVisibility(View.GONE);
            mediaGrid.setVisibility(View.VISIBLE);
            View view = LayoutInflater.from(context).inflate(R.layout.friendcircle_photos, null);
            BackupImageView photo = view.findViewById(R.id.photo);
            photo.setImageBitmap(ImageLoader.loadBitmap(photoPath, null, 400, 400, true));
            photo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openMediaViewer(photo, photoIndex);
                }
            });

            ImageView close = view.findViewById(R.id.close);
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    removeMedia(photoPath, view);
                }
            });
            addMediaView(view);
            mediasLabel.setText(LocaleController.getString("Images", R.string.Images));
        } else if (id == NotificationCenter.momentVideoRecorded) {
            // args[1] is the recorded video's path and args[2] its duration in seconds.
            mediaPath = (String) args[1];
            durationSeconds = (int) args[2];
            enterVideoMode();
        } else if (id == NotificationCenter.momentMediaUpdated) {
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the system chooser opened when the album picker closes: the chosen
        // file is taken as the picker's video or photo would be. A photo is copied into the
        // cache; a video, which may be large, is read where it is stored.
        if (requestCode == 1 && resultCode == android.app.Activity.RESULT_OK && data != null && data.getData() != null) {
            // The content resolver's MIME type decides the route: anything starting with "video/"
            // goes to addVideos, everything else, an unknown type included, is treated as a photo.
            String type = ApplicationLoader.applicationContext.getContentResolver().getType(data.getData());
            boolean video = type != null && type.startsWith("video/");
            String path = video ? AndroidUtilities.getPath(data.getData()) : MediaController.copyToCache(data.getData(), "jpg");
            if (video) {
                ArrayList<MediaController.MediaEntry> videos = new ArrayList<>();
                videos.add(new MediaController.MediaEntry(0, 0, 0L, path, 0, true));
                addVideos(videos);
            } else {
                ArrayList<String> photos = new ArrayList<>();
                photos.add(path);
                addPhotos(photos);
            }
        }
    }

    @Override
    public void onRequestPermissionsResultFragment(int requestCode, String[] permissions, int[] grantResults) {
        // An empty result or any denied permission ends here without a message. Code 19 comes from
        // the camera option in the media sheet, 20 from openGallery.
        if (grantResults == null || grantResults.length <= 0) {
            return;
        }
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }
        if (requestCode == 19) {
            startCamera();
        } else if (requestCode == 20) {
            openAlbumPicker();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Adjust-resize is requested while this screen is visible and removed again in
        // onFragmentDestroy.
        AndroidUtilities.requestAdjustResize(this.getParentActivity(), classGuid);
        // With a full set of nine photos the add tile is kept hidden after returning from another
        // screen.
        if (photoPaths.size() == 9) {
            updateAddTile(false);
        }
        if (commentInput != null) {
            commentInput.onResume();
        }

        if (cameraAlert != null) {
            cameraAlert.onShown();
        }
    }

    @Override
    protected void onTransitionAnimationStart(boolean isOpen, boolean backward) {
        // Coming back to this screen in landscape shows the comment input again; opening it posts
        // momentSendScreenOpened with false.
        if (backward && getParentActivity() != null) {
            if (getParentActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                commentInput.setVisibility(View.VISIBLE);
            }
        } else if (isOpen) {
            getNotificationCenter().postNotificationName(NotificationCenter.momentSendScreenOpened, Boolean.FALSE);
        }
    }

    /*恢复草稿 */
    private void restoreDraft() {
        // Rebuilds the editor from the single stored draft: text first, then the media of its type
        // through the same methods live input uses, then privacy and location.
        String draftJson = getMomentPreferences().getMomentDraft();
        if (!TextUtils.isEmpty(draftJson)) {
            MomentDraft momentDraft = (MomentDraft) JsonUtils.fromJson(draftJson, MomentDraft.class);
            contentEdit.setText(momentDraft.content);

            if (momentDraft.sendType == TYPE_TEXT) {
                textMode = true;
            } else if (momentDraft.sendType == TYPE_URL) {
                url = momentDraft.url;
                loadUrlShare();
            } else if (momentDraft.sendType == TYPE_GAME) {
                gameData = momentDraft.gameData;
                loadGameShare();
            } else if (momentDraft.sendType == TYPE_VIDEO) {
                String filename = momentDraft.files.get(0);
                // If the saved path names no existing file, restoring stops here, and
                // neither privacy nor location is applied.
                if (!new java.io.File(filename).exists()) return;

                durationSeconds = momentDraft.duration;
                mediaPath = filename;
                enterVideoMode();
            } else if (momentDraft.sendType == TYPE_PHOTOS) {
                // addPhotos drops paths whose files are gone; if none remain, restoring stops
                // before privacy and location.
                addPhotos(momentDraft.files);
                if (photoPaths.size() == 0) return;
            } else if (momentDraft.sendType == TYPE_AUDIO) {
                String filename = momentDraft.files.get(0);
                if (!new java.io.File(filename).exists()) return;

                durationSeconds = momentDraft.duration;
                audioPath = filename;
                waveform = momentDraft.waveByte;
                // audioPlayer is set to the singleton so the audio tile's tap-to-play handler also
                // works for a restored recording.
                audioPlayer = AudioPlayer.getInstance();
                enterAudioMode();
            }

            // The next computeSendType call overwrites this from the mode flags that the branches
            // above set.
            sendType = momentDraft.sendType;
            int state = momentDraft.statePrivacy;
            if (state != DEFAULT_PRIVACY_STATE) {
                this.privacyIds = momentDraft.ids;
                this.privacyState = state;
                String caption = this.sharedCaption = momentDraft.permissionText;
                this.allowList = momentDraft.alList;
                this.excludeList = momentDraft.notList;
                // State 4 rebuilds the same prefixed label as onPrivacyChosen, since only the
                // caption was saved.
                if (state == 4) {
                    String except = LocaleController.getString("Except", R.string.ExceptWho);
                    SpannableStringBuilder ssb = new SpannableStringBuilder(except);
                    ssb.append("  " + momentDraft.permissionText);
                    ssb.setSpan(new TextAppearanceSpan(null, 0, AndroidUtilities.sp(15),
                            ColorStateList.valueOf(0xFFFF3B30), null), 0, except.length(),
                            Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    privacyLabel.setText(ssb);
                } else {
                    // States 2 and 3 show the saved text as it is: the Private label or the names
                    // caption.
                    privacyLabel.setText(caption);
                }
            }

            MomentLocationActivity.LocationInfo info = momentDraft.location;
            // A saved location is restored with the same name-and-address label the location
            // picker sets.
            if (info != null) {
                locationInfo = info;
                TextAppender.append(new StringBuilder().append(locationInfo.name).append(" \u2022 "), locationInfo.address, locationLabel);
            }
        }
    }

    @SuppressLint("InflateParams")
    private void createSheetView() {
        // Built once per createView and reused by every showMediaPicker; each option dismisses the
        // shown sheet through visibleDialog before acting.
        sheetView = LayoutInflater.from(context).inflate(R.layout.choise_send_media_type, null);
        View divider1 = sheetView.findViewById(R.id.divider1);
        View divider2 = sheetView.findViewById(R.id.divider2);
        View divider3 = sheetView.findViewById(R.id.divider3);
        divider1.setBackgroundColor(Theme.getColor("key_global_divider"));
        divider2.setBackgroundColor(Theme.getColor("key_global_divider"));
        divider3.setBackgroundColor(Theme.getColor("key_global_divider"));
        LinearLayout layoutCamera = (LinearLayout) sheetView.findViewById(R.id.layoutCamera);
        TextView useCamera = (TextView) sheetView.findViewById(R.id.useCamera);
        useCamera.setTextColor(Theme.getColor("moment_sendItemTextColor"));
        useCamera.setBackgroundColor(Theme.getColor("windowBackgroundWhite"));
        useCamera.setText(LocaleController.getString("camera", R.string.camera));
        TextView tvImageOrVideo = (TextView) sheetView.findViewById(R.id.tvImageOrVideo);
        tvImageOrVideo.setTextColor(Theme.getColor(Theme.key_sendItemHintText));
        tvImageOrVideo.setBackgroundColor(Theme.getColor("windowBackgroundWhite"));
        tvImageOrVideo.setText(LocaleController.getString("ImageOrVideo", R.string.ImageOrVideo));
        imageOption = (TextView) sheetView.findViewById(R.id.useImage);
        imageOption.setTextColor(Theme.getColor("moment_sendItemTextColor"));
        imageOption.setBackgroundColor(Theme.getColor("windowBackgroundWhite"));
        imageOption.setText(LocaleController.getString("ChooseImage", R.string.ChooseImage));
        TextView useRecord = (TextView) sheetView.findViewById(R.id.useRecord);
        useRecord.setTextColor(Theme.getColor("moment_sendItemTextColor"));
        useRecord.setBackgroundColor(Theme.getColor("windowBackgroundWhite"));
        useRecord.setText(LocaleController.getString("Record", R.string.Record));
        recordContainer = sheetView.findViewById(R.id.userRecordContainer);
        TextView cancelText = (TextView) sheetView.findViewById(R.id.cancle);
        cancelText.setTextColor(Theme.getColor("moment_sendItemTextColor"));
        cancelText.setBackgroundColor(Theme.getColor("windowBackgroundWhite"));
        cancelText.setText(LocaleController.getString("Cancel", R.string.Cancel));
        ((TextView) sheetView.findViewById(R.id.cancle)).setOnClickListener(MomentsSendActivity.this::dismissSheet);
        useRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The recorder opens as a new fragment; the finished recording reaches this screen
                // through the momentAudioRecorded event handled in didReceivedNotification.
                visibleDialog.dismiss();
                VoiceRecordFragment fragment = new VoiceRecordFragment();
                MomentsSendActivity.this.presentFragment(fragment);
            }
        });
        layoutCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                visibleDialog.dismiss();
                // Collects the camera permission plus any missing media permissions; if any are
                // missing, all of them are requested with code 19 and the camera opens later from
                // the permission callback.
                ArrayList<String> permissions = new ArrayList<>();
                permissions.clear();
                if (MomentsSendActivity.this.getParentActivity().checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    permissions.add(Manifest.permission.CAMERA);
                }
                String[] array = AndroidUtilities.getMissingMediaPermissions(MomentsSendActivity.this.getParentActivity());
                for (int a = 0; a < array.length; a++) {
                    permissions.add(array[a]);
                }
                //如果缺少权限
                if (permissions.size() > 0) {
                    MomentsSendActivity.this.getParentActivity().requestPermissions(permissions.toArray(new String[permissions.size()]), 19);
                    return;
                }
                startCamera();
            }
        });
        imageOption.setOnClickListener(this::openGallery);
    }

    private void openMediaViewer(BackupImageView photo, int position) {
        AndroidUtilities.hideKeyboard(photo);
        // The changed flag and the file list start fresh for each opening, so deletes from an
        // earlier viewing are not replayed.
        photosChanged = false;
        mediaFiles.clear();
        for (int i = 0; i < photoPaths.size(); i++) {
            MomentFileDM file = new MomentFileDM();
            file.setFileName(photoPaths.get(i));
            file.setType(1);
            mediaFiles.add(file);
        }

        selectedIndex = position;
        MomentMediaViewer mediaViewer = MomentMediaViewer.getInstance();
        mediaViewer.setParentActivity(getParentActivity());
        mediaViewer.getActionBar().setBackgroundColor(Color.parseColor("#66000000"));
        mediaViewer.getActionBar().setBackDrawable(Theme.backIconDrawable);
        View back = MomentMediaViewer.getInstance().getActionBar().getBackButton();
        if (back != null) {
            back.setVisibility(View.VISIBLE);
        }
        ActionBarMenu menu = mediaViewer.getMenu();
        menu.clearItems();
        // Item id 1 is the delete button; any other id, back included, closes the viewer.
        menu.addItem(1, R.drawable.btn_chatfiles_dele);

        mediaViewer.getActionBar().setMenuListener(new ActionBarView.ActionBarMenuListener() {
            @Override
            public void onMenuItemClick(int id) {
                if (id == 1) {
                    BottomSheet.BottomSheetBuilder bottomSheet = new BottomSheet.BottomSheetBuilder(getParentActivity(), false);
                    LinearLayout linearLayoutView = new LinearLayout(getParentActivity());
                    linearLayoutView.setOrientation(LinearLayout.VERTICAL);
                    TextView cancel = new TextView(getParentActivity());
                    cancel.setTextSize(AndroidUtilities.dp(5));
                    cancel.setGravity(Gravity.CENTER);
                    cancel.setTextColor(Theme.getColor("moment_itemContentText"));
                    cancel.setText(LocaleController.getString("Cancel", R.string.Cancel));
                    cancel.setOnClickListener(this::dismissMenu);
                    linearLayoutView.addView(cancel, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 50));
                    TextView deleteTextView = new TextView(getParentActivity());
                    deleteTextView.setTextSize(AndroidUtilities.dp(5));
                    deleteTextView.setGravity(Gravity.CENTER);
                    deleteTextView.setText(LocaleController.getString("Delete", R.string.Delete));
                    deleteTextView.setTextColor(Theme.getColor("key_personalinfo_icon_red_delete_color"));
                    deleteTextView.setOnClickListener(this::deleteMedia);
                    linearLayoutView.addView(deleteTextView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 50));
                    bottomSheet.setCustomView(linearLayoutView);
                    showDialog(bottomSheet.create());
                } else {
                    MomentMediaViewer.getInstance().closeViewer(true);
                }
            }

            private void dismissMenu(View v) {
                dismissCurrentDialog();
            }

            private void deleteMedia(View v) {
                // Delete removes the same index from photoPaths and mediaFiles, refreshes the
                // viewer and marks the set as changed; the grid itself is rebuilt only when the
                // viewer hides. An index past the end does nothing.
                if (selectedIndex < photoPaths.size()) {
                    photoPaths.remove(selectedIndex);
                    mediaFiles.remove(selectedIndex);
                    MomentMediaViewer.getInstance().updateMedia(mediaFiles, selectedIndex);
                    photosChanged = true;
                    dismissCurrentDialog();
                }
            }
        });

        mediaViewer.openMedia(mediaFiles, position, new MomentMediaViewer.MediaViewerListener() {
            @Override
            public void willHidePhotoViewer() {
                // Rebuilds the grid from mediaFiles: photoPaths is cleared and refilled through
                // addPhotos, so paths whose files vanished are dropped as well.
                if (photosChanged) {//图片改变
                    photoPaths.clear();
                    ArrayList<String> list = new ArrayList<>();
                    for (MomentFileDM fileDM : mediaFiles) {
                        list.add(fileDM.getFileName());
                    }
                    mediaGrid.removeAllViews();
                    addPhotos(list);
                    if (photoPaths.size() == 0) {
                        updateAddTile(false);
                        photoMode = false;
                        updateSendButton();
                        mediaGrid.setVisibility(View.GONE);
                        addPhotoFrame.setVisibility(View.VISIBLE);
                        mediasLabel.setText(LocaleController.getString("Medias", R.string.Medias));
                    } else {
                        updateAddTile(true);
                    }
                }
            }

            @Override
            public boolean cancelButtonPressed() {
                return false;
            }

            @Override
            public MomentMediaViewer.MediaViewerPosition getPlaceForPhoto(int index) {
                // Only the photo the viewer was opened from has a position for the open and close
                // animation; every other index returns null.
                if (index != position) {
                    return null;
                }
                int[] coords = new int[2];
                photo.getLocationInWindow(coords);
                MomentMediaViewer.MediaViewerPosition object = new MomentMediaViewer.MediaViewerPosition();
                object.viewX = coords[0];
                // Window coordinates of the tile; its image receiver's current bitmap serves as
                // the animation thumbnail.
                object.viewY = coords[1] - 0;

                object.parentView = photo;
                object.thumb = (object.imageReceiver = photo.getImageReceiver()).getBitmap();
                object.size = -1;
                object.radius = photo.getRoundRadius();
                object.scale = photo.getScaleX();
                return object;
            }

            @Override
            public void willSwitchFromPhoto(int index) {
                selectedIndex = index;
            }

            @Override
            public Bitmap getThumbForPhoto(int index) {
                // Relies on the grid's children being in the same order as photoPaths, with the
                // add tile, if any, after the last photo.
                return ((BackupImageView) mediaGrid.getChildAt(index).findViewById(R.id.photo)).getImageReceiver().getBitmap();
            }

            @Override
            public void updatePhotoAtIndex(int index) {

            }
        });
    }

    @SuppressLint("DefaultLocale")
    private void enterAudioMode() {
        // Audio excludes every other mode; the tile first shows the full duration, before any
        // playback.
        addPhotoFrame.setVisibility(View.GONE);
        audioContainer.setVisibility(View.VISIBLE);
        audioView.updateTime(durationSeconds);
        mediasLabel.setText(LocaleController.getString("Record", R.string.Record));
        audioMode = true;
        textMode = false;
        videoMode = false;
        photoMode = false;
        updateSendButton();
    }

    private void enterVideoMode() {
        // Video excludes every other mode; showVideoPlaceholder builds the tile and starts the
        // frame load.
        showVideoPlaceholder();
        mediasLabel.setText(LocaleController.getString("Videos", R.string.Videos));
        videoMode = true;
        audioMode = false;
        textMode = false;
        photoMode = false;
        updateSendButton();
    }

    private void openUrl(View v) {
        BrowserLauncher.openUrl(getParentActivity(), url);
    }

    private Unit onUrlParsed(Operating.ParseUrlReply reply) {
        // Marks URL mode, which makes the moment sendable, and normalises url before it is sent or
        // opened by a tap on the card.
        loadingAnimation.cancelAnimation();
        loadingAnimation.setVisibility(View.GONE);
        urlMode = true;
        urlLabel = reply.getLabel();
        url = TextLinkifier.normalizeUrl(url);
        urlContainer.setOnClickListener(this::openUrl);
        String description = reply.getPage().getDescription();
        String title = reply.getPage().getTitle();
        String siteName = reply.getPage().getSiteName();
        // The text falls back to the title and then to the site name: an empty description with
        // title "News" gives "News", and both empty give the site name.
        if (TextUtils.isEmpty(description)) {
            if (TextUtils.isEmpty(title)) {
                description = siteName;
            } else {
                description = title;
            }
        }
        urlDescription = description;
        urlContentView.setText(description);
        // A preview image is downloaded only when the reply carries photo data and both its key
        // and its name are non-empty; otherwise the empty-link image is shown.
        if (!reply.getPhoto().getData().isEmpty()) {
            urlFileKey = reply.getPhoto().getFKey();
            urlFileName = reply.getPhoto().getFName();

            urlImageView.setRoundRadius(AndroidUtilities.dp(6));
            MomentFileDM momentFile = new MomentFileDM();
            momentFile.setFileKey(urlFileKey);
            momentFile.setFileName(urlFileName);
            if (!TextUtils.isEmpty(momentFile.getFileKey()) && !TextUtils.isEmpty(momentFile.getFileName())) {
                getMomentsController().downloadFile(momentFile, file -> setUrlImage(file), new ThrowableIgnoringCallback(),
                        new NullFloatFunction(), 0);
            } else {
                urlImageView.setImageResource(R.drawable.img_url_empty);
            }
        } else {
            urlImageView.setImageResource(R.drawable.img_url_empty);
        }
        updateSendButton();
        return null;
    }

    private Unit setUrlImage(File file) {
        urlImageView.setImage(file.getPath(), "100_100", null);
        return null;
    }

    // posts the send result on the main thread after a short delay
    @SuppressLint("CheckResult")
    private void notifySendResult(int status, MomentDM moment) {
        // Status 1, reported by the second callback of each send call, also notifies the delegate.
        // The timer's error path posts the same momentSendStatus event, so listeners get the
        // status either way, but without the delegate call.
        TimeUnit unit = TimeUnit.MILLISECONDS;
        Observable.timer(200L, unit)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.functions.Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        getNotificationCenter().postNotificationName(NotificationCenter.momentSendStatus, status, moment);
                        if (status == 1 && delegate != null) {
                            delegate.onSendCompleted();
                        }
                    }
                }, error -> postSendEvent(status, moment, error));
        // Mini-program opens also get miniProgramMomentSendStatus with the same status, whether
        // the timer succeeds or fails.
        if (fromMiniProgram) {
            Observable.timer(200L, unit)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(f -> postUpdateEvent(status, moment, f),
                            t -> postUpdateError(status, moment, t));
        }
    }

    private void postUpdateEvent(int status, MomentDM moment, Long f) throws Exception {
        getNotificationCenter().postNotificationName(NotificationCenter.miniProgramMomentSendStatus, status, moment);
    }

    private void postUpdateError(int status, MomentDM moment, Throwable error) throws Exception {
        getNotificationCenter().postNotificationName(NotificationCenter.miniProgramMomentSendStatus, status, moment);
    }

    final void updateSendButton() {
        // Changes the button only when its enabled state actually flips, so the many calls from
        // the text watcher leave it alone otherwise.
        this.computeSendType();
        if (this.sendType == -1 && this.sendButton.isEnabled()) {
            this.sendButton.setEnabled(false);
            sendButton.setTextColor(Theme.getColor("moment_sendHintTextColor"));
        } else if (this.sendType != -1 && !this.sendButton.isEnabled()) {
            this.sendButton.setEnabled(true);
            sendButton.setTextColor(Theme.getColor("location_momentLocationCancle"));
        }
    }

    private int computeSendType() {
        // Modes are checked in a fixed order, photos, audio, video, URL, game, and text counts
        // only when no mode is set. Example: urlMode with any text gives 6; no mode and blank text
        // gives -1. The result is stored in sendType as well as returned.
        if (photoMode) {
            sendType = TYPE_PHOTOS;
        } else if (audioMode) {
            sendType = TYPE_AUDIO;
        } else if (videoMode) {
            sendType = TYPE_VIDEO;
        } else if (urlMode) {
            sendType = TYPE_URL;
        } else if (gameMode) {
            sendType = TYPE_GAME;
        } else {
            if (contentEdit.getText().toString().trim().length() > 0) {
                sendType = TYPE_TEXT;
            } else {
                sendType = -1;
            }
        }
        return sendType;
    }

    @Override
    public ThemeDescription[] getThemeDescriptions() {
        new ThemeDescription.ThemeDescriptionDelegate() {
            @Override
            public void didSetColor(String key, int color) {
                contentEdit.setHintTextColor(color);
            }
        };

        // Each entry ties a view property to a theme colour key, so a theme change recolours that
        // view without rebuilding the screen.
        return new ThemeDescription[]{
                new ThemeDescription(fragmentView, ThemeDescription.FLAG_BACKGROUND, null, null, null, null, "moment_windowBackgroundColor"),
                new ThemeDescription(actionBar, ThemeDescription.FLAG_BACKGROUND, null, null, null, null, "momentLocaionActionBar"),

                new ThemeDescription(actionBar, ThemeDescription.FLAG_AB_ITEMSCOLOR, null, null, null, null, "actionBarDefaultIcon"),
                new ThemeDescription(actionBar, ThemeDescription.FLAG_AB_TITLECOLOR, null, null, null, null, "actionBarDefaultTitle"),
                new ThemeDescription(actionBar, ThemeDescription.FLAG_AB_SELECTORCOLOR, null, null, null, null, "actionBarDefaultSelector"),

                new ThemeDescription(sendButton, ThemeDescription.FLAG_TEXTCOLOR, null, null, null, null, "actionBarDefaultTitle"),

                new ThemeDescription(contentEdit, ThemeDescription.FLAG_TEXTCOLOR, null, null, null, null, "moment_sendTextColor"),
                new ThemeDescription(contentEdit, ThemeDescription.FLAG_HINTTEXTCOLOR, null, null, null, null, "moment_sendHintTextColor"),
                new ThemeDescription(contentEdit, ThemeDescription.FLAG_BACKGROUNDFILTER, null, null, null, null, "moment_sendInputBackgroundColor"),

                new ThemeDescription(mediaLayout, ThemeDescription.FLAG_BACKGROUND, null, null, null, null, "moment_sendItemBackgroundColor"),
                new ThemeDescription(shareRow, ThemeDescription.FLAG_BACKGROUND, null, null, null, null, "moment_sendItemBackgroundColor"),
                new ThemeDescription(mediasLabel, ThemeDescription.FLAG_TEXTCOLOR, null, null, null, null, "moment_sendItemTextColor"),
                new ThemeDescription(privacyLabel, ThemeDescription.FLAG_TEXTCOLOR, null, null, null, null, "moment_sendItemTextColor"),
                new ThemeDescription(shareLabel, ThemeDescription.FLAG_TEXTCOLOR, null, null, null, null, "moment_sendItemTextColor"),
                new ThemeDescription(privacyIcon, ThemeDescription.FLAG_IMAGECOLOR, null, null, null, null, "moment_sendItemTextColor")
        };
    }
}
