/*
 * Checks how Geometry steps through a game and which enemy kinds each web allows. webs counts
 * advanceStep calls until one returns false, so a game's length is read off from a fresh start;
 * kinds turns five predicates into a string, a digit where one holds and a dash where it doesn't.
 */
package Tempest;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class GeometryTest {

    private static int webs() {
        int webs = 1;
        while (Geometry.advanceStep()) {
            webs++;
        }
        return webs;
    }

    @Test
    public void aGameHasSixteenWebsAndChallengeModeFortyEight() {
        Geometry.startLevel(1);
        assertEquals(4, Geometry.getStartingLives());
        assertEquals(16, webs());
        assertEquals(15, Geometry.getWeb());
        assertEquals(1, Geometry.getRank());

        Geometry.startChallenge();
        assertEquals(3, Geometry.getRank());
        // Challenge mode has 48 steps: the web is step mod 16 and the level step / 16, so step 37
        // gives web 5 on level 2; the 48th advance fails and leaves the step at 47.
        for (int step = 1; step < 48; step++) {
            assertTrue(Geometry.advanceStep());
            assertEquals(step % 16, Geometry.getWeb());
            assertEquals(step / 16, Geometry.getLevel());
        }
        assertFalse(Geometry.advanceStep());
        assertEquals(47, Geometry.getStep());
        assertEquals(3, Geometry.getRank());
    }

    private static String kinds() {
        return (Geometry.isHard() ? "0" : "-") + (Geometry.isAdvanced() ? "1" : "-") + (Geometry.isEarly() ? "2" : "-")
                + (Geometry.isMid() ? "3" : "-") + (Geometry.isLate() ? "4" : "-");
    }

    @Test
    public void eachWebAllowsItsEnemyKinds() {
        String[] easy = new String[16];
        Geometry.startLevel(0);
        for (int lane = 0; lane < 16; lane++) {
            // The suffix w is added on warmup webs.
            easy[lane] = kinds() + (Geometry.isWarmup() ? "w" : "");
            Geometry.advanceStep();
        }
        assertEquals("--2--", easy[0]);
        assertEquals("--23-", easy[2]);
        assertEquals("--234w", easy[3]);
        assertEquals("---34w", easy[6]);
        assertEquals("---34", easy[9]);
        assertEquals("0--34", easy[10]);

        Geometry.startLevel(1);
        assertEquals("-1-3-", kinds());
        // Five advances put level 1 on its sixth web.
        for (int lane = 0; lane < 5; lane++) {
            Geometry.advanceStep();
        }
        assertEquals("01-34", kinds());
        assertFalse(Geometry.isWarmup());

        Geometry.startLevel(2);
        assertEquals("01-3-", kinds());
    }
}
