package Tempest;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class MusicTest {

    @Test
    public void musicTurnsOnAndOffAndIsSavedWhenTheOptionsClose() throws Exception {
        Phone.startAtMainMenu();
        TempestMIDlet midlet = TempestMIDlet.getInstance();
        // With no settings stored yet, the start turns the music on.
        assertTrue(midlet.isPlayerPlaying());
        Phone.choose("Options");
        Phone.waitFor(() -> Phone.showsMenu("Controls"));
        Phone.choose("Music");
        Phone.waitFor(() -> !midlet.isPlayerPlaying());
        Phone.choose("Music");
        Phone.waitFor(midlet::isPlayerPlaying);
        Phone.choose("Music");
        Phone.waitFor(() -> !midlet.isPlayerPlaying());
        Phone.command("Back");
        Phone.waitFor(() -> Phone.showsMenu("Play"));

        RecordStore store = RecordStore.openRecordStore("Game Settings", false);
        DataInputStream record = new DataInputStream(new ByteArrayInputStream(store.getRecord(store.getNextRecordID() - 1)));
        store.closeRecordStore();
        record.skipBytes(5 * 4 + 2);
        assertFalse(record.readBoolean());

        midlet.playMusic();
        assertTrue(midlet.isPlayerPlaying());
        midlet.loadSettings();
        assertFalse(midlet.isPlayerPlaying());
    }
}
