/*
 * Tests the discover tab's mini program screen against WebStandIn. Before each test, the two apps
 * are registered, a chess open is reported for account 0, and the test waits until the server
 * lists it. Then MiniProgramHomeActivity is presented in a LaunchActivity. The tests find views by
 * a recursive search after laying the screen out by hand at 480 by 2400, and they read opened apps
 * from the Intents recorded on the launch activity's shadow. After each test, the home fragment
 * leaves the stack and the server stops.
 */
package org.normebex.ui.miniProgram.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.normebex.messenger.ApplicationLoader;
import org.normebex.stubs.http.WebStandIn;
import org.normebex.tgnet.ServerCall;
import org.normebex.ui.LaunchActivity;
import org.normebex.ui.miniProgram.MiniProgramReporter;
import org.normebex.ui.miniProgram.MiniProgramSearchLayout;
import org.normebex.ui.miniProgram.adapter.RecentlyUsedAdapter;
import org.normebex.ui.myviews.slidelayout.SlideLayout;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import x260ky.m720gs.a2m0t.wz00h.R;

/** The discover tab's mini programs: the recently used ones, opened and deleted, and the search. */
@RunWith(RobolectricTestRunner.class)
public class MiniProgramHomeJobTest {

    private LaunchActivity activity;
    private MiniProgramHomeActivity home;

    @Before
    public void start() throws Exception {
        WebStandIn.start(ApplicationLoader.applicationContext.getString(R.string.web_base_url));
        WebStandIn.addApp("weather", "Weather", "Forecasts for your city");
        WebStandIn.addApp("chess", "Chess", "Play a game");
        MiniProgramReporter.reportAppOpen("chess", 4);
        // The report is asynchronous, so the wait guarantees that chess is in account 0's recent
        // use before the screen first fetches it.
        ServerCall.idleUntil(() -> WebStandIn.recentOf(0).contains("chess"));
        activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        home = new MiniProgramHomeActivity();
        assertTrue(activity.presentFragment(home));
    }

    @After
    public void stop() {
        // The home fragment is removed from the launch activity's stack before the server stops.
        home.removeSelfFromStack();
        WebStandIn.stop();
    }

    private void layout() {
        View root = home.getFragmentView();
        // The fragment view is never attached to a real screen, so it is measured and laid out
        // here before any search or click.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 2400);
    }

    private static <T extends View> T find(View view, Class<T> type, String text) {
        // With text null, any view of the type matches. Otherwise only a shown TextView with
        // exactly that text matches, so hidden views with the same text are skipped.
        if (type.isInstance(view) && (text == null
                || (view.isShown() && view instanceof TextView && text.contentEquals(((TextView) view).getText())))) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private RecyclerView recentList() {
        // A one-slot array carries the result out of the lambda, which can only use effectively
        // final locals.
        RecyclerView[] list = {null};
        ServerCall.idleUntil(() -> {
            // The recent list fills asynchronously after its fetch, so each poll lays the screen
            // out again before searching for a RecyclerView with a non-empty RecentlyUsedAdapter.
            layout();
            list[0] = find(home.getFragmentView(), RecyclerView.class, null);
            return list[0] != null && list[0].getAdapter() instanceof RecentlyUsedAdapter
                    && list[0].getAdapter().getItemCount() > 0;
        });
        return list[0];
    }

    @Test
    public void recentlyUsedAppIsListedAndOpensInItsHost() {
        RecyclerView list = recentList();
        layout();
        assertNotNull(find(list, TextView.class, "Chess"));
        // A click on the first row opens the app, and the Intent it starts is recorded on the
        // launch activity's shadow.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertNotNull(started);
        assertEquals("chess", started.getStringExtra("app_id_key_"));
    }

    @Test
    public void searchFindsAnAppAndItsHitOpensIt() throws InterruptedException {
        MiniProgramSearchLayout search = find(home.getFragmentView(), MiniProgramSearchLayout.class, null);
        search.openSearch();
        EditText field = find(search, EditText.class, null);
        // Typing "wea" starts the search. The loop lays the screen out until a shown "Weather"
        // text appears, and the test then clicks that text's parent, the row.
        field.setText("wea");
        TextView[] hit = {null};

        ServerCall.idleUntil(() -> {
            layout();
            hit[0] = find(search, TextView.class, "Weather");
            return hit[0] != null;
        });
        // Opens closer than a second apart are taken for a double tap (another test may just have opened one).
        Thread.sleep(1100);
        ((View) hit[0].getParent()).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertNotNull(started);
        assertEquals("weather", started.getStringExtra("app_id_key_"));
    }

    @Test
    public void backClosesTheSearchAndThenLeavesTheScreen() {
        MiniProgramSearchLayout search = find(home.getFragmentView(), MiniProgramSearchLayout.class, null);
        search.openSearch();
        // The first back collapses the open search and returns false. The second, with the search
        // closed, returns true.
        assertFalse(home.onBackPressed());
        assertFalse(search.isExpanded());
        assertTrue(home.onBackPressed());
    }

    @Test
    public void deletingASlidOpenRowTakesTheAppOutOfRecentUse() {
        RecyclerView list = recentList();
        layout();
        RecentlyUsedAdapter adapter = (RecentlyUsedAdapter) list.getAdapter();
        // A delete with no row slid open is ignored.
        adapter.deleteItem(null, 0);
        // The row's SlideLayout is opened so the adapter reports a slid-open row. The first child
        // of its first child is then clicked as the delete button.
        SlideLayout row = (SlideLayout) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.slideLayout);
        row.open();
        assertTrue(adapter.isSlideOpen());
        ((ViewGroup) row.getChildAt(0)).getChildAt(0).performClick();
        // The delete reaches the server asynchronously, so the test waits until chess leaves
        // account 0's recent use.
        ServerCall.idleUntil(() -> !WebStandIn.recentOf(0).contains("chess"));
        assertFalse(WebStandIn.recentOf(0).contains("chess"));
    }
}
