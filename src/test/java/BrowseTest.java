/*
 * Drives the contents list of the shared game with key presses and checks its cursor fields: UP
 * and DOWN move one row and stop at rows 0 and 5, '3' jumps to the top, '7' and '9' to the bottom,
 * and all six titles stay on screen.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BrowseTest {
    @Test
    public void upAndDownMoveTheCursorAndStopAtTheEnds() {
        DatePickerCanvas game = Host.start();
        Host.press('1', Host.UP);
        assertEquals(0, game.cursorRow);
        Host.press(Host.DOWN, Host.DOWN, Host.DOWN);
        assertEquals(3, game.cursorRow);
        assertEquals(game.menuItems[3], game.currentItem);
        // this title is wider than the panel, so it scrolls sideways
        Host.pause(300);
        assertTrue(game.scrollPos > 0);
        // From row 3, three presses would reach row 6, past the last row, so the cursor stays at
        // 5.
        Host.press(Host.DOWN, Host.DOWN, Host.DOWN);
        assertEquals(5, game.cursorRow);
        assertEquals(0, game.firstVisibleIndex);
    }

    @Test
    public void digitsJumpToTheEndsWithAllTitlesShown() {
        DatePickerCanvas game = Host.start();
        Host.press('1', '7');
        assertEquals(0, game.firstVisibleIndex);
        assertEquals(5, game.cursorRow);
        Host.press('3');
        assertEquals(0, game.cursorRow);
        Host.press('9');
        assertEquals(0, game.firstVisibleIndex);
        assertEquals(5, game.cursorRow);
        assertEquals(game.menuItems[5], game.currentItem);
    }
}
