import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Starts the MIDlet in MicroEmulator's headless host, as the platform does, and presses its keys. */
final class Host {
    /**
     * These are the negative key codes the canvas receives. Digit keys are passed as their
     * characters, such as '1'.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, FIRE = -5, OK = -6, BACK = -7;

    /**
     * Shared by every test in the JVM: the suite launches only once, so each test starts from
     * whatever screen the previous one left.
     */
    static sleep midlet;
    static DatePickerCanvas game;

    /** Starts the suite once per JVM and waits for the splash to hand over to the game. */
    static synchronized DatePickerCanvas start() {
        if (game == null) {
            launch();
            long end = System.currentTimeMillis() + 30000;
            // redrawList still set means the first contents frame is not drawn yet. After 30
            // seconds the wait gives up without failing.
            while ((midlet.game == null || !midlet.game.running || midlet.game.redrawList)
                    && System.currentTimeMillis() < end) {
                pause(50);
            }
            game = midlet.game;
        }
        return game;
    }

    /** Starts the suite once per JVM and waits until the MIDlet shows its splash or its game. */
    static synchronized sleep launch() {
        if (midlet == null) {
            // Runs headless on a resizable 240x320 device, the size that shownPixel and the splash
            // test paint at. The JAD supplies properties such as Wap-Link.
            Headless.main(new String[] {"--usesystemclassloader", "--resizableDevice", "240", "320", "sleep", "--propertiesjad", "sleep.jad"});
            long end = System.currentTimeMillis() + 30000;
            // Polls until the current MIDlet is a sleep and its splash canvas or its game exists.
            while ((midlet == null || midlet.canvas == null && midlet.game == null) && System.currentTimeMillis() < end) {
                if (MIDletBridge.getCurrentMIDlet() instanceof sleep) {
                    midlet = (sleep) MIDletBridge.getCurrentMIDlet();
                }
                pause(10);
            }
        }
        return midlet;
    }

    /** Presses and releases a key, then waits until the game loop has handled it and drawn. */
    static void press(int... keys) {
        for (int key : keys) {
            // Calls the canvas handlers directly from the test thread instead of going through the
            // host's event queue.
            game.keyPressed(key);
            game.keyReleased(key);
            long end = System.currentTimeMillis() + 2000;
            // Waits at most 2 seconds for keyBusy and busyPainting to clear, then 100 ms more
            // before the next key.
            while ((game.keyBusy || game.busyPainting) && System.currentTimeMillis() < end) {
                pause(10);
            }
            pause(100);
        }
    }

    /** The colour of one pixel of what the canvas shows. */
    static int shownPixel(int x, int y) {
        // Paints into an offscreen image of the device size. The mask drops the alpha byte from
        // the ARGB value.
        Image shown = Image.createImage(240, 320);
        game.paint(shown.getGraphics());
        int[] rgb = new int[1];
        shown.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xFFFFFF;
    }

    /** Opens the menu and moves its highlight to the given entry. */
    static void menu(int entry) {
        // BACK opens the menu, and four UPs are enough to reach entry 0 from the lowest of its
        // five entries.
        press(BACK, UP, UP, UP, UP);
        for (int i = 0; i < entry; i++) {
            press(DOWN);
        }
    }

    /** Opens the menu and chooses the given entry. */
    static void choose(int entry) {
        menu(entry);
        press(FIRE);
    }

    /** The bytes of the data section /NN.dat. */
    static byte[] section(int number) throws IOException {
        // Section 5 is read from /05.dat and section 20 from /20.dat.
        InputStream in = Host.class.getResourceAsStream((number < 10 ? "/0" : "/") + number + ".dat");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int b; (b = in.read()) != -1;) {
            out.write(b);
        }
        return out.toByteArray();
    }

    /** Whether the viewer holds data section NN. */
    static boolean loaded(int number) throws IOException {
        byte[] data = section(number);
        // readCount must equal the section's size and the buffer must start with its bytes;
        // anything after them in dataBytes is ignored.
        return game.readCount == data.length && Arrays.equals(data, Arrays.copyOf(game.dataBytes, data.length));
    }

    /** The text of entry 0 of a data section, after its table. */
    static String text(int number) throws IOException {
        byte[] data = section(number);
        // Byte 2 counts the four-byte table slots, and bytes 3-4 give entry 0's offset past the
        // table, big-endian. SectionTest's layout gives 3 + 4*2 + 2 = 13.
        int start = 3 + 4 * data[2] + ((data[3] & 255) << 8 | data[4] & 255);
        return new String(data, start, (data[5] & 255) << 8 | data[6] & 255, "windows-1251");
    }

    /** The first characters of viewer line i. */
    static String line(int i, int length) throws IOException {
        // lineStarts holds byte offsets into dataBytes. Since windows-1251 uses one byte per
        // character, length counts both.
        return new String(game.dataBytes, game.lineStarts[i], length, "windows-1251");
    }

    static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Restores the interrupt flag, since catching the exception clears it.
            Thread.currentThread().interrupt();
        }
    }
}
