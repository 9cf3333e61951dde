/*
 * Checks theme import from the cloud disk picker. Ann, on account 0, sends two .attheme files to
 * her own chat. The picker is then opened for Bob, and its Documents page lists both files. The
 * broken file must raise an "Incorrect theme" alert, which OK closes without leaving the picker,
 * and its row must read the same after a page switch. The Night file must open a ThemeImportSheet
 * whose Apply returns to the picker with the file's colour in force. forgetState undoes the
 * colours, the account caches and the server after each run.
 */
package org.normebex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.normebex.messenger.ApplicationLoader;
import org.normebex.messenger.MessagesController;
import org.normebex.messenger.SendMessagesHelper;
import org.normebex.stubs.server.MessengerServer;
import org.normebex.tgnet.ServerCall;
import org.normebex.tgnet.TestSetup;
import org.normebex.tgnet.TLRPC;
import org.normebex.ui.ActionBar.AlertDialog2;
import org.normebex.ui.ActionBar.Theme;
import org.normebex.ui.Cells.SharedDocumentCell;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;

import x260ky.m720gs.a2m0t.wz00h.R;

/**
 * A theme file kept in the chat with oneself, tapped on the cloud disk picker's Documents page, opens
 * the theme import sheet, whose Apply sets its colours; a file that is no theme shows an alert.
 */
@RunWith(RobolectricTestRunner.class)
public class ThemeImportJobsTest {

    /**
     * The colour key that the Night file sets and the test reads back; forgetState resets it.
     */
    private static final String KEY = "windowBackgroundWhiteBlackText";

    @After
    public void forgetState() {
        // Later tests in this process see the app's own colours again.
        Theme.setColor(KEY, 0, true);
        // The Night file also sets this key, so it is reset here as well.
        Theme.setColor("windowBackgroundWhite", 0, true);
        // Both accounts 0 and 1 were signed up, so both caches are cleared.
        for (int account = 0; account < 2; account++) {
            MessagesController.getInstance(account).cleanup();
        }
        // Stops the server at the address held in the app resources, so each test starts without
        // one.
        MessengerServer.stop(ApplicationLoader.applicationContext.getString(R.string.server_address));
    }

    /**
     * Writes the text into a file of that name in the cache dir, overwriting any earlier one, and
     * returns it so its path can be sent.
     */
    private static File file(String name, String text) throws Exception {
        File file = new File(ApplicationLoader.applicationContext.getCacheDir(), name);
        try (FileWriter out = new FileWriter(file)) {
            out.write(text);
        }
        return file;
    }

    /** Taps the picker's row of the file: the first tap fetches it, the next opens it. */
    private static void open(View page, String name) {
        TestSetup.tap(page, name);
        // Waits until the row is listed and its cell reports the file downloaded, so the second
        // tap is not made while the fetch is still running.
        TestSetup.waitFor(() -> ServerCall.texts(page).contains(name) && ((SharedDocumentCell) TestSetup.shownText(page, name).getParent()).isFileDownloaded());
        TestSetup.tap(page, name);
    }

    @Test
    public void aThemeFileTappedInTheCloudDiskPickerIsAppliedAndABrokenOneIsRefused() throws Exception {
        // Bob is put into account 0's cache so that the picker can be opened for him.
        TLRPC.User ann = ServerCall.signUp(0, "+15553211", "Ann");
        TLRPC.User bob = ServerCall.signUp(1, "+15553212", "Bob");
        MessagesController.getInstance(0).putUser(bob, false);
        ArrayList<SendMessagesHelper.SendingMediaInfo> files = new ArrayList<>();
        // Night.attheme holds two key=#colour lines, and broken.attheme holds none.
        for (File f : new File[]{file("Night.attheme", "windowBackgroundWhite=#ff101820\n" + KEY + "=#ffe0c050\n"), file("broken.attheme", "no colours here\n")}) {
            SendMessagesHelper.SendingMediaInfo info = new SendMessagesHelper.SendingMediaInfo();
            info.path = f.getPath();
            files.add(info);
        }
        // The peer is Ann's own id, so both files land in her chat with herself.
        SendMessagesHelper.getInstance(0).sendMedia(files, ann.id, null, null, true, false);
        // Both messages must be in the history before the UI is built, or the Documents page could
        // list neither.
        TestSetup.waitFor(() -> TestSetup.history(0, ann.id).size() == 2);

        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        SharedMediaFragment picker = CloudDiskPickerJobsTest.picker(activity, bob.id);
        // Laid out before the tap, the pager holds the device page first and the cloud page second.
        TestSetup.tap(picker.getFragmentView(), "Cloud disk");
        View cloudPage = ((ViewGroup) ServerCall.find(picker.getFragmentView(), ViewPager.class)).getChildAt(1);
        TestSetup.tap(cloudPage, "Documents");
        TestSetup.waitFor(() -> ServerCall.texts(cloudPage).contains("broken.attheme"));

        // The row's texts are captured before any tap, to compare them after the file has been
        // fetched.
        java.util.List<String> row = ServerCall.texts((View) TestSetup.shownText(cloudPage, "broken.attheme").getParent());
        open(cloudPage, "broken.attheme");
        // The alert raised by opening the broken file is the latest dialog.
        AlertDialog2 alert = (AlertDialog2) ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        assertTrue(ServerCall.texts(alert.getWindow().getDecorView()).contains("Incorrect theme"));
        TestSetup.tap(alert.getWindow().getDecorView(), "OK");
        assertFalse(alert.isShowing());
        // The refusal must leave the picker as the top fragment.
        assertSame(picker, activity.getLastFragment());
        // Shown again, the fetched file's row gives its size, as before the tap, not "Loading".
        TestSetup.tap(cloudPage, "Gallery");
        TestSetup.tap(cloudPage, "Documents");
        TestSetup.waitFor(() -> ServerCall.texts(cloudPage).contains("broken.attheme"));
        assertEquals(row, ServerCall.texts((View) TestSetup.shownText(cloudPage, "broken.attheme").getParent()));

        open(cloudPage, "Night.attheme");
        TestSetup.waitFor(() -> activity.getLastFragment() instanceof ThemeImportSheet);
        ThemeImportSheet sheet = (ThemeImportSheet) activity.getLastFragment();
        // The sheet's title is the file name without its .attheme extension.
        assertTrue(ServerCall.texts(sheet.getActionBar()).contains("Night"));
        TextView apply = (TextView) TestSetup.shownText(sheet.getFragmentView(), "Apply theme");
        // The Apply text must be opaque white and must differ from the featuredStickers_addButton
        // colour.
        assertEquals(0xffffffff, apply.getCurrentTextColor());
        assertNotEquals(apply.getCurrentTextColor(), Theme.getColor("featuredStickers_addButton"));
        TestSetup.press(apply);
        TestSetup.waitFor(() -> activity.getLastFragment() == picker);
        // The value comes from the Night file's KEY line.
        assertEquals(0xffe0c050, Theme.getColor(KEY));
    }
}
