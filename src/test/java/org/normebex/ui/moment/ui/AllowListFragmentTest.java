/*
 * Checks the list of people a published moment was shown to, built from the state and state list
 * that the feed returns. Account 0 becomes Ann (8101), and Bob (8102) and Cid (8103) are
 * registered as known users. A text moment is then sent whose state list names 8101 and 8102, and
 * the feed is loaded to pick it out by mid. AllowListFragment is opened with those two values, and
 * the test expects only Bob: the author is dropped, and Cid, who is not in the list, never
 * appears.
 */
package org.normebex.ui.moment.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.normebex.tgnet.ServerCall.texts;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.normebex.messenger.MessagesController;
import org.normebex.messenger.MomentsProtoController;
import org.normebex.messenger.UserConfig;
import org.normebex.stubs.grpc.GrpcStandIn;
import org.normebex.tgnet.ServerCall;
import org.normebex.tgnet.TLRPC;
import org.normebex.ui.LaunchActivity;
import org.normebex.ui.moment.db.dbmodel.MomentDM;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import kotlin.Unit;
import srv.schema.Schema;

/** One moment's visibility list: the users it was shown to, as the server kept them, less the author. */
@RunWith(RobolectricTestRunner.class)
public class AllowListFragmentTest {

    /**
     * Builds a user that carries only an id and names; the last name is left empty, so the
     * screen's text is matched on the first name alone.
     */
    private static TLRPC.User user(int id, String name) {
        TLRPC.User user = new TLRPC.User();
        user.id = id;
        user.first_name = name;
        user.last_name = "";
        return user;
    }

    @Test
    public void listsTheFriendsAMomentWasShownTo() {
        GrpcStandIn.start();
        UserConfig.getInstance(0).setCurrentUser(user(8101, "Ann"));
        UserConfig.getInstance(0).setClientUserId(8101);
        MessagesController.getInstance(0).putUser(user(8102, "Bob"), false);
        MessagesController.getInstance(0).putUser(user(8103, "Cid"), false);
        MomentsProtoController.clearInstances();

        AtomicReference<MomentDM> published = new AtomicReference<>();
        Schema.MomentInfo.Builder builder = Schema.MomentInfo.newBuilder().setText("picnic").setTextTp(1).setState("3")
                .setStateList("8101,8102");
        // Only the third callback records anything, and the idleUntil below waits until it has
        // received the published moment.
        MomentsProtoController.getInstance(0).sendTextMoment(builder, m -> Unit.INSTANCE, m -> {
            published.set(m);
            return Unit.INSTANCE;
        }, e -> Unit.INSTANCE, false);
        ServerCall.idleUntil(() -> published.get() != null);

        AtomicReference<List<MomentDM>> feed = new AtomicReference<>();
        // The moment is read back from the feed, so the fragment gets the state and state list
        // that came back from the server, not the values put into the builder.
        MomentsProtoController.getInstance(0).loadMoments(true, 0L, 0, l -> {
            feed.set(l);
            return Unit.INSTANCE;
        }, e -> Unit.INSTANCE);
        ServerCall.idleUntil(() -> feed.get() != null);
        MomentDM moment = null;
        // Matches on mid; if no feed entry matches, moment stays null and building the bundle
        // below throws a NullPointerException.
        for (MomentDM m : feed.get()) {
            if (m.getMid() == published.get().getMid()) {
                moment = m;
            }
        }

        // as the feed's cell opens it: its state and state list
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        AllowListFragment fragment = new AllowListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("state", moment.getState());
        bundle.putString("allowList", moment.getStateList());
        fragment.setArguments(bundle);
        assertTrue(activity.presentFragment(fragment));
        List<String> shown = texts(fragment.getFragmentView());
        assertTrue(shown.contains("Bob"));
        assertFalse(shown.contains("Ann"));
        assertFalse(shown.contains("Cid"));
        // One adapter item is expected: "8101,8102" less the author 8101 leaves only 8102, Bob.
        assertEquals(1, fragment.getFragmentView().<androidx.recyclerview.widget.RecyclerView>findViewById(
                x260ky.m720gs.a2m0t.wz00h.R.id.swipe_target).getAdapter().getItemCount());
    }
}
