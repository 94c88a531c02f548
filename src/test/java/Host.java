import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Starts the MIDlet in MicroEmulator's headless host, as the platform does, and presses its keys. */
final class Host {
    static final int UP = -1, DOWN = -2, LEFT = -3, FIRE = -5, BACK = -7;

    static sleep midlet;
    static DatePickerCanvas game;

    /** Starts the suite once per JVM and waits for the splash to hand over to the game. */
    static synchronized DatePickerCanvas start() {
        if (game == null) {
            Headless.main(new String[] {"--usesystemclassloader", "--resizableDevice", "240", "320", "sleep", "--propertiesjad", "sleep.jad"});
            long end = System.currentTimeMillis() + 30000;
            while ((midlet == null || midlet.game == null || !midlet.game.running || midlet.game.redrawAll)
                    && System.currentTimeMillis() < end) {
                if (MIDletBridge.getCurrentMIDlet() instanceof sleep) {
                    midlet = (sleep) MIDletBridge.getCurrentMIDlet();
                }
                pause(50);
            }
            game = midlet.game;
        }
        return game;
    }

    /** Presses and releases a key, then waits until the game loop has handled it and drawn. */
    static void press(int... keys) {
        for (int key : keys) {
            game.keyPressed(key);
            game.keyReleased(key);
            long end = System.currentTimeMillis() + 2000;
            while ((game.keyBusy || game.busyPainting) && System.currentTimeMillis() < end) {
                pause(10);
            }
            pause(100);
        }
    }

    /** The colour of one pixel of what the canvas shows. */
    static int shownPixel(int x, int y) {
        Image shown = Image.createImage(240, 320);
        game.paint(shown.getGraphics());
        int[] rgb = new int[1];
        shown.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xFFFFFF;
    }

    /** Opens the menu and moves its highlight to the given entry. */
    static void menu(int entry) {
        press(BACK, UP, UP, UP, UP);
        for (int i = 0; i < entry; i++) {
            press(DOWN);
        }
    }

    static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
