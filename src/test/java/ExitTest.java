import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {
    @Test
    public void exitAsksThenNoGoesBackAndYesEndsTheMidlet() {
        DatePickerCanvas game = Host.start();
        Host.choose(4);
        assertEquals(8, game.screenMode);
        // FIRE on the question's default answer, Нет, returns to the contents and the MIDlet stays
        // current.
        Host.press(Host.FIRE);
        assertEquals(4, game.screenMode);
        assertTrue(game.running);
        assertSame(Host.midlet, MIDletBridge.getCurrentMIDlet());
        // OK and back do nothing in the question, and Нет then leaves the contents as they are
        for (int key : new int[] {Host.OK, Host.BACK}) {
            Host.choose(4);
            Host.press(key, Host.FIRE);
            // the contents read keys from the second frame on
            Host.pause(300);
            assertEquals(4, game.screenMode);
        }
        Host.choose(4);
        // LEFT moves the highlight to the other answer. FIRE on it stops the loop, and the host no
        // longer reports this MIDlet as current.
        Host.press(Host.LEFT, Host.FIRE);
        assertFalse(game.running);
        assertNotSame(Host.midlet, MIDletBridge.getCurrentMIDlet());
    }
}
