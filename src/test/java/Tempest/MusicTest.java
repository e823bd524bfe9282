/*
 * Drives the Options menu's Music and Vibration items through the phone keys and checks the
 * MIDlet's player state after each choice, starting from the Options menu each test opens first.
 * The first test also reads the saved settings record back to find the music flag off, then checks
 * that loading settings applies that flag.
 */
package Tempest;

import java.io.DataInputStream;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class MusicTest {

    @Before
    public void atOptionsMenu() throws Exception {
        OptionsTest.openOptions();
    }

    @Test
    public void musicTurnsOnAndOffAndIsSavedWhenTheOptionsClose() throws Exception {
        TempestMIDlet midlet = TempestMIDlet.getInstance();
        // The music may already be on, as it is after a first start with no stored settings, so it
        // is switched off here to start from a known state.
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
        // Five 4-byte key codes fill bytes 0 to 19 and the autofire flag sits at byte 20, as
        // OptionsTest reads it. Skipping 22 bytes passes one more byte to reach the music flag.
        record.skipBytes(5 * 4 + 2);
        assertFalse(record.readBoolean());

        // The settings were saved with music off, so reloading them stops the music started here.
        midlet.playMusic();
        assertTrue(midlet.isPlayerPlaying());
        midlet.loadSettings();
        assertFalse(midlet.isPlayerPlaying());
    }

    @Test
    public void vibrationTogglesAndStopsTheMusic() throws Exception {
        TempestMIDlet midlet = TempestMIDlet.getInstance();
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
