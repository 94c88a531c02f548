/*
 * Opens contents titles in the text viewer and checks how the arrow and digit keys move its top
 * line and the flags for earlier and later pages.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ViewerTest {
    @Test
    public void anArticleOpensAndPagesDownAndBack() throws Exception {
        DatePickerCanvas game = Host.start();
        Host.press('1', Host.FIRE);
        assertEquals(9, game.screenMode);
        assertTrue(Host.loaded(0));
        assertTrue(game.pageCount > 1);
        assertFalse(game.hasPrevPage);
        assertTrue(game.hasNextPage);
        Host.press(Host.DOWN);
        assertEquals(1, game.topLine);
        assertTrue(game.hasPrevPage);
        Host.press(Host.UP, '9');
        assertEquals(game.linesPerPage, game.topLine);
        Host.press('3');
        assertEquals(0, game.topLine);
        // '7' jumps to the last page, where topLine is lineCount - linesPerPage, and DOWN cannot
        // move past it.
        Host.press('7', Host.DOWN);
        assertEquals(game.lineCount - game.linesPerPage, game.topLine);
        assertFalse(game.hasNextPage);
        Host.choose(0);
    }

    @Test
    public void theEndKeysLeaveAShortTextAtItsTop() throws Exception {
        DatePickerCanvas game = Host.start();
        // '1' and four DOWN presses pick the fifth title, whose section 4 is shorter than one
        // page.
        Host.press('1', Host.DOWN, Host.DOWN, Host.DOWN, Host.DOWN, Host.FIRE);
        assertTrue(Host.loaded(4));
        assertTrue(game.lineCount < game.linesPerPage);
        Host.press('7');
        assertEquals(0, game.topLine);
        Host.press('9');
        assertEquals(0, game.topLine);
        Host.choose(0);
    }
}
