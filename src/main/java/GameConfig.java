/**
 * Fills a canvas's tables with fixed data: Russian label and menu strings, sprite and glyph source
 * rectangles, line metrics and rows of character offsets. All state lives in the canvas
 * afterwards; this class keeps nothing. The constructor is the whole job, and its order matters
 * only at the end, where two glyph entries are overwritten after their arrays are built. Labels
 * are read by position, so inserting one shifts every later index.
 */
public final class GameConfig
{
   /** Fills the canvas's label, menu and layout tables. */
   public GameConfig(DatePickerCanvas canvas)
   {
      canvas.labels = 
      new String[]{
/*0*/      "Оглавление",
/*1*/      "Назад",
/*2*/      "Список",
/*3*/      "Слои",
/*4*/      "Помощь",
/*5*/      "Выход",
/*6*/      "поиск улиц",
/*7*/      "поиск объектов",
/*8*/      "В город",
/*9*/      "Линии",
/*10*/      "Мужчина",
/*11*/      "Женщина",
/*12*/      "Полигоны",
/*13*/      "Объекты",
/*14*/      "Метро",
/*15*/      "Выйти?",
/*16*/      "Да",
/*17*/      "Нет",
/*18*/      "Станции",
/*19*/      "О программе",   //about programm
/*20*/      "Еще игры",  
/*21*/      "Отправить смс",
/*22*/      "на номер ",
/*23*/      "с кодом",
/*24*/      "Стоимость СМС", 
      };

      canvas.menuItems = 
      new String[]{
/*0*/      "Сновидения, память, душа",
/*1*/      "Сновидения",
/*2*/      "Как стать Ловцом Снов?",
/*3*/      "Вещие сны или провидческие сновидения",
/*4*/      "Малоизвестные факты о сне",
/*5*/      "Толкование снов", 
      };

      // These four arrays run in parallel, twelve entries each, one sprite per index: width,
      // height and source x and y. Entry 3, for example, is 15 by 15 taken from (0, 11), so all
      // four must change together.
      canvas.imageWidths = new int[]{11, 11, 9, 15, 4, 5, 11, 10, 7, 7, 13, 9};
      canvas.imageHeights = new int[]{11, 11, 9, 15, 7, 5, 9, 9, 4, 4, 7, 5};
      canvas.imageSrcX = new int[]{0, 11, 22, 0, 18, 15, 20, 15, 0, 0, 0, 12};
      canvas.imageSrcY = new int[]{0, 0, 0, 11, 2, 11, 9, 18, 0, 4, 26, 27};
      canvas.lineHeight = 18;
      canvas.charSpacing = 10;

      // Each row starts at 0 and rises, so neighbours differ by one span: the first row gives 11,
      // then 21 minus 11 equals 10.
      canvas.charWidthTable = new short[][]
      {
         {0, 11, 21, 30, 38, 49, 58, 74, 83, 93, 103, 112, 121, 133, 143, 155, 165, 174, 184, 195, 205, 217, 228, 239, 248, 261, 275, 287, 300, 310, 321, 336, 346},
          {0, 8, 17, 24, 30, 40, 49, 60, 67, 75, 83, 90, 99, 109, 116, 125, 133, 141, 148, 155, 163, 176, 184, 192, 200, 211, 224, 233, 243, 251, 259, 270, 278},
          {0, 9, 14, 22, 30, 39, 48, 56, 64, 73, 82, 85, 87, 90, 98, 103, 112, 127, 143, 148, 153, 158, 163, 169, 171, 185, 188, 190, 203, 209, 297}
      };

      // Eleven glyphs, described the same parallel way by width, height, source position and
      // count.
      canvas.glyphWidths = new int[]{16, 20, 20, 16, 19, 16, 19, 15, 14, 10, 14};
      canvas.glyphHeights = new int[]{20, 20, 20, 33, 25, 25, 25, 15, 130, 130, 130};
      canvas.glyphSrcX = new int[]{0, 20, 16, 0, 16, 19, 19, 16, 0, 4, 4};
      canvas.glyphSrcY = new int[]{0, 0, 0, 20, 20, 20, 20, 44, 0, 0, 0};
      canvas.glyphCounts = new int[]{0, 0, 0, 4, 1, 5, 1, 0, 1, 9, 1};

      // These run after the arrays are built and win, so glyph 3 ends 30 high, not 33, and glyph 5
      // has count 12, not 5.
      canvas.glyphHeights[3] = 30;
      canvas.glyphCounts[5] = 12;

      char[][] numPad =
      {
          {0x30, 0x20},
          {0x31, 0x2E, 0x2C},

          {0x430, 0x431, 0x432, 0x433, 0x32},
          {0x434, 0x435, 0x436, 0x437, 0x33},

          {0x438, 0x439, 0x43A, 0x43B, 0x34},
          {0x43C, 0x43D, 0x43E, 0x43F, 0x35},

          {0x440, 0x441, 0x442, 0x443, 0x36},
          {0x444, 0x445, 0x446, 0x447, 0x37},

          {0x448, 0x449, 0x44A, 0x44B, 0x38},
          {0x44C, 0x44D, 0x44E, 0x44F, 0x39},
      };
   }
      
}
