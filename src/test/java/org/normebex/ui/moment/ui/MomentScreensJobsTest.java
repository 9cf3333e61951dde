/*
 * Drives the moments screens end to end, on two linked accounts from TestSetup and a fresh
 * LaunchActivity before each test. Data is seeded through TestSetup or MomentsProtoController
 * calls, and their success callbacks are captured in AtomicReferences. A fragment is then
 * presented with the same Bundle keys the app uses, "mid" and "uid", and its view tree is laid out
 * and flattened to text. Async work is advanced by idling the main looper in a polling loop that
 * stops when a condition holds or 15 seconds pass. Each test then asserts on visible text, view
 * state, the clipboard or another account's feed.
 */
package org.normebex.ui.moment.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.normebex.messenger.MomentsProtoController;
import org.normebex.messenger.NotificationCenter;
import org.normebex.messenger.LocaleController;
import x260ky.m720gs.a2m0t.wz00h.R;
import org.normebex.tgnet.ServerCall;
import org.normebex.tgnet.TestSetup;
import org.normebex.ui.LaunchActivity;
import org.normebex.ui.moment.componets.CommentInputView;
import org.normebex.ui.moment.componets.CommentListView;
import org.normebex.ui.moment.db.dbmodel.CommentDM;
import org.normebex.ui.moment.db.dbmodel.MomentDM;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import kotlin.Unit;

/**
 * The moments screens as the app opens them, on account 0 with a friend on account 1, against the
 * gRPC stand-in: the feed, a moment's detail with its like and comment, the album, and a text
 * moment sent from the composer.
 */
@RunWith(RobolectricTestRunner.class)
public class MomentScreensJobsTest {

    /**
     * Account indexes, also used to index the uid array that TestSetup.momentAccounts returns.
     */
    private static final int ME = 0;
    private static final int FRIEND = 1;
    /**
     * Refreshed before each test; myUid is passed as the "uid" argument of the detail and album
     * screens.
     */
    private int myUid;
    private int friendUid;
    private LaunchActivity activity;

    @Before
    public void accounts() {
        // Element ME of the returned array is this account's uid and element FRIEND is the
        // friend's.
        int[] uids = TestSetup.momentAccounts();
        myUid = uids[ME];
        friendUid = uids[FRIEND];
        // setup() takes the activity through create, start and resume, so fragments can be
        // presented on it straight away.
        activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
    }

    /**
     * Depth-first walk that appends each TextView's text and a newline; views that are neither
     * TextViews nor ViewGroups add nothing. Visibility is not checked, so hidden texts are
     * included too.
     */
    private static void texts(View view, StringBuilder out) {
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('\n');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Every text the screen shows now, laid out on a 480 x 1600 window. */
    private static String shown(View view) {
        // Measuring and laying out before the walk gives views that create children during layout,
        // such as a RecyclerView's rows, children to read.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 1600);
        StringBuilder out = new StringBuilder();
        texts(view, out);
        return out.toString();
    }

    /** Runs the main looper until the condition holds, 15 seconds at most (a loaded machine is slow). */
    private static void idleUntil(java.util.function.BooleanSupplier condition) {
        // The deadline is wall-clock time, and the loop just returns when it passes. A condition
        // that never holds is therefore caught by the caller's next assertion, not here.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
            try {
                // The short sleep gives threads other than the main one time to run between passes
                // of the looper.
                Thread.sleep(5);
            } catch (InterruptedException ignored) {
            }
        }
    }

    /**
     * Reads the screen again after the wait, so the caller gets the current text even if the wait
     * timed out; the caller's own contains check then fails.
     */
    private static String waitForText(View view, String text) {
        idleUntil(() -> shown(view).contains(text));
        return shown(view);
    }

    /**
     * Linear scan by mid that returns the first match, or null when there is none, which the
     * assertNull and assertNotNull calls rely on.
     */
    private static MomentDM find(List<MomentDM> moments, long mid) {
        for (MomentDM m : moments) {
            if (m.getMid() == mid) {
                return m;
            }
        }
        return null;
    }

    @Test
    public void theFeedShowsAFriendsMoment() {
        // Publishes as the friend account and keeps the returned moment, whose mid is looked up at
        // the end.
        MomentDM moment = TestSetup.publish(FRIEND, "lake at dawn");

        // as the Discover page opens it
        MomentFragment fragment = new MomentFragment(new Bundle());
        assertTrue(activity.presentFragment(fragment));
        // waitForText does not fail on a timeout, so contains repeats the check and turns a
        // timeout into a failed assertion.
        assertTrue(waitForText(fragment.getFragmentView(), "lake at dawn").contains("lake at dawn"));

        // shown to all friends: someone who is not the friend's contact does not see it
        ServerCall.signUp(2, "+1558" + myUid, "Cy");
        // Signs up a third account, index 2, named Cy, and reads its feed through TestSetup; the
        // friend's moment must be absent from it.
        assertNull(find(TestSetup.feed(2), moment.getMid()));
    }

    @Test
    public void theDetailShowsTheLikeAndTheCommentAFriendLeft() {
        // The friend looks up its own copy of the moment in its feed, and that copy is what
        // sendComment is given.
        MomentDM mine = TestSetup.publish(ME, "new kite");
        MomentDM seen = find(TestSetup.feed(FRIEND), mine.getMid());
        assertNotNull(seen);
        AtomicReference<CommentDM> like = new AtomicReference<>();
        AtomicReference<CommentDM> comment = new AtomicReference<>();
        // The overload without text, given 1, is what this test records as the like; the overload
        // with text and 0 below is recorded as the comment.
        MomentsProtoController.getInstance(FRIEND).sendComment(seen, 1, c -> Unit.INSTANCE, c -> {
            like.set(c);
            return Unit.INSTANCE;
        }, e -> Unit.INSTANCE, false);
        // Waiting here before the second send keeps the two in order, so the like is stored before
        // the comment is sent.
        idleUntil(() -> like.get() != null);
        MomentsProtoController.getInstance(FRIEND).sendComment(seen, "flies high", 0, c -> Unit.INSTANCE, c -> {
            comment.set(c);
            return Unit.INSTANCE;
        }, e -> Unit.INSTANCE, false);
        idleUntil(() -> comment.get() != null);

        // as a comment notice opens it: the moment's id and its author
        Bundle args = new Bundle();
        args.putLong("mid", mine.getMid());
        // The "uid" argument is the moment's author, here this account.
        args.putInt("uid", myUid);
        MomentDetailFragment detail = new MomentDetailFragment(args);
        assertTrue(activity.presentFragment(detail));
        String shown = waitForText(detail.getFragmentView(), "flies high");
        assertTrue(shown.contains("new kite"));
        assertTrue(shown.contains("flies high"));
        // "Bob" is the name shown for the friend account that liked and commented.
        assertTrue(shown.contains("Bob"));
    }

    @Test
    public void aCommentSentOnAnotherMomentStaysOutOfTheDetail() {
        MomentDM open = TestSetup.publish(ME, "old boat");
        MomentDM other = TestSetup.publish(ME, "red roof");
        AtomicReference<CommentDM> comment = new AtomicReference<>();
        // Both moments belong to this account, and the comment goes on other, not on the one
        // opened below.
        MomentsProtoController.getInstance(ME).sendComment(other, "nice tiles", 0, c -> Unit.INSTANCE, c -> {
            comment.set(c);
            return Unit.INSTANCE;
        }, e -> Unit.INSTANCE, false);
        idleUntil(() -> comment.get() != null);

        Bundle args = new Bundle();
        args.putLong("mid", open.getMid());
        args.putInt("uid", myUid);
        MomentDetailFragment detail = new MomentDetailFragment(args);
        assertTrue(activity.presentFragment(detail));
        // as the other moment's detail announces the comment it sent, before and after this one loads
        detail.getNotificationCenter().postNotification(NotificationCenter.COMMENT_ADDED, other.getMid(), comment.get());
        waitForText(detail.getFragmentView(), "old boat");
        // This second post arrives once the list has loaded, so a wrongly added row would already
        // show in the text read next.
        detail.getNotificationCenter().postNotification(NotificationCenter.COMMENT_ADDED, other.getMid(), comment.get());
        String shown = shown(detail.getFragmentView());
        assertTrue(shown.contains("old boat"));
        // The comment must be absent even though it was announced twice, with a mid other than
        // this screen's.
        assertFalse(shown.contains("nice tiles"));
    }

    @Test
    public void theCommentBarClosedOnPauseStaysClosedOnResume() {
        MomentDM mine = TestSetup.publish(ME, "blue door");
        Bundle args = new Bundle();
        args.putLong("mid", mine.getMid());
        args.putInt("uid", myUid);
        MomentDetailFragment detail = new MomentDetailFragment(args);
        assertTrue(activity.presentFragment(detail));
        waitForText(detail.getFragmentView(), "blue door");
        // The bar is looked up once before the pause, so the same instance is checked after the
        // resume.
        CommentInputView bar = ServerCall.find(detail.getFragmentView(), CommentInputView.class);

        // the user leaves the screen and comes back to it
        detail.onPause();
        detail.onResume();
        // The check covers both the view's visibility and the bar's own input state.
        assertEquals(View.GONE, bar.getVisibility());
        assertEquals(CommentInputView.STATE_HIDDEN, bar.getInputState());
    }

    @Test
    public void aCommentLongPressedInTheDetailCopiesItsText() {
        MomentDM mine = TestSetup.publish(ME, "red kite");
        AtomicReference<CommentDM> comment = new AtomicReference<>();
        // The friend comments on its own copy of this account's moment, found in the friend's
        // feed.
        MomentsProtoController.getInstance(FRIEND).sendComment(find(TestSetup.feed(FRIEND), mine.getMid()), "rides the wind", 0,
                c -> Unit.INSTANCE, c -> {
                    comment.set(c);
                    return Unit.INSTANCE;
                }, e -> Unit.INSTANCE, false);
        idleUntil(() -> comment.get() != null);
        Bundle args = new Bundle();
        args.putLong("mid", mine.getMid());
        args.putInt("uid", myUid);
        MomentDetailFragment detail = new MomentDetailFragment(args);
        assertTrue(activity.presentFragment(detail));
        waitForText(detail.getFragmentView(), "rides the wind");

        // a long press on the comment opens its menu, whose first item is Copy
        TextView commentText = ServerCall.find(detail.getFragmentView(), CommentListView.class).findViewById(R.id.commentTv);
        // A single ACTION_DOWN with no ACTION_UP. Advancing the looper to 50 ms past the
        // long-press timeout lets the long press fire.
        commentText.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 50));
        // getLatestPopupWindow returns the most recently shown popup, which is the comment's menu.
        PopupWindow menu = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((ViewGroup) menu.getContentView()).getChildAt(0).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip must hold exactly the comment's text.
        assertEquals("rides the wind", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void theAlbumHoldsOnlyItsOwnersMoments() {
        // One moment per account; the album opened with myUid must list only the first.
        TestSetup.publish(ME, "my garden");
        TestSetup.publish(FRIEND, "their garden");

        // as the profile's album row opens it
        Bundle args = new Bundle();
        args.putInt("uid", myUid);
        MomentAlbumActivity album = new MomentAlbumActivity(args);
        assertTrue(activity.presentFragment(album));
        // Waiting for this account's own moment first means the absence check below runs on a list
        // that has loaded.
        String shown = waitForText(album.getFragmentView(), "my garden");
        assertTrue(shown.contains("my garden"));
        assertFalse(shown.contains("their garden"));
    }

    @Test
    public void aTextSentFromTheComposerReachesTheFriendsFeed() {
        // as the feed's camera button and the Discover page open it
        MomentsSendActivity composer = new MomentsSendActivity(new Bundle());
        assertTrue(activity.presentFragment(composer));
        // The text is set on contentEdit directly instead of being typed.
        composer.contentEdit.setText("first snow");
        // its bar, with the send button, lies on the screen
        ServerCall.texts(composer.getFragmentView());
        // A top that is not negative means the action bar starts inside the window, not above it.
        assertTrue(composer.getActionBar().getTop() >= 0);
        // Taps the view whose text is the localized SendMoment string.
        TestSetup.tap(composer.getFragmentView(), LocaleController.getString("SendMoment", R.string.SendMoment));

        AtomicReference<MomentDM> arrived = new AtomicReference<>();
        // Re-reads the friend's feed on each pass and keeps the moment with this text, so its
        // author can be checked.
        idleUntil(() -> {
            for (MomentDM m : TestSetup.feed(FRIEND)) {
                if ("first snow".equals(m.getText())) {
                    arrived.set(m);
                    return true;
                }
            }
            return false;
        });
        assertNotNull(arrived.get());
        // The moment that arrived must carry this account's uid as its author.
        assertEquals(myUid, arrived.get().getUid());
    }

    @Test
    public void anEmptyComposerSendsNothing() {
        MomentsSendActivity composer = new MomentsSendActivity(new Bundle());
        assertTrue(activity.presentFragment(composer));
        // Only spaces, so the text trims to empty.
        composer.contentEdit.setText("   ");
        // Calls the action bar's menu listener with item 1 directly, instead of tapping the
        // button.
        composer.getActionBar().getMenuListener().onMenuItemClick(1);
        // The condition never holds, so the wait lasts as long as ServerCall.idleUntil allows,
        // giving any send time to land before the feed is read.
        ServerCall.idleUntil(() -> false);
        // Every moment in this account's feed must have non-blank text; an empty feed passes.
        for (MomentDM m : TestSetup.feed(ME)) {
            assertFalse(m.getText().trim().isEmpty());
        }
    }
}
