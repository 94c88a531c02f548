/*
 * Calls the MIDlet's lifecycle methods directly through the emulator's MIDletAccess and checks
 * that a pause and resume keep the same splash, and later the same game, on screen, while
 * destroyApp stops the game loop.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;

import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

public class LifecycleTest {
    @Test
    public void resumeKeepsTheGameAndDestroyEndsIt() throws Exception {
        // a pause and resume while the splash shows go on with the same splash
        SplashCanvas splash = Host.launch().canvas;
        MIDletAccess host = MIDletBridge.getMIDletAccess(Host.midlet);
        host.pauseApp();
        host.startApp();
        assertSame(splash, Host.midlet.canvas);
        DatePickerCanvas game = Host.start();
        host.pauseApp();
        host.startApp();
        Host.pause(300);
        assertSame(game, Host.midlet.game);
        assertSame(game, Display.getDisplay(Host.midlet).getCurrent());
        assertTrue(game.running);
        host.destroyApp(true);
        assertFalse(game.running);
        // The first wait lets a frame already under way finish, so frameCount must then stay the
        // same over the next 300 ms.
        Host.pause(200);
        int frames = game.frameCount;
        Host.pause(300);
        assertEquals(frames, game.frameCount);
    }
}
