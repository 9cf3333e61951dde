/*
 * Exercises LitePal persistence for the bot-square tables directly, with no server involved. It
 * covers categories saved together with their already-saved bots, eager versus lazy loading of
 * that link, updates of read-back rows, parameter-bound deletes, and switching between the default
 * database and a second named one. setUp selects the default database before each test, in case an
 * earlier test switched away and did not switch back.
 */
package org.normebex.ui.BotSquare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.litepal.LitePalDB;
import org.normebex.ui.BotSquare.db.BotSquareCategory;
import org.normebex.ui.BotSquare.db.BotSquareData;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The bot-square cache through LitePal (litepal.xml in assets), as BotSquareController uses it. */
@RunWith(RobolectricTestRunner.class)
public class BotSquareCacheTest {

    @Before
    public void setUp() {
        // ApplicationLoader has initialized LitePal with the application.
        LitePal.useDefault();
    }

    /**
     * Builds an unsaved row carrying only uid and slogan; callers must save it themselves.
     */
    private static BotSquareData bot(int uid, String slogan) {
        BotSquareData data = new BotSquareData();
        data.setUid(uid);
        data.setSlogan(slogan);
        return data;
    }

    @Test
    public void categoriesSaveWithTheirBotsAndDeleteByCondition() {
        BotSquareCategory games = new BotSquareCategory();
        games.setName("Games");
        for (BotSquareData data : new BotSquareData[]{bot(7, "chess"), bot(8, "go")}) {
            // Each bot is saved first, so it already has a row when the category's save records
            // the link to it.
            assertTrue(data.save());
            games.getBots().add(data);
        }
        assertTrue(games.save());

        // Passing true asks LitePal for eager loading, which fills getBots(); the plain findAll
        // below loads only the category, hence its empty bot list.
        List<BotSquareCategory> eager = LitePal.findAll(BotSquareCategory.class, true);
        assertEquals(1, eager.size());
        assertEquals("Games", eager.get(0).getName());
        assertEquals(2, eager.get(0).getBots().size());
        // Index 1 is the second bot added, so the loaded bot list keeps the order in which the
        // bots were added here.
        assertEquals("go", eager.get(0).getBots().get(1).getSlogan());
        assertTrue(LitePal.findAll(BotSquareCategory.class).get(0).getBots().isEmpty());

        // saving a row read back updates it instead of adding another
        BotSquareData found = LitePal.where("uid = ?", "8").findFirst(BotSquareData.class);
        found.setSlogan("weiqi");
        assertTrue(found.save());
        // Still 2 rows: found was read from the database, so it counts as saved and save() updates
        // its row.
        assertEquals(2, LitePal.findAll(BotSquareData.class).size());
        assertEquals("weiqi", LitePal.where("uid = ?", "8").findFirst(BotSquareData.class).getSlogan());

        // a value is a parameter, never SQL
        assertEquals(0, LitePal.deleteAll(BotSquareData.class, "uid = ?", "7 or 1=1"));
        assertEquals(1, LitePal.deleteAll(BotSquareData.class, "uid = ?", "7"));
        assertNull(LitePal.where("uid = ?", "7").findFirst(BotSquareData.class));
        // delete() returns the number of rows removed, 1 here, and afterwards isSaved() reports
        // false.
        assertEquals(1, found.delete());
        assertFalse(found.isSaved());
        assertTrue(LitePal.findAll(BotSquareData.class).isEmpty());
    }

    @Test
    public void eachAccountDatabaseKeepsItsOwnRows() {
        assertTrue(bot(1, "default").save());
        // fromDefault reuses the default configuration under a new database name, so the same
        // tables exist but start empty.
        LitePal.use(LitePalDB.fromDefault("database2_1"));
        assertTrue(LitePal.findAll(BotSquareData.class).isEmpty());
        // saveOrUpdate inserts when no row matches the condition and updates the matching rows
        // otherwise, so the second call with uid 2 leaves one row whose slogan is 'again'.
        assertTrue(bot(2, "second").saveOrUpdate("uid = ?", "2"));
        assertTrue(bot(2, "again").saveOrUpdate("uid = ?", "2"));
        List<BotSquareData> rows = LitePal.where("uid > ?", "0").order("uid").limit(5).find(BotSquareData.class);
        assertEquals(1, rows.size());
        assertEquals("again", rows.get(0).getSlogan());

        LitePal.useDefault();
        assertEquals("default", LitePal.findFirst(BotSquareData.class).getSlogan());
        // The second database is removed so later runs start without it; the call returns true
        // when it existed.
        assertTrue(LitePal.deleteDatabase("database2_1"));
    }
}
