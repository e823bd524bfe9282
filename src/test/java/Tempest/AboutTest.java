/*
 * Drives the About menu from the main menu: each of its four items is opened in turn, its screen
 * is checked and then closed, and Back finally returns to the main menu.
 */
package Tempest;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

public class AboutTest {

    @Test
    public void eachScreenShowsItsTextOrTheEnemiesAndClosesOnFireOrBack() throws Exception {
        Phone.startAtMainMenu();
        Phone.choose("About");
        Phone.waitFor(() -> Phone.showsMenu("How To Play"));
        // A null entry marks the Enemies item, which is checked by its screen type and colours
        // instead of by text.
        String[][] texts = {Labels.HOW_TO_PLAY_LINES, Labels.HINT_LINES, null, Labels.CREDIT_LINES};
        String[] items = {"How To Play", "Hints", "Enemies", "Credits"};
        for (int i = 0; i < items.length; i++) {
            Phone.choose(items[i]);
            Phone.waitFor(() -> !Phone.showsMenu("How To Play"));
            if (texts[i] != null) {
                assertArrayEquals(texts[i], ((OptionsMenu) Phone.current()).itemLabels);
            } else {
                assertTrue(Phone.current() instanceof EnemyInfoScreen);
                // The outlines are drawn in their palette colours beside the names.
                assertTrue(Phone.colours().containsAll(java.util.Arrays.asList(Geometry.getColor(3), Geometry.getColor(4))));
            }
            // Even indexes (How To Play, Enemies) close with FIRE and odd ones with the Back
            // command, so both ways out are covered.
            if (i % 2 == 0) {
                Phone.press(Phone.FIRE);
            } else {
                Phone.command("Back");
            }
            Phone.waitFor(() -> Phone.showsMenu("How To Play"));
        }
        Phone.command("Back");
        Phone.waitFor(() -> Phone.showsMenu("Play"));
    }
}
