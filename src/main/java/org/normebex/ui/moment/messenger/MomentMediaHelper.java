/*
 * Holds the shared helpers of the moments feed and media viewer behind one lazily created
 * instance. Per-account feed state (the cached moment list, position, visible position and offset)
 * lives in sparse arrays keyed by UserConfig.selectedAccount, so each getter must run under the
 * same selected account as its setter. For a moment's file it opens the file, copies it into a
 * public Pictures folder, sends it to chats, and builds long-press sheets. For image files those
 * sheets first try to read a QR code in the background, and the decoded text is routed to web
 * login, payment or the browser. The rest builds popup menus and selector drawables, and formats
 * post times, durations, names and emoji ranges.
 */
package org.normebex.ui.moment.messenger;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.Base64;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import android.annotation.SuppressLint;

import org.normebex.messenger.AndroidUtilities;
import org.normebex.messenger.ApplicationLoader;
import org.normebex.messenger.BaseFrameView;
import org.normebex.messenger.DiscoveryMoment;
import org.normebex.messenger.FileLog;
import org.normebex.messenger.LocaleController;
import org.normebex.messenger.MediaController;
import org.normebex.messenger.MessagesController;
import org.normebex.messenger.SendMessagesHelper;
import org.normebex.messenger.ToastUtils2;
import org.normebex.messenger.UserConfig;
import org.normebex.messenger.Utilities;
import org.normebex.messenger.browser.BrowserLauncher;
import org.normebex.messenger.config.AppConfigs2;
import org.normebex.messenger.wallet.WalletErrors;
import org.normebex.tgnet.TLRPC;
import org.normebex.ui.ActionBar.AlertDialog2;
import org.normebex.ui.ActionBar.BaseFragment;
import org.normebex.ui.ActionBar.BottomSheet;
import org.normebex.ui.ActionBar.Theme;
import org.normebex.ui.LaunchActivity;
import org.normebex.ui.MomentMediaViewer;
import org.normebex.ui.ShareFragment;
import org.normebex.ui.VirtualCurrencyActivity;
import org.normebex.ui.components.LayoutHelper;
import org.normebex.ui.components.ResultCallback;
import org.normebex.ui.components.dialog.LoadingDialog;
import org.normebex.ui.components.qrCode.QrScanResult;
import org.normebex.ui.moment.MomentManager;
import org.normebex.ui.moment.db.dbmodel.MomentDM;
import org.normebex.ui.moment.db.dbmodel.MomentFileDM;
import org.normebex.ui.moment.util.RxTransformers;
import org.normebex.ui.ptactivities.QrLoginFragment;

import qrdecoder.DecodeHintsHolder;

import x260ky.m720gs.a2m0t.wz00h.R;

/**
 * The per-account maps below belong to whichever instance is used; the one from getInstance is the
 * shared instance the rest of this class reaches through SingletonHolder.
 */
public class MomentMediaHelper {
    /** How far the feed's header was scrolled when the feed closed; the next feed starts its bar from it. */
    public static int headerScrollY;


    /**
     * Feed position per account index; getPosition falls back to 0 when the current account has no
     * entry.
     */
    private SparseArray<Integer> position = new SparseArray<>();
    /**
     * Visible item position per account index, read back as 0 when absent.
     */
    private SparseArray<Integer> visiblePosition = new SparseArray<>();
    /**
     * Scroll offset per account index, read back as 0 when absent.
     */
    private SparseArray<Integer> offset = new SparseArray<>();
    /**
     * Created once on the first acquireWakeLock and reused by every later acquire and release.
     */
    private PowerManager.WakeLock wakeLock;
    /**
     * One toast kept across calls, so showToast swaps its text instead of stacking new toasts.
     */
    private Toast toast;
    /**
     * Last status-bar mode applied by setStatusBarLight; starts false, so a first call with false
     * changes nothing.
     */
    private boolean statusBarLight = false;

    /**
     * Cached feed per account; setMoments stores a copy of the caller's list here.
     */
    private SparseArray<ArrayList<MomentDM>> moments = new SparseArray<>();

    /**
     * Fetched from the system on the first copyToClipboard and kept afterwards.
     */
    private ClipboardManager clipboardManager;

    public static int selectedIndex = 0;

    /**
     * These values match the literals the code compares file types against: 1 image (QR sheets,
     * save), 2 video (isVideo when sharing), 3 audio (getCircleDir).
     */
    public static final int TYPE_IMAGE = 1;
    public static final int TYPE_VIDEO = 2;
    public static final int TYPE_AUDIO = 3;
    public static final int TYPE_FILE = 4;
    public static final int TYPE_LINK = 5;

    /**
     * showMediaOptions reports 0, 1 and 2 to OptionClickListener, the same values as OPTION_SAVE,
     * OPTION_SHARE and OPTION_DELETE.
     */
    public static final int OPTION_SAVE = 0;
    public static final int OPTION_SHARE = 1;
    public static final int OPTION_DELETE = 2;
    public static final int OPTION_COPY = 3;
    public static final int OPTION_REPORT = 4;


    /**
     * Popup menu entry; id is what PopupActionListener.onSelect receives when the entry is tapped,
     * title is the shown label.
     */
    public static class MenuItem2 {
        public int id;
        public String title;

        public MenuItem2(int id, String title) {
            this.id = id;
            this.title = title;
        }
    }

    public interface MomentMenuListener {
        void onAction();
    }
    /**
     * Receives the tapped row and its option id (0 save, 1 share, 2 delete) from the sheet built
     * by showMediaOptions; dismissing the sheet is left to the listener.
     */
    public interface OptionClickListener {
        void onOptionSelected(View v,int actionId);
    }
    /**
     * Holder idiom: the JVM initializes this nested class once, on the first getInstance, so
     * concurrent first calls still get the same instance.
     */
    private static class SingletonHolder {
        private static final MomentMediaHelper INSTANCE = new MomentMediaHelper();
    }

    public static MomentMediaHelper getInstance() {
        return SingletonHolder.INSTANCE;
    }

    //半角转全角
    public static String toFullWidth(String input) {
        // Converts ASCII to full-width forms: a space becomes U+3000 and each printable character
        // from 0x21 to 0x7E is shifted by 65248 (0xFEE0), so 'A' (65) becomes 65313, the
        // full-width A. Control characters, DEL and non-ASCII characters are kept; a null input
        // throws NullPointerException from toCharArray.
        char[] chars = input.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            char c = chars[i];
            if (c == ' ') {
                chars[i] = '\u3000';
            } else if (c < '\u007f' && c > ' ') {
                chars[i] = (char) (c + 65248);
            }
        }
        return new String(chars);
    }

    /**
     * Fetches the pictures of the moments' files (their thumbnails where they have one) into the
     * cache, so the feed shows them as soon as it binds them.
     */
    public void preloadMoments(int account, List<MomentDM> moments) {
        // The fetch controller is per account, so files are requested for the account the moments
        // belong to.
        org.normebex.messenger.MomentsProtoController controller = org.normebex.messenger.MomentsProtoController.Companion.getInstance(account);
        for (MomentDM moment : moments) {
            for (MomentFileDM file : moment.getFiles()) {
                // Audio is skipped, and so is any file already on disk; both callbacks discard
                // their result, so a failed fetch here stays silent.
                if (!file.isAudio() && file.getFileIfExist() == null) {
                    controller.fetchMomentFile(file, f -> null, e -> null);
                }
            }
        }
    }

    /**
     * Opens a moment's file (its video) in the app the system offers for its type; a file not
     * downloaded yet gets the same "please download" alert as saving it.
     */
    public void openFile(Context context, BaseFragment baseFragment, File file) {
        // A missing or not yet downloaded file gets only the alert; nothing is launched.
        if (file == null || !file.exists()) {
            AlertDialog2.Builder builder = new AlertDialog2.Builder(context);
            builder.setTitle(LocaleController.getString("AppName", R.string.AppName));
            builder.setPositiveButton(LocaleController.getString("OK", R.string.OK), null);
            builder.setMessage(LocaleController.getString("PleaseDownload", R.string.PleaseDownload));
            builder.show();
            return;
        }
        String extension = android.webkit.MimeTypeMap.getFileExtensionFromUrl(file.getName());
        String type = android.webkit.MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        android.content.Intent intent = new android.content.Intent(android.content.Intent.ACTION_VIEW);
        // A content URI from the FileProvider is used because newer Android versions reject plain
        // file URIs handed to other apps.
        intent.setDataAndType(FileProvider.getUriForFile(context, "x260ky.m720gs.a2m0t.wz00h.provider", file), type != null ? type : "*/*");
        // Without this grant the receiving app could not read the content URI.
        intent.addFlags(android.content.Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            context.startActivity(intent);
        } catch (android.content.ActivityNotFoundException e) {
            FileLog.e(e);
        }
    }

    /**
     * Copies the file into the gallery folder off the main thread and shows the loading dialog
     * once the copy succeeds. When checkStoragePermission returns false the method stops here, and
     * the same save runs from the callback handed to it with request code 153. The observable
     * emits only on success and never errors, so a failed copy shows no dialog here; saveToGallery
     * itself toasts only for denied permissions.
     */
    @SuppressLint("CheckResult")
    public void scan(Context context, BaseFragment baseFragment, File file) {
        if(file!=null) {
            if (!AndroidUtilities.checkStoragePermission(baseFragment, 153, (requestCode, permissions, grantResults) -> {
                Observable.<String>create(emitter -> {
                    // SingletonHolder.INSTANCE is the shared helper; saveToGallery runs on the io
                    // scheduler, the dialog on the main thread.
                    if (SingletonHolder.INSTANCE.saveToGallery(file)) {
                        emitter.onNext("");
                    }
                }).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(value -> {
                            LoadingDialog loadingDialog = new LoadingDialog(context);
                            baseFragment.showDialog(loadingDialog);
                            loadingDialog.restartAnimation();
                        });
            })) {
                return;
            }
            Observable.<String>create(emitter -> {
                if (SingletonHolder.INSTANCE.saveToGallery(file)) {
                    emitter.onNext("");
                }
            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(value -> {
                        LoadingDialog loadingDialog = new LoadingDialog(context);
                        baseFragment.showDialog(loadingDialog);
                        loadingDialog.restartAnimation();
                    });
        }else{
            AlertDialog2.Builder builder = new AlertDialog2.Builder(context);
            builder.setTitle(LocaleController.getString("AppName", R.string.AppName));
            builder.setPositiveButton(LocaleController.getString("OK", R.string.OK), null);
            builder.setMessage(LocaleController.getString("PleaseDownload",R.string.PleaseDownload));
            builder.show();
        }
    }

    @SuppressLint("CheckResult")
    public void share(BaseFragment baseFragmentParam, MomentFileDM momentFileDM, Context context, File file){
        if(file!=null) {
            // 以下代码打开分享界面
            ShareFragment shareFragment=new ShareFragment();
            Bundle bundle=new Bundle();
            // IsMoments is read by ShareFragment, so the picker opens in its moments mode.
            bundle.putBoolean("IsMoments",true);
            shareFragment.setArguments(bundle);
            ArrayList<SendMessagesHelper.SendingMediaInfo> photos = new ArrayList<>();
            SendMessagesHelper.SendingMediaInfo info = new SendMessagesHelper.SendingMediaInfo();
            info.uri = FileProvider.getUriForFile(context, "x260ky.m720gs.a2m0t.wz00h.provider", file);
            // Type 2 is TYPE_VIDEO, so the file is sent as a video instead of a photo.
            info.isVideo = momentFileDM.getType() == 2;
            info.path = file.getPath();
            photos.add(info);
            // The same one-item list is sent to every chosen dialog through the current account's
            // SendMessagesHelper; the loading dialog appears before the loop and restarts its
            // animation after it.
            shareFragment.setSelectionCallback((dialogs) ->
            {
                LoadingDialog loadingDialog = new LoadingDialog(context);
                baseFragmentParam.showDialog(loadingDialog);
                for (int i = 0; i < dialogs.size(); i++) {
                    // The picker hands back dialog ids as boxed Longs, and each cast unboxes one
                    // id.
                    long did = (Long) dialogs.get(i);
                    SendMessagesHelper.getInstance(baseFragmentParam.getCurrentAccount()).sendMedia(photos, did, null, null, false, false);
                }
                loadingDialog.restartAnimation();
            });
            baseFragmentParam.presentFragment(shareFragment);
        }else{
            AlertDialog2.Builder builder = new AlertDialog2.Builder(context);
            builder.setTitle(LocaleController.getString("AppName", R.string.AppName));
            builder.setPositiveButton(LocaleController.getString("OK", R.string.OK), null);
            builder.setMessage(LocaleController.getString("PleaseDownload",R.string.PleaseDownload));
            builder.show();
        }
    }
    /**
     * Sends a text or URL as a message to each chat picked in the share screen, using the selected
     * account at the moment the callback runs.
     */
    public void shareTextToMoments(LaunchActivity context, String url) {
        ShareFragment shareFragment=new ShareFragment();
        Bundle bundle=new Bundle();
        bundle.putBoolean("IsMoments",true);
        shareFragment.setArguments(bundle);
        shareFragment.setSelectionCallback((dialogs) -> {
            // The sends run on the UI thread 400 ms after the picker reports its selection.
            AndroidUtilities.runOnUIThreadDelayed(() ->{
                LoadingDialog loadingDialog = new LoadingDialog(context);
                // If the last fragment cannot be reached, the exception is dropped and the
                // messages are still sent; only the dialog is missing.
                try {
                    context.getActionBarLayout().getLastFragment().showDialog(loadingDialog);
                } catch (Exception e) {
                }
                for (int i = 0; i < dialogs.size(); i++) {
                    long did = (Long) dialogs.get(i);
                    SendMessagesHelper.getInstance(UserConfig.selectedAccount).sendMessage(url, did, null, null, true, null, null,null);
                }
                loadingDialog.restartAnimation();
            },400);
        });
        context.presentFragment(shareFragment);
    }

    //存到相册
    public boolean saveToGallery(File file) {
        // Any permission reported as denied aborts with a "save failed" toast; the toast is posted
        // to the UI thread because scan calls this from an io thread.
        if (AndroidUtilities.getDeniedPermissions(ApplicationLoader.applicationContext).length>0){
            AndroidUtilities.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtils2.showToast("savefailed", R.string.savefailed, ApplicationLoader.applicationContext, 0);
                }
            });
            return false;
        }
        // The target folder sits under external storage Pictures and is created on first use; the
        // mkdirs result is not checked, and a missing folder makes the copy below fail.
        String Pic_ROOTNAME = "/Potato";
        String PATH = Environment.getExternalStorageDirectory()
                + "/Pictures"
                + Pic_ROOTNAME;
        File filePare = new File(PATH);
        if (!filePare.exists()) {
            filePare.mkdirs();
        }
        // The new name is the current millis plus everything after the first dot:
        // "photo.final.jpg" becomes "<millis>.final.jpg", and a name without a dot (indexOf -1,
        // plus 1 is 0) becomes "<millis>.photo".
        String name =file.getName();
        name=name.substring(name.indexOf(".") + 1,name.length());
        name=System.currentTimeMillis()+"."+name;
        File file2 = new File(filePare,name);
        try {
            // A failed copy returns false before the media scan, so the gallery is only told about
            // files that were written.
            if (!copyFile(file,file2)) {
                return false;
            }
            // 最后通知图库更新
            MediaScannerConnection.scanFile(ApplicationLoader.applicationContext, new String[]{file2.getAbsolutePath()},
                    new String[]{"image/*","video/*"}, new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String s, Uri uri) {
                        }
                    });

            return true;
        }catch (Exception e){
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Text with the web-login prefix opens the QR login screen; everything else, empty text
     * included, goes on to handlePayOrUrl.
     */
    public void handleScanResult(String scanResult,BaseFragment baseFragment){
        if (!TextUtils.isEmpty(scanResult) && scanResult.startsWith("PotatoWebSDK:")) {
            // deal with the web-login
            String genuineSignature = scanResult.substring(13);
            byte[] data = Base64.decode(genuineSignature, Base64.NO_WRAP);
            String key = "QR_LOGIN_KEY_PLACEHOLDER";
            String iv = "QR_LOGIN_KEY_PLACEHOLDER";
            // Decrypted with Utilities.aesDecrypt and the key and IV strings set just above; a
            // null result stops here with only a debug log.
            byte[] result1 = Utilities.aesDecrypt(data, key, iv);
            if(result1 == null){
                FileLog.debug("scan qrCode result is null");
                return;
            }
            // The decrypted bytes become a string in the platform default charset and reach
            // QrLoginFragment under the key "text".
            String mRealSignature = new String(result1);
            FileLog.debug("result:$result1");
            BaseFragment qrLoginFragment=new QrLoginFragment();
            Bundle bundle=new Bundle();
            bundle.putString("text",mRealSignature);
            qrLoginFragment.setArguments(bundle);
            baseFragment.presentFragment(qrLoginFragment, true);
            // The media viewer is hidden once the login screen has been presented.
            MomentMediaViewer.getInstance().setVisible(false);
        } else {
            handlePayOrUrl(scanResult,baseFragment);
        }
    }

    void handlePayOrUrl(String content,BaseFragment baseFragment){
            // Only the first pay prefix keeps the media viewer visible at this point, because the
            // password check below decides later whether to hide it; the second pay prefix and all
            // other content hide it at once.
            if(!content.startsWith("PotatoPay:")) {
                MomentMediaViewer.getInstance().setVisible(false);
            }
        if (!TextUtils.isEmpty(content) && content.startsWith("pcpay://")) {
            String urlSuffix = content.substring(8);
            Bundle bundle1 = new Bundle();
            bundle1.putString("url", MomentManager.getInstance().getServerUrl() + "render?content=" + Uri.encode(urlSuffix) + "&type=qr");
            baseFragment.presentFragment(new VirtualCurrencyActivity(bundle1));
        } else if (!TextUtils.isEmpty(content) && (content.startsWith("PotatoPay:") ||
                content.startsWith("PotatoPayByBitCoin:"))) {
            // The wallet callback reports whether the pay password page should be shown: true
            // opens that page, false hands the QR text to WalletErrors.handlePayQrCode and then
            // hides the viewer; null is the callback's required return value.
            baseFragment.getWalletController().checkPayPassword(isPay -> {
                if (isPay) {
                    baseFragment.presentFragment(baseFragment.getWalletController().createPasswordPage());
                } else {
                    WalletErrors.handlePayQrCode(baseFragment, content, false);
                    MomentMediaViewer.getInstance().setVisible(false);
                }
                return null;
            });
        } else {
            //打开普通网页
            BrowserLauncher.openUrl(baseFragment.getParentActivity(), content);
        }
    }

    public boolean isToday(long time) {

        // Takes time in seconds and is true only when it falls on today's date in the default time
        // zone: same year and same day of year.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(System.currentTimeMillis()));
        int todayOfYear = calendar.get(Calendar.DAY_OF_YEAR);
        Calendar timeCalendar = Calendar.getInstance();
        timeCalendar.setTime(new Date(time * 1000));
        int timeDayOfYear = timeCalendar.get(Calendar.DAY_OF_YEAR);
        if (timeCalendar.get(Calendar.YEAR) == calendar.get(Calendar.YEAR)) {
            int day = timeDayOfYear - todayOfYear;
            return day == 0;
        }
        return false;
    }

    private int daysSince(long time) {

        // Returns the absolute day-of-year distance between time (seconds) and today when both
        // share a calendar year, and -1 across years. Today at day 100 and a post at day 97 give
        // 3; a post on the last day of the previous year gives -1 though it is only days away. A
        // future date in the same year also gives a positive count.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(System.currentTimeMillis()));
        int todayOfYear = calendar.get(Calendar.DAY_OF_YEAR);
        Calendar timeCalendar = Calendar.getInstance();
        timeCalendar.setTime(new Date(time * 1000));
        int timeDayOfYear = timeCalendar.get(Calendar.DAY_OF_YEAR);
        if (timeCalendar.get(Calendar.YEAR) == calendar.get(Calendar.YEAR)) {
            int day = timeDayOfYear - todayOfYear;
            return Math.abs(day);
        }
        return -1;
    }

    /**
     * Streams source into dest through a 1 KB buffer; dest is created or overwritten. An
     * IOException is printed, the streams opened so far are closed, and false is returned; an
     * exception while closing propagates, which is why the method declares throws Exception.
     */
    public final boolean copyFile(File source, File dest) throws Exception {
        FileInputStream inputStream = null;
        FileOutputStream outputStream = null;
        try {
            inputStream = new FileInputStream(source);
            outputStream = new FileOutputStream(dest);
            byte[] buffer = new byte[1024];
            int byteread;
            while ((byteread = inputStream.read(buffer)) != -1)
                outputStream.write(buffer, 0, byteread);
            inputStream.close();
            outputStream.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            if (inputStream != null)
                inputStream.close();

            if (outputStream != null)
                outputStream.close();
            return false;
        }
    }


    /**
     * Wake locks count references by default, so acquiring only when not held keeps one release
     * enough to let the screen turn off.
     */
    @SuppressLint("InvalidWakeLockTag")
    public void acquireWakeLock() {
        if (wakeLock == null) {
            PowerManager pm = (PowerManager) ApplicationLoader.applicationContext.getSystemService(Context.POWER_SERVICE);
            // A screen-bright lock keeps the display on at full brightness while held.
            wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "tag");
        }
        if (!wakeLock.isHeld()) {
            // The 10-minute timeout releases the lock even if releaseWakeLock is never called.
            wakeLock.acquire(10 * 60 * 1000L /*10 minutes*/);
        }
    }

    public void releaseWakeLock() {
        // Releasing a lock that is not held throws, so the call is guarded and is a no-op before
        // any acquire or after the timeout.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    public void clearState() {
        // Drops all four feed entries of the current account; afterwards the getters return 0 and
        // a fresh empty list until the feed stores state again.
        if (visiblePosition.get(UserConfig.selectedAccount) != null) {
            visiblePosition.remove(UserConfig.selectedAccount);
        }
        if (position.get(UserConfig.selectedAccount) != null) {
            position.remove(UserConfig.selectedAccount);
        }
        if (offset.get(UserConfig.selectedAccount) != null) {
            offset.remove(UserConfig.selectedAccount);
        }
        if (moments.get(UserConfig.selectedAccount) != null) {
            moments.remove(UserConfig.selectedAccount);
        }
    }

    public void copyToClipboard(String content) {
        if (clipboardManager == null) {
            clipboardManager = (ClipboardManager) ApplicationLoader.applicationContext.getSystemService(Context.CLIPBOARD_SERVICE);
        }

        // The clip gets a null label; a null content throws before anything reaches the clipboard,
        // and the success toast shows only after setPrimaryClip returns.
        ClipData clipData = ClipData.newPlainText(null, content.toString());
        clipboardManager.setPrimaryClip(clipData);
        ToastUtils2.showToast("copysuccess", R.string.copysuccess, ApplicationLoader.applicationContext, 0);
    }

    @SuppressLint("CheckResult")
    public void showMediaOptions(MomentFileDM momentFileDM,Context mContext, BaseFragment baseFragment, OptionClickListener bottomSheet,boolean isHaveDelete) {
        BottomSheet.BottomSheetBuilder builder = new BottomSheet.BottomSheetBuilder(mContext,false);
        File file = momentFileDM.getFileIfExist();
        if (file != null && momentFileDM.getType() == 1) {
            Observable.<String>create(emitter -> {
                try {
                    String content = SingletonHolder.INSTANCE.decodeQrText(file.getPath());
                    // decodeQrText can return null from the scanner result, so it is mapped to ""
                    // and the emptiness check below hides the QR row.
                    emitter.onNext(content == null ? "" : content);
                    emitter.onComplete();
                } catch (Exception e) {
                    emitter.onNext("");
                    emitter.onComplete();
                }
            }).compose(RxTransformers.ioMainTransformer()).subscribe(text -> {
                LinearLayout linearLayout = new LinearLayout(mContext);
                linearLayout.setOrientation(LinearLayout.VERTICAL);
                TextView textView = new TextView(mContext);
                // dp(5) is a pixel count that setTextSize reads as sp, so the text grows with
                // density: at density 3 the rows get 15 sp.
                textView.setTextSize(AndroidUtilities.dp(5.0f));
                textView.setGravity(Gravity.CENTER);
                textView.setTextColor(Theme.getColor("moment_itemContentText"));
                textView.setText(LocaleController.getString("Save", R.string.Save));
                textView.setOnClickListener(v -> bottomSheet.onOptionSelected(v, 0));
                linearLayout.addView(textView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 50));
                if(!TextUtils.isEmpty(text)) {
                    TextView textView2 = new TextView(mContext);
                    textView2.setTextSize(AndroidUtilities.dp(5.0f));
                    textView2.setGravity(Gravity.CENTER);
                    textView2.setTextColor(Theme.getColor("moment_itemContentText"));
                    textView2.setText(LocaleController.getString("RecogQrcodeFromPic", R.string.RecogQrcodeFromPic));
                    // The QR row dismisses the sheet and hides the viewer itself, then hands the
                    // text to handleScanResult 300 ms later, after both have been requested.
                    textView2.setOnClickListener(v->{
                        baseFragment.dismissCurrentDialog();
                        MomentMediaViewer.getInstance().setVisible(false);
                        AndroidUtilities.runOnUIThreadDelayed(new Runnable() {
                            @Override
                            public void run() {
                                handleScanResult(text,baseFragment);
                            }
                        }, 300);
                    });
                    linearLayout.addView(textView2, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 50));
                }
                TextView textView1 = new TextView(mContext);
                textView1.setTextSize(AndroidUtilities.dp(5.0f));
                textView1.setGravity(Gravity.CENTER);
                textView1.setText(LocaleController.getString("Share", R.string.Share));
                textView1.setTextColor(Theme.getColor("moment_itemContentText"));
                textView1.setOnClickListener(v -> bottomSheet.onOptionSelected(v, 1));
                linearLayout.addView(textView1, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 50));
                if (isHaveDelete) {
                    TextView textView3 = new TextView(mContext);
                    textView3.setTextSize(AndroidUtilities.dp(5.0f));
                    textView3.setGravity(Gravity.CENTER);
                    textView3.setText(LocaleController.getString("Delete", R.string.delete));
                    // Delete is drawn in the theme's red delete color to set it apart from the
                    // other rows.
                    textView3.setTextColor(Theme.getColor("key_personalinfo_icon_red_delete_color"));
                    textView3.setOnClickListener(v -> bottomSheet.onOptionSelected(v, 2));
                    linearLayout.addView(textView3, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 50));
                }
                builder.setCustomView(linearLayout);
                BottomSheet sheet = builder.create();
                baseFragment.showDialog(sheet);
            }, Throwable::printStackTrace);
        }else {
            LinearLayout linearLayout = new LinearLayout(mContext);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            TextView textView = new TextView(mContext);
            textView.setTextSize(AndroidUtilities.dp(5.0f));
            textView.setGravity(Gravity.CENTER);
            textView.setTextColor(Theme.getColor("moment_itemContentText"));
            textView.setText(LocaleController.getString("Save", R.string.Save));
            textView.setOnClickListener(v -> bottomSheet.onOptionSelected(v, 0));
            linearLayout.addView(textView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 50));
            TextView textView1 = new TextView(mContext);
            textView1.setTextSize(AndroidUtilities.dp(5.0f));
            textView1.setGravity(Gravity.CENTER);
            textView1.setText(LocaleController.getString("Share", R.string.Share));
            textView1.setTextColor(Theme.getColor("moment_itemContentText"));
            textView1.setOnClickListener(v -> bottomSheet.onOptionSelected(v, 1));
            linearLayout.addView(textView1, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 50));
            if (isHaveDelete) {
                TextView textView3 = new TextView(mContext);
                textView3.setTextSize(AndroidUtilities.dp(5.0f));
                textView3.setGravity(Gravity.CENTER);
                textView3.setText(LocaleController.getString("Delete", R.string.delete));
                textView3.setTextColor(Theme.getColor("key_personalinfo_icon_red_delete_color"));
                textView3.setOnClickListener(v -> bottomSheet.onOptionSelected(v, 2));
                linearLayout.addView(textView3, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 50));
            }
            builder.setCustomView(linearLayout);
            BottomSheet sheet = builder.create();
            baseFragment.showDialog(sheet);
        }
    }



    public String decodeQrText(String path) {

        // Decodes a QR code from the image at path through DecodeHintsHolder; any exception, for
        // example no code in the picture, yields "", while the scanner's own text may still be
        // null.
        String content = "";

        try {
            QrScanResult qrScanResult = new QrScanResult(DecodeHintsHolder.INSTANCE.decodeFile(path));
            content = qrScanResult.text;
        } catch (Exception e) {
            e.printStackTrace();
            content = "";
        }
        return content;
    }

    /**
     * 将bitmap缩放到大概在max宽高的范围内
     */
    public Bitmap decodeScaledBitmap(File file, int width, int height) {

        //设置inJustDecodeBounds=true 即不申请内存,但是会返回bitmap的 width, height等
        BitmapFactory.Options options = new BitmapFactory.Options();
        // First pass decodes only the bounds, filling outWidth and outHeight without allocating
        // pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        int w = options.outWidth;
        int h = options.outHeight;
        // Stays -1 when the image fits both limits; BitmapFactory treats any inSampleSize below 1
        // as 1, so that means full size.
        int sampleSize = -1;
        if (w > width || h > height) {
            float ratio;
            // Both ratios are taken against the larger of the two limits and rounded; if the
            // aspect is below 4 the larger ratio wins. A 4000x3000 image with limits 1080x1920
            // gives round(3000/1920)=2 and round(4000/1920)=2, so it is decoded at 2000x1500.
            float max = width > height ? width : height;
            ratio = h / max;  // 高的比率
            int ratioH = Math.round(ratio);
            ratio = w / max;
            int ratioW = Math.round(ratio);
            if (h > w) { // 高大，高的比率低于4
                // For a tall image with aspect 4 or more, only a long side above 3000 px is
                // sampled, down to about 3000: 1000x5000 gives round(5000/3000)=2. A 700x2800
                // strip stays at full size (-1).
                if ((float) h / w < 4) {
                    if (ratioH < ratioW)
                        ratioH = ratioW;
                } else if (h > 3000) { // 非常高，压缩到3000
                    ratioH = Math.round(h * 1.0f / 3000f);
                } else {  // 其他情况
                    ratioH = -1;
                }
            } else { // 宽大于高

                // The wide case mirrors the tall one, with width as the long side.
                if ((float) w / h < 4) {
                    if (ratioH < ratioW)
                        ratioH = ratioW;
                } else if (w > 3000) {
                    ratioH = Math.round(w * 1.0f / 3000f);
                } else {  // 其他情况
                    ratioH = -1;
                }
            }
            sampleSize = ratioH;
        }
        options.inJustDecodeBounds = false;
        // The decoder may round the sample size down to a power of two, so the result can be
        // larger than these ratios suggest.
        options.inSampleSize = sampleSize;

        return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
    }


    /*
    * 创建 点赞/评论 popupwindow
    *
    * menuItems: id 与 title 必须设置
    * mListener: 选中事件回调
     * */
    public static PopupWindow createLikeCommentPopup(Context context, final MenuItem2[] menuItems, PopupActionListener mListener) {

        // Builds a horizontal two-entry popup: entry 0 is like or unlike and entry 1 is comment,
        // so menuItems needs at least two items. Taps only call the listener (null is allowed) and
        // do not dismiss the popup. The comment label always comes from the locale string, not
        // from menuItems[1].title.
        final LinearLayout container = new LinearLayout(context) {
            // The paint color is set on the first draw only; later draws reuse it.
            boolean drawn;

            Paint mPaint = new Paint();

            @Override
            protected void onDraw(Canvas canvas) {

                super.onDraw(canvas);
                if (!drawn) {
                    drawn = true;
                    mPaint.setColor(Color.parseColor("#ff323232"));
                }


                // Draws a vertical divider 20 dp tall, centered between the two entries: with a 90
                // px height and dp(20)=60 it runs from y=15 to y=75 at half the width.
                canvas.drawLine(getWidth() / 2.0F, (getHeight() - AndroidUtilities.dp(20)) / 2.0F, getWidth() / 2.0F, (AndroidUtilities.dp(20) + getHeight()) / 2.0F, mPaint);
            }
        };
        // ViewGroups skip onDraw by default; clearing this flag makes the overridden onDraw, and
        // so the divider, run.
        container.setWillNotDraw(false);


        GradientDrawable gd = new GradientDrawable();
        gd.setColor(Theme.getColor(Theme.key_momentPopupBackground));
        // Corner radius and the elevation below are raw pixel values, not dp.
        gd.setCornerRadius(10);
        container.setBackground(gd);

        container.setOrientation(LinearLayout.HORIZONTAL);

        final PopupWindow popupWindow = new PopupWindow(container,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);


        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setAnimationStyle(R.style.MomentPopAnimation);
        popupWindow.setElevation(5);

        final TextView likeView = new TextView(context);
        likeView.setText(menuItems[0].title);

        likeView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        likeView.setTextColor(0xffffffff);
        Drawable likeDrawable = null;
        // Id 2 selects the unlike icon; any other id uses the theme's like drawable.
        if (menuItems[0].id == 2) {
            likeDrawable = ContextCompat.getDrawable(context, R.drawable.icon_moments_unlike);
        } else {
            likeDrawable = Theme.momentLikeDrawable;
        }
        // setCompoundDrawables draws nothing without bounds, so the intrinsic size is set first;
        // the comment icon below does the same.
        likeDrawable.setBounds(0, 0, likeDrawable.getIntrinsicWidth(), likeDrawable.getIntrinsicHeight());
        likeView.setCompoundDrawablePadding(20);
        likeView.setCompoundDrawables(likeDrawable, null, null, null);

        LinearLayout likeItemContainer = new LinearLayout(context);

        likeItemContainer.setGravity(Gravity.CENTER);
        likeItemContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (mListener != null)
                    mListener.onSelect(menuItems[0].id);
            }
        });
        likeItemContainer.addView(likeView, LayoutHelper.createLinear(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        container.addView(likeItemContainer, LayoutHelper.createLinear(80, 30));


        TextView commentView = new TextView(context);
        commentView.setText(LocaleController.getString("comment", R.string.comment));

        commentView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        commentView.setTextColor(0xffffffff);
        Drawable commentDrawable = ContextCompat.getDrawable(context, R.drawable.icon_moments_comment);
        commentDrawable.setBounds(0, 0, commentDrawable.getIntrinsicWidth(), commentDrawable.getIntrinsicHeight());
        commentView.setCompoundDrawablePadding(20);
        commentView.setCompoundDrawables(commentDrawable, null, null, null);


        LinearLayout commentItemContainer = new LinearLayout(context);
        commentItemContainer.setGravity(Gravity.CENTER);
        commentItemContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null)
                    mListener.onSelect(menuItems[1].id);
            }
        });
        commentItemContainer.addView(commentView, LayoutHelper.createLinear(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        container.addView(commentItemContainer, LayoutHelper.createLinear(80, 30));

        return popupWindow;
    }

    /*
    * 创建 复制 popupwindow
    *
    * mListener: 点击回调 0
     * */
    public PopupWindow createCopyPopup(Context context, PopupActionListener mListener) {
        // Builds a one-button copy popup on the combined_shape background. A tap reports id 0
        // without dismissing, and dismissal reports onDismiss. mListener must not be null, because
        // the method reference below is bound when the popup is created.
        TextView copyView = new TextView(context);
        copyView.setTextSize(12);
        copyView.setTextColor(0xffffffff);
        copyView.setText(LocaleController.getString("wallet_copy", R.string.wallet_copy));
        copyView.setBackgroundResource(R.drawable.combined_shape);
        copyView.setGravity(Gravity.CENTER_HORIZONTAL);
        copyView.setPadding(0, AndroidUtilities.dp(5), 0, 0);
        copyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onSelect(0);
            }
        });

        final PopupWindow popupWindow = new PopupWindow(copyView,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setOnDismissListener(mListener::onDismiss);
        return popupWindow;
    }

    /*
     * 创建 固定大小菜单项的 popupwindow
     *
     * menuItems: id 与 title 必须设置
     * mListener: 选中事件回调
     * orientation: 0 水平, 1 垂直
      * */
    public PopupWindow createFixedMenuPopup(Context context, final MenuItem2[] menuItems, PopupActionListener mListener, int orientation) {

        // Builds a popup with one fixed-size row per item, 116x42 through LayoutHelper.
        // orientation is passed straight to LinearLayout, where 0 is horizontal and 1 is vertical.
        final LinearLayout container = new LinearLayout(context);
        container.setOrientation(orientation);

        final PopupWindow popupWindow = new PopupWindow(container,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);


        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        // mListener is not null-checked here, so onDismiss needs a listener even though onSelect
        // below tolerates null.
        popupWindow.setOnDismissListener(() -> mListener.onDismiss());
        for (int i = 0; i < menuItems.length; i++) {
            final MenuItem2 item = menuItems[i];


            final View itemView = createMenuItemView(context, item);

            container.addView(itemView, LayoutHelper.createLinear(116, 42));
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // dismiss runs the dismiss listener before returning, so onDismiss reaches the
                    // listener before onSelect.
                    popupWindow.dismiss();
                    if (mListener != null)
                        mListener.onSelect(item.id);
                }
            });
        }

        GradientDrawable gd = new GradientDrawable();
        gd.setColor(Theme.getColor(Theme.key_menuPopupBackground));
        container.setBackground(gd);
        popupWindow.setElevation(10);
        return popupWindow;
    }

    /*
    * 创建 popupwindow
    *
    * menuItems: id 与 title 必须设置
    * mListener: 选中事件回调
     * */
    public PopupWindow createDefaultMenuPopup(Context context, final MenuItem2[] menuItems, PopupActionListener mListener) {

        // Horizontal variant, the same as createOrientedMenuPopup with orientation 0.
        return createOrientedMenuPopup(context, menuItems, mListener, 0);
    }

    /*
     * 创建 popupwindow
     *
     * menuItems: id 与 title 必须设置
     * mListener: 选中事件回调
     * orientation: 0 水平, 1 垂直
      * */
    public PopupWindow createOrientedMenuPopup(Context context, final MenuItem2[] menuItems, PopupActionListener mListener, int orientation) {

        // Like createFixedMenuPopup, but the rows are sized by addItemView according to
        // orientation, with the same dismiss-then-select order on tap.
        final LinearLayout container = new LinearLayout(context);
        container.setOrientation(orientation);

        final PopupWindow popupWindow = new PopupWindow(container,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);


        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setOnDismissListener(() -> mListener.onDismiss());
        for (int i = 0; i < menuItems.length; i++) {
            final MenuItem2 item = menuItems[i];


            final TextView tv = createMenuItemView(context, item);

            addItemView(orientation, container, tv);
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                    if (mListener != null)
                        mListener.onSelect(item.id);
                }
            });
        }

        GradientDrawable gd = new GradientDrawable();
        gd.setColor(Theme.getColor(Theme.key_menuPopupBackground));
        container.setBackground(gd);
        popupWindow.setElevation(10);
        return popupWindow;
    }


    private void addItemView(int orientation, LinearLayout container, TextView tv) {
        // Vertical rows get a fixed 100x30 box; horizontal rows wrap their text with 8 dp padding
        // on each side so neighbouring labels do not touch.
        if (orientation == 1) {
            container.addView(tv, LayoutHelper.createLinear(100, 30));
        } else {
            int _8 = AndroidUtilities.dp(8);
            tv.setPadding(_8, 0, _8, 0);
            container.addView(tv, LayoutHelper.createLinear(ViewGroup.LayoutParams.WRAP_CONTENT, 30));
        }
    }

    @NonNull
    private TextView createMenuItemView(Context context, MenuItem2 item) {
        // Menu rows share the text color key of the moment content and a square selector with a
        // transparent normal state.
        final TextView tv = new TextView(context);
        tv.setText(item.title);
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        tv.setTextColor(Theme.getColor("moment_itemContentText"));
        tv.setBackground(createStateDrawable(0, 0));
        return tv;
    }

    public static StateListDrawable createDefaultStateDrawable() {

        // Radius 0 and color 0 (fully transparent) leave only the grey pressed state visible.
        return createStateDrawable(0, 0);
    }

    /*
    * 创建一个 selector 样式的 drawable
    *
    * radius 圆角半径
    * normalColor 默认颜色
    * */
    public static StateListDrawable createStateDrawable(int radius, int normalColor) {
        // Pressed is always grey 0xFFD6D6D6; the other states use normalColor. The empty state set
        // matches every state, so it must be added after the pressed one, or pressed would never
        // be chosen.
        StateListDrawable stateListDrawable = new StateListDrawable();

        GradientDrawable selected = new GradientDrawable();
        selected.setCornerRadius(radius);
        int color = 0xffD6D6D6;
        selected.setColor(color);

        GradientDrawable def = new GradientDrawable();
        def.setCornerRadius(radius);
        def.setColor(normalColor);

        stateListDrawable.addState(new int[] { android.R.attr.state_pressed }, selected);
        stateListDrawable.addState(new int[] {}, def);

        return stateListDrawable;
    }

    public void showToast(String message) {
        // Reusing one toast makes rapid calls update the text on screen instead of queueing
        // several toasts.
        if (toast == null) {
            toast = Toast.makeText(ApplicationLoader.applicationContext, message, Toast.LENGTH_SHORT);
        } else {
            toast.setText(message);
        }
        toast.show();
    }

    /**
     * 获取图片旋转角度
     */
    public int readExifRotation(String path) {
        // Maps the EXIF orientation tag to a clockwise rotation of 90, 180 or 270; normal, flipped
        // or missing tags give 0, and so does an unreadable file.
        ExifInterface exif = null;
        int orientation;
        int degrees = 0;
        try {
            exif = new ExifInterface(path);
            orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degrees = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degrees = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degrees = 270;
                    break;
            }

        } catch (IOException e) {
            return 0;
        }
        return degrees;
    }

    /*
    * 从时间戳中获得 天，月 年
    * index 0: 获取日 dd
    * index 1: 获取月 mm
    * index 2: 获取年 yy
    * */
    public int[] getDateParts(long postTime) {
        // Takes seconds and returns day of month, month and four-digit year in the default time
        // zone; Calendar months start at 0, so a March date gives {d, 2, yyyy}.
        int[] dateParts = new int[3];
        Calendar cd = Calendar.getInstance();
        cd.setTimeInMillis(postTime * 1000);
        int day = cd.get(Calendar.DAY_OF_MONTH);
        int month = cd.get(Calendar.MONTH);
        int yearMonth = cd.get(Calendar.YEAR);
        dateParts[0] = day;
        dateParts[1] = month;
        dateParts[2] = yearMonth;
        return dateParts;
    }

    public SpannableStringBuilder buildDateSpan(long postTime, int uid) {
        // uid is not read in this method.
        SpannableStringBuilder dateString = new SpannableStringBuilder();
        long dateTime = postTime * 1000;
        //显示日 月 年
        try {
            // Today's day, month and year are read before the calendar is moved to the post time,
            // so both dates come from one Calendar instance.
            Calendar cd = Calendar.getInstance();
            int dayCurrent = cd.get(Calendar.DAY_OF_MONTH);//获取日
            int MonthCurrent = cd.get(Calendar.MONTH);//获取月

            int yearCurrent = cd.get(Calendar.YEAR);//获取年

            cd.setTimeInMillis(dateTime);
            int day = cd.get(Calendar.DAY_OF_MONTH);//获取日
            int month = cd.get(Calendar.MONTH);//获取月

            int year = cd.get(Calendar.YEAR);//获取年

            ColorStateList colorStateList=ColorStateList.valueOf(Theme.getColor("moment_blackTextColor"));

            // A post dated today shows the localized "Today" at 24 sp over the whole text.
            if (day==dayCurrent&&yearCurrent==year&&MonthCurrent==month){
                dateString.append(LocaleController.getString("Today", R.string.Today));
                dateString.setSpan(new AbsoluteSizeSpan(AndroidUtilities.sp(24)),0,dateString.length(),Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                return dateString;
            }
            // Otherwise the date formatter's output gets its first two characters enlarged to 24
            // sp; a formatted string shorter than 2 chars makes setSpan throw, and the method
            // returns null.
            dateString.append(LocaleController.getInstance().dateFormatter.format(dateTime));
            dateString.setSpan(new AbsoluteSizeSpan(AndroidUtilities.sp(24)),0,2,Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            return dateString;
        } catch (Exception e) {
            FileLog.error(e);
            return null;
        }
    }

    public SpannableStringBuilder buildDateSpanSimple(long postTime) {
        // Same output as buildDateSpan without the "Today" case: always the formatted date with
        // its first two characters at 24 sp, or null if formatting or the span fails.
        SpannableStringBuilder dateString = new SpannableStringBuilder();
        long dateTime = postTime * 1000;
        //显示日 月 年
        try {
            Calendar cd = Calendar.getInstance();
            int dayCurrent = cd.get(Calendar.DAY_OF_MONTH);//获取日


            int monthCurrent = cd.get(Calendar.MONTH);//获取月

            int yearCurrent = cd.get(Calendar.YEAR);//获取年

            cd.setTimeInMillis(dateTime);
            int day = cd.get(Calendar.DAY_OF_MONTH);//获取日


            int month = cd.get(Calendar.MONTH);//获取月

            int year = cd.get(Calendar.YEAR);//获取年

            ColorStateList colorStateList=ColorStateList.valueOf(Theme.getColor("moment_blackTextColor"));

            dateString.append(LocaleController.getInstance().dateFormatter.format(dateTime));
            dateString.setSpan(new AbsoluteSizeSpan(AndroidUtilities.sp(24)),0,2,Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            return dateString;
        } catch (Exception e) {
            FileLog.error(e);
            return null;
        }
    }

    /**
     * onSelect gets a MenuItem2 id (0 for the copy popup); onDismiss runs whenever the popup
     * closes, whether by a tap outside or after a selection.
     */
    public interface PopupActionListener {
        void onSelect(int id);

        void onDismiss();
    }

    public void removeUnknownUsers(int currentAccount, List<MomentDM> momentDMS) {
        // Removes, in place, the moments whose author is not in the account's user cache; the list
        // must be mutable. After a removal i is stepped back so the item that slid into slot i is
        // checked: with [A, B(unknown), C], B is removed at i=1 and C, now at 1, is checked next.
        for (int i = 0; i < momentDMS.size(); i++) {
            long uid = momentDMS.get(i).getUid();
            if (MessagesController.getInstance(currentAccount).getUser((int) uid) == null) {
                momentDMS.remove(i);
                i--;
            }
        }
    }

    public void removeMissingUsers(int currentAccount, List<MomentDM> momentDMS) {
        // Same in-place filter as removeUnknownUsers, with the same step back after each removal.
        for (int i = 0; i < momentDMS.size(); i++) {
            long uid = momentDMS.get(i).getUid();
            if (MessagesController.getInstance(currentAccount).getUser((int) uid) == null) {
                momentDMS.remove(i);
                i--;
            }
        }
    }

    public String formatYmd(long postTime) {
        // Seconds in; the month gets +1 because Calendar months start at 0, and year, month and
        // day fill the YMD format in that order.
        Calendar cd = Calendar.getInstance();
        cd.setTimeInMillis(postTime * 1000);
        int year = cd.get(Calendar.YEAR);//获取年
        int month = cd.get(Calendar.MONTH) + 1;//获取月

        int day = cd.get(Calendar.DAY_OF_MONTH);//获取日

        return String.format(LocaleController.getString("YMD", R.string.YMD), year, month, day);
    }

    public ArrayList<DiscoveryMoment> buildDiscoveryMoments(List<MomentDM> moments) {
        // Builds at most one discovery entry per author from published moments by other users that
        // fall within 2 days of today by the daysSince rule. The first qualifying moment in list
        // order stands for each author, so the caller's ordering decides which one is used.
        ArrayList<DiscoveryMoment> discoveryMomentArrayList = new ArrayList<>();
        List<Integer> ms = new ArrayList<>();
        if (moments == null || moments.size() <= 0)
            return discoveryMomentArrayList;

        for (MomentDM momentDM : moments) {
            // daysSince is absolute and returns -1 across a year change, so moments up to 2 days
            // in the future also pass, while one from the last days of the previous year is
            // dropped.
            if (!momentDM.isPublish() || UserConfig.getInstance(UserConfig.selectedAccount).getClientUserId() == momentDM.getUid() || daysSince(momentDM.getPostTime()) == -1 || daysSince(momentDM.getPostTime()) > 2)
                continue;
            if (ms.contains(momentDM.getUid()))
                continue;
            ms.add(momentDM.getUid());
            // getUser can return null for an author not in the cache, and that null is passed on
            // into DiscoveryMoment.
            TLRPC.User user = MessagesController.getInstance(UserConfig.selectedAccount).getUser((int) momentDM.getUid());
            String time = formatShortTime(momentDM.getPostTime());
            DiscoveryMoment discoveryMoment = new DiscoveryMoment(user, time, momentDM.getMid(), momentDM.getMid(), momentDM.getFlags());
            discoveryMomentArrayList.add(discoveryMoment);
        }
        return discoveryMomentArrayList;
    }

    @SuppressLint("SimpleDateFormat")
    public String formatShortTime(long postTime) {
        String timeStr = "";
        long current = System.currentTimeMillis() / 1000;
        long post = postTime;
        long diff = current - post;
        // A post time ahead of the device clock shows an absolute yyyy/MM/dd date instead of a
        // relative one.
        if (diff < 0) {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd");
            Date date = new Date(post * 1000);
            timeStr = formatter.format(date);
        } else if (diff < 30 * 60) {
            timeStr = LocaleController.getString("JustNow", R.string.JustNow);
        } else if (diff < 60 * 60) {
            timeStr = LocaleController.getString("PostTime30mage", R.string.PostTime30mage);
        } else if (diff < 2 * 60 * 60) {
            timeStr = LocaleController.getString("PostTime1hage", R.string.PostTime1hage);
        } else if (diff < 60 * 60 * 12) {
            timeStr = LocaleController.getString("ShortTime", R.string.ShortTime);
        } else {
            timeStr = formatRelativeTime(postTime);
        }
        return timeStr;
    }

    @SuppressLint("SimpleDateFormat")
    public String formatRelativeTime(long preTime) {
        long posTime = preTime;
        String dateStr = "";
        // The cast applies to the second difference before the division by 60, so 150 s ago gives
        // 2 minutes.
        int minsAgo = (int) (System.currentTimeMillis() / 1000 - posTime) / 60;
        if (minsAgo < 0) {
            SimpleDateFormat formater = new SimpleDateFormat("yyyy/MM/dd");
            Date date = new Date(posTime * 1000);
            String time = formater.format(date);
            dateStr = time;
        } else if (isToday(preTime)) {
            if (minsAgo < 1) {
                dateStr = LocaleController.getString("Just now", R.string.JustNow);
            } else if (minsAgo < 60) {
                dateStr = String.format(LocaleController.getString("%1$d minute(s) ago", R.string.PostTimeMinutes), minsAgo);
            } else {
                dateStr = String.format(LocaleController.getString("%1$d hour(s) ago", R.string.PostTimeHours), minsAgo / 60);
            }
        } else if (isYesterday(preTime)) {
            dateStr = LocaleController.getString("Yesterday", R.string.Yesterday);
        } else if (daysSince(preTime) != -1) {
            dateStr = String.format(LocaleController.getString("%1$d days ago", R.string.PostTimeDays), daysSince(preTime));
        } else {
            dateStr = String.format(LocaleController.getString("%1$d days ago", R.string.PostTimeDays), minsAgo / 60 / 24);
        }
        return dateStr;
    }

    /**
     * True only when the post's day of year is one less than today's in the same year, so 31
     * December seen on 1 January is false.
     */
    private boolean isYesterday(long preTime) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(System.currentTimeMillis()));
        Calendar calendar2 = Calendar.getInstance();
        calendar2.setTime(new Date(preTime * 1000));
        if (calendar2.get(Calendar.YEAR) == calendar.get(Calendar.YEAR)) {
            int diffDay = calendar2.get(Calendar.DAY_OF_YEAR) - calendar.get(Calendar.DAY_OF_YEAR);
            return diffDay == -1;
        }
        return false;
    }



    /**
     * Renders a byte as 8 binary digits, most significant first: each round compares b with b
     * whose low bit is cleared, then shifts right. 5 gives "00000101". For -1 the arithmetic shift
     * keeps it at -1, so every bit reads 1 and the result is "11111111".
     */
    public static String byteToBits(byte b){
        String s = "";
        for (int i=0 ;i<8; i++){
            byte k2 = (byte) (b>>1<<1);
            s = (k2 == b) ? "0"+s : "1"+s;
            b = (byte) (b>>1);
        }
        return s;
    }

    /**
     * Concatenates 8 digits per byte in array order; an empty array gives "".
     */
    public static String bytesToBits(byte[] b){
        String a = "";
        for (int i = 0; i<b.length; i++){
            a += byteToBits(b[i]);
        }
        return a;
    }

    /**
     * Splits text into ranges of UTF-16 indexes. Surrogate pairs with a lead of 0xD83C to 0xD83E,
     * ©, ®, and symbols from 0x203C to 0x3299 found in BaseFrameView.emojiMap start an emoji.
     * Variation selectors, zero-width joiners, skin-tone modifiers, keycaps and flag tag sequences
     * are folded into the same range. Other characters get one-character ranges of their own. Null
     * or empty text gives an empty list, and an exception logs and returns the ranges collected so
     * far.
     */
    public static List<EmojiRange> findEmojiRanges(CharSequence text) {
        List<EmojiRange> emojiRanges = new ArrayList<>();
        if (text != null && text.length() != 0) {
            try {
                StringBuilder charString = new StringBuilder(16);
                int length = text.length();
                // Holds the most recent code units of an unfinished emoji, 16 bits each, newest in
                // the low bits; it is reset once the emoji completes.
                long byteState = 0L;
                int i = 0;
                int startOffset = -1;
                int charCount = 0;
                // 上一个表情主体字符的位置，用于识别数字键帽
                int prevIndex = 0;
                int emojiFound = 0;
                while(i < length) {
                    char symbol = text.charAt(i);
                    // A high surrogate from 0xD83C to 0xD83E opens or extends an emoji. So does a
                    // regional-indicator low surrogate (0xDDE6 to 0xDDFF) while the state holds at
                    // most two units ending in 0xD83C. That lets both halves of a flag pair join
                    // one range.
                    if (symbol >= '\uD83C' && symbol <= '\uD83E' || byteState != 0L && (byteState & -4294967296L) == 0L && (byteState & 0xFFFFL) == 55356L && symbol >= '\uDDE6' && symbol <= '\uDDFF') {
                        if (startOffset == -1) {
                            startOffset = i;
                        }

                        charString.append(symbol);
                        ++charCount;
                        byteState = byteState << 16 | symbol;
                    } else if (charString.length() > 0 && (symbol == '\u2640' || symbol == '\u2642' || symbol == '\u2695')) {
                        charString.append(symbol);
                        ++charCount;
                        emojiFound = 1;
                        byteState = 0L;
                    } else if (byteState > 0L && (symbol & 0xF000) == 0xD000) {
                        charString.append(symbol);
                        ++charCount;
                        emojiFound = 1;
                        byteState = 0L;
                    } else if (symbol == '\u20E3') {
                        if (i > 0) {
                            char prevChar = text.charAt(prevIndex);
                            if (prevChar >= '0' && prevChar <= '9' || prevChar == '#' || prevChar == '*') {
                                charCount = i - prevIndex + 1;
                                charString.append(prevChar);
                                charString.append(symbol);
                                emojiFound = 1;
                                startOffset = prevIndex;
                            }
                        }
                    } else if (symbol != '\u00A9' && symbol != '\u00AE' && (symbol < '\u203C' || symbol > '\u3299') || !BaseFrameView.emojiMap.containsKey(symbol)) {
                        if (startOffset != -1) {
                            charString.setLength(0);
                            startOffset = -1;
                            charCount = 0;
                            emojiFound = 0;
                        } else if (symbol != '\uFE0F') {
                            EmojiRange emojiRange = new EmojiRange();
                            emojiRange.setStart(i);
                            emojiRange.setLength(1);
                            emojiRanges.add(emojiRange);
                        }
                    } else {
                        if (startOffset == -1) {
                            startOffset = i;
                        }

                        ++charCount;
                        charString.append(symbol);
                        emojiFound = 1;
                    }

                    prevIndex = i;
                    // A skin-tone modifier (0xD83C followed by 0xDFFB to 0xDFFF) right after a
                    // found emoji is folded into it.
                    if (emojiFound != 0 && i + 2 < length) {
                        int next = i + 1;
                        char nextChar = text.charAt(next);
                        if (nextChar == '\uD83C') {
                            char modifier = text.charAt(i + 2);
                            if (modifier >= '\uDFFB' && modifier <= '\uDFFF') {
                                charString.append(text.subSequence(next, i + 3));
                                charCount += 2;
                                prevIndex = i + 2;
                            }
                        } else if (charString.length() >= 2 && charString.charAt(0) == '\uD83C' && charString.charAt(1) == '\uDFF4' && nextChar == '\uDB40') {
                            int end;
                            while (true) {
                                end = next + 2;
                                charString.append(text.subSequence(next, end));
                                charCount += 2;
                                if (end >= text.length() || text.charAt(end) != '\uDB40') {
                                    break;
                                }
                                next = end;
                            }
                            prevIndex = end - 1;
                        }
                    }

                    // Looks past the emoji: step 0 and step 2 skip a variation selector (0xFE00 to
                    // 0xFE0F), counting it but not appending it; step 1 takes a zero-width joiner.
                    // The joiner clears emojiFound, so the next emoji continues the same range
                    // instead of closing it.
                    int current = prevIndex;
                    for (int k = 0; k < 3; k++) {
                        if (current + 1 < length) {
                            char ch = text.charAt(current + 1);
                            if (k == 1) {
                                if (ch == '\u200D' && charString.length() > 0) {
                                    charString.append(ch);
                                    ++charCount;
                                    current++;
                                    emojiFound = 0;
                                }
                            } else if (ch >= '\uFE00' && ch <= '\uFE0F') {
                                ++charCount;
                                current++;
                            }
                        }
                    }

                    // A skin-tone modifier can also follow the selector or joiner consumed above,
                    // and is folded in the same way.
                    if (emojiFound != 0 && current + 2 < length && text.charAt(current + 1) == '\uD83C') {
                        char modifier = text.charAt(current + 2);
                        if (modifier >= '\uDFFB' && modifier <= '\uDFFF') {
                            charString.append(text.subSequence(current + 1, current + 3));
                            charCount += 2;
                            current += 2;
                        }
                    }

                    // A completed emoji becomes a range from startOffset spanning charCount units,
                    // and the scanner state is reset for the next one.
                    if (emojiFound != 0) {
                        EmojiRange emojiRange = new EmojiRange();
                        emojiRange.setStart(startOffset);
                        emojiRange.setLength(charCount);
                        emojiRanges.add(emojiRange);
                        charString.setLength(0);
                        charCount = 0;
                        emojiFound = 0;
                        startOffset = -1;
                    }

                    // Scanning resumes right after the last unit consumed, so the skipped
                    // selectors, joiners and modifiers are not visited again.
                    i = current + 1;
                }
            } catch (Exception e) {
                FileLog.error(e);
            }

            return emojiRanges;
        } else {
            return emojiRanges;
        }
    }

    /**
     * A start index and length in UTF-16 units into the text handed to findEmojiRanges.
     */
    public static class EmojiRange {
        public int start;
        public int length;

        public EmojiRange() {
        }

        public void setLength(int length) {
            this.length = length;
        }

        public void setStart(int start) {
            this.start = start;
        }
    }
    // 缓存头图
    public void cacheHeaderImage(String url, Context context) {
        // Downloads the header image at full size through Glide on an AsyncTask thread, because
        // the blocking get() must not run on the main thread. The cached file's absolute path is
        // saved under "headerUrl" in the selected account's moments preferences. Any failure is
        // swallowed and leaves the stored path as it was.
        new AsyncTask<Void, Integer, File>() {
            @Override
            protected File doInBackground(Void... voids) {
                File cover = null;
                try {
                    cover = Glide.with(context).load(url)
                            .downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();
                    // 保存文件路径至 SP
                    AppConfigs2 appConfigs2 = AppConfigs2.Companion.getInstance(UserConfig.selectedAccount);
                    // The preferences come from the account selected when the download finishes,
                    // which can differ from the one selected at the call.
                    SharedPreferences sp = appConfigs2.getMomConfig();
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString("headerUrl", cover.getAbsolutePath());
                    editor.apply();
                } catch (Exception e) {

                }
                return cover;
            }

            @Override
            protected void onPostExecute(File result) {

            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                super.onProgressUpdate(values);

            }
        }.execute();
    }

    //缓存图片资源
    @SuppressLint("StaticFieldLeak")
    public void saveCircleImage(final String source, final Context context) {
        // Downloads the image through Glide on a background thread, copies it into a circle-images
        // folder under public Pictures as "<millis>.jpg", and asks the media scanner to index it.
        // Failures are swallowed, and a failed copy returns before the scan. The .jpg name is used
        // whatever the downloaded format is.
        new AsyncTask<Void, Integer, File>() {
            @Override
            protected File doInBackground(Void... voids) {
                File cover = null;
                try {
                    cover = Glide.with(context).load(source)
                            .downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();
                    File pic = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsoluteFile();
                    File fileDirs = new File(pic, "/Potato/Circle/Circle Images/");
                    if (!fileDirs.exists()){
                        fileDirs.mkdirs();
                    }
                    String fileName = System.currentTimeMillis() + ".jpg";
                    File file = new File(fileDirs, fileName);
                    if (!copyFile(cover, file)) {
                        return cover;
                    }

                    MediaScannerConnection.scanFile(context
                            , new String[]{file.getAbsolutePath()}
                            , new String[]{"image/jpeg"}, new MediaScannerConnection.OnScanCompletedListener() {
                                public void onScanCompleted(String path, Uri uri) {
                                }
                            });
                } catch (Exception e) {

                }
                return cover;
            }

            @Override
            protected void onPostExecute(File result) {

            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                super.onProgressUpdate(values);

            }
        }.execute();
    }

        /*
        * 按最大宽高计算图片缩放后的 size
        * file 图片文件
        * */
    public int[] computeScaledSize(File file, int maxWidth, int maxHeight) {

        //设置inJustDecodeBounds=true 即不申请内存,但是会返回bitmap的 width, height等
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Returns {width, height} after dividing both sides by the larger rounded ratio of side to
        // limit. A 4000x3000 image with limits 1080x1920 gives round(3000/1920)=2 and
        // round(4000/1080)=4, so 1000x750. When a side exceeds its limit that ratio is above 1 and
        // rounds to at least 1, so the divisor is never 0.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        // An unreadable file leaves both at -1, fails the check below and is returned as {-1, -1}.
        int w = options.outWidth;
        int h = options.outHeight;
        int sampleSize = 1;
        int max = maxHeight;
        if (w > maxWidth || h > max) {
            float ratio = (float)h / (float)max;  // 高的比率
            int ratioH = Math.round(ratio);
            ratio = (float) w / (float)maxWidth;
            int ratioW = Math.round(ratio);
            // 取较大的比率
            if (ratioH < ratioW) {
                sampleSize = ratioW;
            } else {
                sampleSize = ratioH;
            }
        }

        int[] size = new int[2];
        size[0] = w / sampleSize;
        size[1] = h / sampleSize;
        return size;
    }

        /*
        * 获取图片的大小
        *
        * 返回数组 0 为 ：图片的宽， 1 为图片的高
        * */

    public int[] readImageSize(String imagePath) {

        //设置inJustDecodeBounds=true 即不申请内存,但是会返回bitmap的 width, height等
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Reads only the bounds, without decoding pixels; returns {width, height}, which is {-1,
        // -1} when the file cannot be decoded.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        int w = options.outWidth;
        int h = options.outHeight;
        return new int[]{w, h};
    }

    public String formatUserName(TLRPC.User user) {
       // A null user gives "unknown"; a null first_name is appended as the text "null".
       if (user == null) {
           return "unknown";
       }
        StringBuilder s = new StringBuilder("");
        s.append(user.first_name);
        // A last name that is empty or the literal "null" is left out, so "Ann" plus "null" gives
        // "Ann".
        if (!TextUtils.isEmpty(user.last_name) && !user.last_name.equals("null")) {
            s.append(" ").append(user.last_name);
        }
        return s.toString();
    }

    @SuppressLint("DefaultLocale")
    public String formatDuration(int duration) {
        // Milliseconds to mm:ss, with minutes not wrapped at an hour: 3,725,000 ms gives "62:05".
        String time = "00:00";
        try {
            int minute = duration / 1000 / 60;
            int second = duration / 1000 % 60;

            time = String.format("%02d:%02d", minute, second);

        } catch (Exception ex) {

        }
        return time;
    }

    @SuppressLint("DefaultLocale")
    public String formatDurationString(String duration) {
        // A numeric string of milliseconds becomes mm:ss; otherwise a colon string with three or
        // more parts keeps its last two, so "01:02:03" gives "02:03". Other text, "02:03"
        // included, is returned unchanged.
        String time = duration;
        try {
            int durationInt = Integer.parseInt(duration);
            int minute = durationInt / 1000 / 60;
            int second = durationInt / 1000 % 60;

            time = String.format("%02d:%02d", minute, second);
        } catch (Exception ex) {
            String[] split = duration.split(":");
            if (split.length > 2) {
                time = split[(split.length - 2)] +":"+ split[split.length -1 ];
            }
        }
        return time;
    }

    public int parseDurationMs(String durationStr) {
        // A numeric string is taken as milliseconds; "h:m:s" and "m:s" are converted, so
        // "01:02:03" gives (3600 + 120 + 3) * 1000 = 3,723,000. A single non-numeric part gives 0,
        // and a non-numeric part inside a colon string throws NumberFormatException.
        int duration = 0;
        try {
            duration = Integer.parseInt(durationStr);
        } catch (Exception ex) {
            String[] split = durationStr.split(":");
            if (split.length > 2) {
                int hour = Integer.parseInt(split[0]) * 60 * 60;
                int min = Integer.parseInt(split[1]) * 60;
                int sec = Integer.parseInt(split[2]);

                duration = (hour+min + sec) * 1000;
            } else if (split.length == 2) {
                int min = Integer.parseInt(split[0]) * 60;
                int sec = Integer.parseInt(split[1]);

                duration = (min + sec) * 1000;
            }
        }
        return duration;
    }
    public static int parseDurationSeconds(String durationStr) {
        int duration = 0;
        // Null or empty gives 0; numeric text is milliseconds cut to whole seconds; a colon string
        // uses its last two parts as minutes and seconds, so "1:02:03" gives 123.
        if(TextUtils.isEmpty(durationStr)){
            return 0;
        }
        try {
            duration = Integer.parseInt(durationStr) / 1000;
        } catch (Exception ex) {
            String[] split = durationStr.split(":");
            if (split.length >= 2) {
                int min = Integer.parseInt(split[(split.length - 2)]) * 60;
                int sec = Integer.parseInt(split[split.length -1 ]);

                duration = min + sec;
            }
        }
        return duration;
    }

    @SuppressLint("DefaultLocale")
    public int getMediaDuration(String path) {
        // Prepares a player only to read the duration in milliseconds; an IOException gives 0, and
        // the finally releases the player on every path, including after the return.
        MediaPlayer mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepare();
            return mediaPlayer.getDuration();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            //需要在 finally 里面释放
            mediaPlayer.release();
        }
        return 0;
    }

    @SuppressLint("DefaultLocale")
    public String getMediaDurationText(String path) {
        // Same as getMediaDuration but returns the milliseconds as text, and "00" when the file
        // cannot be prepared.
        MediaPlayer mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepare();
            return mediaPlayer.getDuration() + "";
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            //需要在 finally 里面释放
            mediaPlayer.release();
        }
        return "00";
    }

    public Bitmap getVideoFrame(File video) {
        // Reads a frame through the file descriptor; getFrameAtTime without a time lets the
        // retriever pick a representative frame. Any failure gives null, and the finally closes
        // the stream and releases the retriever.
        FileInputStream is = null;
        Bitmap bitmap = null;
        MediaMetadataRetriever retriever = null;
        try {
            is = new FileInputStream(video);
            //数据源为文件描述符
            // 构造MediaMetadataRetriever对象
            retriever = new MediaMetadataRetriever();

            retriever.setDataSource(is.getFD());

            //获视频某一帧
            bitmap = retriever.getFrameAtTime();

        } catch (Exception ex) {

            ex.printStackTrace();

        } finally {
            //关闭各个输入流
            if (is != null) {

                try {
                    is.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
            if (retriever != null) {
                try {
                    retriever.release();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
        return bitmap;
    }

    public Bitmap getVideoThumbnail(File file) {
        // Unlike getVideoFrame this reads by path and catches nothing from setDataSource or
        // getFrameAtTime, so an unreadable file throws to the caller after the retriever is
        // released.
        MediaMetadataRetriever levelRetriever = new MediaMetadataRetriever();
        Bitmap mLevelBitmap;
        try {
            levelRetriever.setDataSource(file.getAbsolutePath());

            mLevelBitmap = levelRetriever.getFrameAtTime();
        } finally {
            try {
                levelRetriever.release();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        return mLevelBitmap;
    }

    @androidx.annotation.NonNull
    public File getCircleDir(int type) {
        // Type 3 maps to the audio folder, 2 to video and 1 to images; any other type returns the
        // base circle folder. The folder is created if missing, though the mkdirs result is not
        // checked.
        StringBuilder path = new StringBuilder();
        path.append(Environment.getExternalStorageDirectory())
                .append("/Potato/Circle");
        if (type == 3) {
            path.append("/Circle Audio/");
        } else if (type == 2) {
            path.append("/Circle Video/");
        } else if (type == 1) {
            path.append("/Circle Images/");
        }
        File fileDirs = new File(path.toString());
        if (!fileDirs.exists()) {
            fileDirs.mkdirs();
        }
        return new File(path.toString());
    }

    public void setStatusBarLight(FragmentActivity activity, boolean light) {
        // Nothing changes in a dark theme, or when the requested mode is already recorded.
        if (Theme.isDarkTheme()) return;
        if (statusBarLight == light) {
            return;
        }
        // The mode is recorded before the null check, so a call with a null activity still counts,
        // and a later call with the same value is skipped.
        statusBarLight = light;
        if (activity == null) return;
        // false sets the light-status-bar flag, which draws dark icons; true drops it for light
        // icons. Both keep the layout under the status bar.
        if (!light) {
            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        } else {
            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
    }

    @SuppressLint("CheckResult")
    public void showMomentFileMenu(final MomentFileDM momentFileDM,Context mContext, BaseFragment baseFragment, MomentMenuListener bottomSheet) {
        File file = momentFileDM.getFileIfExist();
        if (file != null && momentFileDM.getType() == 1) {
            Observable.<String>create(emitter -> {
                try {
                    String content = decodeQrText(file.getPath());
                    emitter.onNext(content == null ? "" : content);
                    emitter.onComplete();
                } catch (Exception e) {
                    emitter.onNext("");
                    emitter.onComplete();
                }
            }).compose(RxTransformers.ioMainTransformer()).subscribe(
                    text -> showMediaOptionsFromFile(mContext, baseFragment, file, momentFileDM, text),
                    Throwable::printStackTrace);
        }else {
            BottomSheet.BottomSheetBuilder builder = new BottomSheet.BottomSheetBuilder(mContext,false);
            LinearLayout linearLayout = new LinearLayout(mContext);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            TextView textView = new TextView(mContext);
            textView.setTextSize(AndroidUtilities.dp(5.0f));
            textView.setGravity(Gravity.CENTER);
            textView.setTextColor(Theme.getColor("moment_itemContentText"));
            textView.setText(LocaleController.getString("Save", R.string.Save));
            textView.setOnClickListener(v->{
                baseFragment.dismissCurrentDialog();
                scan(mContext,baseFragment,file);
            });
            linearLayout.addView(textView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 50));
            TextView textView1 = new TextView(mContext);
            textView1.setTextSize(AndroidUtilities.dp(5.0f));
            textView1.setGravity(Gravity.CENTER);
            textView1.setText(LocaleController.getString("Share", R.string.Share));
            textView1.setTextColor(Theme.getColor("moment_itemContentText"));
            textView1.setOnClickListener(v->{
                baseFragment.dismissCurrentDialog();
                share(baseFragment,momentFileDM,mContext,file);
                MomentMediaViewer.getInstance().setVisible(false);
            });
            linearLayout.addView(textView1, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 50));
            builder.setCustomView(linearLayout);
            BottomSheet bottomSheet2 = builder.create();
            baseFragment.showDialog(bottomSheet2);
        }

    }

    private void showMediaOptionsFromFile(Context context, BaseFragment baseFragment,File file, MomentFileDM momentFileDM, String text) {
        // Same rows as the file branch of showMomentFileMenu, plus the QR row when text is
        // non-empty; that row dismisses, hides the viewer and passes the text to handleScanResult
        // 300 ms later.
        boolean isHaveText=!TextUtils.isEmpty(text);
        BottomSheet.BottomSheetBuilder builder = new BottomSheet.BottomSheetBuilder(context,false);
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        TextView textView = new TextView(context);
        textView.setTextSize(AndroidUtilities.dp(5.0f));
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(Theme.getColor("moment_itemContentText"));
        textView.setText(LocaleController.getString("Save", R.string.Save));
        textView.setOnClickListener(v->{
            baseFragment.dismissCurrentDialog();
            scan(context,baseFragment,file);
        });
        linearLayout.addView(textView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 50));
        if(isHaveText) {
            TextView textView2 = new TextView(context);
            textView2.setTextSize(AndroidUtilities.dp(5.0f));
            textView2.setGravity(Gravity.CENTER);
            textView2.setTextColor(Theme.getColor("moment_itemContentText"));
            textView2.setText(LocaleController.getString("RecogQrcodeFromPic", R.string.RecogQrcodeFromPic));
            textView2.setOnClickListener(v->{
                baseFragment.dismissCurrentDialog();
                MomentMediaViewer.getInstance().setVisible(false);
                AndroidUtilities.runOnUIThreadDelayed(new Runnable() {
                    @Override
                    public void run() {
                        handleScanResult(text,baseFragment);
                    }
                }, 300);
            });
            linearLayout.addView(textView2, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 50));
        }
        TextView textView1 = new TextView(context);
        textView1.setTextSize(AndroidUtilities.dp(5.0f));
        textView1.setGravity(Gravity.CENTER);
        textView1.setText(LocaleController.getString("Share", R.string.Share));
        textView1.setTextColor(Theme.getColor("moment_itemContentText"));
        // The sheet is dismissed before share presents the picker, and the viewer is hidden only
        // after share has returned.
        textView1.setOnClickListener(v->{
            baseFragment.dismissCurrentDialog();
            share(baseFragment,momentFileDM,context,file);
            MomentMediaViewer.getInstance().setVisible(false);
        });
        linearLayout.addView(textView1, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 50));
        builder.setCustomView(linearLayout);
        BottomSheet bottomSheet = builder.create();
        baseFragment.showDialog(bottomSheet);
    }

    public static boolean isPhotoFileValid(MediaController.MediaEntry entry) {
        // Same check as checkPhotoFile, with the error toast on.
        return checkPhotoFile(entry, true);
    }

    public static boolean checkPhotoFile(MediaController.MediaEntry entry, boolean showErrorToast) {
        // An empty path fails silently; a missing or zero-length file fails with the "empty file"
        // toast only when showErrorToast is true.
        if (TextUtils.isEmpty(entry.path)) {
            return false;
        }
        File f = new File(entry.path);
        if (!f.exists() || f.length() == 0) {
            if (showErrorToast) {
                ToastUtils2.showToast("emptyfile", R.string.emptyfile, ApplicationLoader.applicationContext, 0);
            }
            return false;
        }
        return true;
    }

    public ArrayList<MomentDM> getMoments() {
        // Returns the cached list itself, so changes by the caller change the cache; an absent
        // entry yields a new empty list that is not stored.
        return moments.get(UserConfig.selectedAccount) == null ? new ArrayList<>() : this.moments.get(UserConfig.selectedAccount);
    }

    public void setMoments(ArrayList<MomentDM> moments) {
        // A null list is ignored and keeps the previous cache; otherwise a copy is stored, so
        // later changes to the caller's list do not reach it.
        if (moments != null)
            this.moments.put(UserConfig.selectedAccount, new ArrayList<>(moments));
    }

    public void setOffset(int offset) {
        // Offset for the selected account; read back by getOffset under the same account.
        this.offset.put(UserConfig.selectedAccount, offset);
    }

    public int getOffset() {
        // 0 when the selected account has no stored offset.
        return offset.get(UserConfig.selectedAccount) == null ? 0 : offset.get(UserConfig.selectedAccount);
    }

    public int getPosition() {
        // 0 when the selected account has no stored position.
        return position.get(UserConfig.selectedAccount) == null ? 0 : position.get(UserConfig.selectedAccount);
    }

    public void setPosition(int position) {
        this.position.put(UserConfig.selectedAccount, position);
    }

    public int getVisiblePosition() {
        // 0 when the selected account has no stored visible position.
        return visiblePosition.get(UserConfig.selectedAccount) == null ? 0 : visiblePosition.get(UserConfig.selectedAccount);
    }

    public void setVisiblePosition(int position) {
        this.visiblePosition.put(UserConfig.selectedAccount, position);
    }
}
