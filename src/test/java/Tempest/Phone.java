package Tempest;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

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

    /** Paints the shown screen as the phone would and gives the colours it drew. */
    static Set<Integer> colours() {
        Displayable shown = current();
        Image screen = Image.createImage(shown.getWidth(), shown.getHeight());
        display().paint(screen.getGraphics());
        int[] pixels = new int[shown.getWidth() * shown.getHeight()];
        screen.getRGB(pixels, 0, shown.getWidth(), 0, 0, shown.getWidth(), shown.getHeight());
        Set<Integer> colours = new HashSet<>();
        for (int pixel : pixels) {
            colours.add(pixel & 0xFFFFFF);
        }
        return colours;
    }

    /** Presses and lets go of a key, and waits until the phone has handled both. */
    static void press(int keyCode) {
        DisplayAccess phone = display();
        phone.keyPressed(keyCode);
        phone.keyReleased(keyCode);
        sync(phone);
    }

    /** Waits until the phone has handled every key event queued so far. */
    static void sync(DisplayAccess phone) {
        CountDownLatch handled = new CountDownLatch(1);
        phone.getDisplay().callSerially(handled::countDown);
        // A quit MIDlet handles nothing more.
        waitFor(() -> handled.getCount() == 0 || TempestMIDlet.getInstance() == null);
    }

    /** Holds up or down on the shown menu until the selection reaches the item, then selects it. */
    static void choose(String label) throws Exception {
        choose((OptionsMenu) current(), label);
    }

    /** The same for a menu that gets its keys through the shown screen, as the pause menu does. */
    static void choose(OptionsMenu menu, String label) throws Exception {
        int index = java.util.Arrays.asList(menu.itemLabels).indexOf(label);
        while ((Integer) field(menu, "selectedIndex") != index) {
            int from = (Integer) field(menu, "selectedIndex");
            holdUntil(from < index ? DOWN : UP, () -> (Integer) field(menu, "selectedIndex") != from);
        }
        press(FIRE);
    }

    /** Holds a key down until the condition holds, then lets it go. */
    static void holdUntil(int keyCode, Condition condition) {
        display().keyPressed(keyCode);
        waitFor(condition);
        display().keyReleased(keyCode);
        sync(display());
    }

    /** Reads a field the game keeps to itself; the owner is a Class for a static field. */
    static Object field(Object owner, String name) throws Exception {
        Class<?> type = owner instanceof Class ? (Class<?>) owner : owner.getClass();
        while (true) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(owner);
            } catch (NoSuchFieldException e) {
                if (type.getSuperclass() == null) {
                    throw e;
                }
                type = type.getSuperclass();
            }
        }
    }

    /** Gives the command on a soft key of the shown screen, as the phone does when it is pressed. */
    static void command(String label) {
        sync(display());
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
                    fail("condition not reached in 30 s");
                }
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
