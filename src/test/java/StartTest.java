import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class StartTest {
    @Test
    public void startShowsTheContentsWithTheFirstTitleHighlighted() {
        DatePickerCanvas game = Host.start();
        assertEquals(4, game.screenMode);
        // the glyph sheet, the menu panel and the scroll arrows
        assertNotNull(game.images[0]);
        assertNotNull(game.images[2]);
        assertNotNull(game.images[3]);
        assertArrayEquals(new String[] {"Сновидения, память, душа", "Сновидения", "Как стать Ловцом Снов?",
                "Вещие сны или провидческие сновидения", "Малоизвестные факты о сне", "Толкование снов"},
                game.menuItems);
        // All six titles fit on screen, which the browse tests rely on when they expect
        // firstVisibleIndex to stay 0.
        assertEquals(6, game.visibleRows);
        assertEquals(game.menuItems[0], game.currentItem);
        // the shown buffer has the highlight band on row 0 only
        assertEquals(0x3C9DF0, Host.shownPixel(238, 2));
        assertNotEquals(0x3C9DF0, Host.shownPixel(238, 32));
        // a splash painted twice at its last stage still builds one more game, not two
        int loops = gameLoops();
        SplashCanvas splash = new SplashCanvas(Host.midlet);
        splash.stage = 2;
        splash.paint(Image.createImage(240, 320).getGraphics());
        splash.paint(Image.createImage(240, 320).getGraphics());
        // Gives the splash time to start its game's loop thread before counting.
        Host.pause(4000);
        assertEquals(loops + 1, gameLoops());
    }

    @Test
    public void theMemoryScreenTakesOkAfterOtherKeysAndUsesThemUp() throws Exception {
        Host.start();
        // A second canvas, not the shared game, so its waiting and key flags start fresh.
        final DatePickerCanvas loading = new DatePickerCanvas(Host.midlet);
        Thread waiting = new Thread() {
            public void run() {
                // waitForInput blocks, so it runs on its own thread while the test presses keys.
                loading.waitForInput();
            }
        };
        waiting.start();
        Host.pause(300);
        // '5' and BACK must not end the wait; the join returning shows that OK did.
        for (int key : new int[] {'5', Host.BACK, Host.OK}) {
            loading.keyPressed(key);
            loading.keyReleased(key);
            Host.pause(100);
        }
        waiting.join(2000);
        assertFalse(waiting.isAlive());
        // the contents, shown next, get none of these keys
        assertFalse(loading.okPressed || loading.cancelPressed);
        // -1 means no digit key is pending.
        assertEquals(-1, loading.digitKey);
    }

    /** How many game loops run in this JVM. */
    private static int gameLoops() {
        int loops = 0;
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                if (frame.getClassName().equals("DatePickerCanvas") && frame.getMethodName().equals("run")) {
                    loops++;
                }
            }
        }
        return loops;
    }
}
