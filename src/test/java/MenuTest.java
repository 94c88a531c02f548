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
        Host.press(Host.FIRE);
        assertEquals(9, game.screenMode);
        Host.menu(0);
        Host.press(Host.FIRE, '7', Host.FIRE, Host.FIRE);
        Host.menu(1);
        assertArrayEquals(new String[] {"Оглавление", "Список", "Назад", "Помощь", "Выход"}, entries(game));
        Host.press(Host.FIRE);
        assertEquals(4, game.screenMode);
        assertTrue(game.wrapMode);
        Host.menu(0);
        Host.press(Host.FIRE);
        assertEquals(4, game.screenMode);
        assertFalse(game.wrapMode);
        assertEquals(game.menuItems[0], game.currentItem);
    }

    @Test
    public void helpAndAboutOpenTheirSections() throws Exception {
        DatePickerCanvas game = Host.start();
        Host.menu(1);
        Host.press(Host.FIRE);
        assertEquals(9, game.screenMode);
        assertTrue(Host.loaded(22));
        Host.menu(0);
        Host.press(Host.FIRE);
        Host.menu(2);
        Host.press(Host.FIRE);
        assertEquals(9, game.screenMode);
        assertTrue(Host.loaded(21));
        Host.menu(0);
        Host.press(Host.FIRE);
    }

    @Test
    public void moreGamesHandsTheWapLinkToThePlatform() {
        DatePickerCanvas game = Host.start();
        final List<String> shown = new ArrayList<String>();
        Message.addListener((level, title, text, throwable) -> shown.add(text));
        Host.menu(3);
        Host.press(Host.FIRE);
        String url = Host.midlet.getAppProperty("Wap-Link");
        assertNotNull(url);
        assertTrue(shown.toString(), shown.toString().contains(url));
        Host.press(Host.BACK);
        assertEquals(4, game.screenMode);
    }
}
