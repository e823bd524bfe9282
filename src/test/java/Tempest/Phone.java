package Tempest;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.SoftButton;

import static org.junit.Assert.fail;

/**
 * Starts the real MIDlet in MicroEmulator's headless host, once per test JVM, and drives it
 * through the keys and soft-key commands of the phone.
 */
final class Phone {

    static final int UP = -1;
    static final int DOWN = -2;
    static final int LEFT = -3;
    static final int RIGHT = -4;
    static final int FIRE = -5;

    interface Condition {
        boolean holds() throws Exception;
    }

    private Phone() {
    }

    static synchronized void start() {
        if (TempestMIDlet.getInstance() == null) {
            Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "Tempest.TempestMIDlet"});
        }
    }

    /** Starts the MIDlet if need be and waits until the main menu is shown. */
    static void startAtMainMenu() {
        start();
        waitFor(() -> showsMenu("Play"));
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    static Displayable current() {
        return display().getCurrent();
    }

    /** True when the shown screen is a menu whose first item has this label. */
    static boolean showsMenu(String firstLabel) {
        Displayable shown = current();
        return shown instanceof OptionsMenu && ((OptionsMenu) shown).itemLabels != null
                && firstLabel.equals(((OptionsMenu) shown).itemLabels[0]);
    }

    static void press(int keyCode) {
        display().keyPressed(keyCode);
        display().keyReleased(keyCode);
    }

    /** Holds up or down on the shown menu until the selection reaches the item, then selects it. */
    static void choose(String label) throws Exception {
        OptionsMenu menu = (OptionsMenu) current();
        int index = java.util.Arrays.asList(menu.itemLabels).indexOf(label);
        while (selection(menu) != index) {
            int from = selection(menu);
            int key = from < index ? DOWN : UP;
            display().keyPressed(key);
            waitFor(() -> selection(menu) != from);
            display().keyReleased(key);
        }
        press(FIRE);
    }

    static int selection(OptionsMenu menu) throws Exception {
        Field field = OptionsMenu.class.getDeclaredField("selectedIndex");
        field.setAccessible(true);
        return field.getInt(menu);
    }

    /** Gives the command on a soft key of the shown screen, as the phone does when it is pressed. */
    static void command(String label) {
        waitFor(() -> softCommand(label) != null);
        display().commandAction(softCommand(label), current());
    }

    private static Command softCommand(String label) {
        for (Object button : DeviceFactory.getDevice().getSoftButtons()) {
            Command command = ((SoftButton) button).getCommand();
            if (command != null && label.equals(command.getLabel())) {
                return command;
            }
        }
        return null;
    }

    static void waitFor(Condition condition) {
        long end = System.currentTimeMillis() + 30000;
        try {
            while (!condition.holds()) {
                if (System.currentTimeMillis() > end) {
                    fail("condition not reached in 30 s; shown: " + current());
                }
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
