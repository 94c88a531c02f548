/*
 * Runs a full-screen MIDP canvas with a scrolling entry list, a pop-up menu, a paged text viewer
 * for numbered .dat resources, a day/month/year picker that turns the chosen year into a number,
 * and an exit prompt. start() shows a splash image and starts a worker thread. That thread's run()
 * loads images and data, then loops at about 80 ms per frame. keyPressed and keyReleased only set
 * flags on the UI thread; each frame run() passes them to the handler chosen by screenMode.
 * Handlers change state and raise redraw flags, and paintDirty repaints each flagged screen before
 * the buffer is flushed. Text is split into lines by wrapText into lineStarts, then drawn glyph by
 * glyph from a glyph sheet using charWidthTable offsets, or with a platform Font.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * All state is held in package-level fields shared by the UI thread, which delivers key events,
 * and the worker thread running run(); many fields double as working variables for the text layout
 * methods, so those methods are not reentrant.
 */
public final class DatePickerCanvas extends GameCanvas implements Runnable {
	/**
	 * The owning MIDlet; used to set the current display, read the "Wap-Link" application
	 * property, request that URL from the platform and end the application.
	 */
	sleep midlet;

	GameConfig config;

	/**
	 * Delay in milliseconds used by sleepFrame; waitForInput sets it to 100 before its pause.
	 */
	short sleepMillis;

	/**
	 * Loop condition of run(); set true once loading is done and cleared by exit, so the loop ends
	 * after the frame in progress.
	 */
	boolean running;

	int frameCount = 0;

	/**
	 * Free-memory samples taken at start-up stages: slots 2 and 3 in start(), 4 in loadResources
	 * and 5 in run() after loading; paintMemory prints slots 0 through 5.
	 */
	long[] memSamples = new long[10];

	boolean showDebug = false;

	/**
	 * Target length of one run() frame in milliseconds.
	 */
	int frameDelayMs = 80;

	int gameAction;

	/**
	 * Direction and fire flags are set by keyPressed and cleared by keyReleased or by the handler
	 * that consumes them; every handler except handleOptionKeys leaves up and down set, so holding
	 * one repeats the move each frame.
	 */
	boolean upPressed = false;

	boolean downPressed = false;

	boolean leftPressed = false;

	boolean rightPressed = false;

	boolean firePressed = false;

	/**
	 * Digit 0 to 9 from the last numeric key, or -1 when none is pending; each of the six key
	 * handlers sets it back to -1 at the end of its frame.
	 */
	byte digitKey;

	/**
	 * One-shot action flags from soft keys, star (OK) and pound (cancel); the handler that acts on
	 * one clears it.
	 */
	boolean okPressed = false;

	boolean cancelPressed = false;

	boolean clearPressed = false;

	/**
	 * Painting state for paintByMode: 0 paints the app screens, 3 the memory screen, 4 the splash
	 * image, and 1 and 2 paint nothing.
	 */
	byte screenState;

	short canvasWidth;

	short canvasHeight;

	short originX;

	short originY;

	short panelWidth;

	short panelHeight;

	/**
	 * Content rectangle; loadResources sets it equal to the fixed 240 by 320 panel at 0,0, so
	 * every screen fills the whole panel.
	 */
	short contentX;

	short contentY;

	short contentWidth;

	short contentHeight;

	Graphics activeGraphics;

	/**
	 * Chooses the key handler run() calls: 1 menu, 2 date picker, 4 entry list, 8 exit prompt, 9
	 * text viewer, 10 result screen.
	 */
	byte screenMode = 0;

	/**
	 * Image slots: 0 is the glyph sheet drawn by drawLines, 1 the number-field frame used by
	 * drawNumberField, 2 the bottom menu panel, 3 the arrow icons; loadResources fills 0, 2 and 3.
	 */
	Image[] images = new Image[100];

	/**
	 * Source rectangles of icons in images[3], indexed by icon code; drawArrows uses codes 8 (up)
	 * and 9 (down).
	 */
	int[] imageWidths;

	int[] imageHeights;

	int[] imageSrcX;

	int[] imageSrcY;

	/**
	 * Source rectangles of panel pieces, indexed by piece code: glyphHeights[3] is the list row
	 * height, pieces 4, 5 and 6 build a number field, pieces 8 to 10 the menu panel, and
	 * glyphCounts says how often paintMenu repeats a piece.
	 */
	int[] glyphWidths;

	int[] glyphHeights;

	int[] glyphSrcX;

	int[] glyphSrcY;

	int[] glyphCounts;

	/**
	 * paintMemory fills with textColor and writes with shadowColor; paintGame writes its debug
	 * text in textColor.
	 */
	int textColor = 0xff0000;

	int shadowColor = 0;

	Font font = Font.getFont(Font.FACE_PROPORTIONAL,
			Font.STYLE_BOLD, Font.SIZE_MEDIUM);

	/**
	 * Scratch buffer reused to decode byte runs into Strings; it is cleared before each use.
	 */
	final StringBuffer lineBuffer = new StringBuffer(300);

	String lineText;

	/**
	 * Label strings, indexed by menuLayouts entries and by the fixed indices 10, 11, 15, 16 and 17
	 * on the result and exit screens.
	 */
	String[] labels;

	String[] menuItems;

	/**
	 * One String per wrapped line of data file 20, built in loadResources; the list shows these
	 * instead of menuItems when wrapMode is true.
	 */
	String[] wrappedItems;

	/**
	 * menuLevel picks a row of menuLayouts; the chosen menu entry is always selectedIndex +
	 * scrollOffset.
	 */
	byte menuLevel = 0;

	byte scrollOffset = 0;

	byte itemCount = 6;

	byte selectedIndex = 0;

	byte visibleItems = 6;

	/**
	 * One row per menuLevel, each listing five label indices in display order; handleMenuKeys maps
	 * the entry position, not the label index, to an action.
	 */
	final byte[][] menuLayouts = {{ 1, 4, 19, 20, 5},
			{ 0, 1, 4, 20, 5},
			{ 0, 2, 1, 4, 5}
	};

	/**
	 * Per glyph group, the x offsets of each glyph in the glyph sheet; a glyph's width is the next
	 * offset minus its own, so offsets 10 and 17 give a 7-pixel glyph.
	 */
	short[][] charWidthTable;

	byte lineHeight;

	byte charSpacing;

	/**
	 * Height of one text line in pixels: the glyph row height for bitmap text, or the Font height
	 * otherwise, as chosen in computeFontMetrics.
	 */
	byte lineStep;

	byte letterSpacing = 0;

	/**
	 * Inputs of layoutLine: characters come from text, or from textBytes while parsingBytes is
	 * set, starting at textOffset for textLength characters, placed at textX and lineY.
	 */
	String text;

	byte[] textBytes;

	int textX;

	int textRight;

	int lineY;

	int textOffset;

	int textLength = 0;

	/**
	 * Alignment stored per line: 0 marks the slot empty so drawLines skips it, 2 makes drawLines
	 * slide the line left 3 pixels per call.
	 */
	int alignMode = 1;

	/**
	 * drawLines draws a line only in state 1 or 2; state 3 stops a sliding line once it has left
	 * the area.
	 */
	int drawState = 0;

	byte textColorIndex = 0;

	/**
	 * When true, classifyChar maps digits to glyph indices 10 to 19 of group 2 instead of 0 to 9.
	 */
	boolean digitsAsLetters;

	boolean centered;

	boolean boldText;

	/**
	 * Set while drawPage runs, so layoutLine reads raw bytes from textBytes instead of the text
	 * String.
	 */
	boolean parsingBytes = false;

	int runWidth;

	int runX;

	int rowIndex;

	int colIndex;

	int rowStart;

	int rowEnd;

	int rowOffset;

	/**
	 * Slot in the parallel line arrays below; each array has one slot, so only 0 is written, and
	 * drawLines treats the value 100 as slot 0.
	 */
	byte writeIndex = 0;

	/**
	 * Glyph column and glyph group of each character of the laid-out line, for up to 90
	 * characters.
	 */
	final byte[][] charColumns = new byte[1][90];

	final byte[][] charGroups = new byte[1][90];

	final int[] lineLengths = new int[1];

	final int[] lineWidths = new int[1];

	final int[] lineYs = new int[1];

	final int[] lineBaseX = new int[1];

	final int[] lineMaxX = new int[1];

	final int[] lineShift = new int[1];

	final int[] lineAlign = new int[1];

	final int[] lineState = new int[1];

	final byte[] lineColors = new byte[1];

	final boolean[] lineCentered = new boolean[1];

	final boolean[] lineBold = new boolean[1];

	/**
	 * Raw contents of the loaded .dat resource, up to 28000 bytes; a shorter file leaves older
	 * bytes past its end in place.
	 */
	byte[] dataBytes = new byte[28000];

	short dataStart;

	short dataLength;

	/**
	 * Byte offset of the header's first byte past the entry table; dataStart and dataLength locate
	 * the section body that parseHeader wraps.
	 */
	short tableOffset;

	int readCount;

	/**
	 * Byte offsets in dataBytes where each wrapped line starts; after parseHeader the slot at
	 * lineCount - 1 holds the end offset, so line i spans lineStarts[i] up to lineStarts[i + 1].
	 */
	short[] lineStarts = new short[1550];

	short lineCount;

	short textStartX;

	short textStartY;

	short textWidth;

	short textHeight;

	/**
	 * Which header entry parseHeader reads; enterSection sets it to 0.
	 */
	short dataIndex;

	short pageCount;

	byte linesPerPage;

	byte extraSpacing;

	/**
	 * Chooses the text path: true draws through the bitmap glyph sheet with table widths, false
	 * draws with font and measures with Font.charWidth.
	 */
	boolean useSystemFont = true;

	boolean centerText;

	/**
	 * Whether the viewer can scroll down or up; they decide which arrow icons appear and whether
	 * handleViewerKeys moves topLine.
	 */
	boolean hasNextPage = false;

	boolean hasPrevPage = false;

	/**
	 * When not -1, drawPage starts at that page times linesPerPage instead of at topLine;
	 * paintViewer sets -1.
	 */
	int pendingPage;

	/**
	 * Loop counter of drawPage, relative to the first line on the page; negative values are lines
	 * above the page, which drawText lays out but does not draw.
	 */
	int scrollStart;

	int scanIndex;

	int pageStartLine;

	int textDrawX;

	/**
	 * Horizontal offset of the selected entry's marquee; run() moves it by scrollSpeed pixels a
	 * frame in the direction scrollReverse gives.
	 */
	int scrollPos;

	boolean scrollReverse;

	int scrollSpeed = 2;

	int currentItemWidth;

	/**
	 * Set by paintGame while it paints; run() yields until it is cleared.
	 */
	boolean busyPainting;

	Graphics screenGraphics = super.getGraphics();

	/**
	 * Dirty flags, one per screen; handlers set them, and paintDirty paints each flagged screen
	 * and clears its flag.
	 */
	boolean redrawMenu = false;

	boolean redrawSelection = false;

	boolean redrawDate = false;

	boolean redrawList = false;

	boolean redrawValue = false;

	boolean redrawButtons = false;

	boolean redrawViewer = false;

	int paintOffset;

	String currentItem = "";

	/**
	 * Date picker values; handleDateKeys keeps day in 1 to 31, month in 1 to 12 and year in 1900
	 * to 2099, wrapping at each end.
	 */
	int dayValue = 15;

	int monthValue = 10;

	int yearValue = 1980;

	/**
	 * Set by the marquee step so paintList repaints only the selected row, not the background and
	 * the other rows.
	 */
	boolean skipPaint;

	/**
	 * Viewer scroll bar size in pixels, set by enterSection from the track length and the page
	 * count.
	 */
	int scrollThumbSize;

	int scrollTrackLength;

	/**
	 * When 0, paintExitQuestion draws the question above the buttons; each path into the exit
	 * prompt sets it to 0.
	 */
	byte buttonsFocus;

	byte gapPx = 2;

	/**
	 * Frames since the last key press, as a byte that wraps; keyPressed resets it to 0, and run()
	 * skips key handling on frames where it equals 1.
	 */
	byte idleTicks = 0;

	/**
	 * Gates limiting input to one press per frame: keyPressed sets both and ignores later presses
	 * until run() clears them after the handler.
	 */
	boolean keyHandled = false;

	boolean keyBusy = false;

	/**
	 * A release that came while keyBusy was set; run() applies it to all four directions after the
	 * handler.
	 */
	boolean keyReleasedPending = false;

	/**
	 * Focused date field: 0 day, 1 month, 2 year.
	 */
	byte dateField;

	/**
	 * List view: firstVisibleIndex is the entry on the top row, cursorRow the selected row on
	 * screen, itemTotal the entry count.
	 */
	short firstVisibleIndex;

	short itemTotal;

	byte cursorRow;

	/**
	 * Rows actually drawn: rowsPerScreen, or itemTotal when the list is shorter.
	 */
	byte visibleRows;

	byte rowsPerScreen;

	/**
	 * True while the list shows wrappedItems instead of menuItems.
	 */
	boolean wrapMode;

	/**
	 * Choice on the result screen, 0 or 1, selecting checkDigitA or checkDigitB.
	 */
	byte selectedOption;

	boolean toggled;

	int checkDigitA;

	int checkDigitB;

	/**
	 * Number shown on the result screen; 0 means none has been chosen yet, and every value
	 * computeCheckDigits produces is at least 1, so 0 never doubles as a result.
	 */
	int answer;

	/**
	 * Set when layoutLine meets an img_ marker; drawText or drawPage then draws the image named by
	 * imageName instead of the text.
	 */
	boolean pendingImage;

	String imageName;

	/**
	 * Inline images loaded by wrapText for the current section, found by name when a line with an
	 * img_ marker is drawn.
	 */
	Image[] inlineImages = new Image[10];

	String[] inlineImageNames = new String[10];

	byte inlineImageCount;

	int[] inlineImageHeights = new int[10];

	/**
	 * Empty lines wrapText still has to add after the next break, so the text after an inline
	 * image starts below the image.
	 */
	int extraLines;

	String imagePath;

	int scrollStep;

	int fgColor = 0;

	int bgColor = 0x666666;

	/**
	 * First line of the loaded section shown in the viewer.
	 */
	int topLine;

	/**
	 * Passing false to GameCanvas keeps key events going to keyPressed and keyReleased.
	 */
	public DatePickerCanvas(sleep midlet) {
		super(false);
		this.midlet = midlet;
		super.setFullScreenMode(true);
		// setFullScreenMode replaces the off-screen buffer, so the Graphics is taken again
		screenGraphics = super.getGraphics();
	}

	/**
	 * Shows the splash image (state 4) and records free memory before anything heavy is loaded,
	 * then starts the worker thread whose run() loads resources and drives the frame loop. The two
	 * comparisons of string constants decide whether the display is set here or later in
	 * loadResources.
	 */
	public final void start() {
		memSamples[2] = Runtime.getRuntime().freeMemory();
		screenState = 4;
		flushScreen();
		super.serviceRepaints();
		if (!"se320".equals("n208") && !"se320".equals("n208_jit")) {
			Display.getDisplay(this.midlet).setCurrent(this);
			System.gc();
		}
		memSamples[3] = Runtime.getRuntime().freeMemory();

		Thread thread = new Thread(this);
		thread.start();
	}

	/**
	 * Clearing running ends run()'s loop after the frame in progress; any exception from
	 * notifyDestroyed is dropped.
	 */
	public final void exit(boolean isUserExit) {
		try {
			running = false;
			midlet.notifyDestroyed();
		} catch (Exception ex) {
		}
	}

	/**
	 * Three separate try blocks, so a failure in setup, image loading or list building does not
	 * stop the later blocks. The real canvas size is read but replaced by a fixed 240 by 320
	 * panel, and all layout uses those numbers.
	 */
	public final void loadResources() {
		try {
			config = new GameConfig(this);
			System.gc();
			computeFontMetrics();
			System.gc();
			if ("se320".equals("n208") || "se320".equals("n208_jit")) {
				Display.getDisplay(this.midlet).setCurrent(this);
			}
			System.gc();
			memSamples[4] = Runtime.getRuntime().freeMemory();
			canvasWidth = (short) super.getWidth();
			canvasHeight = (short) super.getHeight();
			panelWidth = 240;
			panelHeight = 320;
			canvasWidth = panelWidth;
			canvasHeight = panelHeight;
			originX = 0;
			originY = 0;
			contentX = originX;
			contentY = originY;
			contentWidth = panelWidth;
			contentHeight = panelHeight;
			// Rows on screen is the panel height divided by the row glyph height; with a 320px
			// panel and 30px rows that is 10.
			rowsPerScreen = (byte) (contentHeight / glyphHeights[3]);
			// If glyphHeights or menuItems is still null here, the exception skips the rest of
			// this block, leaving the list count and scroll unset.
			itemTotal = (short) menuItems.length;
			resetScroll();
		} catch (Exception ex) {
		}

		try {
			final String[] imgNames = { "font", "panels2", "icons_but" };
			final byte[] imgIndices = { 0, 2, 3 };
			final String resPath = "/";

			for (int i = 0; i < imgNames.length; i++) {
				// Before each image, if free memory is below three bytes per panel pixel (240 ×
				// 320 × 3 = 230400), waitForInput shows the memory screen and waits for OK.
				if (Runtime.getRuntime().freeMemory() < panelWidth * panelHeight * 3) {
					waitForInput();
				}

				try {
					final String imagePath = resPath + imgNames[i] + ".png";
					final InputStream imageInput = getClass()
							.getResourceAsStream(imagePath);

					// A missing resource leaves its slot null; drawImageRegion then skips any
					// drawing from that slot.
					if (imageInput != null) {
						if ("midp2.0".equals("midp2.0")) {
							images[imgIndices[i]] = Image.createImage(imageInput);
						} else {
							images[imgIndices[i]] = Image.createImage(imagePath);
						}
						imageInput.close();
					}
				} catch (Exception ex) {
				}

				System.gc();
			}

		} catch (Exception ex) {
		}

		try {
			System.gc();
			// Viewer text area: charSpacing in from the left edge, half a line down, full panel
			// width, and one line less than the panel height.
			textStartX = (short) (contentX + charSpacing);
			textStartY = (short) (contentY + lineHeight / 2);
			textWidth = panelWidth;
			textHeight = (short) (panelHeight - lineHeight);
			extraSpacing = 2;
			useSystemFont = true;

			// Data file 20 holds the wrapped-list entries; parseHeader wraps the section dataIndex
			// points to (0 at start-up) to the panel width, and each wrapped line becomes one
			// entry.
			loadData(20);
			parseHeader();

			// the last lineStarts slot is the end sentinel, not a word
			wrappedItems = new String[lineCount - 1];

			// Entry i spans lineStarts[i] up to lineStarts[i + 1]; starts of 100 and 112 give a
			// 12-byte entry, and each byte is decoded through decodeChar.
			for (int i = 0; i < lineCount - 1; i++) {
				short start = lineStarts[i];
				int len = lineStarts[i + 1] - start;
				lineBuffer.delete(0, lineBuffer.length());
				char code;
				for (int k = start; k < start + len; k++) {
					code = (char)(dataBytes[k]&0xff);
					code = decodeChar(code);
					lineBuffer.append(code);
				}
				wrappedItems[i] = lineBuffer.toString();
			}
			gapPx = 2;
		} catch (Exception ex) {

		}
	}

	/**
	 * Shows the memory screen and blocks the calling thread until OK.
	 */
	final void waitForInput() {
		try {
			screenState = 3;
			flushScreen();
			okPressed = false;
			// This busy-waits until keyPressed sets okPressed from the UI thread. The main loop is not
			// running yet, so the keys are freed here, and the keys pressed here are used up.
			while (!okPressed) {
				keyBusy = keyHandled = false;
				Thread.yield();
			}
			okPressed = cancelPressed = false;
			digitKey = -1;
			sleepMillis = 100;
			sleepFrame();
		} catch (Exception ex) {
		}
	}

	/**
	 * Paints the free-memory and size readout on red, one font line per value, leaving rows 4 and
	 * 5 empty.
	 */
	final void paintMemory(Graphics graphics) {
		try {
			graphics.setColor(textColor);
			graphics.fillRect(0, 0, super.getWidth(), super.getHeight());
			graphics.setFont(font);
			graphics.setColor(shadowColor);

			int y = graphics.getFont().getHeight();
			graphics.drawString("mem_all :" + Runtime.getRuntime().totalMemory(), originX, originY
					+ y * 1, Graphics.TOP | Graphics.LEFT);
			graphics.drawString("mem_free:" + Runtime.getRuntime().freeMemory(), originX, originY
					+ y * 2, Graphics.TOP | Graphics.LEFT);

			graphics.drawString("w:" + canvasWidth + ";h=" + canvasHeight, originX,
					originY + y * 3, Graphics.TOP | Graphics.LEFT);
			graphics.drawString("0:" + memSamples[0] + ";1:" + memSamples[1],
					originX, originY + y * 6,
					Graphics.TOP | Graphics.LEFT);
			graphics.drawString("2:" + memSamples[2] + ";3:" + memSamples[3],
					originX, originY + y * 7,
					Graphics.TOP | Graphics.LEFT);
			graphics.drawString("4:" + memSamples[4] + ";5:" + memSamples[5],
					originX, originY + y * 8,
					Graphics.TOP | Graphics.LEFT);
		} catch (Exception ex) {
		}
	}

	/**
	 * Loads everything on this worker thread, opens the entry list with its first item, then runs
	 * the frame loop until exit clears running.
	 */
	public final void run() {
		try {

			loadResources();
			memSamples[5] = Runtime.getRuntime().freeMemory();
			running = true;

			screenState = 0;
			redrawList = true;
			screenMode = 4;
			updateItem();

			long startTime;

			while (running) {

				startTime = System.currentTimeMillis();

				Thread.yield();

				// Handlers run on every frame except when idleTicks is 1, which is the frame after
				// the one that followed a key press; because the byte wraps, idle runs also reach
				// 1 once every 256 frames.
				if (idleTicks != 1) {
					if (screenMode == 10)
						handleOptionKeys();
					else if (screenMode == 1)
						handleMenuKeys();
					else if (screenMode == 2)
						handleDateKeys();
					else if (screenMode == 4)
						handleListKeys();
					else if (screenMode == 8)
						handleExitKeys();
					else if (screenMode == 9)
						handleViewerKeys();

					// Clearing both gates lets keyPressed accept the next key; a release deferred
					// while the gate was shut clears all four directions here at once.
					keyHandled = false;
					keyBusy = false;

					if (keyReleasedPending) {
						keyReleasedPending = false;
						upPressed = downPressed = leftPressed = rightPressed = false;
					}
				}

				idleTicks++;

				// The screen is repainted only on frames where a handler or the marquee raised a
				// dirty flag.
				if (redrawValue || redrawDate || redrawMenu || redrawSelection ||
						redrawList || redrawButtons || redrawViewer) {
					flushScreen();

					// wait for the graphics to be drawn
					while (busyPainting) {
						Thread.yield();
					}
				}

				// scroll the selected item back and forth when it is wider than the panel
				if (screenMode == 4 && currentItemWidth > (panelWidth - 4)) {

					// An entry 300 pixels wide on the 240 panel moves right by 2 until 300 -
					// scrollPos ≤ 236, at scrollPos 64 after 32 frames, then runs back to 0 and
					// repeats.
					if (scrollReverse == false) {
						scrollPos += scrollSpeed;
						if ((currentItemWidth - scrollPos) <= (panelWidth - 4)) {
							scrollReverse = true;
						}
					} else {
						scrollPos -= scrollSpeed;
						if (scrollPos <= 0) {
							scrollReverse = false;
						}
					}

					// The marquee repaints only the selected row, so skipPaint makes paintList
					// leave the rest of the list as it is.
					redrawList = true;
					skipPaint = true;
				}

				long endTime = System.currentTimeMillis();

				long neededTime = (endTime - startTime);

				try {
					// The cast to short and the 0 to 200 range keep the sleep bounded: a 30 ms
					// frame sleeps 50 ms, while a frame longer than 80 ms or a clock jump sleeps
					// 0.
					long remainingTime = (short) (frameDelayMs - neededTime);
					if (remainingTime < 0 || remainingTime > 200)
						remainingTime = 0;
					Thread.sleep(remainingTime);
				} catch (InterruptedException ex) {
				}

				frameCount++;
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * Paints into the GameCanvas buffer on the calling thread, then pushes the buffer to the
	 * display.
	 */
	final void flushScreen() {
		paintByMode();
		super.flushGraphics();
	}

	/**
	 * In state 4 the splash image is loaded from the JAR on each call; a failure leaves the buffer
	 * as it was.
	 */
	final void paintByMode() {
		if (screenState == 0) {
			paintGame(screenGraphics);
		} else if (screenState == 1) {
			return;
		} else if (screenState == 2) {
			return;
		} else if (screenState == 4) {
			try {
				Image img = Image.createImage("/splash2.png");
				screenGraphics.drawImage(img, 0, 0, Graphics.TOP | Graphics.LEFT);
			} catch (Exception ex) {
			}
		} else if (screenState == 3) {
			paintMemory(screenGraphics);
		}
	}

	/**
	 * Marks painting busy around paintDirty and draws the debug readout on top when showDebug is
	 * set.
	 */
	final void paintGame(Graphics graphics) {
		busyPainting = true;

		try {
			activeGraphics = graphics;

			paintDirty(activeGraphics,
					originY);

			if (showDebug) {
				activeGraphics.setFont(font);
				int y0 = activeGraphics.getFont().getHeight();

				activeGraphics.setColor(textColor);
				activeGraphics.drawString("gr:", originX, y0, Graphics.TOP | Graphics.LEFT);
				activeGraphics.drawString("mem_all :" + Runtime.getRuntime().totalMemory(), originX,
						y0 * 2, Graphics.TOP | Graphics.LEFT);
				activeGraphics.drawString("mem_free:" + Runtime.getRuntime().freeMemory(), originX,
						y0 * 3, Graphics.TOP | Graphics.LEFT);

				activeGraphics.drawString("w:" + canvasWidth + ";h=" + canvasHeight,
						originX, y0 * 4,
						Graphics.TOP | Graphics.LEFT);
			}
		} catch (Exception ex) {
		}

		busyPainting = false;
	}

	/**
	 * Each flagged screen paints over the earlier ones in this order, so if several flags are set
	 * in one frame the last painted screen is the one seen. A flag is cleared even when its
	 * painter hits an exception, because each painter catches its own.
	 */
	final void paintDirty(Graphics graphics, int offsetY) {
		try {
			paintOffset = offsetY;

			if (redrawList) {
				paintList(graphics);
				redrawList = false;
			}

			if (redrawViewer) {
				paintViewer(graphics);
				redrawViewer = false;
			}

			if (redrawSelection) {
				paintMenu(graphics);
				redrawSelection = false;
			}

			if (redrawButtons) {
				paintExitQuestion(graphics);
				redrawButtons = false;
			}

			if (redrawDate) {
				paintDatePanel(graphics);
				redrawDate = false;
			}

			if (redrawValue) {
				paintResult(graphics);
				redrawValue = false;
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * Draws the pop-up menu at the bottom of the panel: the panel strip built from pieces 8 to 10,
	 * then visibleItems label rows with the selected row highlighted.
	 */
	final void paintMenu(Graphics graphics) {
		try {

			// Centres the strip as if it were two piece-8 widths plus glyphCounts[9] piece-9
			// widths wide.
			int itemX = originX
					+ (panelWidth - (glyphWidths[8]
					* 2 + glyphWidths[9] *
					glyphCounts[9])) /
					2;
			int rowStartX = itemX;
			int iconY = paintOffset
					+ panelHeight - glyphHeights[8];

			int rowWidth = 0;

			int iconCode;
			int repeat;

			for (iconCode = 8; iconCode < 11; iconCode++) {
				for (repeat = 0; repeat < glyphCounts[iconCode]; repeat++) {

					rowWidth += glyphWidths[iconCode];

					drawImageRegion(graphics, images[2],
							glyphSrcX[iconCode],
							glyphSrcY[iconCode],
							glyphWidths[iconCode],
							glyphHeights[iconCode], 0,
							itemX, iconY, 0);
					itemX += glyphWidths[iconCode];
				}
			}

			int centerX = originX
					+ panelWidth / 2;

			// draw text
			int textY = paintOffset + panelHeight - glyphHeights[8]
					+ ((glyphHeights[8] - visibleItems *
					(lineHeight + 1))
					/ 2) + 4;

			for (int row = 0; row < visibleItems; row++) {
				// focus
				if (row == selectedIndex) {
					graphics.setColor(0x3C9DF0);

					graphics.fillRect(rowStartX + 3,
							textY - 1, rowWidth - 6, lineHeight + 2);
				}

				// The label comes through menuLayouts: at menuLevel 1, row 2 with scrollOffset 0
				// shows labels[4].
				drawText(graphics, labels[menuLayouts[menuLevel]
						[row + scrollOffset]],
						centerX, textY, textColorIndex,
						true);
				textY += lineHeight + 1;
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * Draws the date picker: background, highlight over the focused field with its arrows, three
	 * framed values, an OK label and the current viewer page.
	 */
	final void paintDatePanel(Graphics graphics) {
		try {
			drawGradient(graphics, contentX, contentY, contentX + contentWidth, contentY
					+ contentHeight, 0x82BCEE, 0x54A6EC);

			int checkcolor = 0x3C9DF0;
			// With charSpacing 8 on the 240 panel, startX is (240 - 120 - 4) / 2 = 58; the
			// highlight then starts at 53 with width 41 for the day, at 89 for the month, and at
			// 125 with width 57 for the year.
			int startX = contentX
					+ (panelWidth - (charSpacing * 15) - 4) / 2;
			int extra_iphone = 0;
			// The 240 panel is always wider than 130, so the 5-pixel widening always applies.
			if (panelWidth > 130) {
				extra_iphone = 5;
			}
			int xpos = startX - extra_iphone;
			int checkwidth = 0;

			if (dateField == 0) {
				checkwidth = (charSpacing) * 4
						+ 4
						+
						extra_iphone;
			} else if (dateField == 1) {
				xpos += (charSpacing) * 4
						+ 4;
				checkwidth = (charSpacing) * 4
						+ 4
						+
						extra_iphone;
			} else {
				xpos += (charSpacing) * 9;
				checkwidth = (charSpacing) * 6
						+ 4
						+
						extra_iphone;
			}

			// The fields sit on the fourth list row, three row heights below the content top.
			int checky = contentY + glyphHeights[3]
					* 3;
			graphics.setColor(checkcolor);
			graphics.fillRect(xpos, checky - 1, checkwidth,
					glyphHeights[3] + 2);

			/**
			 * draw arrows
			 */
			int fieldY = checky + (glyphHeights[3] -
					glyphHeights[4]) / 2;
			// Arrows sit at the right end of the highlight, up arrow near its top and down arrow
			// near its bottom.
			drawArrows(graphics, true, true,
					xpos + checkwidth - imageWidths[8] - 1,
					fieldY + 1, fieldY + glyphHeights[4] - imageHeights[9]
					- 1);

			int x = startX;
			int textY = fieldY + (glyphHeights[4] - lineHeight) / 2 + 1;
			// DAY
			int fieldEnd = drawNumberField(graphics, x + 2, fieldY, 2);
			// Each value is centred over its frame: one and a half digit cells in for the
			// two-digit fields, two and a half for the year.
			drawText(graphics, "" + dayValue,
					x + glyphWidths[5] * 3 / 2, textY, textColorIndex, true);
			// The next field starts after the frame end that drawNumberField returned, plus a gap.
			x = fieldEnd + charSpacing + 2;

			// MONTH
			fieldEnd = drawNumberField(graphics, x + 2, fieldY, 2);
			drawText(graphics, "" + monthValue,
					x + glyphWidths[5] * 3 / 2, textY, textColorIndex, true);
			x = fieldEnd + charSpacing + 2;

			// YEAR
			drawNumberField(graphics, x + 2, fieldY, 4);
			drawText(graphics, "" + yearValue,
					x + glyphWidths[5] * 5 / 2, textY, textColorIndex, true);

			drawText(graphics, "ок", contentX + 2,
					contentY + contentHeight - lineHeight, textColorIndex,
					false);

			// draw page
			drawPage(graphics);
		} catch (Exception ex) {
		}
	}

	/**
	 * Draws a frame of numLength digit cells: left cap piece 4, numLength middle pieces 5 and
	 * right cap piece 6, and returns the x just past it; widths 3, 10 and 3 with length 2 end 26
	 * pixels right of the start.
	 */
	final int drawNumberField(Graphics graphics, int textX, int textY, int numLength) {
		drawImageRegion(graphics, images[1], glyphSrcX[4],
				glyphSrcY[4], glyphWidths[4], glyphHeights[4], 0, textX, textY, 0);
		textX += glyphWidths[4];

		for (int c = 0; c < numLength; c++) {
			drawImageRegion(graphics, images[1], glyphSrcX[5],
					glyphSrcY[5], glyphWidths[5], glyphHeights[5], 0, textX, textY, 0);
			textX += glyphWidths[5];
		}

		drawImageRegion(graphics, images[1], glyphSrcX[6],
				glyphSrcY[6], glyphWidths[6], glyphHeights[6], 0, textX, textY, 0);
		textX += glyphWidths[6];

		return textX;
	}

	/**
	 * Draws the list: background, highlight band on the cursor row, the selected entry with its
	 * marquee offset, then row lines and the other entries. When skipPaint is set only the band
	 * and the selected entry are redrawn.
	 */
	final void paintList(Graphics graphics) {
		try {

			if (skipPaint == false) {
				drawGradient(graphics, contentX, contentY, contentX + contentWidth, contentY
						+ contentHeight, 0x82BCEE, 0x54A6EC);
			}

			int y0 = this.contentY + cursorRow
					* glyphHeights[3];
			fillBand(graphics, contentX, y0);

			/**
			 * draw text
			 */
			int x = this.contentX + 4 - scrollPos;

			// The selected entry is drawn shifted left by scrollPos, so a wide entry slides under
			// the band.
			drawText(graphics, currentItem, x, y0 + 7, textColorIndex, false);

			int y = this.contentY;

			if (skipPaint == false) {
				for (int row = 0; row < visibleRows; row++) {
					graphics.setColor(0x3C9DF0);
					graphics.drawLine(this.contentX, this.contentY + glyphHeights[3]
							* (row + 1), this.contentX + panelWidth, this.contentY
							+ glyphHeights[3] * (row + 1));
					// The cursor row is skipped here because it was already drawn above with the
					// marquee offset.
					if (row != cursorRow) {
						if (wrapMode == false) {
							drawText(graphics, menuItems[firstVisibleIndex + row], this.contentX
									+ 4, y + 7, textColorIndex, false);
						} else {
							drawText(graphics, wrappedItems[firstVisibleIndex + row], this.contentX
									+ 4, y + 7, textColorIndex, false);
						}
					}
					y += glyphHeights[3];
				}
			}
			skipPaint = false;
		} catch (Exception ex) {
		}
	}

	/**
	 * Draws the viewer: background, the page from topLine, the up and down arrows where scrolling
	 * is possible and a scroll bar when there is more than one page.
	 */
	final void paintViewer(Graphics graphics) {
		try {
			drawGradient(graphics, contentX, contentY, contentX + contentWidth, contentY
					+ contentHeight, 0x82BCEE, 0x54A6EC);
			pendingPage = -1;
			centerText = false;
			drawPage(graphics);

			int arrowX = originX + contentWidth - imageWidths[8] - 2;
			drawArrows(graphics, hasPrevPage, hasNextPage, arrowX, originY + imageHeights[8],
					originY + panelHeight - imageHeights[9] * 2);

			if (pageCount > 1) {
				// draw arrow scroll
				int trackX = arrowX + (imageWidths[8] / 2 + 3);

				int trackY = originY + imageHeights[8] * 2 + 2;
				graphics.setColor(0x53481E);
				graphics.fillRect(trackX, trackY, 1, scrollTrackLength);

				// draw position
				if (scrollThumbSize < 2) {
					scrollThumbSize = 2;
				}
				// The thumb moves in proportion to topLine: track 252, topLine 10, lineCount 45
				// and linesPerPage 14 give 252 × 10 / 31 = 81, clamped so the thumb stays inside
				// the track.
				int thumbY = scrollTrackLength * topLine / (lineCount - linesPerPage);
				if ((thumbY + scrollThumbSize) > scrollTrackLength) {
					thumbY = scrollTrackLength - scrollThumbSize;
				}

				graphics.fillRect(trackX - 3, trackY + thumbY, 4, scrollThumbSize);
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * Draws the exit prompt: the question label centred above two buttons, labels[16] on the left
	 * quarter and labels[17] on the right.
	 */
	final void paintExitQuestion(Graphics graphics) {
		int startY = 0;
		int x = 0;
		try {
			drawGradient(graphics, contentX, contentY, contentX + contentWidth, contentY
					+ contentHeight, 0x82BCEE, 0x54A6EC);
			x = contentX + panelWidth / 2;
			startY = contentY + contentHeight / 2 - 4;
			int y = startY;

			// draw the question text above the buttons
			if (buttonsFocus == 0) {
				int boxY = y - lineHeight * 3 / 2;
				drawText(graphics, labels[15], x, boxY, textColorIndex, true);
				// The buttons go two text rows below where the question starts.
				y = boxY + (lineHeight + gapPx) + (lineHeight + gapPx);
			}
			startY = y;

			graphics.setColor(0x3C9DF0);
			// Index 1 highlights the left button, which handleExitKeys treats as exit; index 0,
			// set when the prompt opens, highlights the right one, which goes back.
			if (selectedIndex == 1) {
				graphics.fillRect(contentX + contentWidth / 4 - 15, startY, 30, lineHeight);
			} else {
				graphics.fillRect(contentX + contentWidth * 3 / 4 - 15, startY, 30, lineHeight);
			}

			drawText(graphics, labels[16], contentX + contentWidth / 4, startY,
					textColorIndex, true);
			drawText(graphics, labels[17], contentX + contentWidth * 3 / 4, startY,
					textColorIndex, true);
		} catch (Exception ex) {
		}
	}

	/**
	 * With answer 0, draws the two choices (labels[10] and labels[11]) with the band on
	 * selectedOption; otherwise draws the computed number in the middle.
	 */
	final void paintResult(Graphics graphics) {
		int y = 0;
		int x = 0;
		try {
			// fill background
			drawGradient(graphics, contentX, contentY, contentX + contentWidth, contentY
					+ contentHeight, 0x82BCEE, 0x54A6EC);

			if (answer == 0) {
				y = contentY + glyphHeights[3];
				drawText(graphics, "Выберите пол", contentX + contentWidth / 2, y, textColorIndex, true);
				y = y + glyphHeights[3];
				fillBand(graphics, contentX, y + glyphHeights[3] * selectedOption);

				for (int i = 0; i < 2; i++) {
					drawText(graphics, labels[10 + i], contentX + panelWidth / 2,
							y + 7,
							textColorIndex, true);
					y += glyphHeights[3];
				}
			} else {
				x = contentX + panelWidth / 2 - glyphHeights[3];
				y = contentY + contentHeight / 2;
				drawText(graphics, "Ваше число - " + answer, x, y, textColorIndex, true);
			}
			// draw "ok"
			drawText(graphics, "ок", contentX + 2,
					contentY + contentHeight - lineHeight, textColorIndex,
					false);
		} catch (Exception ex) {
		}
	}

	/**
	 * Draws the up icon at startY and the down icon at bottomY, each only when its flag is set.
	 */
	final void drawArrows(Graphics graphics, boolean prev, boolean next, int originX, int startY,
			int bottomY) {
		if (prev) {
			drawImageRegion(graphics, images[3], imageSrcX[8], imageSrcY[8], imageWidths[8],
					imageHeights[8], 0, originX, startY, 0);
		}
		if (next) {
			drawImageRegion(graphics, images[3], imageSrcX[9], imageSrcY[9], imageWidths[9],
					imageHeights[9], 0, originX, bottomY, 0);
		}
	}

	/**
	 * Fills one list row height across the content width in the highlight colour.
	 */
	final void fillBand(Graphics graphics, int originX, int startY) {
		graphics.setColor(0x3C9DF0);
		graphics.fillRect(originX, startY, contentWidth, glyphHeights[3]);
	}

	/**
	 * Runs on the UI thread and only sets flags for run() to act on; at most one press is taken
	 * per frame.
	 */
	protected final void keyPressed(int keyCode) {

		try {
			idleTicks = 0;

			// Presses after the first in a frame are dropped until run() clears the gates.
			if (keyBusy == true) {
				return;
			}

			keyBusy = true;

			if (keyHandled == true) {
				return;
			}

			keyHandled = true;

			switch (keyCode) {
			case -8:
				clearPressed = true;
				return;
			case -7:
			case 7:
				cancelPressed = true;
				return;
			case -6:
			case 6:
				okPressed = true;
				return;
			default:
				if (keyCode == Canvas.KEY_STAR) {
					okPressed = true;
					return;
				}
				if (keyCode == Canvas.KEY_POUND) {
					cancelPressed = true;
					return;
				}

				switch (keyCode) {
				case '0':
					digitKey = 0;
					break;
				case '1':
					digitKey = 1;
					break;
				case '2':
					digitKey = 2;
					break;
				case '3':
					digitKey = 3;
					break;
				case '4':
					digitKey = 4;
					break;
				case '5':
					digitKey = 5;
					break;
				case '6':
					digitKey = 6;
					break;
				case '7':
					digitKey = 7;
					break;
				case '8':
					digitKey = 8;
					break;
				case '9':
					digitKey = 9;
					break;
				}

				// A digit key sets digitKey and stops here; game-action keys are reached only
				// while digitKey is -1, the value each handler leaves it at.
				if (digitKey != -1) {
					return;
				}

				gameAction = super.getGameAction(keyCode);

				switch (gameAction) {
				case Canvas.UP:
					upPressed = true;
					break;
				case Canvas.DOWN:
					downPressed = true;
					break;
				case Canvas.LEFT:
					leftPressed = true;
					break;
				case Canvas.RIGHT:
					rightPressed = true;
					break;
				case Canvas.FIRE:
					firePressed = true;
					break;
				}
				break;
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * Clears the direction or fire flag of the released key, or defers it when a press is still
	 * being handled this frame.
	 */
	protected final void keyReleased(int keyCode) {
		try {

			if (keyBusy == true) {
				keyReleasedPending = true;
				return;
			}

			gameAction = super.getGameAction(keyCode);
			switch (gameAction) {
			case Canvas.UP:
				upPressed = false;
				break;
			case Canvas.DOWN:
				downPressed = false;
				break;
			case Canvas.LEFT:
				leftPressed = false;
				break;
			case Canvas.RIGHT:
				rightPressed = false;
				break;
			case Canvas.FIRE:
				firePressed = false;
				break;
			}

		} catch (Exception ex) {
		}
	}

	/**
	 * Up and down move the highlight within the visible rows, then scroll once the top or bottom
	 * row is reached; OK or fire runs the action of the chosen position for the current menuLevel;
	 * cancel goes back to the list or the viewer.
	 */
	final void handleMenuKeys() {
		try {
			if (upPressed) {
				redrawSelection = true;
				if (selectedIndex > 0) {
					selectedIndex--;
				} else if (scrollOffset > 0) {
					scrollOffset--;
				}
			} else if (downPressed) {
				redrawSelection = true;
				if (selectedIndex < visibleItems - 1) {
					selectedIndex++;
				} else if (scrollOffset + selectedIndex < itemCount - 1) {
					scrollOffset++;
				}
			} else if (okPressed || firePressed) {
				okPressed = false;
				firePressed = false;

				// Main level: 0 list, 1 section 22, 2 section 21, 3 open the link, 4 exit prompt.
				if (menuLevel == 0) {
					if (selectedIndex + scrollOffset == 0) {
						screenMode = 4;
						redrawList = true;
					} else if (selectedIndex + scrollOffset == 1) {
						menuLevel = 1;
						screenMode = 9;
						enterSection((byte) 22);
					} else if (selectedIndex + scrollOffset == 2) {
						menuLevel = 1;
						screenMode = 9;
						enterSection((byte) 21);
					} else if (selectedIndex + scrollOffset == 3) {
						// open the link from the application properties
						try {
							String url = midlet.getAppProperty("Wap-Link");
							midlet.platformRequest(url);
						} catch (Exception ex) {

						}
					} else if (selectedIndex + scrollOffset == 4) { // exit
						selectedIndex = 0;
						screenMode = 8;
						redrawButtons = true;
						buttonsFocus = 0;
					}
				} else if (menuLevel == 1) {
					// Level 1: 0 back to the plain list, 1 return to the viewer or the wrapped
					// list, 2 section 22, 3 link, 4 exit prompt.
					if (selectedIndex + scrollOffset == 0) {
						itemTotal = (short) menuItems.length;
						resetScroll();
						wrapMode = false;
						menuLevel = 0;
						screenMode = 4;
						redrawList = true;
						updateItem();
					} else if (selectedIndex + scrollOffset == 1) {
						if (wrapMode == false) {
							screenMode = 9;
							redrawViewer = true;
						} else {
							screenMode = 4;
							redrawList = true;
						}
					} else if (selectedIndex + scrollOffset == 2) {
						screenMode = 9;
						enterSection((byte) 22);
					} else if (selectedIndex + scrollOffset == 3) {
						// open the link from the application properties
						try {
							String url = midlet.getAppProperty("Wap-Link");
							midlet.platformRequest(url);
						} catch (Exception ex) {

						}
					} else if (selectedIndex + scrollOffset == 4) { // exit
						selectedIndex = 0;
						screenMode = 8;
						redrawButtons = true;
						buttonsFocus = 0;
					}
				} else if (menuLevel == 2) {
					// Level 2, reached from a wrapped entry: 0 plain list, 1 back to the wrapped
					// list, 2 viewer, 3 section 22, 4 exit prompt.
					if (selectedIndex + scrollOffset == 0) {
						itemTotal = (short) menuItems.length;
						resetScroll();
						wrapMode = false;
						menuLevel = 0;
						screenMode = 4;
						redrawList = true;
						updateItem();
					} else if (selectedIndex + scrollOffset == 2) {
						screenMode = 9;
						redrawViewer = true;
					} else if (selectedIndex + scrollOffset == 3) {
						screenMode = 9;
						enterSection((byte) 22);
					} else if (selectedIndex + scrollOffset == 1) {
						menuLevel = 1;
						screenMode = 4;
						redrawList = true;
						updateItem();
					} else if (selectedIndex + scrollOffset == 4) { // exit
						selectedIndex = 0;
						screenMode = 8;
						redrawButtons = true;
						buttonsFocus = 0;
					}
				}
			} else if (cancelPressed) {
				cancelPressed = false;
				// The && binds first, so the list is chosen at level 0, or at level 1 while the
				// wrapped list is active; any other case returns to the viewer.
				if (menuLevel == 0 || menuLevel == 1 && wrapMode) {
					screenMode = 4;
					redrawList = true;
				} else {
					screenMode = 9;
					redrawViewer = true;
				}
			}
			digitKey = -1;
		} catch (Exception ex) {
		}
	}

	/**
	 * Left or right toggles the selected button; fire either returns where cancel in the menu
	 * would, or exits.
	 */
	final void handleExitKeys() {
		try {
			if (leftPressed || rightPressed) {
				leftPressed = false;
				rightPressed = false;
				if (selectedIndex == 0) {
					selectedIndex = 1;
				} else {
					selectedIndex = 0;
				}

				redrawButtons = true;
			} else if (firePressed) {
				firePressed = false;
				if (selectedIndex == 0) {
					if (menuLevel == 0 || menuLevel == 1 && wrapMode) {
						screenMode = 4;
						redrawList = true;
					} else {
						screenMode = 9;
						redrawViewer = true;
					}
				} else {
					exit(true);
				}
			}
			digitKey = -1;
			// OK and back do nothing here, so they are not left for the next screen
			okPressed = cancelPressed = false;
		} catch (Exception ex) {
		}
	}

	/**
	 * Up and down change the focused field with wrap-around, left and right move the focus, OK or
	 * fire opens the result screen, and clear or cancel returns to the list.
	 */
	final void handleDateKeys() {
		try {
			if (clearPressed || cancelPressed) {
				clearPressed = false;
				cancelPressed = false;
				menuLevel = 0;
				screenMode = 4;
				redrawList = true;
			} else if (firePressed || okPressed) {
				firePressed = false;
				okPressed = false;

				// View result
				answer = 0;
				// The result screen opens with answer 0, so it first asks for the option.
				screenMode = 10;
				redrawValue = true;

				// analyze
				computeCheckDigits(yearValue);

			} else if (downPressed) {
				if (dateField == 0) {
					// Day wraps from 1 to 31 without checking the month.
					if (dayValue > 1) {
						dayValue--;
					} else {
						dayValue = 31;
					}
				} else if (dateField == 1) {
					if (monthValue > 1) {
						monthValue--;
					} else {
						monthValue = 12;
					}
				} else {
					if (yearValue > 1900) {
						yearValue--;
					} else {
						yearValue = 2099;
					}
				}

				redrawDate = true;
			} else if (upPressed) {
				if (dateField == 0) {
					if (dayValue < 31) {
						dayValue++;
					} else {
						dayValue = 1;
					}
				} else if (dateField == 1) {
					if (monthValue < 12) {
						monthValue++;
					} else {
						monthValue = 1;
					}
				} else {
					if (yearValue < 2099) {
						yearValue++;
					} else {
						yearValue = 1900;
					}
				}

				redrawDate = true;
			} else if (leftPressed) {
				// Left and right are cleared here, so one press moves the focus by one field.
				leftPressed = false;
				if (dateField > 0) {
					dateField--;
				}
				redrawDate = true;
			} else if (rightPressed) {
				rightPressed = false;
				if (dateField < 2) {
					dateField++;
				}
				redrawDate = true;
			}
			digitKey = -1;
		} catch (Exception ex) {
		}
	}

	/**
	 * Handles the entry list: cancel opens the menu, OK or fire opens the chosen entry, up and
	 * down move the cursor, and digits 1, 3, 7 and 9 jump to the top, page up, the end and page
	 * down.
	 */
	final void handleListKeys() {
		try {
			if (cancelPressed) {
				cancelPressed = false;
				screenMode = 1;
				redrawSelection = true;
				updateMenuLevel();
			} else if (clearPressed) {
				clearPressed = false;
			} else if (okPressed || firePressed) {
				// view list option
				okPressed = false;
				firePressed = false;

				int opt = 10;
				if (wrapMode) {
					char code;
					String word = wrappedItems[cursorRow +
							firstVisibleIndex];

					// The first character picks the section file: opt starts at 10, and ranges of
					// uppercase Cyrillic code points add 1 to 9, so U+0414 gives section 12; any
					// other first character keeps 10.
					code = word.charAt(0);

					// pick the section by the first letter of the item
					if (code >= 0x0410 && code <= 0x0412) {
						opt += 1;
					} else if (code >= 0x0413 && code <= 0x0414) {
						opt += 2;
					} else if (code >= 0x0415 && code <= 0x0417) {
						opt += 3;
					} else if (code >= 0x0418 && code <= 0x041a) {
						opt += 4;
					} else if (code >= 0x041b && code <= 0x041d) {
						opt += 5;
					} else if (code >= 0x041e && code <= 0x0420) {
						opt += 6;
					} else if (code >= 0x0421 && code <= 0x0422) {
						opt += 7;
					} else if (code >= 0x0423 && code <= 0x0427) {
						opt += 8;
					} else if (code >= 0x0428 && code <= 0x042f) {
						opt += 9;
					}

					screenMode = 9;
					enterSection((byte) opt);
					// The entry without its last character is searched for in the section, so the
					// viewer opens at the line that starts with it.
					findItem(word.substring(0, word.length() - 1));
					menuLevel = 2;
				} else {
					int section = cursorRow + firstVisibleIndex;

					// Row 5 of the plain list switches to the wrapped list instead of opening a
					// section; any other row opens the section with its own number, such as row 2
					// loading 02.dat.
					if (cursorRow + firstVisibleIndex == 5) {
						itemTotal = (short) wrappedItems.length;
						resetScroll();
						wrapMode = true;
						updateItem();
					} else {
						screenMode = 9;
						enterSection((byte) section);
					}
					menuLevel = 1;
				}
			} else if (upPressed) {
				if (cursorRow > 0) {
					cursorRow--;
				} else if (firstVisibleIndex > 0) {
					firstVisibleIndex--;
				}
				updateItem();
			} else if (downPressed && cursorRow + firstVisibleIndex < itemTotal - 1) {
				if (cursorRow < rowsPerScreen - 1) {
					cursorRow++;
				} else if (firstVisibleIndex <
						(itemTotal - cursorRow)) {
					firstVisibleIndex++;
				}
				updateItem();
			}

			if (digitKey == 1) {
				firstVisibleIndex = 0;
				cursorRow = 0;
				updateItem();
			} else if (digitKey == 3) {
				// Page up moves the window by a screen and keeps the cursor row unless the window
				// hits the top, where the cursor goes to row 0.
				firstVisibleIndex -= rowsPerScreen;
				if (firstVisibleIndex < 0) {
					firstVisibleIndex = 0;
					cursorRow = 0;
				}
				updateItem();
			} else if (digitKey == 7) {
				// visibleRows, not rowsPerScreen, so that a list shorter than a screen stays whole
				firstVisibleIndex = (short) (itemTotal - visibleRows);
				cursorRow = (byte) (visibleRows - 1);
				updateItem();
			} else if (digitKey == 9) {
				// Page down stops when the window reaches the last screen, where the cursor goes
				// to the bottom row.
				firstVisibleIndex += rowsPerScreen;
				if (firstVisibleIndex > itemTotal - visibleRows) {
					firstVisibleIndex = (short) (itemTotal -
							visibleRows);
					cursorRow = (byte) (visibleRows - 1);
				}
				updateItem();
			}
			digitKey = -1;
		} catch (Exception ex) {
		}
	}

	/**
	 * Handles the viewer: up and down scroll one line when the arrows allow it, cancel opens the
	 * menu, and digits 1, 3, 7 and 9 jump to the top, page back, the end and page forward.
	 */
	final void handleViewerKeys() {
		try {
			if (okPressed) {
				okPressed = false;
			} else if (cancelPressed) {
				cancelPressed = false;
				screenMode = 1;
				redrawSelection = true;
				updateMenuLevel();
			} else if (clearPressed) {
				clearPressed = false;
			} else if (firePressed) {
				firePressed = false;
			} else if (upPressed) {
				if (hasPrevPage) {
					topLine--;
				}
				redrawViewer = true;
			} else if (downPressed) {
				if (hasNextPage) {
					topLine++;
				}
				redrawViewer = true;
			}

			switch (digitKey) {
			case 1:
				topLine = 0;
				redrawViewer = true;
				break;
			case 3:
				topLine -= linesPerPage;
				if (topLine < 0) {
					topLine = 0;
				}
				redrawViewer = true;
				break;
			case 7:
				// Math.max keeps topLine at 0 for sections shorter than a page.
				topLine = Math.max(0, lineCount - linesPerPage);
				redrawViewer = true;
				break;
			case 9:
				topLine += linesPerPage;
				if (topLine > lineCount - linesPerPage) {
					topLine = Math.max(0, lineCount - linesPerPage);
				}
				redrawViewer = true;
				break;
			}
			digitKey = -1;
		} catch (Exception ex) {
		}
	}

	/**
	 * Two-stage result screen: the first OK stores checkDigitA or checkDigitB as answer; the next
	 * OK opens the matching viewer section.
	 */
	final void handleOptionKeys() {
		try {
			if (okPressed || firePressed) {
				okPressed = false;
				firePressed = false;
				if (answer == 0) {
					computeCheckDigits(yearValue);

					if (selectedOption == 0) {
						answer = checkDigitA;
					} else {
						answer = checkDigitB;
					}

					redrawValue = true;
				} else {
					screenMode = 9;
					// The section is answer + 1, plus one more from 6 up for option 0 or from 5 up
					// for option 1; option 0 with answer 2 opens section 3, and with answer 6
					// opens section 8.
					int checkCode = answer + 1;
					if ((selectedOption == 0 && (answer >= 6)) ||
							(selectedOption == 1 && answer >= 5)) {
						checkCode++;
					}
					enterSection((byte) checkCode);
				}
			} else if (cancelPressed || clearPressed) {
				cancelPressed = false;
				clearPressed = false;
				menuLevel = 0;
				screenMode = 4;
				redrawList = true;
			} else if (upPressed || downPressed) {
				upPressed = false;
				downPressed = false;
				if (selectedOption == 0) {
					selectedOption = 1;
				} else {
					selectedOption = 0;
				}
				redrawValue = true;
			} else if (firePressed) {
				firePressed = false;
				toggled = !toggled;
			} else if (clearPressed) {
				clearPressed = false;
			}
			digitKey = -1;
		} catch (Exception ex) {
		}
	}

	/**
	 * Sets the rows drawn to a screen or to the whole list if it is shorter, and puts the cursor
	 * on the first entry; a 5-entry list gives visibleRows 5.
	 */
	final void resetScroll() {
		visibleRows = rowsPerScreen;
		if (itemTotal < visibleRows) {
			visibleRows = (byte) itemTotal;
		}
		cursorRow = 0;
		firstVisibleIndex = 0;
	}

	/**
	 * Reads the entry under the cursor from the active list, measures it for the marquee, and
	 * resets the marquee to the start.
	 */
	final void updateItem() {
		if (wrapMode == false) {
			currentItem = menuItems[cursorRow + firstVisibleIndex];
		} else {
			currentItem = wrappedItems[cursorRow + firstVisibleIndex];
		}

		currentItemWidth = measureText(currentItem);
		scrollPos = 0;
		scrollReverse = false;
		skipPaint = false;
		redrawList = true;
	}

	/**
	 * Sets up the menu for the current level: every row of menuLayouts holds 5 entries, so
	 * itemCount and visibleItems both become 5.
	 */
	final void updateMenuLevel() {
		scrollOffset = 0;
		itemCount = (byte) menuLayouts[menuLevel].length;
		if (itemCount <= 6) {
			visibleItems = itemCount;
		} else {
			visibleItems = 6;
		}
	}

	/**
	 * Sums the digits of the year's last two figures. For 1980: tens 8, units 0, a = 8,
	 * checkDigitA = 10 - 8 = 2, checkDigitB = 5 + 8 = 13, reduced to 4.
	 */
	final void computeCheckDigits(int year) {
		int twoDigits = year % 100;
		int units = twoDigits % 10;
		int tens = (twoDigits / 10);

		int a = digitSum(tens + units);

		checkDigitA = 10 - a;
		checkDigitA -= year >= 2000 ? 1 : 0;

		checkDigitB = 5 + a;
		checkDigitA += year >= 2000 ? 1 : 0;

		// compress date digits
		checkDigitB = digitSum(checkDigitB);
	}

	/**
	 * Folds a two-digit value once by adding its digits, so 13 gives 4 and 18 gives 9; values up
	 * to 9 are returned as they are.
	 */
	final int digitSum(int a) {
		if (a > 9) {
			a = a / 10 + a % 10;
		}
		return a;
	}

	/**
	 * Loads section file index, wraps its first entry from the top and sizes the scroll bar. With
	 * 16-pixel arrow icons the track is 320 - 64 - 4 = 252 pixels, and 4 pages give a 63-pixel
	 * thumb.
	 */
	final void enterSection(byte index) {
		dataIndex = 0;
		loadData(index);
		topLine = 0;
		parseHeader();
		redrawViewer = true;
		scrollTrackLength = panelHeight - imageHeights[9] * 4 - 4;
		scrollThumbSize = scrollTrackLength / pageCount;
	}

	/**
	 * Compares the decoded start of each line with srcString and sets topLine to the first match;
	 * when no line matches topLine stays as it was.
	 */
	final void findItem(String srcString) {
		int srcLength = srcString.length();
		for (int i = 0; i < lineCount; i++) {
			short start = lineStarts[i];

			lineBuffer.delete(0, lineBuffer.length());

			char code;
			for (int k = start; k < start + srcLength; k++) {
				code = (char)(dataBytes[k]&0xff);

				code = decodeChar(code);

				lineBuffer.append(code);
			}

			lineText = lineBuffer.toString();
			if (srcString.equals(lineText)) {
				topLine = i;
				break;
			}
		}
	}

	private short[] bandOffsets = new short[50];
	private short[] bandRed = new short[50];
	private short[] bandGreen = new short[50];
	private short[] bandBlue = new short[50];

	private int bandCount = 0;
	private int gradientHeight = 0;
	private int deltaRed = 0;
	private int deltaGreen = 0;
	private int deltaBlue = 0;

	/**
	 * Fills the rectangle with horizontal bands stepping linearly from the start colour to the end
	 * colour. The colours are split into RGB by setting them on the Graphics and reading the
	 * components back.
	 */
	private void drawGradient(final Graphics g, final int x1, final int y1, final int x2, final int y2,
			final int startColorHex, final int endColorHex) {
		try {

			gradientHeight = y2 - y1;
			g.setColor(endColorHex);
			// color 2
			deltaRed = g.getRedComponent();
			deltaGreen = g.getGreenComponent();
			deltaBlue = g.getBlueComponent();

			// color 1
			g.setColor(startColorHex);
			// delta RGB
			deltaRed -= g.getRedComponent();
			deltaGreen -= g.getGreenComponent();
			deltaBlue -= g.getBlueComponent();
			// The band count grows with height: every pixel below 6, every 2 below 15, every 3
			// below 50, otherwise every 4, capped at 48 so band and end slot fit in the 50-entry
			// arrays.
			if (gradientHeight < 6) {
				bandCount = gradientHeight;
			} else if (gradientHeight >= 6 && gradientHeight < 15) {
				bandCount = (gradientHeight / 2);
			} else if (gradientHeight >= 15 && gradientHeight < 50) {
				bandCount = (gradientHeight / 3);
			} else if (gradientHeight >= 50) {
				bandCount = (gradientHeight / 4);
			}
			if (bandCount > 48) {
				bandCount = 48;
			}

			g.setColor(startColorHex);
			for (int i = 0; i < bandCount; i++) {
				// For the 320-pixel content area, 320 / 4 = 80 bands are capped to 48, band i
				// starts at 320 × i / 48, and its colour is start plus i/48 of the difference.
				bandOffsets[i] = (short) (gradientHeight * i / bandCount);
				bandRed[i] = (short) (g.getRedComponent() + (deltaRed * i)
						/ bandCount);
				bandGreen[i] = (short) (g.getGreenComponent() + (deltaGreen * i)
						/ bandCount);
				bandBlue[i] = (short) (g.getBlueComponent() + (deltaBlue * i)
						/ bandCount);
			}

			g.setColor(endColorHex);
			// The end slot closes the last band exactly at the bottom edge.
			bandOffsets[bandCount] = (short) gradientHeight;
			bandRed[bandCount] = (short) g.getRedComponent();
			bandGreen[bandCount] = (short) g.getGreenComponent();
			bandBlue[bandCount] = (short) g.getBlueComponent();
			bandCount++;
			for (int i = 0; i < bandCount - 1; i++) {
				g.setColor(bandRed[i], bandGreen[i], bandBlue[i]);
				g.fillRect(x1, y1 + bandOffsets[i], x2 - x1, bandOffsets[i + 1] - bandOffsets[i]);
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * Skips null images, and drops any exception drawRegion throws, such as for a source region
	 * outside the image.
	 */
	final void drawImageRegion(Graphics graphics, Image image, int srcX, int srcY, int w, int h,
			int transform, int destX, int destY, int anchor) {
		try {
			if (image == null) {
				return;
			}
			graphics.drawRegion(image, srcX, srcY, w, h, transform, destX, destY, anchor);
		} catch (Exception ex) {
		}
	}

	/**
	 * Negative delays are treated as 0.
	 */
	final void sleepFrame() {
		try {
			if (sleepMillis < 0) {
				sleepMillis = 0;
			}
			Thread.sleep(sleepMillis);
		} catch (InterruptedException ex) {
		}
	}

	/**
	 * This stores the layout of the current text into slot writeIndex. The parallel line arrays
	 * hold one slot, so writeIndex must stay 0. The width is summed from the glyph table plus
	 * letterSpacing per character.
	 */
	final void layoutLine() {
		try {
			lineYs[writeIndex] = lineY;
			lineBaseX[writeIndex] = textX;
			lineMaxX[writeIndex] = textRight;
			// textRight -1, as set by drawText, means the panel's right edge.
			if (lineMaxX[writeIndex] == -1) {
				lineMaxX[writeIndex] = originX + panelWidth;
			}
			lineAlign[writeIndex] = alignMode;
			lineState[writeIndex] = drawState;
			lineLengths[writeIndex] = textLength;
			lineWidths[writeIndex] = 0;
			lineShift[writeIndex] = 0;
			lineColors[writeIndex] = textColorIndex;
			lineBold[writeIndex] = boldText;
			lineCentered[writeIndex] = centered;

			if (parsingBytes) {
				// The length is clipped to what remains: offset 95 and length 10 in a
				// 100-character text lays out 5.
				if (textOffset + textLength >= textBytes.length) {
					lineLengths[writeIndex] = textBytes.length -
							textOffset;
				}
			} else if (textOffset + textLength >= text.length()) {
				lineLengths[writeIndex] = text.length() -
						textOffset;
			}

			for (int i = 0; i < lineLengths[writeIndex]; i += 1) {
				if (parsingBytes) {
					currentChar = (char) (textBytes[textOffset
							+ i ] & 0xff);
				} else {
					currentChar = text.charAt(textOffset + i
					);
				}

				// A line holding an img_ marker is not laid out as text; the marker name is kept
				// and the caller draws the image.
				if (currentChar == 'i' && this.isInlineImageTag(textOffset + i)) {
					pendingImage = true;
					return;
				}

				classifyChar();

				charGroups[writeIndex][i] = charGroup;
				charColumns[writeIndex][i] = charIndex;

				// The width adds each glyph's table width plus letterSpacing.
				lineWidths[writeIndex] += (charWidthTable[charGroups[writeIndex][i]][charColumns[writeIndex][i]
						+ 1] - charWidthTable[charGroups[writeIndex][i]][charColumns[writeIndex][i]])
						+ letterSpacing;

			}

			if (lineCentered[writeIndex]) {
				// Centring moves the start left by half the width less one: width 60 at x 120
				// starts at 91.
				lineBaseX[writeIndex] -= (lineWidths[writeIndex] >> 1) - 1;
			}
			if (lineAlign[writeIndex] == 2) {
				// For sliding lines the start offset begins at the right limit, so the text enters
				// from there.
				lineShift[writeIndex] = lineMaxX[writeIndex] - lineBaseX[writeIndex];
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * Draws the laid-out line glyph by glyph from the glyph sheet, skipping empty slots (align 0)
	 * and lines not in state 1 or 2.
	 */
	final void drawLines(Graphics graphics) {
		try {
			if (writeIndex == 100) {
				rowStart = 0;
				rowEnd = 1;
			} else {
				rowStart = writeIndex;
				rowEnd = writeIndex + 1;
			}
			for (rowIndex = rowStart; rowIndex < rowEnd; rowIndex++) {

				if (lineAlign[rowIndex] != 0) {

					runX = 0;
					// The colour index moves the source rows down by two line heights per colour.
					rowOffset = lineColors[rowIndex] * lineStep * 2;

					if (lineState[rowIndex] == 1 || lineState[rowIndex] == 2) {
						// A sliding line moves 3 pixels left per call; once it is fully past the
						// left edge it restarts from the right when bold, or stops (state 3).
						if (lineAlign[rowIndex] == 2) {
							if (lineState[rowIndex] != 2) {
								lineShift[rowIndex] -= 3;
								if (lineShift[rowIndex] + lineWidths[rowIndex] <= 0) {
									if (lineBold[rowIndex]) {
										lineShift[rowIndex] = lineMaxX[rowIndex] -
												lineBaseX[rowIndex];
									} else {
										lineState[rowIndex] = 3;
									}
								}
							}
						}

						// Each glyph is copied from its table offset and group row, and placed
						// right after the previous one.
						for (colIndex = 0; colIndex < lineLengths[rowIndex]; colIndex++) {
							runWidth = charWidthTable[charGroups[rowIndex][colIndex]][charColumns[rowIndex][colIndex]
									+ 1] - charWidthTable[charGroups[rowIndex][colIndex]][charColumns[rowIndex][colIndex]];
							drawImageRegion(graphics,
									images[0],
									charWidthTable[charGroups[rowIndex][colIndex]][charColumns[rowIndex][colIndex]],
									lineStep * (charGroups[rowIndex][colIndex]) + rowOffset, runWidth,
									lineStep, 0,
									lineShift[rowIndex] + lineBaseX[rowIndex] + runX,
									lineYs[rowIndex],
									Graphics.TOP | Graphics.LEFT);
							runX += runWidth;
						}
					}
				}
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * Draws one string at x, y in slot 0, centred on x when centred is true. During drawPage the
	 * offset and length come from drawPage and the bytes are read instead of text.
	 */
	final void drawText(Graphics graphics, String text, int x, int y, int color, boolean centered) {
		writeIndex = 0;
		textRight = originX + panelWidth;
		alignMode = 1;
		drawState = 1;
		this.text = text;
		textX = x;
		lineY = y;
		textColorIndex = (byte) color;
		this.centered = centered;

		if (text == null) {
			return;
		}

		if (!parsingBytes) {
			textOffset = 0;
			textLength = this.text.length();
		}

		writeIndex = 0;
		// -1 lets layoutLine use the panel's right edge.
		textRight = -1;
		alignMode = 1;
		layoutLine();

		if (pendingImage) {
			try {
				for (inlineImageCount = 0; inlineImageCount < 10; inlineImageCount++) {
					if (inlineImageNames[inlineImageCount] != null
							&& inlineImageNames[inlineImageCount].equals(imageName)) {
						graphics
								.drawImage(inlineImages[inlineImageCount], originX + panelWidth / 2, lineYs[rowStart],
										Graphics.TOP | Graphics.HCENTER);
						break;
					}
				}
			} catch (Exception ex) {
			}
			pendingImage = false;
		} else if (scrollStart >= 0) {
			drawLines(graphics);
		}
		// Marks the slot empty again so a later drawLines call does not redraw this line.
		lineAlign[0] = 0;
	}

	/**
	 * Draws the lines of the loaded section from pageStartLine onward. When pendingPage is -1, the
	 * page follows topLine and the arrow flags are recomputed.
	 */
	final void drawPage(final Graphics graphics) {
		// Draws the page starting at pageStartLine, also laying out up to scrollStep lines above
		// it, and stops at the last real line.
		try {

			parsingBytes = true;
			textBytes = dataBytes;

			graphics.setFont(font);
			if (pendingPage != -1) {
				pageStartLine = pendingPage * linesPerPage;
			} else {
				// Lines per page are the text height divided by the line pitch.
				linesPerPage = (byte) (textHeight / (lineStep + extraSpacing));
				pageStartLine = topLine;
				if (topLine != 0) {
					hasPrevPage = true;
				} else {
					hasPrevPage = false;
				}
				// lineCount - 1 is the end slot, so there is a next page only while real lines
				// remain below this page.
				if (topLine + linesPerPage < lineCount - 1) {
					hasNextPage = true;
				} else {
					hasNextPage = false;
				}
			}

			// With a pitch of 16, scrollStep is 150 / 16 = 9, cut to pageStartLine when fewer
			// lines lie above, such as 3 at topLine 3.
			scrollStep = 150 / (lineStep + extraSpacing);

			if (scrollStep > pageStartLine) {
				scrollStep = pageStartLine;
			}

			for (scrollStart = -scrollStep; scrollStart < linesPerPage &&
					(scrollStart + pageStartLine) < (lineCount - 1); scrollStart++) {

				// calibrate lineY with scrolling
				lineY =
						textStartY + (scrollStart *
						(lineStep + extraSpacing));

				// Line offset and length come from consecutive lineStarts entries.
				textOffset =
						lineStarts[pageStartLine +
						scrollStart];
				textLength =
						lineStarts[pageStartLine +
						scrollStart + 1] -
						textOffset;

				if (centerText) {
					textX =
							textStartX +
							(textWidth >> 1);
					centered = true;
				} else {
					textX = textStartX;
					centered = false;
				}

				digitsAsLetters = false;
				drawState = 1;

				// Font path: decodes the line into a String and draws it with the platform font,
				// centred by its measured width when centerText is set.
				if (!this.useSystemFont) {
					lineBuffer.delete(0, lineBuffer.length());
					for (scanIndex = textOffset;
							scanIndex < (textOffset + textLength);
							scanIndex++) {
						char code = decodeChar(
								(char)(dataBytes[scanIndex]
								& 255));
						if (code == 'i' &&
								this.isInlineImageTag(textOffset)) {
							pendingImage = true;
							break;
						}
						lineBuffer.append(code);
					}

					graphics.setFont(font);
					lineText = lineBuffer.toString();

					if (centerText) {
						textDrawX = textStartX
								+ (textWidth >> 1)
								- (font.stringWidth(lineText) >> 1);
					} else {
						textDrawX = textX;
					}

					if (pendingImage) {
						try {
							for (inlineImageCount = 0; inlineImageCount < 10; inlineImageCount++) {
								if (inlineImageNames[inlineImageCount] != null
										&& inlineImageNames[inlineImageCount].equals(imageName)) {
									graphics.drawImage(inlineImages[inlineImageCount], originX + panelWidth / 2, lineY,
											Graphics.TOP | Graphics.HCENTER);
									break;
								}
							}
						} catch (Exception ex) {

						}
						pendingImage = false;
					} else {
						drawColoredString(graphics, lineText, textDrawX, lineY,
								Graphics.TOP | Graphics.LEFT);
					}
				} else {
					// Bitmap path: with parsingBytes set, drawText lays out textOffset and
					// textLength straight from the bytes.
					drawText(graphics, text, textX, lineY,
							textColorIndex, centered);
				}
			}
		} catch (Exception ex) {
		}

		parsingBytes = false;
	}

	/**
	 * Draws txt in fgColor at the given anchor.
	 */
	final void drawColoredString(Graphics graphics, String txt, int x, int y,
			int anchor) {

		graphics.setColor(bgColor);
		graphics.setColor(fgColor);
		graphics.drawString(txt, x, y, anchor);
	}

	/**
	 * Reads resource "/NN.dat" into dataBytes, with the index zero-padded to two digits: 5 reads
	 * "/05.dat", 22 reads "/22.dat". A missing resource leaves dataBytes unchanged.
	 */
	final void loadData(int index) {
		try {
			readCount = 0;
			String postfix = ".dat";
			String prefix = "";
			if (index < 10) {
				prefix = "0";
			}
			try {
				InputStream in = getClass().getResourceAsStream("/" + prefix
						+ index + postfix);
				if (in != null) {
					int ch = 0;
					while (true) {
						// Reading stops at end of stream or when the 28000-byte buffer is full.
						if ((ch = in.read()) == -1 ||
								readCount >= dataBytes.length) {
							break;
						}

						dataBytes[readCount] = (byte) ch;
						readCount++;
					}
					in.close();
					in = null;
				}
			} catch (IOException ioException) {
			}

			System.gc();
		} catch (Exception ex) {
		}
	}

	/**
	 * Sets lineStep from the bitmap line height or from the font height, matching the text path
	 * useSystemFont selects.
	 */
	final void computeFontMetrics() {
		if (this.useSystemFont) {
			lineStep = lineHeight;
		} else {
			lineStep = (byte) font.getHeight();
			font.charWidth('g');
		}
	}

	/**
	 * Width of str for the marquee: on the bitmap path the -1 cancels the +1 charWidthOf adds, so
	 * glyph widths 7 and 6 give 13.
	 */
	final int measureText(String str) {
		int len = str.length();
		int width = 0;

		for (int k = 0; k < len; ++k) {
			width += charWidthOf(str.charAt(k)) - 1;
		}

		return width;
	}

	/**
	 * Header layout: byte 2 holds the entry count n, and from byte 3 each entry has 4 bytes: a
	 * big-endian offset relative to tableOffset = 3 + 4n, then a big-endian length. With n = 1 and
	 * entry bytes 0, 0, 1, 44, the section starts at 7 and is 300 bytes long.
	 */
	final void parseHeader() {
		// Offset table for lines
		try {
			tableOffset =
					(short) (3 + (((dataBytes[2] & 255)) << 2));

			// The high byte is shifted into the upper 8 bits, so XOR with the low byte combines
			// them like OR.
			dataStart = (short) (tableOffset + ((((dataBytes[3
					+ (dataIndex << 2)] & 255)) << 8) ^ (dataBytes[3
					+ (dataIndex << 2) + 1] & 255)));
			dataLength = (short) ((((dataBytes[3 +
					(dataIndex << 2)
					+ 2] & 255)) << 8) ^ (dataBytes[3 +
					(dataIndex << 2) + 3] & 255));

			lineCount = 0;
			wrapText(0, textWidth, dataStart,
					dataLength);
			// The end offset is stored as one more lineStarts slot so the last line has an end.
			lineStarts[lineCount] =
					(short) (dataStart + dataLength);
			lineCount++;

			// Calculate Pages
			linesPerPage = (byte) (textHeight / (lineStep +
					extraSpacing));
			// lineCount includes the end slot; 45 at 14 lines per page is 3 full pages with 3 left
			// over, so 4 pages.
			pageCount = (short) (lineCount / linesPerPage);
			if (lineCount % linesPerPage > 0) {
				pageCount++;
			}

			hasPrevPage = false;
			if (pageCount > 1) {
				hasNextPage = true;
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * Input of classifyChar, set before each call by layoutLine or charWidthOf.
	 */
	char currentChar;

	/**
	 * Outputs of classifyChar: the glyph group (row of charWidthTable) and the glyph index within
	 * it.
	 */
	byte charIndex;

	byte charGroup;

	/**
	 * Maps currentChar to a glyph: group 0 for uppercase, group 1 for lowercase, group 2 for
	 * digits and punctuation. Anything unknown becomes the group 2 space.
	 */
	final void classifyChar() {

		if (currentChar >= 0x0410 && currentChar <= 0x042f) {
			charGroup = 0;
			charIndex = (byte) (currentChar - 0x0410);
			return;
		}

		if (currentChar >= 0x0430 && currentChar <= 0x044f) {
			charGroup = 1;
			charIndex = (byte) (currentChar - 0x0430);
			return;
		}

		// With digitsAsLetters, '0' (48) maps to index 10 and '9' to 19; otherwise to 0 to 9.
		if (currentChar >= '0' && currentChar <= '9') {
			if (digitsAsLetters) {
				charGroup = 2;
				charIndex = (byte) (currentChar - 38);
				return;
			} else {
				charGroup = 2;
				charIndex = (byte) (currentChar -
						'0');
				return;
			}
		}

		// Latin letters all use glyph 0 of group 0.
		if ((currentChar >= 'A' && currentChar <= 'Z')) {
			charGroup = 0;
			charIndex = 0;
			return;
		}

		if ((currentChar >= 'a' && currentChar <= 'z')) {
			charGroup = 0;
			charIndex = 0;
			return;
		}

		// Code points 0xC0 to 0xFF cover raw data bytes that have not passed through decodeChar,
		// as in layoutLine and wrapText.
		if (currentChar >= 0x00c0 && currentChar <= 0x00df) {
			charGroup = 0;
			charIndex = (byte) (currentChar - 0x00c0);
			return;
		}

		if (currentChar >= 0x00e0 && currentChar <= 0x00ff) {
			charGroup = 1;
			charIndex = (byte) (currentChar - 0x00e0);
			return;
		}

		charGroup = 2;
		charIndex = 28; // space

		if (currentChar == (' ')) {
			charIndex = 28;
		} else if (currentChar == ('.')) {
			charIndex = 10;
		} else if (currentChar == (',')) {
			charIndex = 11;
		} else if (currentChar == (':')) {
			charIndex = 26;
		} else if (currentChar == ('!')) {
			charIndex = 12;
		} else if (currentChar == ('?')) {
			charIndex = 13;
		} else if (currentChar == ('%')) {
			charIndex = 24;
		} else if (currentChar == ('-') || currentChar == (0x0096)
				|| currentChar == (0x0097) || currentChar == (0x00AD)) {
			charIndex = 14;
		} else if (currentChar == ('+')) {
			charIndex = 15;
		} else if (currentChar == ('/')) {
			charIndex = 21;
		} else if (currentChar == ('(')) {
			charIndex = 19;
		} else if (currentChar == (')')) {
			charIndex = 20;
		} else if (currentChar == ('\'') || currentChar == ('`')
				|| currentChar == (0x0091) || currentChar == (0x0092)) {
			charIndex = 23;
		} else if (currentChar == ('"')) {
			charIndex = 18;
		} else if (currentChar == ('$')) {
			charIndex = 29;
		} else if (currentChar == (';')) {
			charIndex = 25;
		} else if (currentChar == (0x00A9)) {
			charIndex = 27;
		} else if (currentChar == ('@')) {
			charIndex = 16;
		} else if (currentChar == (0x00B9)) {
			charIndex = 17;
		} else if (currentChar == ('\\')) {
			charIndex = 22;
		}
	}

	int markerPos;

	// recognises an "img_<name>" marker in the data and reads the image name
	final boolean isInlineImageTag(int pos) {
		// The caller has already matched 'i' at pos; this checks the next three bytes for "mg_"
		// and collects the name up to the first byte of 32 or less, so "img_logo " gives imageName
		// "logo".
		markerPos = pos;
		if ((dataBytes[markerPos + 1] & 255) == 'm' && (dataBytes[markerPos + 2] & 255) == 'g'
				&& (dataBytes[markerPos + 3] & 255) == '_') {

			imageName = "";

			markerPos += 4;
			while ((dataBytes[markerPos] & 255) > 32) {
				imageName = imageName + (char) (dataBytes[markerPos] & 255);
				markerPos++;
			}

			return true;
		}

		return false;
	}

	/**
	 * Working state of wrapText: lineWidthAcc is the width of the current line so far, wordEnd the
	 * end of the last break point, and lineStartPos the start of the current line.
	 */
	int lineWidthAcc;

	int textEnd;

	int wordEnd;

	int scanPos;

	int lineStartPos;

	int charCode;

	int charAdvance;

	boolean forceBreak;

	/**
	 * Greedy word wrap over dataBytes from start for length bytes, filling lineStarts with the
	 * start of each line. With 100-pixel glyphs and maxWidth 240, "ab cd" breaks after the space:
	 * 'c' brings the width to 400, so lineStarts gets 0, scanning restarts at 3, and the last
	 * character records 3, giving "ab " and "cd".
	 */
	private void wrapText(int unused, int maxWidth, int start, int length) {
		lineCount = 0;
		lineWidthAcc = 0;
		scanPos = start;
		wordEnd = scanPos;
		lineStartPos = scanPos;
		textEnd = start + length;
		forceBreak = false;
		inlineImageCount = 0;
		inlineImageNames = new String[10];
		while (scanPos < textEnd) {
			charCode = (dataBytes[scanPos] & 255);
			// An img_ marker loads "/name.png" into the next inline slot; the marker bytes are
			// still wrapped like text.
			if (charCode == 'i' && isInlineImageTag(scanPos)) {
				try {
					imagePath = "/" + imageName + ".png";
					InputStream in = getClass().getResourceAsStream(imagePath);
					if (in != null) {
						if ("midp2.0".equals("midp2.0")) {
							inlineImages[inlineImageCount] = Image.createImage(in);
						} else {
							inlineImages[inlineImageCount] = Image.createImage(imagePath);
						}
						in.close();
						inlineImageNames[inlineImageCount] = imageName;
						inlineImageHeights[inlineImageCount] = inlineImages[inlineImageCount]
								.getHeight();
						// An image 60 pixels high with lineHeight 15 reserves 60 / 15 - 1 = 3
						// empty lines after the next break.
						extraLines = (inlineImageHeights[inlineImageCount] / lineHeight) - 1;
						inlineImageCount++;
					}
				} catch (Exception ex) {
				}
			}
			charAdvance = charWidthOf((char) charCode);
			// Spaces and newlines are not counted here, so a trailing space cannot push a word
			// over the width.
			if (charCode != ' ' && charCode != '\n') {
				lineWidthAcc += charAdvance;
			}

			// A break point is a space, newline or one of ! , - : ; ? that still fits, or the last
			// byte; the line can end just after it.
			if (lineWidthAcc <= maxWidth
					&& (charCode == ' ' || charCode == '\n' || charCode == '!'
							|| charCode == ',' || charCode == '-' || charCode == ':'
							|| charCode == ';' || charCode == '?' || scanPos == (textEnd) - 1)) {
				wordEnd = (scanPos) + 1;
				forceBreak = false;
				if (charCode == '\n') {
					forceBreak = true;
				}
			}
			// The line ends on overflow, at the last byte or after a newline; it is recorded if it
			// holds text up to a break point.
			if (lineWidthAcc > maxWidth || scanPos == (textEnd) - 1
					|| forceBreak) {
				if (wordEnd - lineStartPos > 0) {
					lineStarts[lineCount] = (short) lineStartPos;
					lineCount++;
				} else if (scanPos - lineStartPos > 0
						&& lineStartPos == wordEnd) {
					wordEnd = (scanPos);
					lineStarts[lineCount] = (short) lineStartPos;
					lineCount++;
				}
			}

			++scanPos;

			// Overflow
			if (lineWidthAcc > maxWidth || forceBreak) {
				// Scanning restarts at the last break point, so the overflowing word begins the
				// next line.
				lineWidthAcc = 0;
				scanPos = wordEnd;
				lineStartPos = scanPos;
				forceBreak = false;

				charCode = 0;
				charAdvance = 0;

				// reserve empty lines for the height of an inline image
				while (extraLines > 0) {
					lineStarts[lineCount] = (short) scanPos;
					lineCount++;
					extraLines--;
				}
			}

			// Space and newline widths are added after the break check, and are skipped after a
			// break because charCode was reset to 0.
			if (charCode == ' ' || charCode == '\n') {
				lineWidthAcc += charAdvance;
			}
		}
	}

	/**
	 * Bitmap path: table width plus one pixel of spacing; otherwise the platform font width.
	 */
	final int charWidthOf(char code) {
		if (useSystemFont) {
			currentChar = code;
			classifyChar();
			return charWidthTable[charGroup][charIndex +
					1] - charWidthTable[charGroup][charIndex] + 1;
		} else {
			return font.charWidth(code);
		}
	}

	// maps Windows-1251 Cyrillic bytes to their Unicode characters
	final char decodeChar(char it) {
		// Byte 0xC0 (192) becomes U+0410 and 0xFF becomes U+044F; values below 192 pass unchanged.
		if (it >= 192 && it < 256) {
			return (char) (it + 0x0410 - 192);
		}
		return it;
	}
}
