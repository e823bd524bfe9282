package Tempest;

import java.lang.reflect.Method;
import java.util.Random;

import javax.microedition.lcdui.Displayable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class GameTest {

    static final int ZAPPER = '1';
    static final int PAUSE = '3';
    static final int LEFT = '4';
    static final int FIRE = '5';
    static final int RIGHT = '6';

    @Before
    public void atMainMenu() {
        Phone.startAtMainMenu();
    }

    @After
    public void chanceAsUsual() {
        Entity.random = new Random();
    }

    /** Every roll of the dice comes out 0: enemies spawn at once, in lane 0. */
    static void rollZeros() {
        roll(0);
    }

    /** Every roll of the dice comes out this value. */
    static void roll(int value) {
        Entity.random = new Random() {
            public int nextInt() {
                return value;
            }
        };
    }

    /** Goes from the shown menu through the labels, one screen each, and waits for the game. */
    static GameCanvas play(String... labels) throws Exception {
        for (String label : labels) {
            Displayable from = Phone.current();
            Phone.choose(label);
            Phone.waitFor(() -> Phone.current() != from);
        }
        assertTrue(Phone.current() instanceof GameCanvas);
        return (GameCanvas) Phone.current();
    }

    static int state() throws Exception {
        return (Integer) Phone.field(GameCanvas.class, "state");
    }

    static int score(GameCanvas game) throws Exception {
        return (Integer) Phone.field(game, "score");
    }

    static int enemies(GameCanvas game, boolean visibleOnly) throws Exception {
        Entity[][] rows = (Entity[][]) Phone.field(game, "enemies");
        int count = 0;
        for (int row = 0; row < 5; row++) {
            for (Entity enemy : rows[row]) {
                if (enemy != null && (!visibleOnly || enemy.isVisible())) {
                    count++;
                }
            }
        }
        return count;
    }

    static OptionsMenu pauseMenu() throws Exception {
        return (OptionsMenu) Phone.field(GameCanvas.class, "pauseMenu");
    }

    /** Pause > Quit, and wait for the name entry or the table that follows the game. */
    static void quitToScores() throws Exception {
        Phone.press(PAUSE);
        Phone.waitFor(() -> pauseMenu() != null);
        Phone.choose(pauseMenu(), "Quit");
        Phone.waitFor(() -> !(Phone.current() instanceof GameCanvas) && !Phone.showsMenu("Play"));
    }

    /** Pause > Quit, then past the name entry, if the score earned one, and the table to the main menu. */
    static void quit() throws Exception {
        quitToScores();
        if (Phone.current() instanceof HighScoreEntryCanvas) {
            Phone.command("OK");
        }
        Phone.waitFor(() -> Phone.showsMenu(HighScoreEntryCanvas.getNames(Geometry.getRank())[0]));
        Phone.command("Back");
        Phone.waitFor(() -> Phone.showsMenu("Play"));
    }

    @Test
    public void quickPlayStartsTheShipAndEnemiesAtEachDifficulty() throws Exception {
        String[] difficulties = {"Easy", "Medium", "Hard"};
        for (int rank = 0; rank < difficulties.length; rank++) {
            OptionsMenu mainMenu = (OptionsMenu) Phone.current();
            GameCanvas game = play("Play", "Quick Play", difficulties[rank]);
            assertArrayEquals(new Object[] {mainMenu, game}, TempestMIDlet.screens.toArray());
            assertEquals(rank, Geometry.getRank());
            // The ship flies in from far behind the rim and stops on it.
            assertTrue(GameCanvas.getEyeDepth() < -9096);
            Phone.waitFor(() -> GameCanvas.getEyeDepth() == -9096 && state() >= 1);
            Phone.waitFor(() -> enemies(game, false) > 0);
            // The web is drawn in its lane colour.
            assertTrue(Phone.colours().contains(Geometry.getColor(6)));
            quit();
        }
    }

    @Test
    public void challengeModeStartsAtRankThree() throws Exception {
        play("Play", "Challenge Mode");
        assertEquals(3, Geometry.getRank());
        assertEquals(0, Geometry.getStep());
        quit();
    }

    @Test
    public void keysMoveTheShipAndShotsKillForTheEnemysValue() throws Exception {
        rollZeros();
        GameCanvas game = play("Play", "Quick Play", "Easy");
        Phone.waitFor(() -> state() == 1);
        // Held keys move the ship one lane a tick: right counts up, left back down.
        assertEquals(0, GameCanvas.getPlayerPosition());
        Phone.holdUntil(RIGHT, () -> GameCanvas.getPlayerPosition() >= 2);
        int lane = GameCanvas.getPlayerPosition();
        assertTrue(lane < 8);
        Phone.holdUntil(LEFT, () -> GameCanvas.getPlayerPosition() < lane);
        while (GameCanvas.getPlayerPosition() != 0) {
            int from = GameCanvas.getPlayerPosition();
            Phone.holdUntil(from < 8 ? LEFT : RIGHT, () -> GameCanvas.getPlayerPosition() != from);
        }

        // A roll of 8 fails the enemies' 1-in-16 chance to fire, whose shots would stop the ship's.
        roll(8);
        Phone.press(FIRE);
        assertTrue((Boolean) Phone.field(GameCanvas.class, "autoFire"));
        // Every enemy down lane 0 is a 100-point one.
        Phone.waitFor(() -> score(game) > 0);
        assertEquals(0, score(game) % 100);
        Phone.press(FIRE);
        assertFalse((Boolean) Phone.field(GameCanvas.class, "autoFire"));
        quit();
    }

    @Test
    public void theZapperClearsTheWebWhileBombsLast() throws Exception {
        rollZeros();
        GameCanvas game = play("Play", "Quick Play", "Easy");
        Phone.waitFor(() -> enemies(game, true) >= 2);
        Phone.press(ZAPPER);
        Phone.waitFor(() -> (Integer) Phone.field(game, "smartBombs") == 1);
        Phone.waitFor(() -> enemies(game, true) == 0);
        assertTrue(score(game) >= 200);
        Phone.waitFor(() -> state() == 1 || state() == 2);
        Phone.press(ZAPPER);
        Phone.waitFor(() -> (Integer) Phone.field(game, "smartBombs") == 0);
        quit();
    }

    @Test
    public void pauseFreezesThePlayUntilResume() throws Exception {
        GameCanvas game = play("Play", "Quick Play", "Easy");
        // The ship is still flying in when the game is paused.
        Phone.press(PAUSE);
        Phone.waitFor(() -> pauseMenu() != null);
        int eye = GameCanvas.getEyeDepth();
        Thread.sleep(300);
        assertEquals(eye, GameCanvas.getEyeDepth());
        Phone.choose(pauseMenu(), "Resume");
        Phone.waitFor(() -> pauseMenu() == null);
        Phone.waitFor(() -> GameCanvas.getEyeDepth() != eye);
        assertTrue(Phone.current() == game);
        quit();
    }

    @Test
    public void clearingTheWebWarpsToTheNext() throws Exception {
        rollZeros();
        play("Play", "Quick Play", "Easy");
        Phone.waitFor(() -> state() == 1);
        Phone.press(FIRE);
        Phone.waitFor(() -> state() == 4);
        Phone.waitFor(() -> Geometry.getStep() == 1);
        assertEquals(1, Geometry.getWeb());
        quit();
    }

    @Test
    public void losingEveryLifeEndsInGameOver() throws Exception {
        rollZeros();
        GameCanvas game = play("Play", "Quick Play", "Hard");
        Phone.waitFor(() -> state() == 6);
        assertEquals(0, Phone.field(game, "lives"));
        assertEquals("GAME", Phone.field(game, "messageTop"));
        assertEquals("OVER", Phone.field(game, "messageBottom"));
        Phone.waitFor(() -> !(Phone.current() instanceof GameCanvas));
        Phone.command("Back");
        Phone.waitFor(() -> Phone.showsMenu("Play"));
    }

    @Test
    public void aSpikerTurningAtTheFarEndJumpsToTheLaneChanceGives() throws Exception {
        Geometry.startLevel(0);
        GameCanvas game = new GameCanvas();
        rollZeros();
        // Made from a marker in lane 0 at depth 8192, its first step passes the 4096 limit.
        Spiker spiker = new Spiker(new EmergingEnemy(4));
        roll(7);
        spiker.update(game);
        assertEquals(4096, spiker.getRenderPosition());
        assertEquals(7, spiker.getKind());
    }

    @Test
    public void aShotIsSpentOnTheFirstThingItStrikes() throws Exception {
        Geometry.startLevel(0);
        GameCanvas game = new GameCanvas();
        rollZeros();
        Entity[][] enemies = (Entity[][]) Phone.field(game, "enemies");
        enemies[4][0] = new Spiker(new EmergingEnemy(4));
        enemies[4][0].setPosition(-2048);
        Entity behind = enemies[4][1] = new Spiker(new EmergingEnemy(4));
        behind.setPosition(2048);
        // The ship sits on the rim of lane 0, as in play.
        Entity ship = (Entity) Phone.field(GameCanvas.class, "currentGame");
        ship.setPosition(-4096);
        fire(game, ship);
        assertArrayEquals(new Entity[] {null, behind, null}, enemies[4]);
        // A long spike in front of it has its tip pushed out one step only.
        Spike spike = new Spike(0);
        spike.position = -2048;
        enemies[6][0] = spike;
        fire(game, ship);
        assertEquals(-1024, spike.getPosition());
        assertEquals(behind, enemies[4][1]);
    }

    /** Fires one shot from the ship and runs the game's steps for shots until it is gone. */
    static void fire(GameCanvas game, Entity ship) throws Exception {
        Method strike = GameCanvas.class.getDeclaredMethod("updateShots");
        strike.setAccessible(true);
        PlayerShot[] shots = (PlayerShot[]) Phone.field(game, "playerShots");
        game.addPlayerShot(ship);
        while (shots[0] != null) {
            shots[0].update(game);
            strike.invoke(game);
        }
    }

    @Test
    public void aLifeIsAddedEachTimeTheScorePassesTheNextTenThousand() throws Exception {
        Geometry.startLevel(0);
        GameCanvas game = new GameCanvas();
        assertEquals(5, Phone.field(game, "lives"));
        game.addScore(10000);
        assertEquals(5, Phone.field(game, "lives"));
        game.addScore(1);
        assertEquals(6, Phone.field(game, "lives"));
        // One life a call however far the score jumps; the next threshold is the next ten thousand.
        game.addScore(11000);
        assertEquals(7, Phone.field(game, "lives"));
        assertEquals(30000, Phone.field(game, "nextLifeScore"));
        game.addScore(8999);
        assertEquals(7, Phone.field(game, "lives"));
    }
}
