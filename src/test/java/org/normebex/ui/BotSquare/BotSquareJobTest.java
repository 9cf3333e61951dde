/*
 * Runs the bot-square screen against the stub server. A user signs up, the server is given three
 * bots in two categories, and BotSquareFragment, opened in a launched LaunchActivity, must show
 * them, cache them through LitePal and open a bot's chat on tap. A second test asks
 * BotSquareController for an id the server does not know and checks that the callback never runs
 * and nothing is cached. After each test, account 0's message cache is cleared and the server at
 * the configured address is stopped.
 */
package org.normebex.ui.BotSquare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.normebex.messenger.ApplicationLoader;
import org.normebex.messenger.MessagesController;
import org.normebex.messenger.UserConfig;
import org.normebex.stubs.server.MessengerServer;
import org.normebex.tgnet.ServerCall;
import org.normebex.tgnet.TestSetup;
import org.normebex.ui.ChatActivity;
import org.normebex.tgnet.TLRPC;
import org.normebex.tgnet.TlRpcApi;
import org.normebex.ui.BotSquare.db.BotSquareCategory;
import org.normebex.ui.BotSquare.db.BotSquareData;
import org.normebex.ui.LaunchActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import x260ky.m720gs.a2m0t.wz00h.R;

/** The bot square lists the server's bots by category, the first category as the hot grid. */
@RunWith(RobolectricTestRunner.class)
public class BotSquareJobTest {

    /**
     * Obtained each time JUnit builds a fresh instance for a test method; forgetState stops the
     * server after that test.
     */
    private final MessengerServer server = ServerCall.server();

    @After
    public void forgetState() {
        MessagesController.getInstance(0).cleanup();
        MessengerServer.stop(ApplicationLoader.applicationContext.getString(R.string.server_address));
    }

    /**
     * The sign-up needs the hash from the send-code reply and the code the stub server reports as
     * sent, so the two requests must run in this order. The user is then stored as account 0's
     * current user, and the client is marked activated.
     */
    private void signUp(String phone) {
        TlRpcApi.SendPhoneCode code = new TlRpcApi.SendPhoneCode();
        code.phone_number = phone;
        TLRPC.SignUp req = new TLRPC.SignUp();
        req.phone_number = phone;
        req.phone_code_hash = ((TLRPC.SentCodeResponse) ServerCall.send(0, code).response).phone_code_hash;
        req.phone_code = server.sentCode(phone);
        req.first_name = "Bea";
        req.last_name = "";
        TLRPC.User user = ((TLRPC.AuthorizationResponse) ServerCall.send(0, req).response).user;
        UserConfig.getInstance(0).setCurrentUser(user);
        UserConfig.getInstance(0).setClientActivated(true);
    }

    private static boolean shows(View view, String text) {
        // contentEquals compares against whatever CharSequence the TextView holds, which need not
        // be a String; isShown leaves out text in hidden views or under hidden ancestors.
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void layout(View view) {
        // The tall 2400-pixel height lets the list bind both rows at once, so every text checked
        // afterwards is in a bound view.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 2400);
    }

    @Test
    public void squareListsTheServersBotsByCategory() {
        signUp("+15554001");
        server.botSquare.addBot("Hot", "Weather", "weatherbot", "Forecasts", "", "");
        server.botSquare.addBot("Hot", "Quiz", "quizbot", "Trivia", "", "");
        // Only this bot's id is kept, because it alone is looked up later in the cache, in the
        // user store and in the opened chat.
        int pollBot = server.botSquare.addBot("Group tools", "Poll", "pollbot", "Votes in groups", "", "");

        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        BotSquareFragment square = new BotSquareFragment();
        assertTrue(activity.presentFragment(square));
        RecyclerView list = square.getFragmentView().findViewById(R.id.swipe_target);
        // The adapter may still be null while the listing loads, so it is checked before counting.
        // Two rows means one hot grid plus one row for the single bot of the second category.
        ServerCall.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        layout(square.getFragmentView());

        // Row 0 is the hot grid of the first category, then one row per bot of the others.
        assertEquals(2, list.getAdapter().getItemCount());
        View root = square.getFragmentView();
        assertTrue(shows(root, "Hot"));
        assertTrue(shows(root, "Weather"));
        assertTrue(shows(root, "Quiz"));
        assertTrue(shows(root, "Group tools"));
        assertTrue(shows(root, "Poll"));
        assertTrue(shows(root, "Votes in groups"));

        // The listing is kept for the next visit, its bots as users of the account.
        List<BotSquareCategory> cached = LitePal.findAll(BotSquareCategory.class, true);
        assertEquals(2, cached.size());
        assertNotNull(MessagesController.getInstance(0).getUser(pollBot));
        BotSquareData poll = BotSquareController.Companion.getInstance(0, 0).findBotByUid(pollBot);
        // As the only bot in its category, the cached row is flagged both first and last.
        assertTrue(poll.isFirst() && poll.isLast());
        assertEquals("Group tools", poll.getCategoryName());

        // a tap on the bot's row (on its description) opens its chat
        TestSetup.tap(root, "Votes in groups");
        assertEquals(ChatActivity.class, activity.getLastFragment().getClass());
        // The opened chat is identified by its user_id argument, which must equal the bot's id.
        assertEquals(pollBot, activity.getLastFragment().getArguments().getInt("user_id"));
    }

    @Test
    public void unknownBotGetsNoAnswer() {
        signUp("+15554002");
        // A one-element array lets the lambda count its calls, since captured locals must be
        // effectively final.
        int[] got = {0};
        BotSquareController.Companion.getInstance(0, 0).getBot(424242, data -> {
            got[0]++;
            // The callback is a Kotlin function returning Unit, so the Java lambda must return
            // Unit.INSTANCE.
            return kotlin.Unit.INSTANCE;
        });
        // The condition never holds, so this call returns only when idleUntil stops waiting by
        // itself, giving any reply time to arrive before the count is checked.
        ServerCall.idleUntil(() -> false);
        assertEquals(0, got[0]);
        assertNull(BotSquareController.Companion.getInstance(0, 0).findBotByUid(424242));
    }
}
