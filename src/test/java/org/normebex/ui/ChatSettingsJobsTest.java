/*
 * Presents settings fragments in a LaunchActivity, lays them out at 480×1600 and taps
 * RecyclerListView rows by adapter position. AppConfig.INSTANCE is then reloaded, so the
 * assertions read stored values. The wallpaper test also signs up account 0 by hand and waits for
 * a WALLPAPERS_DID_LOAD notification carrying the server's list.
 */
package org.normebex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.normebex.messenger.ApplicationLoader;
import org.normebex.messenger.MessagesController;
import org.normebex.messenger.NotificationCenter;
import org.normebex.messenger.UserConfig;
import org.normebex.messenger.config.AppConfig;
import org.normebex.stubs.server.MessengerServer;
import org.normebex.tgnet.ServerCall;
import org.normebex.tgnet.TLRPC;
import org.normebex.tgnet.TlRpcApi;
import org.normebex.ui.ActionBar.AlertDialog2;
import org.normebex.ui.Cells.ChatMessageCell;
import org.normebex.ui.components.NumberPicker;
import org.normebex.ui.components.common.RecyclerListView;
import org.normebex.ui.ptactivities.MessageSizeFragment;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import x260ky.m720gs.a2m0t.wz00h.R;

/** The chat settings (send by Enter, text size) and the chat wallpaper, kept across a reload of the settings. */
@RunWith(RobolectricTestRunner.class)
public class ChatSettingsJobsTest {

    @After
    public void forgetState() {
        MessagesController.getInstance(0).cleanup();
        MessengerServer.stop(ApplicationLoader.applicationContext.getString(R.string.server_address));
    }

    /**
     * Depth-first search for the first RecyclerListView; null if none.
     */
    private static RecyclerListView list(View view) {
        if (view instanceof RecyclerListView) {
            return (RecyclerListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerListView found = list(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Lays the screen out and taps the list's row at the position. */
    private static void tapRow(View fragmentView, int position) {
        // The recycler binds rows only during layout, so without it
        // findViewHolderForAdapterPosition finds no holder for the row.
        fragmentView.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        fragmentView.layout(0, 0, 480, 1600);
        RecyclerView.ViewHolder holder = list(fragmentView).findViewHolderForAdapterPosition(position);
        holder.itemView.performClick();
    }

    @Test
    public void sendByEnterAndTextSizeAreKept() {
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        ChatSettingsFragment fragment = new ChatSettingsFragment();
        assertTrue(activity.presentFragment(fragment));
        // Recorded so the toggle can be checked from either starting value.
        boolean before = AppConfig.INSTANCE.isSendByEnter();

        // Rows: divider, background, theme header, auto theme, dark theme, divider, text size, divider, send by Enter.
        tapRow(fragment.getFragmentView(), 8);
        tapRow(fragment.getFragmentView(), 6);
        AlertDialog2 dialog = (AlertDialog2) fragment.getVisibleDialog();
        ((NumberPicker) dialog.getCustomView()).setValue(20);
        dialog.getPositiveButton().performClick();

        // Rereads stored settings, so the checks prove persistence, not just in-memory state.
        AppConfig.INSTANCE.load();
        assertEquals(!before, AppConfig.INSTANCE.isSendByEnter());
        assertEquals(20, AppConfig.INSTANCE.getFontSize());
        // The text size also reaches the static MessagesController.fontSize, which sizes chat
        // messages.
        assertEquals(20, MessagesController.fontSize);
    }

    @Test
    public void theTextSizePreviewShowsItsSampleMessages() {
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        MessageSizeFragment fragment = new MessageSizeFragment();
        assertTrue(activity.presentFragment(fragment));
        View view = fragment.getFragmentView();
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 1600);

        // Rows from the bottom: a sample message, a reply, the message it quotes, then the date.
        RecyclerListView list = list(view);
        // Positions 0 and 1 are the sample message and the reply.
        assertEquals("This is my current project.", ((ChatMessageCell) list.findViewHolderForAdapterPosition(0).itemView).getMessageObject().messageOwner.message);
        assertEquals("We excuse our sloth under the pretext of difficulty", ((ChatMessageCell) list.findViewHolderForAdapterPosition(1).itemView).getMessageObject().messageOwner.message);
    }

    @Test
    public void builtInWallpaperChosenIsKeptAndServerWallpapersLoad() {
        MessengerServer server = ServerCall.server();
        // Sign-up by hand: request a code, read the code the server issued for the phone, then
        // sign up with the returned hash.
        TlRpcApi.SendPhoneCode code = new TlRpcApi.SendPhoneCode();
        code.phone_number = "+15550201";
        TLRPC.SignUp req = new TLRPC.SignUp();
        req.phone_number = code.phone_number;
        req.phone_code_hash = ((TLRPC.SentCodeResponse) ServerCall.send(0, code).response).phone_code_hash;
        req.phone_code = server.sentCode(code.phone_number);
        req.first_name = "Cy";
        req.last_name = "";
        UserConfig.getInstance(0).setCurrentUser(((TLRPC.AuthorizationResponse) ServerCall.send(0, req).response).user);
        // Account 0 is set as signed in so the wallpaper screen can make server requests.
        UserConfig.getInstance(0).setClientActivated(true);

        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        WallpaperSettings fragment = new WallpaperSettings();
        assertTrue(activity.presentFragment(fragment));
        File kept = new File(ApplicationLoader.getFilesDirectory(), "wallpaper.jpg");
        // No saved wallpaper file exists before the row is tapped.
        assertFalse(kept.exists());

        tapRow(fragment.getFragmentView(), 3);

        AppConfig.INSTANCE.load();
        assertEquals(1000004, AppConfig.INSTANCE.getWallpaperType());
        // Choosing the row writes a non-empty wallpaper file.
        assertTrue(kept.length() > 0);
        // The screen asked the server for its wallpapers; the account keeps them.
        java.util.List<Object> loaded = new java.util.ArrayList<>();
        // Records the first argument of each wallpaper-load notification.
        NotificationCenter.NotificationCenterDelegate observer = (id, account, args) -> loaded.add(args[0]);
        NotificationCenter.getInstance(0).addObserver(observer, NotificationCenter.WALLPAPERS_DID_LOAD);
        // The observer is added after the screen opened and may have missed its first load. While
        // nothing has arrived or the latest list is empty, the loop asks again and returns false.
        ServerCall.idleUntil(() -> {
            if (loaded.isEmpty() || ((java.util.List<?>) loaded.get(loaded.size() - 1)).isEmpty()) {
                fragment.getWallpaperManager().loadWallpapers();
                return false;
            }
            return true;
        });
        // The latest list holds the server's five wallpapers.
        assertEquals(5, ((java.util.List<?>) loaded.get(loaded.size() - 1)).size());
    }
}
