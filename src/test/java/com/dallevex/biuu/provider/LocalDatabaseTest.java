/*
 * Exercises the SQLite database behind BiuuProvider through TextSizeDao, PlayedHistory and
 * SearchHistoryDao, and also through direct ContentResolver inserts. setUp resets the helper the
 * provider keeps, so each test opens its database anew. One test writes a version-1 database file
 * by hand to check the upgrade path. Played history is trimmed to the newest 500 rows before each
 * insert and search history to 50 after each insert, and the tests push both past those limits.
 */
package com.dallevex.biuu.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.dallevex.biuu.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The local database behind BiuuProvider, used through the app's DAOs. */
@RunWith(RobolectricTestRunner.class)
public class LocalDatabaseTest {
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // Without this reset, a helper left open by an earlier test would keep serving its old
        // database, and the hand-built file in the upgrade test would never be opened.
        TestSupport.resetProvider(); // the provider keeps one helper per process
    }

    /**
     * The game URL carries a query string with an ampersand, so the round trip in the first test
     * shows that the URL comes back unchanged.
     */
    private static PlayedHistory.PlayedGame game(String id, String name) {
        PlayedHistory.PlayedGame g = new PlayedHistory.PlayedGame();
        g.gameId = id;
        g.gameName = name;
        g.gameUrl = "http://games.example/play/" + id + "?a=1&b=2";
        g.gameImage = "http://games.example/icon/" + id + ".png";
        g.shortDesc = "desc " + id;
        g.gameOrientation = 2;
        return g;
    }

    @Test
    public void freshInstallCreatesTheTables() {
        // A fresh database starts at TEXT_SIZE_MEDIUM. The value 7 is not an accepted size, so
        // setTextSize returns false and leaves TEXT_SIZE_LARGE in place.
        assertEquals(TextSizeDao.TEXT_SIZE_MEDIUM, TextSizeDao.getTextSize(context));
        assertTrue(TextSizeDao.setTextSize(context, TextSizeDao.TEXT_SIZE_LARGE));
        assertFalse(TextSizeDao.setTextSize(context, 7));
        assertEquals(TextSizeDao.TEXT_SIZE_LARGE, TextSizeDao.getTextSize(context));

        assertTrue(PlayedHistory.save(context, game("1001", "星际跳跃")));
        List<PlayedHistory.PlayedGame> all = PlayedHistory.getAll(context);
        assertEquals(1, all.size());
        assertEquals("http://games.example/play/1001?a=1&b=2", all.get(0).gameUrl);
        assertEquals("desc 1001", all.get(0).shortDesc);

        assertTrue(SearchHistoryDao.addHistory(context, new SearchHistoryDao.SearchHistoryItem("跳跃 游戏")));
        assertEquals("跳跃 游戏", SearchHistoryDao.getSearchHistory(context).get(0).searchString);
        assertTrue(SearchHistoryDao.clearHistory(context));
        // clearHistory returns true only when it removed rows, so a second call on the now empty
        // table returns false.
        assertFalse("already empty", SearchHistoryDao.clearHistory(context));
    }

    @Test
    public void playedGamesComeNewestFirstAndAReplayMovesUp() throws Exception {
        PlayedHistory.save(context, game("1", "A"));
        // The short sleeps give each save its own record time, so the newest-first order comes
        // from the times and not from a tie.
        Thread.sleep(3);
        PlayedHistory.save(context, game("2", "B"));
        Thread.sleep(3);
        assertEquals("B", PlayedHistory.getAll(context).get(0).gameName);
        PlayedHistory.PlayedGame again = game("1", "A renamed");
        // Saving an id that already exists moves it to the top by refreshing its time, but the
        // stored name stays "A" and "A renamed" is never written.
        assertTrue(PlayedHistory.save(context, again));
        List<PlayedHistory.PlayedGame> all = PlayedHistory.getAll(context);
        assertEquals(2, all.size());
        assertEquals("only the time is refreshed", "A", all.get(0).gameName);
        // An empty game id is refused and nothing is stored.
        assertFalse(PlayedHistory.save(context, game("", "empty id")));
    }

    @Test
    public void upgradeFromVersionOneAddsTheShortDescColumn() {
        // Deleting the file and building the old tables by hand gives a database without the
        // short_desc column. The getAll call below is the first open through the helper.
        context.deleteDatabase(DatabaseHelper.DB_NAME);
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath(DatabaseHelper.DB_NAME), null);
        old.execSQL("CREATE TABLE setting (_id INTEGER PRIMARY KEY AUTOINCREMENT, text_size INTEGER)");
        old.execSQL("INSERT INTO setting VALUES (1, 1)");
        old.execSQL("CREATE TABLE game_search_history (_id INTEGER PRIMARY KEY AUTOINCREMENT, game_id INTEGER, game_search_string TEXT, game_url TEXT, game_search_time TEXT)");
        old.execSQL("CREATE TABLE game_played_history (_id INTEGER PRIMARY KEY AUTOINCREMENT, game_id TEXT, game_name TEXT, game_url TEXT, game_image TEXT, game_orientation TEXT, record_time TEXT)");
        ContentValues row = new ContentValues();
        row.put("game_id", "7");
        row.put("game_name", "旧游戏");
        row.put("game_url", "u");
        row.put("game_image", "i");
        row.put("game_orientation", "1");
        row.put("record_time", "1500000000000");
        old.insert("game_played_history", null, row);
        // Stamping version 1 before closing is what makes the helper treat the file as an older
        // schema and upgrade it instead of creating a new one.
        old.setVersion(1);
        old.close();

        List<PlayedHistory.PlayedGame> all = PlayedHistory.getAll(context);
        assertEquals(1, all.size());
        assertEquals("旧游戏", all.get(0).gameName);
        assertTrue(PlayedHistory.save(context, game("8", "新游戏")));
        assertEquals("desc 8", PlayedHistory.getAll(context).get(0).shortDesc);
        // The text_size of 1 written above reads back as TEXT_SIZE_SMALL, so the setting row
        // survived the upgrade.
        assertEquals("kept the old setting", TextSizeDao.TEXT_SIZE_SMALL, TextSizeDao.getTextSize(context));
    }

    /**
     * Writes 501 rows through the provider with record times of 1500000000000 plus i, so id 1 is
     * the oldest row and id 501 the newest.
     */
    private void insertPlayedRows(String idPrefix) {
        for (int i = 1; i <= 501; i++) {
            ContentValues row = new ContentValues();
            row.put(PlayedHistory.COLUMN_GAME_ID, idPrefix + i);
            row.put(PlayedHistory.COLUMN_GAME_ORIENTATION, "1");
            row.put(PlayedHistory.COLUMN_RECORD_TIME, String.valueOf(1500000000000L + i));
            context.getContentResolver().insert(BiuuProvider.PLAYED_HISTORY_URI, row);
        }
    }

    @Test
    public void playedRowsAreTrimmedToTheNewest500BeforeAnInsert() {
        insertPlayedRows("");
        // Trimming happens before each insert, so the table can hold 501 rows. The save drops the
        // oldest row, id 1, then adds 9999, which leaves 501 rows with 9999 first.
        assertTrue(PlayedHistory.save(context, game("9999", "newest")));
        List<PlayedHistory.PlayedGame> all = PlayedHistory.getAll(context);
        assertEquals(501, all.size());
        assertEquals("9999", all.get(0).gameId);
        assertFalse("the oldest row went", PlayedHistory.exists(context, "1"));
        assertTrue(PlayedHistory.exists(context, "2"));
    }

    @Test
    public void playedRowsWithTextIdsAreTrimmedToo() {
        // With a g prefix the ids are not numbers, and the trim still drops g1, the row with the
        // oldest record time.
        insertPlayedRows("g");
        assertTrue(PlayedHistory.save(context, game("g9999", "newest")));
        assertEquals(501, PlayedHistory.getAll(context).size());
        assertFalse("the oldest row went", PlayedHistory.exists(context, "g1"));
    }

    @Test
    public void searchHistoryIsTrimmedTo50AfterAnInsertAndIdPathsMatchNothing() {
        // The 51 keywords plus "last" make 52 inserts, and trimming after each insert leaves 50
        // rows.
        for (int i = 0; i < 51; i++) {
            SearchHistoryDao.addHistory(context, new SearchHistoryDao.SearchHistoryItem("k" + i));
        }
        assertTrue(SearchHistoryDao.addHistory(context, new SearchHistoryDao.SearchHistoryItem("last")));
        List<SearchHistoryDao.SearchHistoryItem> items = SearchHistoryDao.getSearchHistory(context);
        assertEquals(50, items.size());
        // A path with a row id after the table name matches none of the provider's URIs, so the
        // query returns null instead of a cursor.
        assertNull(context.getContentResolver().query(
                android.net.Uri.parse("content://com.dallevex.biuu/game_played_history/5"), null, null, null, null));
    }
}
