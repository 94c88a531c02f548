import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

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
        assertEquals(6, game.visibleRows);
        assertEquals(game.menuItems[0], game.currentItem);
        // the shown buffer has the highlight band on row 0 only
        assertEquals(0x3C9DF0, Host.shownPixel(238, 2));
        assertNotEquals(0x3C9DF0, Host.shownPixel(238, 32));
    }
}
