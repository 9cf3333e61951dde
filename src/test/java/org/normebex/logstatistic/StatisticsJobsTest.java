/*
 * Robolectric tests of statistic reporting, checked by reading the lines that WebStandIn received
 * at the configured web address. The first test signs up account 0, launches LaunchActivity, taps
 * the game tab of the main screen's bottom bar and waits for a line ending in "|log_key|14". The
 * second test checks the order of a line sent while WebStandIn was down, a reported LogEvent and a
 * later direct send. After each test, forgetState stops WebStandIn and the MessengerServer at the
 * configured server address and cleans account 0's MessagesController, so no state carries into
 * the next test.
 */
package org.normebex.logstatistic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.normebex.messenger.ApplicationLoader;
import org.normebex.messenger.MessagesController;
import org.normebex.stubs.http.WebStandIn;
import org.normebex.stubs.server.MessengerServer;
import org.normebex.tgnet.ServerCall;
import org.normebex.ui.LaunchActivity;
import org.normebex.ui.ptactivities.MainActivity_V2;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import x260ky.m720gs.a2m0t.wz00h.R;

/** Statistics: a record the app reports walks the handler chain and its line reaches the statistics server; lines it could not take go with the next upload. */
@RunWith(RobolectricTestRunner.class)
public class StatisticsJobsTest {

    /**
     * Read from app resources when the class loads; each test starts WebStandIn at this address so
     * the app's uploads reach it.
     */
    private static final String WEB = ApplicationLoader.applicationContext.getString(R.string.web_base_url);

    @After
    public void forgetState() {
        WebStandIn.stop();
        MessagesController.getInstance(0).cleanup();
        MessengerServer.stop(ApplicationLoader.applicationContext.getString(R.string.server_address));
    }

    @Test
    public void theGameTabsVisitReachesTheStatisticsServer() throws Exception {
        WebStandIn.start(WEB);
        ServerCall.signUp(0, "+15550951", "Ann");
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        MainActivity_V2 main = (MainActivity_V2) activity.getLastFragment();

        main.getBottomBar().getGameLayout().performClick();
        // The visit is reported asynchronously, so the test idles until a matching line exists
        // instead of reading the list at once.
        ServerCall.idleUntil(() -> WebStandIn.statistics().stream().anyMatch(line -> line.endsWith("|log_key|14")));

        String line = WebStandIn.statistics().stream().filter(l -> l.endsWith("|log_key|14")).findFirst().get();
        // The pattern pins the whole line, for example
        // {"time":123,"userId":5,"source":0}|log_key|14: numeric time and userId, source 0, then
        // the key and 14.
        assertTrue(line, line.matches("\\{\"time\":\\d+,\"userId\":\\d+,\"source\":0}\\|log_key\\|14"));
    }

    @Test
    public void linesTheServerDidNotTakeGoWithTheNextUpload() throws Exception {
        // WebStandIn has not started yet, so this line cannot be delivered; the assertions below
        // expect it to go out first with the next upload.
        StatisticLogger.sendNow("first", true);
        WebStandIn.start(WEB);
        StatisticLogger.report(new LogEvent(7, "login"));
        // Two lines are expected: the held-back "first" and the login record.
        ServerCall.idleUntil(() -> WebStandIn.statistics().size() == 2);

        List<String> lines = WebStandIn.statistics();
        assertEquals(2, lines.size());
        assertEquals("first", lines.get(0));
        // A LogEvent is written as JSON with userId and text, followed by "|log_key|12".
        assertEquals("{\"userId\":7,\"text\":\"login\"}|log_key|12", lines.get(1));
        StatisticLogger.sendNow("third", true);
        // No idling happens before this check, so with WebStandIn running, the test requires
        // sendNow to have delivered "third" by the time it returns.
        assertEquals(3, WebStandIn.statistics().size());
    }
}
