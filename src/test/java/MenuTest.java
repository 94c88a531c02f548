/*
 * Checks the entries of the menu that the back key opens on each screen and where each entry
 * leads, reading the shown names through the game's label and layout tables. Host.menu opens the
 * menu and moves its highlight, and Host.choose also presses FIRE; tests that leave another screen
 * open end with Оглавление, entry 0, to bring back the contents.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.microemu.app.ui.Message;

public class MenuTest {
    /**
     * Each row of the open menu is an index into labels, taken from the layout of the current menu
     * level; only the first itemCount rows are read.
     */
    private static String[] entries(DatePickerCanvas game) {
        String[] names = new String[game.itemCount];
        for (int i = 0; i < names.length; i++) {
            names[i] = game.labels[game.menuLayouts[game.menuLevel][i]];
        }
        return names;
    }

    @Test
    public void theMenuOpensFromTheContentsAndBackClosesIt() {
        DatePickerCanvas game = Host.start();
        Host.menu(0);
        assertEquals(1, game.screenMode);
        assertArrayEquals(new String[] {"Назад", "Помощь", "О программе", "Еще игры", "Выход"}, entries(game));
        Host.press(Host.FIRE);
        assertEquals(4, game.screenMode);
    }

    @Test
    public void articleAndDictionaryEntryMenusOfferTheirOwnEntries() {
        DatePickerCanvas game = Host.start();
        Host.press('1', Host.FIRE);
        Host.menu(1);
        assertArrayEquals(new String[] {"Оглавление", "Назад", "Помощь", "Еще игры", "Выход"}, entries(game));
        // Назад from the article's menu closes it and leaves the viewer, mode 9, shown.
        Host.press(Host.FIRE);
        assertEquals(9, game.screenMode);
        Host.choose(0);
        // '7' picks the last title, the first FIRE opens its word list and the second opens the
        // first word's entry.
        Host.press('7', Host.FIRE, Host.FIRE);
        Host.menu(1);
        assertArrayEquals(new String[] {"Оглавление", "Список", "Назад", "Помощь", "Выход"}, entries(game));
        Host.press(Host.FIRE);
        assertEquals(4, game.screenMode);
        assertTrue(game.wrapMode);
        Host.choose(0);
        assertEquals(4, game.screenMode);
        assertFalse(game.wrapMode);
        assertEquals(game.menuItems[0], game.currentItem);
    }

    @Test
    public void backAndNoInTheWordListsMenuReturnToTheList() {
        DatePickerCanvas game = Host.start();
        Host.press('7', Host.FIRE);
        // the back key closes the menu; then Выход, and Нет answers the question
        Host.press(Host.BACK, Host.BACK);
        assertEquals(4, game.screenMode);
        assertTrue(game.wrapMode);
        Host.choose(4);
        // FIRE answers the exit question with the highlighted answer, Нет, which returns to the
        // word list rather than the contents.
        Host.press(Host.FIRE);
        assertEquals(4, game.screenMode);
        assertTrue(game.wrapMode);
        Host.choose(0);
    }

    @Test
    public void helpAndAboutOpenTheirSections() throws Exception {
        DatePickerCanvas game = Host.start();
        // entry 1, Помощь, opens section 22 and entry 2, О программе, section 21; Оглавление goes back
        int[] sections = {22, 21};
        for (int i = 0; i < sections.length; i++) {
            Host.choose(i + 1);
            assertEquals(9, game.screenMode);
            assertTrue(Host.loaded(sections[i]));
            Host.choose(0);
        }
    }

    @Test
    public void moreGamesHandsTheWapLinkToThePlatform() {
        DatePickerCanvas game = Host.start();
        final List<String> shown = new ArrayList<String>();
        Message.addListener((level, title, text, throwable) -> shown.add(text));
        Host.choose(3);
        String url = Host.midlet.getAppProperty("Wap-Link");
        assertNotNull(url);
        // The Wap-Link value from the application properties must appear in a text the emulator
        // shows through its Message listeners; the test reads the platform request from those
        // messages.
        assertTrue(shown.toString(), shown.toString().contains(url));
        Host.press(Host.BACK);
        assertEquals(4, game.screenMode);
    }
}
