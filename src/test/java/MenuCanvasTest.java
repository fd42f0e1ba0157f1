/*
 * Drives the running MIDlet by calling keyPressed and keyReleased on its canvas directly, then
 * checks the static fields of MenuCanvas, a few of its private fields read by reflection, and
 * pixels of frames painted into an offscreen image. startMidlet launches the MIDlet once and keeps
 * the MIDlet, the canvas and the Up and Down key codes in static fields that every test reads.
 * Each test starts from the selection and state the previous one left, so changing one test's key
 * sequence can shift what the following tests expect. Work the canvas finishes in the background
 * is awaited by polling with waitFor, not by fixed sleeps.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * The program's jobs, run in MicroEmulator headless. The tests share one running MIDlet and follow
 * each other in name order: each of them after the language starts and ends on the main menu.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuCanvasTest {

    /**
     * Soft-key codes are passed to keyPressed as they stand; Up and Down instead come from
     * getKeyCode.
     */
    static final int LEFT_SOFT = -6;
    static final int RIGHT_SOFT = -7;

    static KSMidlet midlet;
    static MenuCanvas canvas;
    /**
     * The codes getKeyCode gives for the Up and Down game actions, looked up once after the canvas
     * exists.
     */
    static int up;
    static int down;

    @BeforeClass
    public static void startMidlet() throws Exception {
        // The system class loader lets KSMidlet share this test's classes, so the MenuCanvas
        // static fields the tests read belong to the running program and the cast to KSMidlet
        // holds.
        Headless.main(new String[] { "--appclassloader", "system", "KSMidlet" });
        midlet = (KSMidlet) MIDletBridge.getCurrentMIDlet();
        canvas = midlet.mainScreen;
        up = canvas.getKeyCode(Canvas.UP);
        down = canvas.getKeyCode(Canvas.DOWN);
        // Keys pressed before the canvas is current could race the startup, so the tests begin
        // only once the display shows it.
        waitFor("the canvas is shown", () -> midlet.display.getCurrent() == canvas);
    }

    @Test
    public void job1StartShowsTheLanguagesWithTheFirstSelected() {
        assertEquals(0, MenuCanvas.state);
        // Selection counts from 1, so 1 is the first of the four names.
        assertEquals(1, MenuCanvas.selection);
        assertArrayEquals(new String[] { "English", "deutsch", "Italiano", "Fran\u00e7ais" }, MenuCanvas.languageNames);
        int[] screen = paint();
        // Row i is drawn at y = 20 * i: the selected one red, the others white.
        assertTrue(count(screen, 20, 0xff0000) > 0);
        for (int row = 2; row <= 4; row++) {
            assertEquals(0, count(screen, 20 * row, 0xff0000));
            assertTrue(count(screen, 20 * row, 0xffffff) > 0);
        }
    }

    @Test
    public void job2ChoosingALanguageLoadsItsTextsAndLeadsToTheMainMenu() {
        // Up wraps 1 to 4, Down wraps 4 to 1 and then moves to 2, so the second name is chosen;
        // languageIndex counts from 0, giving 1.
        wrapToTheSecondOfFour();
        press(RIGHT_SOFT);
        assertEquals(1, MenuCanvas.state);
        assertEquals(1, MenuCanvas.languageIndex);
        // State 1 lasts while the texts load; once state 2 is reached, loadProgress must read 100.
        waitForState(2);
        assertEquals(100, MenuCanvas.loadProgress);
        // A string from the second group of the loaded text, so a wrong language index would fail
        // here.
        assertEquals("W\u00e4hlen", MenuCanvas.texts[1][5]);
        assertEquals(14, MenuCanvas.texts[2].length);
        press(RIGHT_SOFT);
        assertEquals(3, MenuCanvas.state);
        assertEquals(1, MenuCanvas.selection);
    }

    @Test
    public void job3MainMenuWrapsThroughItsFourEntries() {
        wrapToTheSecondOfFour();
        press(up);
        assertEquals(1, MenuCanvas.selection);
    }

    @Test
    public void job4aMistakesChangeNothing() throws Exception {
        // A digit is recorded in lastKey but moves neither state nor selection on the main menu.
        press('2');
        assertEquals('2', MenuCanvas.lastKey);
        assertEquals(3, MenuCanvas.state);
        assertEquals(1, MenuCanvas.selection);
        // The left soft key skips the intro on every page but the last.
        press(RIGHT_SOFT);
        // Turns intro pages with the right soft key until the last page, where the left soft key
        // must still lead on to state 8.
        while (byteField("rowIndex") < byteField("pageCount") - 1) {
            press(RIGHT_SOFT);
        }
        press(LEFT_SOFT);
        assertEquals(7, MenuCanvas.state);
        press(RIGHT_SOFT);
        assertEquals(8, MenuCanvas.state);
        // Keys pressed while the loading dots run are dropped.
        press(RIGHT_SOFT);
        assertEquals(10, MenuCanvas.state);
        // Down and the left soft key are sent during state 10; the asserts show neither moved the
        // selection nor left the state.
        press(down);
        press(LEFT_SOFT);
        assertEquals(10, MenuCanvas.state);
        assertEquals(1, MenuCanvas.selection);
        // The dots end on the position screen, which takes keys once it is drawn.
        waitForState(11);
        // Right after state 11 is reached, flagReady is still false and the left soft key does
        // nothing; only after waitForPositionScreen do two presses go back through 8 to 3.
        assertFalse(MenuCanvas.flagReady);
        press(LEFT_SOFT);
        assertEquals(11, MenuCanvas.state);
        waitForPositionScreen();
        press(LEFT_SOFT);
        press(LEFT_SOFT);
        assertEquals(3, MenuCanvas.state);
    }

    @Test
    public void job4bPositionsShowTheIntroTheListAPictureAndItsDescription() throws Exception {
        press(RIGHT_SOFT);
        assertEquals(7, MenuCanvas.state);
        assertEquals(0, byteField("rowIndex"));
        assertTrue(byteField("pageCount") >= 2);
        press(LEFT_SOFT);
        assertEquals(8, MenuCanvas.state);
        press(LEFT_SOFT);
        assertEquals(3, MenuCanvas.state);
        // The intro opens again on page 0; the second press turns to page 1, and the loop turns
        // pages until the last one leads to the list in state 8.
        press(RIGHT_SOFT);
        press(RIGHT_SOFT);
        assertEquals(1, byteField("rowIndex"));
        while (MenuCanvas.state == 7) {
            press(RIGHT_SOFT);
        }
        assertEquals(8, MenuCanvas.state);
        assertEquals(1, MenuCanvas.selection);
        assertEquals(0, MenuCanvas.pageStart);
        // Up from entry 1 wraps to 14 and shows the entries from pageStart 7 to pageEnd 14; Down
        // from 14 wraps back to 1 with pageStart 0.
        press(up);
        assertEquals(14, MenuCanvas.selection);
        assertEquals(7, MenuCanvas.pageStart);
        assertEquals(14, MenuCanvas.pageEnd);
        press(down);
        assertEquals(1, MenuCanvas.selection);
        assertEquals(0, MenuCanvas.pageStart);
        press(up);
        press(RIGHT_SOFT);
        assertEquals(10, MenuCanvas.state);
        waitForPositionScreen();
        // The picture sits on the bottom-left corner, under the white soft-key labels.
        int[] screen = paint();
        // Entry 14 is shown with /positions/13.png, so picture files count from 0.
        int colour = pixels(Image.createImage("/positions/13.png"))[0];
        // Compares one screen pixel, at x 60 and 75 rows above the bottom, with the first pixel of
        // the picture file.
        assertEquals(colour, screen[(MenuCanvas.screenHeight - 75) * MenuCanvas.screenWidth + 60]);
        assertTrue(count(screen, MenuCanvas.screenHeight - 14, 0xffffff) > 0);
        press(RIGHT_SOFT);
        assertEquals(9, MenuCanvas.state);
        String[][] pages = (String[][]) field("wrappedLines");
        assertTrue(pages.length >= 2);
        assertTrue(pages[0][0].startsWith("Position 14 "));
        // The text ends without a space, and its last word still comes on the last page.
        String[] lastPage = pages[pages.length - 1];
        assertTrue(lastPage[lastPage.length - 1].trim().endsWith("Bild."));
        press(down);
        assertEquals(1, byteField("rowIndex"));
        // Backing out keeps the list's selection at 14, while the main menu returns with selection
        // 1.
        press(LEFT_SOFT);
        assertEquals(11, MenuCanvas.state);
        press(LEFT_SOFT);
        assertEquals(8, MenuCanvas.state);
        assertEquals(14, MenuCanvas.selection);
        press(LEFT_SOFT);
        assertEquals(3, MenuCanvas.state);
        assertEquals(1, MenuCanvas.selection);
    }

    @Test
    public void job5InfoTurnsItsPagesAndStopsAtTheEnds() throws Exception {
        // Down from 1 selects the second entry, which opens info in state 4.
        press(down);
        press(RIGHT_SOFT);
        assertEquals(4, MenuCanvas.state);
        int last = byteField("pageCount") - 1;
        assertTrue(last >= 1);
        // Up on page 0 stays on 0, and the loop presses Down one time more than there are page
        // turns, to show Down stops at the last page.
        press(up);
        assertEquals(0, byteField("rowIndex"));
        for (int i = 0; i <= last; i++) {
            press(down);
        }
        assertEquals(last, byteField("rowIndex"));
        press(up);
        assertEquals(last - 1, byteField("rowIndex"));
        press(LEFT_SOFT);
        assertEquals(3, MenuCanvas.state);
        assertEquals(2, MenuCanvas.selection);
        // Back to selection 1, where the next test expects to start.
        press(up);
    }

    @Test
    public void job6HelpShowsItsLinesInPages() throws Exception {
        press(down);
        press(down);
        press(RIGHT_SOFT);
        assertEquals(5, MenuCanvas.state);
        String[][] pages = (String[][]) field("wrappedLines");
        assertEquals("Hilfe", pages[0][0]);
        assertTrue(pages.length >= 2);
        press(down);
        assertEquals(1, byteField("rowIndex"));
        press(LEFT_SOFT);
        assertEquals(3, MenuCanvas.state);
        assertEquals(3, MenuCanvas.selection);
        // On a screen with room for two lines a page, the twelve lines fill six pages.
        int height = MenuCanvas.screenHeight;
        // The height change affects only wrapping done after it, so help is reopened below; the
        // finally puts the height back even when an assert fails, since later paints and tests
        // read it.
        MenuCanvas.screenHeight = 20 + 4 * (Integer) field("lineHeight");
        try {
            press(RIGHT_SOFT);
            pages = (String[][]) field("wrappedLines");
            assertEquals(6, pages.length);
            assertArrayEquals(new String[] { "Beenden: Ende", "Hilfe Ende" }, pages[5]);
        } finally {
            MenuCanvas.screenHeight = height;
        }
        // Leaves help and goes up twice from selection 3 to 1.
        press(LEFT_SOFT);
        press(up);
        press(up);
    }

    @Test
    public void job7HidingTheCanvasLeavesTheDescriptionForThePositionScreen() throws Exception {
        // The left soft key skips the intro, and the right soft key opens entry 1's picture and
        // then its description in state 9.
        press(RIGHT_SOFT);
        press(LEFT_SOFT);
        press(RIGHT_SOFT);
        waitForPositionScreen();
        press(RIGHT_SOFT);
        assertEquals(9, MenuCanvas.state);
        // Making a Form current hides the canvas; the description gives way to the position
        // screen, state 11, which is still the state when the canvas is shown again.
        midlet.display.setCurrent(new Form("Call"));
        waitForState(11);
        midlet.display.setCurrent(canvas);
        waitFor("the canvas is shown again", () -> midlet.display.getCurrent() == canvas);
        assertEquals(11, MenuCanvas.state);
        press(LEFT_SOFT);
        press(LEFT_SOFT);
        assertEquals(3, MenuCanvas.state);
    }

    @Test
    public void job8ExitAsksAndYesEndsTheMidlet() {
        // Up wraps from 1 to 4, the exit entry; the right soft key answers no and the left soft
        // key answers yes.
        press(up);
        press(RIGHT_SOFT);
        assertEquals(6, MenuCanvas.state);
        press(RIGHT_SOFT);
        assertEquals(3, MenuCanvas.state);
        assertEquals(4, MenuCanvas.selection);
        press(RIGHT_SOFT);
        assertEquals(6, MenuCanvas.state);
        assertSame(midlet, MIDletBridge.getCurrentMIDlet());
        press(LEFT_SOFT);
        // After yes the emulator no longer reports this MIDlet as current and holds no context for
        // it.
        assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
        assertEquals(null, MIDletBridge.getMIDletContext(midlet));
    }

    /** From the first of four entries, Up wraps to the last and Down back to the first, then on to the second. */
    static void wrapToTheSecondOfFour() {
        press(up);
        assertEquals(4, MenuCanvas.selection);
        press(down);
        assertEquals(1, MenuCanvas.selection);
        press(down);
        assertEquals(2, MenuCanvas.selection);
    }

    /**
     * Press and release run on the test thread, so each change the canvas makes at once can be
     * asserted as soon as this returns.
     */
    static void press(int keyCode) {
        canvas.keyPressed(keyCode);
        canvas.keyReleased(keyCode);
    }

    static void waitForPositionScreen() {
        waitFor("the position screen", () -> MenuCanvas.state == 11 && MenuCanvas.flagReady);
    }

    static void waitForState(int state) {
        waitFor("state " + state, () -> MenuCanvas.state == state);
    }

    /**
     * Polls every 5 ms for up to 20 seconds; the timeout's AssertionError is an Error and passes
     * the catch unwrapped, while an exception from the condition is rethrown as an AssertionError.
     */
    static void waitFor(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 20000;
        try {
            while (!condition.call()) {
                assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
                Thread.sleep(5);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Reads private fields of the shared canvas instance by reflection.
     */
    static Object field(String name) throws Exception {
        Field field = MenuCanvas.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(canvas);
    }

    /**
     * Unboxes byte fields such as rowIndex and pageCount; a field of any other type fails the
     * cast.
     */
    static int byteField(String name) throws Exception {
        return (Byte) field(name);
    }

    /**
     * Paints one frame at the current static screen size, which job6 changes for a while.
     */
    static int[] paint() {
        Image image = Image.createImage(MenuCanvas.screenWidth, MenuCanvas.screenHeight);
        canvas.paint(image.getGraphics());
        return pixels(image);
    }

    static int[] pixels(Image image) {
        int[] pixels = new int[image.getWidth() * image.getHeight()];
        image.getRGB(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        return pixels;
    }

    /** How many pixels of one colour the 12 rows from y down hold. */
    static int count(int[] screen, int y, int rgb) {
        // The 12 rows from y must lie on the screen, or the index runs past the array; the alpha
        // byte is masked off before comparing.
        int found = 0;
        for (int i = y * MenuCanvas.screenWidth; i < (y + 12) * MenuCanvas.screenWidth; i++) {
            found += (screen[i] & 0xffffff) == rgb ? 1 : 0;
        }
        return found;
    }
}
