/*
 * Runs the game as a MIDP application. It keeps a stack of screens whose top is the one shown, and
 * builds menus from parallel label, action and type arrays. Settings and high scores go into
 * record stores that each keep one record. On first start, startApp stacks the main menu under
 * three splash screens; pushScreen and onScreenFinished then move up and down that stack, stopping
 * the thread of the screen being left and starting the one being shown. Music is a looping MIDI
 * Player that playMusic toggles, and starting it turns vibration off.
 */
package Tempest;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Stack;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

public class TempestMIDlet extends MIDlet {

    private static final String HIGH_SCORES_STORE = "High Scores";
    private static final String SETTINGS_STORE = "Game Settings";
    /**
     * Each menu has two arrays parallel to its labels, one action code and one type code per item,
     * passed unchanged to OptionsMenu; they hold one entry per label, as in the menus built below.
     */
    private static final int[] MAIN_MENU_ACTIONS = {2, 2, 2, 2, 5};
    private static final int[] MAIN_MENU_TYPES = {19, 8, 10, 7, 31};
    private static final int[] CONTROLS_MENU_ACTIONS = {1, 1, 1, 1, 1, 0, 5};
    private static final int[] CONTROLS_MENU_TYPES = {2, 3, 4, 5, 6, 22, 27};
    private static final int[] ABOUT_MENU_ACTIONS = {2, 2, 2, 2};
    private static final int[] ABOUT_MENU_TYPES = {11, 12, 23, 13};
    public static final int[] HOW_TO_PLAY_ACTIONS = {4, 4, 4};
    public static final int[] HOW_TO_PLAY_TYPES = {21, 21, 21};
    public static final int[] HINTS_ACTIONS = {4, 4, 4, 4};
    public static final int[] HINTS_TYPES = {21, 21, 21, 21};
    public static final int[] CREDITS_ACTIONS = {4, 4, 4, 4, 4, 4, 4};
    public static final int[] CREDITS_TYPES = {21, 21, 21, 21, 21, 21, 21};
    private static final int[] PLAY_MENU_ACTIONS = {2, 3};
    private static final int[] PLAY_MENU_TYPES = {14, 18};
    private static final int[] DIFFICULTY_MENU_ACTIONS = {3, 3, 3};
    private static final int[] DIFFICULTY_MENU_TYPES = {15, 16, 17};
    private static final int[] HIGH_SCORES_MENU_ACTIONS = {2, 2, 2, 2};
    private static final int[] HIGH_SCORES_MENU_TYPES = {15, 16, 17, 18};
    private static final int[] OPTIONS_MENU_ACTIONS = {2, 5, 0, 0};
    private static final int[] OPTIONS_MENU_TYPES = {9, 26, 30, 1};
    private static Player player = null;
    private static TempestMIDlet instance = null;
    protected static boolean musicOn = true;
    protected static boolean vibrationOn = false;
    protected static Display display = null;
    /**
     * The top entry is the current screen, and once startApp has run the main menu sits at the
     * bottom.
     */
    protected static Stack screens = null;

    public TempestMIDlet () {
        display = Display.getDisplay(this);
        instance = this;
        HighScoreEntryCanvas.initHighScores();
        Geometry.setScales(28, 24, 20);
    }

    protected void loadMusic() {
        try {
            player = Manager.createPlayer(getClass().getResourceAsStream("Tempest.mid"), "audio/midi");
            player.prefetch();
            // -1 makes the Player loop without end. Any failure while creating or prefetching
            // leaves player null, which playMusic treats as not loaded.
            player.setLoopCount(-1);
        } catch (Exception e) {
            player = null;
        }
    }

    public void startApp() {
        loadSettings();
        if (screens == null || screens.empty()) {
            screens = new Stack();
            // The main menu goes in first so it is revealed after the splash screens finish one by
            // one.
            showMainMenu();
            showTitleScreens();
        } else {
            display.setCurrent((Canvas) screens.peek());
        }
    }

    protected void showTitleScreens() {
        SplashScreen firstScreen = new SplashScreen("/Tempest/iFoneTriplets.png", 16777215);
        SplashScreen secondScreen = new SplashScreen("/Tempest/AtariTriplets.png", 0);
        SplashScreen titleScreen = new SplashScreen("/Tempest/TempestTriplets.png", 0);
        firstScreen.setFullScreenMode(true);
        secondScreen.setFullScreenMode(true);
        titleScreen.setFullScreenMode(true);
        // The title and second screens are pushed without being shown; pushScreen shows only the
        // first, and each later one appears when onScreenFinished pops the one above it.
        screens.push(titleScreen);
        screens.push(secondScreen);
        pushScreen(firstScreen);
    }

    public void loadSettings() {
        byte[] data = readRecord(SETTINGS_STORE);
        boolean loaded = false;
        if (data != null) {
            // Record layout, which saveSettings must write in the same order: five key-code ints,
            // then as booleans autofire, the music flag, whether music was playing, and the
            // vibration flag.
            ByteArrayInputStream bytes = new ByteArrayInputStream(data);
            DataInputStream in = new DataInputStream(bytes);
            try {
                GameCanvas.setLeftKey(in.readInt());
                GameCanvas.setRightKey(in.readInt());
                GameCanvas.setFireKey(in.readInt());
                GameCanvas.setBombKey(in.readInt());
                GameCanvas.setPauseKey(in.readInt());
                boolean storedFlag = in.readBoolean();
                // The canvas only offers a toggle, so the flag is brought in line by toggling when
                // it differs.
                if (GameCanvas.isAutoFireMode() != storedFlag) {
                    GameCanvas.toggleAutoFireMode();
                }
                musicOn = in.readBoolean();
                storedFlag = in.readBoolean();
                // playMusic switches the Player between started and stopped, so one call when the
                // stored state differs brings playback in line.
                if (storedFlag != isPlayerPlaying()) {
                    playMusic();
                }
                vibrationOn = in.readBoolean();
                loaded = true;
            } catch (IOException e) {
                loaded = false;
            }
        }
        if (!loaded) {
            resetSettings();
        }
    }

    private void saveSettings() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try {
            out.writeInt(GameCanvas.getLeftKey());
            out.writeInt(GameCanvas.getRightKey());
            out.writeInt(GameCanvas.getFireKey());
            out.writeInt(GameCanvas.getBombKey());
            out.writeInt(GameCanvas.getPauseKey());
            out.writeBoolean(GameCanvas.isAutoFireMode());
            out.writeBoolean(musicOn);
            out.writeBoolean(isPlayerPlaying());
            out.writeBoolean(vibrationOn);
            // writeRecord deletes the old record first, so the store keeps only this one.
            writeRecord(SETTINGS_STORE, bytes.toByteArray());
        } catch (IOException e) {
            /* ignore */
        }
    }

    protected void pushMenu(String[] labels, int[] actions, int[] types, boolean selectable, int selection) {
        pushScreen(new OptionsMenu(labels, actions, types, selectable, selection));
    }

    protected void pushScreen(OptionsMenu screen) {
        // Only the screen on top runs its thread, so the one being covered is stopped first.
        if (!screens.isEmpty()) {
            ((OptionsMenu) screens.peek()).stopThread();
        }
        screens.push(screen);
        screen.startThread();
        TempestMIDlet.display.setCurrent(screen);
    }

    public void pauseApp() {
        stopMusic();
        notifyPaused();
    }

    public void destroyApp(boolean unconditional) {
        stopMusic();
        notifyDestroyed();
    }

    protected void stopMusic() {
        if (player != null) {
            player.close();
            player = null;
        }
    }

    public void showMainMenu() {
        String[] arr = new String[5];
        arr[0] = "Play";
        arr[1] = "Options";
        arr[2] = "About";
        arr[3] = "High Scores";
        arr[4] = "Quit";
        OptionsMenu mainMenu = new OptionsMenu(arr, MAIN_MENU_ACTIONS, MAIN_MENU_TYPES, true, 0);
        screens.push(mainMenu);
    }

    public void showPlayMenu() {
        String[] arr = {"Quick Play", "Challenge Mode"};
        pushMenu(arr, PLAY_MENU_ACTIONS, PLAY_MENU_TYPES, true, 0);
    }

    public void showDifficultyMenu() {
        String[] arr = {"Easy", "Medium", "Hard"};
        pushMenu(arr, DIFFICULTY_MENU_ACTIONS, DIFFICULTY_MENU_TYPES, true, 0);
    }

    public void popScreen() {
        // startGame pops again before pushing the canvas, so two screens come off: [main, play,
        // difficulty] becomes [main, play] here and then [main, canvas].
        screens.pop();
        startGame();
    }

    public void showOptionsMenu() {
        String[] arr = {"Controls", "Reset High Scores", "Music", "Vibration"};
        pushMenu(arr, OPTIONS_MENU_ACTIONS, OPTIONS_MENU_TYPES, true, 0);
    }

    public void resetHighScores() {
        String[] arr = new String[1];
        arr[0] = "High scores reset";
        int[] actions = new int[1];
        actions[0] = 4;
        int[] types = new int[1];
        types[0] = 20;
        // The store is emptied before initHighScores runs; a one-line notice with no selected row
        // (-1) is shown afterwards.
        RecordStore store = openStore(HIGH_SCORES_STORE);
        clearRecords(store);
        closeStore(store);
        HighScoreEntryCanvas.initHighScores();
        pushMenu(arr, actions, types, false, -1);
    }

    public void startGame() {
        GameCanvas canvas = new GameCanvas();
        canvas.setFullScreenMode(true);
        // The canvas replaces the top screen rather than going above it.
        screens.pop();
        screens.push(canvas);
        TempestMIDlet.display.setCurrent(canvas);
        canvas.startThread();
    }

    public void showHighScoreEntry(int score) {
        // The rank is read before the game screen is popped. The entry canvas is shown without
        // being pushed, and when it is not running, the score table for that rank opens instead
        // with no row selected.
        int difficulty = Geometry.getRank();
        popToPrevious();
        HighScoreEntryCanvas entry = new HighScoreEntryCanvas(score, difficulty);
        if (entry.isRunning()) {
            TempestMIDlet.display.setCurrent(entry);
            TempestMIDlet.display.setCurrent(entry);
            entry.startUpdates();
        } else {
            this.showHighScoreTable(difficulty, -1);
        }
    }

    public void showHighScoresMenu() {
        String[] arr = new String[4];
        arr[0] = "Easy";
        arr[1] = "Medium";
        arr[2] = "Hard";
        arr[3] = "Challenge Mode";
        pushMenu(arr, HIGH_SCORES_MENU_ACTIONS, HIGH_SCORES_MENU_TYPES, true, 0);
    }

    public void showHighScoreTable(int table, int selection) {
        // names must be at least as long as scores; null names show as "NONAME" and each row
        // carries its score as its type.
        int[] scores = HighScoreEntryCanvas.getScores(table);
        String[] names = HighScoreEntryCanvas.getNames(table);
        String[] labels = new String[scores.length];
        int[] actions = new int[scores.length];
        int[] values = new int[scores.length];
        for (int index = 0; index < scores.length; ++index) {
            if (names[index] != null) {
                labels[index] = names[index];
            } else {
                labels[index] = "NONAME";
            }
            actions[index] = 6;
            values[index] = scores[index];
        }
        pushMenu(labels, actions, values, false, selection);
    }

    public void showControlsMenu() {
        String[] arr = new String[7];
        arr[0] = "Left";
        arr[1] = "Right";
        arr[2] = "Fire";
        arr[3] = "Zapper";
        arr[4] = "Pause";
        arr[5] = "Autofire";
        arr[6] = "Default Controls";
        pushMenu(arr, CONTROLS_MENU_ACTIONS, CONTROLS_MENU_TYPES, true, 0);
    }

    public void showAboutMenu() {
        String[] arr = new String[4];
        arr[0] = "How To Play";
        arr[1] = "Hints";
        arr[2] = "Enemies";
        arr[3] = "Credits";
        pushMenu(arr, ABOUT_MENU_ACTIONS, ABOUT_MENU_TYPES, true, 0);
    }

    public void showHowToPlayScreen() {
        pushMenu(Labels.HOW_TO_PLAY_LINES, HOW_TO_PLAY_ACTIONS, HOW_TO_PLAY_TYPES, false, -1);
    }

    public void showEnemiesScreen() {
        EnemyInfoScreen enemies = new EnemyInfoScreen();
        pushScreen(enemies);
    }

    public void showHintsScreen() {
        pushMenu(Labels.HINT_LINES, HINTS_ACTIONS, HINTS_TYPES, false, -1);
    }

    public void showCreditsScreen() {
        pushMenu(Labels.CREDIT_LINES, CREDITS_ACTIONS, CREDITS_TYPES, false, -1);
    }

    private void popToPrevious() {
        // Needs at least two screens: the top is discarded and the next is shown without
        // restarting its thread.
        screens.pop();
        TempestMIDlet.display.setCurrent((Canvas) screens.peek());
    }

    public void exitGame() {
        // Statics are cleared, so getInstance returns null and the stack is gone before the MIDlet
        // is destroyed.
        instance = null;
        display = null;
        screens = null;
        destroyApp(false);
        notifyDestroyed();
    }

    public void onScreenFinished() {
        // Pops the finished screen and saves settings only if it reports a change. An empty stack
        // means the bottom screen was finished, which ends the application; otherwise the screen
        // below is shown, its thread restarted and a repaint requested.
        OptionsMenu optionsMenu = (OptionsMenu) screens.pop();
        optionsMenu.stopThread();
        if (optionsMenu.isDirty()) {
            saveSettings();
        }
        if (screens.empty()) {
            exitGame();
        } else {
            optionsMenu = (OptionsMenu) screens.peek();
            TempestMIDlet.display.setCurrent(optionsMenu);
            optionsMenu.startThread();
            optionsMenu.repaint();
        }
    }

    public static TempestMIDlet getInstance() {
        return instance;
    }

    public boolean isStackEmpty() {
        return screens.isEmpty();
    }

    public boolean isPlayerPlaying() {
        if (player != null) {
            // Only the STARTED state counts; a prefetched or missing Player reports false.
            return player.getState() == Player.STARTED;
        } else {
            return false;
        }
    }

    public void playMusic() {
        if (player == null) {
            loadMusic();
        }
        if (player != null) {
            try {
                // Only a PREFETCHED Player is started, and starting it switches vibration off. A
                // started one is closed and dropped, so the next call reloads the MIDI resource;
                // other states are left alone.
                if (player.getState() != Player.STARTED) {
                    if (player.getState() == Player.PREFETCHED) {
                        player.start();
                        vibrationOn = false;
                    }
                } else {
                    stopMusic();
                }
            } catch (MediaException e) {
                // A media failure closes the Player so the next call starts from a fresh load.
                stopMusic();
            }
        }
    }

    private byte[] readRecord(String name) {
        RecordStore store = openStore(name);
        byte[] data = null;
        if (store != null) {
            RecordEnumeration records = enumerateRecords(store);
            if (records != null) {
                try {
                    // Only the first enumerated record is read, which relies on writeRecord
                    // keeping a single record; a missing store, an empty store or a read error all
                    // give null.
                    if (records.hasNextElement()) {
                        data = store.getRecord(records.nextRecordId());
                    }
                } catch (RecordStoreException e) {
                    data = null;
                }
                records.destroy();
            }
            closeStore(store);
        }
        return data;
    }

    private static RecordEnumeration enumerateRecords(RecordStore recordStore) {
        RecordEnumeration records = null;
        if (recordStore != null) {
            try {
                // No filter or comparator, and keepUpdated false, so the enumeration does not
                // track later changes to the store.
                records = recordStore.enumerateRecords(null, null, false);
            } catch (RecordStoreNotOpenException e) {
                records = null;
            }
        }
        return records;
    }

    private RecordStore openStore(String name) {
        RecordStore store;
        try {
            // true creates the store when it does not exist yet. Any failure yields null, which
            // each caller checks or hands to a helper that tolerates null.
            store = RecordStore.openRecordStore(name, true);
        } catch (Exception e) {
            store = null;
        }
        return store;
    }

    public static boolean closeStore(RecordStore recordStore) {
        // A null store counts as closed; false comes only when closing throws.
        boolean closed = true;
        try {
            if (recordStore != null) {
                recordStore.closeRecordStore();
            }
        } catch (RecordStoreNotOpenException e) {
            closed = false;
        } catch (RecordStoreException e) {
            closed = false;
        }
        return closed;
    }

    public byte[] readHighScores() {
        return readRecord(HIGH_SCORES_STORE);
    }

    public void writeHighScores(byte[] data) {
        writeRecord(HIGH_SCORES_STORE, data);
    }

    private void writeRecord(String name, byte[] data) {
        RecordStore store = openStore(name);
        // Existing records are deleted before adding, so the store holds one record. A null store
        // or null data writes nothing.
        if (store != null && data != null) {
            clearRecords(store);
            try {
                store.addRecord(data, 0, data.length);
            } catch (RecordStoreException e) {
            }
            closeStore(store);
        }
    }

    public static void clearRecords(RecordStore recordStore) {
        RecordEnumeration records = enumerateRecords(recordStore);
        if (records != null) {
            // A record that fails to delete is skipped and the loop goes on with the next id.
            while (records.hasNextElement()) {
                try {
                    recordStore.deleteRecord(records.nextRecordId());
                } catch (RecordStoreException e) {
                }
            }
            records.destroy();
        }
    }

    private void resetSettings() {
        setDefaultControls();
        musicOn = true;
        // Defaults turn music on and start it if it is not already playing.
        if (!isPlayerPlaying()) {
            playMusic();
        }
    }

    public static boolean isMusicOn() {
        return musicOn;
    }

    public static void toggleMusic() {
        musicOn = !musicOn;
    }

    public static boolean isVibrationOn() {
        return vibrationOn;
    }

    public void toggleVibration() {
        vibrationOn = !vibrationOn;
        // Switching vibration on while music plays calls playMusic, which stops the music.
        if (vibrationOn && isPlayerPlaying()) {
            playMusic();
        }
    }

    public void vibrate(int duration) {
        if (vibrationOn) {
            TempestMIDlet.display.vibrate(duration);
        }
    }

    public void setDefaultControls() {
        // These key codes equal Canvas.KEY_NUM4, KEY_NUM6, KEY_NUM5, KEY_NUM1 and KEY_NUM3.
        GameCanvas.setLeftKey(52);
        GameCanvas.setRightKey(54);
        GameCanvas.setFireKey(53);
        GameCanvas.setBombKey(49);
        GameCanvas.setPauseKey(51);
        // Autofire is turned on by toggling, only when it is currently off.
        if (!GameCanvas.isAutoFireMode()) {
            GameCanvas.toggleAutoFireMode();
        }
    }
}
