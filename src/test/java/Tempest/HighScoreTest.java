/*
 * Checks the high-score tables: the entry screen after a game, the listing of each table, where a
 * new score is placed, and storage in the record store. Each test starts at the main menu with the
 * default tables, and the random source is reset afterwards because some tests fix every roll.
 */
package Tempest;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class HighScoreTest {

    @Before
    public void defaultTablesAtMainMenu() {
        Phone.startAtMainMenu();
        HighScoreEntryCanvas.resetDefaults();
    }

    @After
    public void chanceAsUsual() {
        Entity.random = new java.util.Random();
    }

    static DataInputStream record(String store) throws Exception {
        RecordStore records = RecordStore.openRecordStore(store, false);
        // getNextRecordID minus one is the id of the last record added, so this reads the most
        // recent save.
        byte[] data = records.getRecord(records.getNextRecordID() - 1);
        records.closeRecordStore();
        return new DataInputStream(new ByteArrayInputStream(data));
    }

    @Test
    public void aScoreThatBeatsAnEntryIsNamedStoredAndShownSelected() throws Exception {
        GameTest.rollZeros();
        GameCanvas game = GameTest.play("Play", "Quick Play", "Easy");
        Phone.waitFor(() -> GameTest.state() == 1);
        Phone.press(GameTest.FIRE);
        // With every roll 0 and autofire on, the game runs until the score passes 1000; the test
        // then expects the entry screen, so this score must beat an Easy entry.
        Phone.waitFor(() -> GameTest.score(game) > 1000);
        GameTest.quitToScores();
        assertTrue(Phone.current() instanceof HighScoreEntryCanvas);
        HighScoreEntryCanvas entry = (HighScoreEntryCanvas) Phone.current();
        // insertIndex is the row the new score took, and the Easy table (index 0) must already
        // hold it there.
        int row = (Integer) Phone.field(entry, "insertIndex");
        assertEquals(GameTest.score(game), HighScoreEntryCanvas.getScores(0)[row]);

        // FIRE adds the letter under the cursor: column 0 gives A, column 1 gives B, which Delete
        // removes, and column 2 gives C, so the stored name is AC padded with spaces to seven
        // characters.
        Phone.press(Phone.FIRE);
        Phone.waitFor(() -> (Integer) Phone.field(entry, "nameLength") == 1);
        Phone.holdUntil(Phone.RIGHT, () -> (Integer) Phone.field(entry, "cursorCol") == 1);
        Phone.press(Phone.FIRE);
        Phone.waitFor(() -> (Integer) Phone.field(entry, "nameLength") == 2);
        Phone.command("Delete");
        Phone.waitFor(() -> (Integer) Phone.field(entry, "nameLength") == 1);
        Phone.holdUntil(Phone.RIGHT, () -> (Integer) Phone.field(entry, "cursorCol") == 2);
        Phone.press(Phone.FIRE);
        Phone.waitFor(() -> (Integer) Phone.field(entry, "nameLength") == 2);
        Phone.command("OK");

        // The Easy table is then shown with the new row selected; ALICE is a default name on it.
        Phone.waitFor(() -> Phone.showsMenu("ALICE"));
        assertEquals(row, Phone.field(Phone.current(), "selectedIndex"));
        assertEquals("AC     ", HighScoreEntryCanvas.getNames(0)[row]);
        DataInputStream saved = record("High Scores");
        // Rows above the new one are skipped as name then score pairs, read with readUTF and
        // readInt.
        for (int i = 0; i < row; i++) {
            saved.readUTF();
            saved.readInt();
        }
        assertEquals("AC     ", saved.readUTF());
        assertEquals(GameTest.score(game), saved.readInt());
        Phone.command("Back");
        Phone.waitFor(() -> Phone.showsMenu("Play"));

        // A score that beats nothing goes straight to its table, with no row selected.
        Entity.random = new java.util.Random();
        GameTest.play("Play", "Quick Play", "Medium");
        GameTest.quitToScores();
        assertTrue(Phone.showsMenu("ALICE"));
        assertArrayEquals(HighScoreEntryCanvas.getNames(1), ((OptionsMenu) Phone.current()).itemLabels);
        assertEquals(-1, Phone.field(Phone.current(), "selectedIndex"));
        Phone.command("Back");
        Phone.waitFor(() -> Phone.showsMenu("Play"));
    }

    @Test
    public void eachTableShowsItsNamesAndScores() throws Exception {
        String[] tables = {"Easy", "Medium", "Hard", "Challenge Mode"};
        for (int table = 0; table < tables.length; table++) {
            // Each table's first row gets its own name and score, so the table shown can be told
            // apart from the others.
            HighScoreEntryCanvas.getNames(table)[0] = "TABLE" + table;
            HighScoreEntryCanvas.getScores(table)[0] = 9000 + table;
        }
        Phone.choose("High Scores");
        Phone.waitFor(() -> Phone.showsMenu("Easy"));
        for (int table = 0; table < tables.length; table++) {
            String first = "TABLE" + table;
            Phone.choose(tables[table]);
            Phone.waitFor(() -> Phone.showsMenu(first));
            OptionsMenu shown = (OptionsMenu) Phone.current();
            assertArrayEquals(HighScoreEntryCanvas.getNames(table), shown.itemLabels);
            assertArrayEquals(HighScoreEntryCanvas.getScores(table), (int[]) Phone.field(shown, "itemTypes"));
            Phone.command("Back");
            Phone.waitFor(() -> Phone.showsMenu("Easy"));
        }
        Phone.command("Back");
        Phone.waitFor(() -> Phone.showsMenu("Play"));
    }

    @Test
    public void aNewScoreGoesBelowItsEqualAndPushesTheLastRowOff() throws Exception {
        // 4000 ties the 4000 already in table 1 and goes below it at row 2; the rows under it move
        // down one and the last score falls off.
        HighScoreEntryCanvas entry = new HighScoreEntryCanvas(4000, 1);
        assertTrue(entry.isRunning());
        assertEquals(2, Phone.field(entry, "insertIndex"));
        assertArrayEquals(new int[] {5000, 4000, 4000, 3000, 2000}, HighScoreEntryCanvas.getScores(1));
        assertArrayEquals(new String[] {"ALICE", "BOB", "CAROL", "CAROL", "DAN"}, HighScoreEntryCanvas.getNames(1));

        // 2000 only equals the last score and would go below it, off the table, so no entry runs
        // and every table stays as it was.
        assertFalse(new HighScoreEntryCanvas(2000, 1).isRunning());
        assertArrayEquals(new int[] {5000, 4000, 4000, 3000, 2000}, HighScoreEntryCanvas.getScores(1));
        assertEquals(5000, HighScoreEntryCanvas.getScores(0)[0]);
    }

    @Test
    public void theTablesAreReadBackAsSavedAndAShortRecordGivesTheDefaults() {
        HighScoreEntryCanvas.getScores(2)[1] = 4500;
        HighScoreEntryCanvas.getNames(2)[1] = "ZED";
        HighScoreEntryCanvas.saveScores();
        HighScoreEntryCanvas.resetDefaults();
        HighScoreEntryCanvas.initHighScores();
        assertEquals(4500, HighScoreEntryCanvas.getScores(2)[1]);
        assertEquals("ZED", HighScoreEntryCanvas.getNames(2)[1]);

        // This record holds a two-byte length and three characters, a single name with no score,
        // which is too short to fill the tables, so reading it falls back to the defaults.
        TempestMIDlet.getInstance().writeHighScores(new byte[] {0, 3, 'Z', 'E', 'D'});
        HighScoreEntryCanvas.initHighScores();
        assertEquals(4000, HighScoreEntryCanvas.getScores(2)[1]);
        assertEquals("BOB", HighScoreEntryCanvas.getNames(2)[1]);
    }
}
