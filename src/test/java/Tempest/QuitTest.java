/*
 * Chooses Quit from the main menu, then checks that the MIDlet cleared its instance and screens
 * and that the emulator has no current MIDlet left.
 */
package Tempest;

import org.junit.Test;
import org.microemu.MIDletBridge;

import static org.junit.Assert.assertNull;

public class QuitTest {

    @Test
    public void quitDestroysTheMidlet() throws Exception {
        Phone.startAtMainMenu();
        Phone.choose("Quit");
        Phone.waitFor(() -> TempestMIDlet.getInstance() == null);
        Phone.waitFor(() -> MIDletBridge.getCurrentMIDlet() == null);
        assertNull(TempestMIDlet.screens);
    }
}
