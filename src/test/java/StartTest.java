import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

public class StartTest {
    @Test
    public void startShowsTheContentsWithTheFirstTitleHighlighted() {
        DatePickerCanvas game = Host.start();
        assertEquals(4, game.screenMode);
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
