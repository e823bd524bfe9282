/*
 * Checks the Options menu through the phone keys: rebinding and saving controls, resetting high
 * scores, and loading a settings record too short to hold them. Each test opens Options from the
 * main menu first and goes Back to the main menu at the end. That way the next test, or a Music
 * test sharing openOptions, starts from the same place in the one running MIDlet. Saved values are
 * read back from the Game Settings record, whose first int is the Left key and whose autofire flag
 * follows five key ints.
 */
package Tempest;

import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class OptionsTest {

    @Before
    public void atOptionsMenu() throws Exception {
        openOptions();
    }

    /** Starts at the main menu and opens Options, as the Music and Vibration tests do too. */
    static void openOptions() throws Exception {
        Phone.startAtMainMenu();
        Phone.choose("Options");
        Phone.waitFor(() -> Phone.showsMenu("Controls"));
    }

    /**
     * Gives the bound key codes in the order Left, Right, Fire, Bomb, Pause, so all five compare
     * with one array.
     */
    static int[] keys() {
        return new int[] {GameCanvas.getLeftKey(), GameCanvas.getRightKey(), GameCanvas.getFireKey(),
            GameCanvas.getBombKey(), GameCanvas.getPauseKey()};
    }

    @Test
    public void controlsAreBoundSavedAndReadBackAtTheNextStart() throws Exception {
        Phone.choose("Controls");
        Phone.waitFor(() -> Phone.showsMenu("Left"));
        OptionsMenu controls = (OptionsMenu) Phone.current();
        assertArrayEquals(new int[] {'4', '6', '5', '1', '3'}, keys());
        assertTrue(GameCanvas.isAutoFireMode());

        // The right key is refused for Left; the menu waits on until a free key comes.
        Phone.choose("Left");
        // The field reads 1 while the menu waits for a new key and 0 once it is back at the item
        // list.
        assertEquals(1, Phone.field(controls, "screenMode"));
        Phone.press('6');
        assertEquals(1, Phone.field(controls, "screenMode"));
        Phone.press('7');
        assertEquals(0, Phone.field(controls, "screenMode"));
        assertArrayEquals(new int[] {'7', '6', '5', '1', '3'}, keys());
        Phone.choose("Autofire");
        assertFalse(GameCanvas.isAutoFireMode());
        Phone.command("Back");
        Phone.waitFor(() -> Phone.showsMenu("Controls"));
        DataInputStream saved = HighScoreTest.record("Game Settings");
        // readInt gives an int, which assertEquals compares with the character '7' widened to its
        // code, so the saved Left key is the new one.
        assertEquals('7', saved.readInt());
        // Skips the other four key ints to reach the autofire flag.
        saved.skipBytes(4 * 4);
        assertFalse(saved.readBoolean());

        Phone.choose("Controls");
        Phone.waitFor(() -> Phone.showsMenu("Left"));
        // Choosing the defaults changes the live bindings but is not written until Back, which is
        // why the restart below can undo it.
        Phone.choose("Default Controls");
        assertTrue(GameCanvas.isAutoFireMode());
        // The phone pauses and starts the game again: the saved controls come back.
        MIDletBridge.getMIDletAccess().pauseApp();
        MIDletBridge.getMIDletAccess().startApp();
        assertArrayEquals(new int[] {'7', '6', '5', '1', '3'}, keys());
        assertFalse(GameCanvas.isAutoFireMode());

        Phone.choose("Default Controls");
        assertArrayEquals(new int[] {'4', '6', '5', '1', '3'}, keys());
        assertTrue(GameCanvas.isAutoFireMode());
        Phone.command("Back");
        Phone.waitFor(() -> Phone.showsMenu("Controls"));
        // Back saved the defaults this time, so the record's first int is '4'.
        assertEquals('4', HighScoreTest.record("Game Settings").readInt());
        Phone.command("Back");
        Phone.waitFor(() -> Phone.showsMenu("Play"));
    }

    @Test
    public void resetHighScoresRestoresTheDefaultsAndEmptiesTheStore() throws Exception {
        // Puts a changed first score into the table getScores(0) gives and stores it, so the reset
        // has both a value and a record to undo.
        HighScoreEntryCanvas.getScores(0)[0] = 9999;
        HighScoreEntryCanvas.saveScores();
        Phone.choose("Reset High Scores");
        Phone.waitFor(() -> Phone.showsMenu("High scores reset"));
        assertEquals(5000, HighScoreEntryCanvas.getScores(0)[0]);
        // Opening with false does not create the store, so this also shows the reset left the
        // store in place, only emptied of records.
        RecordStore store = RecordStore.openRecordStore("High Scores", false);
        assertEquals(0, store.getNumRecords());
        store.closeRecordStore();
        // FIRE dismisses the reset message and returns to Options.
        Phone.press(Phone.FIRE);
        Phone.waitFor(() -> Phone.showsMenu("Controls"));
        Phone.command("Back");
        Phone.waitFor(() -> Phone.showsMenu("Play"));
    }

    @Test
    public void aShortSettingsRecordGivesTheDefaultControls() throws Exception {
        RecordStore.deleteRecordStore("Game Settings");
        RecordStore store = RecordStore.openRecordStore("Game Settings", true);
        // Four bytes hold only one int, short of the layout the other tests read, so loading has
        // to fall back.
        store.addRecord(new byte[] {0, 0, 0, '9'}, 0, 4);
        store.closeRecordStore();
        // Right is moved off its default so the check below shows loadSettings replaced every key
        // rather than keeping the current ones.
        GameCanvas.setRightKey('8');
        TempestMIDlet.getInstance().loadSettings();
        assertArrayEquals(new int[] {'4', '6', '5', '1', '3'}, keys());
        Phone.command("Back");
        Phone.waitFor(() -> Phone.showsMenu("Play"));
    }
}
