/*
 * Starts the MIDlet and records each distinct screen shown until the main menu appears. It then
 * checks for exactly three splash screens before a main menu with the five expected items, and
 * that music is playing.
 */
package Tempest;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Displayable;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class StartTest {

    @Test
    public void threeSplashScreensThenTheMainMenu() {
        List<Displayable> shown = new ArrayList<>();
        Phone.start();
        Phone.waitFor(() -> {
            Displayable screen = Phone.current();
            // waitFor polls this every 10 ms, so each screen is added once however long it stays
            // up.
            if (screen != null && !shown.contains(screen)) {
                shown.add(screen);
            }
            return Phone.showsMenu("Play");
        });
        assertEquals(4, shown.size());
        for (int i = 0; i < 3; i++) {
            assertTrue(shown.get(i) instanceof SplashScreen);
        }
        assertArrayEquals(new String[] {"Play", "Options", "About", "High Scores", "Quit"},
                ((OptionsMenu) shown.get(3)).itemLabels);
        // With no settings stored yet, the start turns the music on.
        assertTrue(TempestMIDlet.getInstance().isPlayerPlaying());
    }
}
