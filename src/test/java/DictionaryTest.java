/*
 * Opens the word list behind the last contents title and checks it against the data files: its
 * rows are the lines of section 20's text, and a word opens the section for its first letter in
 * the viewer, scrolled to the line where that word starts.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DictionaryTest {
    @Test
    public void theLastRowListsExactlyTheWordsOfSection20() throws Exception {
        DatePickerCanvas game = Host.start();
        Host.press('1', '7', Host.FIRE);
        // Host.text reads entry 0 of /20.dat as windows-1251, so each list row must equal one of
        // its lines with the newline kept.
        String[] words = Host.text(20).split("\n");
        assertEquals(words.length, game.wrappedItems.length);
        for (int i = 0; i < words.length; i++) {
            assertEquals(words[i] + "\n", game.wrappedItems[i]);
        }
        assertEquals(words[0] + "\n", game.currentItem);
        Host.choose(0);
    }

    @Test
    public void aWordOpensTheSectionOfItsFirstLetterAtItsOwnLine() throws Exception {
        DatePickerCanvas game = Host.start();
        Host.press('1', '7', Host.FIRE, Host.DOWN);
        // the second word of each of the letter sections 11 to 19, in order
        String[] words = {"Вода", "Дорога", "Зеркало", "Кошка", "Мост", "Река", "Трава", "Цветы", "Яблоко"};
        for (int i = 0; i < words.length; i++) {
            assertEquals(words[i] + "\n", game.currentItem);
            Host.press(Host.FIRE);
            assertEquals(9, game.screenMode);
            assertTrue(words[i], Host.loaded(11 + i));
            assertTrue(game.topLine > 0);
            assertEquals(words[i], Host.line(game.topLine, words[i].length()));
            // back to the list through the menu's Список
            Host.choose(1);
            Host.press(Host.DOWN, Host.DOWN);
        }
        Host.choose(0);
    }
}
