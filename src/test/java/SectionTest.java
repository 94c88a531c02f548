/*
 * Writes hand-built sections straight into the shared game's data buffer and calls parseHeader,
 * then checks where entry 0 starts, how its text breaks into lines and how the lines group into
 * pages of 15.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SectionTest {
    /** Puts a section with two entries into the game's buffer, entry 0 after two bytes of entry 1. */
    private static DatePickerCanvas parse(String text) throws Exception {
        DatePickerCanvas game = Host.start();
        byte[] body = text.getBytes("windows-1251");
        // Three header bytes plus a four-byte row per entry make 11, then two bytes of entry 1 and
        // entry 0: byte 2 counts two entries, bytes 3-4 put entry 0 at offset 2, bytes 5-6 give
        // its length, and bytes 9-10 give entry 1 length 2 at offset 0, so entry 0 starts at 3 +
        // 4*2 + 2 = 13.
        byte[] data = new byte[11 + 2 + body.length];
        data[2] = 2;
        data[4] = 2;
        data[5] = (byte) (body.length >> 8);
        data[6] = (byte) body.length;
        data[10] = 2;
        System.arraycopy(body, 0, data, 13, body.length);
        System.arraycopy(data, 0, game.dataBytes, 0, data.length);
        game.dataIndex = 0;
        game.parseHeader();
        return game;
    }

    private static String lines(int count) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < count; i++) {
            text.append("Сон\n");
        }
        return text.toString();
    }

    @Test
    public void theHeaderPointsAtEntryZeroAndTheLinesMakePages() throws Exception {
        DatePickerCanvas game = parse(lines(14));
        assertEquals(13, game.dataStart);
        assertEquals(56, game.dataLength);
        // 14 lines and the end sentinel fill one page of 15
        assertEquals(15, game.lineCount);
        assertEquals(1, game.pageCount);
        parse(lines(15));
        assertEquals(2, game.pageCount);
        parse(lines(29));
        assertEquals(2, game.pageCount);
    }

    @Test
    public void wrapBreaksAtANewlineAndCutsAWordWiderThanThePanel() throws Exception {
        // Ш is 14 px wide, so 17 of them fit the 240 px panel
        DatePickerCanvas game = parse("Дом\nШШШШШШШШШШШШШШШШШШШШШШШШШШШШШШ\nСад и лес");
        assertEquals(5, game.lineCount);
        assertEquals(13, game.lineStarts[0]);
        assertEquals(17, game.lineStarts[1]);
        // Thirty Ш do not fit, so 17 end at byte 34 and the remaining 13 run to the newline,
        // putting the next line at 48.
        assertEquals(34, game.lineStarts[2]);
        assertEquals(48, game.lineStarts[3]);
        assertEquals(57, game.lineStarts[4]);
    }
}
