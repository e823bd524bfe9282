package Tempest;

import java.io.DataInputStream;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class MusicTest {

    @Test
    public void musicTurnsOnAndOffAndIsSavedWhenTheOptionsClose() throws Exception {
        Phone.startAtMainMenu();
        TempestMIDlet midlet = TempestMIDlet.getInstance();
        Phone.choose("Options");
        Phone.waitFor(() -> Phone.showsMenu("Controls"));
        if (midlet.isPlayerPlaying()) {
            Phone.choose("Music");
        }
        assertFalse(midlet.isPlayerPlaying());
        Phone.choose("Music");
        assertTrue(midlet.isPlayerPlaying());
        Phone.choose("Music");
        assertFalse(midlet.isPlayerPlaying());
        Phone.command("Back");
        Phone.waitFor(() -> Phone.showsMenu("Play"));

        DataInputStream record = HighScoreTest.record("Game Settings");
        record.skipBytes(5 * 4 + 2);
        assertFalse(record.readBoolean());

        midlet.playMusic();
        assertTrue(midlet.isPlayerPlaying());
        midlet.loadSettings();
        assertFalse(midlet.isPlayerPlaying());
    }

    @Test
    public void vibrationTogglesAndStopsTheMusic() throws Exception {
        Phone.startAtMainMenu();
        TempestMIDlet midlet = TempestMIDlet.getInstance();
        Phone.choose("Options");
        Phone.waitFor(() -> Phone.showsMenu("Controls"));
        if (!midlet.isPlayerPlaying()) {
            Phone.choose("Music");
        }
        assertTrue(midlet.isPlayerPlaying());
        Phone.choose("Vibration");
        assertTrue(TempestMIDlet.isVibrationOn());
        assertFalse(midlet.isPlayerPlaying());
        Phone.choose("Vibration");
        assertFalse(TempestMIDlet.isVibrationOn());
        Phone.command("Back");
        Phone.waitFor(() -> Phone.showsMenu("Play"));
    }
}
