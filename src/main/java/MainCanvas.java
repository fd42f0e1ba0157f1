/*
 * Runs a four-language, menu-driven text and picture viewer on a full-screen Nokia canvas as a
 * state machine keyed by the static screenState. The constructor loads the logo, title and frame
 * images and starts a thread whose run loop repaints without end, pacing itself by state and,
 * during the loading screen, reading the menu texts and interface image from the per-language
 * resource /text/<language>. paint dispatches on screenState to one draw method per screen, and
 * keyPressed makes most state changes, filling the shared pages, currentPage and pageCount through
 * readLines or wrapText before it enters a paged screen.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Serves as its own Runnable, so the repaint loop in run drives animation and loading for every
 * screen.
 */
public class MainCanvas extends FullCanvas
  implements Runnable
{

  /**
   * 24-bit RGB values given to Graphics.setColor; drawText maps its colorIndex 1-6 onto these six
   * in order.
   */
  public static final int BLACK_COLOR = 0x000000;
  public static final int WHITE_COLOR = 0xffffff;
  public static final int RED_COLOR = 0xff0000;
  public static final int DARK_RED_COLOR = 0x75001e;
  public static final int BROWN_COLOR = 0xA64600;
  public static final int HIGHLIGHT_COLOR = 0x1DB5F4;

  /**
   * Values held by screenState; paint and keyPressed both switch on them, and run chooses its
   * sleep from four of them.
   */
  private static final int STATE_LANGUAGE_MENU = 0;
  private static final int STATE_LOADING = 1;
  private static final int STATE_SPLASH = 2;
  private static final int STATE_MAIN_MENU = 3;
  private static final int STATE_TEXT_PAGE = 4;
  private static final int STATE_SCROLL_PAGE = 5;
  private static final int STATE_QUIT_PROMPT = 6;
  private static final int STATE_ABOUT_PAGE = 7;
  private static final int STATE_ITEM_LIST = 8;
  private static final int STATE_POSITION_TEXT = 9;
  private static final int STATE_LOADING_DOTS = 10;
  private static final int STATE_START_PROMPT = 11;

  /**
   * Set once in the constructor from the canvas size and read by every draw method; the paging
   * arrows call getWidth and getHeight directly instead.
   */
  public static int screenWidth;
  public static int screenHeight;
  public int tickCount = 0;
  public byte keyState;
  public Image interfaceImage;
  public Image positionImage;
  public Image logoImage;
  public Image titleImage;
  public Image frameImage;
  /**
   * Starts at the language menu; changed by keyPressed, by drawLoading and drawLoadingDots during
   * paint, and by hideNotify and showNotify.
   */
  public static byte screenState;
  /**
   * Set only at the end of a successful drawStartPrompt and cleared when an item is chosen, so
   * keyPressed ignores keys on the start prompt until it has actually been drawn once.
   */
  public static boolean promptReady = false;
  /**
   * Picks the single-pass label layout in drawStartPrompt; returning to the item list resets it to
   * false.
   */
  public static boolean simpleLabels = false;
  public static int lastKeyCode = 0;
  /**
   * Width in pixels of the red loading bar; drawLoading adds 4 per paint and leaves the loading
   * screen once it reaches 98.
   */
  public static short loadProgress = 0;
  public KSMidlet midlet;
  /**
   * One-based cursor shared by the language menu (1-4), main menu (1-4) and item list (1-14); each
   * state change sets it to the entry the next screen should highlight.
   */
  public static byte selectedIndex;
  public Thread thread;
  /**
   * Horizontal shift of the item list column, reassigned by drawItemList on every paint from the
   * language.
   */
  public static byte listOffset;
  /**
   * Ordered by the language index, which also names the resource file, so entry 0 reads /text/0;
   * selectLabels follows the same order.
   */
  public static String[] languageNames = { "English", "Deutsch", "Italiano", "Fran\347ais" };
  public static String[] selectLabels = { "Select", "Ausw\344hlen", "Seleziona", "Selectionner" };
  // Per language: byte offsets into /text/<language> for the 14 list items,
  // followed by the text page, the about page and the scroll page.
  public static short[][] textOffsets = {
    { 944, 1415, 1819, 2296, 2806, 3315, 3868, 4800, 5429, 5975, 6595, 7146, 
        7623, 8089, 266, 520, 784 }, 
    { 927, 1513, 2062, 2606, 3162, 3756, 4475, 5709, 6476, 7141, 7914, 8564, 
        9115, 9687, 298, 513, 764 }, 
    { 959, 1504, 1936, 2369, 2929, 3390, 4022, 5024, 5708, 6343, 6974, 7593, 
        8201, 8703, 286, 541, 793 }, 
    { 956, 1516, 1933, 2468, 3047, 3611, 4280, 5447, 6192, 6844, 7601, 8258, 
        8813, 9364, 318, 557, 792 } };
  /**
   * Index 0-3 into languageNames, selectLabels and textOffsets, and the name of the text resource
   * read by run, readLines and wrapText.
   */
  public static byte language = 0;
  /**
   * Null until the loading screen reads it. Group 0 holds the four main menu labels, group 1 the
   * soft-key and prompt labels (indices 0-10 are used), group 2 the fourteen item names.
   */
  public static String[][] menuTexts;
  /**
   * Half-open range of item indexes the list shows: 0-7 for the first seven items, 7-14 for the
   * rest.
   */
  public static int pageStart = 0;
  public static int pageEnd = pageStart + 7;
  public boolean started = false;
  /**
   * Refreshed in every paint from that call's Graphics, because the highlight boxes are filled
   * through it.
   */
  public static DirectGraphics directGraphics;
  /**
   * currentPage indexes pages; pageCount is a byte, so a text past 127 pages would wrap to a
   * negative count.
   */
  private byte currentPage;
  private byte pageCount;
  /**
   * Zero until a loader runs; both loaders set it to 10 px, which the paged screens use as their
   * line step.
   */
  public int lineHeight = 0;
  /**
   * Replaced by readLines or wrapText; pages[p] holds at most one page of lines and only the last
   * page may be shorter.
   */
  private String[][] pages = null;
  /**
   * Counts paints of the loading-dots screen; its value modulo 4 picks the number of dots and 30
   * ends the screen.
   */
  public int dotCounter = 0;
  /**
   * While 1 on the loading-dots screen, run loops without sleeping; drawLoadingDots sets it back
   * to 0 on each paint.
   */
  public int loadFlag = 0;

  public MainCanvas(KSMidlet midlet)
  {
    try
    { this.keyState = 0;
      this.interfaceImage = null;
      this.positionImage = null;
      this.logoImage = null;
      this.titleImage = null;
      this.frameImage = null;
      this.midlet = midlet;
      screenWidth = getWidth();
      screenHeight = getHeight();

      if (logoImage == null) {
        logoImage = Image.createImage("/logo.png");
      }
      if (titleImage == null) {
        titleImage = Image.createImage("/title.png");
      }
      if (frameImage == null) {
        frameImage = Image.createImage("/frame.png");
      }
      // Opens on the language menu with the first language highlighted; the thread starts last so
      // run sees the fields already set.
      screenState = 0;
      selectedIndex = 1;
      thread = new Thread(this);
      thread.start();
    }
    catch (Exception localException) {
    }
  }

  public void paint(Graphics g1) {
    // Fetched per paint because a DirectGraphics wraps the Graphics object of this call; any
    // exception from a draw method is swallowed and leaves that frame partly drawn.
    directGraphics = DirectUtils.getDirectGraphics(g1);
    try { switch (screenState) {
      case STATE_LANGUAGE_MENU:
        drawLanguageMenu(g1);
        break;
      case STATE_LOADING:
        drawLoading(g1);
        break;
      case STATE_SPLASH:
        drawSplash(g1);
        break;
      case STATE_MAIN_MENU:
        drawMainMenu(g1);
        break;
      case STATE_TEXT_PAGE:
        drawTextPage(g1);
        break;
      case STATE_SCROLL_PAGE:
        drawScrollPage(g1);
        break;
      case STATE_QUIT_PROMPT:
        drawQuitPrompt(g1);
        break;
      case STATE_ABOUT_PAGE:
        drawAboutPage(g1);
        break;
      case STATE_ITEM_LIST:
        drawItemList(g1);
        break;
      case STATE_POSITION_TEXT:
        drawPositionText(g1);
        break;
      case STATE_LOADING_DOTS:
        drawLoadingDots(g1);
        break;
      case STATE_START_PROMPT:
        drawStartPrompt(g1);
        break;
      }
    }
    catch (Exception e)
    {
    }
  }

  public void hideNotify() {
    // Leaving or returning to the canvas while the position text is open drops back to the start
    // prompt and paints it at once.
    if (screenState == STATE_POSITION_TEXT) {
      screenState = STATE_START_PROMPT;
      repaint();
      serviceRepaints();
    }
    Thread.yield();
  }

  /**
   * Applies the same drop from the position text back to the start prompt as hideNotify.
   */
  public void showNotify() {
    if (screenState == STATE_POSITION_TEXT) {
      screenState = STATE_START_PROMPT;
      repaint();
      serviceRepaints();
    }
    Thread.yield();
  }

  public void drawLanguageMenu(Graphics g1)
  {
    g1.setColor(BLACK_COLOR);
    g1.fillRect(0, 0, screenWidth, screenHeight);

    // Entries sit 20 px apart from y = 20, top-centred; the highlighted one is red (colour 3), the
    // others white.
    for (int i1 = 1; i1 <= languageNames.length; i1++)
    {
      if (i1 == selectedIndex)
        drawText(languageNames[(i1 - 1)], screenWidth / 2, 0 + i1 * 20, g1, 3, 3);
      else {
        drawText(languageNames[(i1 - 1)], screenWidth / 2, 0 + i1 * 20, g1, 3, 2);
      }
    }

    // The soft-key label comes from selectLabels for the highlighted language, so it changes as
    // the cursor moves.
    drawText(selectLabels[(selectedIndex - 1)], screenWidth - 2, screenHeight - 2, g1, 2, 
      2);
  }

  public void drawLoading(Graphics g1) {
    g1.setColor(BLACK_COLOR);
    g1.fillRect(0, 0, screenWidth, screenHeight);
    g1.drawImage(this.logoImage, screenWidth / 2, screenHeight / 2, 2 | 1);

    // Worked run: loadProgress goes 0, 4, ..., 96 across 25 paints, each drawing a bar that wide
    // inside the 98 px frame; the paint that raises it to 100 is followed by one that finds 100 >=
    // 98, waits 500 ms and switches to the splash.
    if (loadProgress >= 98)
    {
      try {
        Thread.sleep(500L);
      }
      catch (Exception localException) {
      }
      // The new state is shown on the run loop's next repaint, not in this paint.
      screenState = STATE_SPLASH;
      // The logo is dropped because no later screen draws it.
      this.logoImage = null;
      System.gc();
    }
    else {
      g1.setColor(225, 255, 0);
      // A 98 by 7 px frame a quarter of the height up from the bottom plus 10 px, with the red bar
      // inset 1 px inside it.
      g1.fillRect((screenWidth - 100) / 2, screenHeight - screenHeight / 4 + 10, 98, 7);
      g1.setColor(RED_COLOR);
      g1.fillRect((screenWidth - 100) / 2 + 1, screenHeight - screenHeight / 4 + 1 + 10, loadProgress, 5);
      loadProgress = (short)(loadProgress + 4);
    }
  }

  public void drawSplash(Graphics g1) {
    try {
      g1.setColor(BLACK_COLOR);
      g1.fillRect(0, 0, screenWidth, screenHeight);

      g1.setColor(WHITE_COLOR);
      g1.setFont(Font.getFont(0, 1, 8));

      g1.drawImage(this.titleImage, screenWidth / 2, 
        screenHeight / 2, 2 | 
        1);
      g1.drawImage(this.frameImage, screenWidth / 2, screenHeight / 2, 2 | 1);

      g1.setColor(RED_COLOR);

      // Each pass draws a row 2 * i1 + 1 px wide ending at y = yPos - i1, so the widest row (11
      // px) is on top and the single pixel at yPos: a downward-pointing red triangle in the
      // bottom-right corner.
      int xPos = screenWidth - 10;
      int yPos = screenHeight - 5;
      for (int i1 = 5; i1 >= 0; i1--)
      {
        g1.drawLine(xPos - i1, yPos - i1 + 0, xPos + i1, yPos - i1 + 0);
      }
    }
    catch (Exception localException)
    {
    }
  }

  public void drawStartPrompt(Graphics g1) {
    try {
      g1.setColor(BLACK_COLOR);
      g1.fillRect(0, 0, screenWidth, screenHeight);

      g1.drawImage(this.frameImage, screenWidth / 2, screenHeight / 2, 2 | 1);
      // positionImage comes from loadPositionImage; if it is null, drawImage throws, the labels
      // are skipped and promptReady stays false, so keyPressed keeps ignoring keys here.
      g1.drawImage(this.positionImage, screenWidth / 2, screenHeight / 2, 2 | 1);

      g1.setFont(Font.getFont(0, 0, 8));
      if (!simpleLabels)
      {
        // Each label is drawn in black and then in white one pixel inward, giving white text with
        // a black edge; menuTexts[1][0] sits bottom-right and menuTexts[1][1] bottom-left.
        drawText(menuTexts[1][0], screenWidth - 2, screenHeight - 4, g1, 2, 
          1);
        drawText(menuTexts[1][1], 4, screenHeight - 4, g1, 1, 1);
        drawText(menuTexts[1][0], screenWidth - 3, screenHeight - 4, g1, 2, 
          2);
        drawText(menuTexts[1][1], 3, screenHeight - 4, g1, 1, 2);
      }
      else {
        drawText(menuTexts[1][0], screenWidth - 2, screenHeight - 2, g1, 2, 
          1);
        drawText(menuTexts[1][1], 3, screenHeight - 2, g1, 1, 1);
      }
      promptReady = true;
    }
    catch (Exception localException)
    {
    }
  }

  public void drawAboutPage(Graphics g1)
  {
    try {
      g1.setColor(BLACK_COLOR);
      g1.fillRect(0, 0, screenWidth, screenHeight);
      g1.drawImage(this.frameImage, screenWidth / 2, screenHeight / 2, 2 | 1);
      g1.drawImage(this.interfaceImage, screenWidth / 2, screenHeight / 2, 2 | 1);

      g1.setFont(Font.getFont(0, 0, 8));
      // Lines start at y = 21 and step by lineHeight (10 px), top-left anchored in black.
      for (int i1 = 0; i1 < this.pages[this.currentPage].length; i1++) {
        drawText(this.pages[this.currentPage][i1], 10, 17 + (i1 * this.lineHeight + 4), g1, 4, 1);
      }

      // Pages before the last carry two labels, matching keyPressed where key -7 pages on and key
      // -6 skips to the item list; the last page carries only menuTexts[1][4], and -7 there opens
      // the list.
      if (this.currentPage != this.pageCount - 1)
      {
        drawText(menuTexts[1][2], 4, screenHeight - 4, g1, 1, 1);
        drawText(menuTexts[1][3], screenWidth - 2, screenHeight - 4, g1, 2, 1);
      }
      else
      {
        drawText(menuTexts[1][4], screenWidth - 2, screenHeight - 4, g1, 2, 1);
      }

      // White second pass one pixel inward over the black labels above, the same edging used on
      // the other screens.
      if (this.currentPage != this.pageCount - 1)
      {
        drawText(menuTexts[1][2], 3, screenHeight - 4, g1, 1, 2);
        drawText(menuTexts[1][3], screenWidth - 3, screenHeight - 4, g1, 2, 2);
      }
      else
      {
        drawText(menuTexts[1][4], screenWidth - 3, screenHeight - 4, g1, 2, 2);
      }
    }
    catch (Exception localException)
    {
    }
  }

  public void drawItemList(Graphics g1)
  {
    try
    {
      // Shifts the list column per language.
      if (language == 2) {
        listOffset = 10;
      }
      else if (language == 1) {
        listOffset = 20;
      }
      else if (language == 3) {
        listOffset = 15;
      }
      else
      {
        listOffset = 10;
      }
      try {
        g1.setClip(0, 0, screenWidth, screenHeight);
        g1.setColor(BLACK_COLOR);
        g1.fillRect(0, 0, screenWidth, screenHeight);
        g1.drawImage(this.frameImage, screenWidth / 2, screenHeight / 2, 2 | 1);
        g1.drawImage(this.interfaceImage, screenWidth / 2, screenHeight / 2, 2 | 1);
        g1.setFont(Font.getFont(0, 0, 8));

        // Only the current half of the list is drawn; rows are 13 px apart from y = 30, and
        // indexes above 6 fold back to rows 0-6. Example: item index 9 goes on row 2 at y = 56.
        for (int i1 = pageStart; i1 < pageEnd; i1++) {
          if (selectedIndex - 1 == i1)
          {
            // The box width assumes 6 px per character, centred on the column. Example: screen 128
            // px wide, language 0 (offset 10), 8-character name: centre 54, box x from 28 to 79, y
            // from the row top to 12 px below; the fifth point repeats the first to close it.
            int[] arrayOfInt1 = new int[5];
            int[] arrayOfInt2 = new int[5];
            arrayOfInt1[0] = (screenWidth / 2 - 20 + listOffset - 
              menuTexts[2][i1].length() * 6 / 2 - 
              2);
            arrayOfInt1[1] = (screenWidth / 2 - 20 + listOffset + 
              menuTexts[2][i1].length() * 6 / 2 + 1);
            arrayOfInt1[2] = arrayOfInt1[1];
            arrayOfInt1[3] = arrayOfInt1[0];
            arrayOfInt1[4] = arrayOfInt1[0];

            arrayOfInt2[0] = (30 + 13 * (i1 > 6 ? i1 - 7 : i1));
            arrayOfInt2[1] = arrayOfInt2[0];
            arrayOfInt2[2] = (30 + 13 * (i1 > 6 ? i1 - 7 : i1) + 12);
            arrayOfInt2[3] = arrayOfInt2[2];
            arrayOfInt2[4] = arrayOfInt2[0];

            directGraphics.fillPolygon(arrayOfInt1, 0, arrayOfInt2, 0, 5, 1352204288);
            // Selected and unselected names use the same black text; only the filled box marks the
            // selection.
            drawText(menuTexts[2][i1], screenWidth / 2 - 20 + listOffset, 30 + 13 * (i1 > 6 ? i1 - 7 : i1), 
              g1, 3, 1);
          }
          else
          {
            drawText(menuTexts[2][i1], screenWidth / 2 - 20 + listOffset, 30 + 13 * (i1 > 6 ? i1 - 7 : i1), 
              g1, 3, 1);
          }
        }

        // Bottom labels menuTexts[1][1] left and menuTexts[1][5] right, drawn black then white one
        // pixel inward.
        drawText(menuTexts[1][1], 4, screenHeight - 4, g1, 1, 1);
        drawText(menuTexts[1][5], screenWidth - 2, screenHeight - 4, g1, 2, 
          1);

        drawText(menuTexts[1][1], 3, screenHeight - 4, g1, 1, 2);
        drawText(menuTexts[1][5], screenWidth - 3, screenHeight - 4, g1, 2, 
          2);
      }
      catch (Exception localException1) {
      }
      // Both triangles are drawn outside the inner try, so they appear even when the list itself
      // fails to draw; the lower one points down at y up to screenHeight - 20 and the upper one
      // points up between y = 14 and 19.
      int arrowX = screenWidth / 2 - 20 + listOffset;
      int arrowY = screenHeight - 20;
      g1.setColor(BLACK_COLOR);
      for (int i1 = 5; i1 >= 0; i1--) {
        g1.drawLine(arrowX - i1, arrowY - i1, arrowX + i1, arrowY - i1);
      }

      int topArrowY = 20;
      for (int i1 = 5; i1 >= 0; i1--) {
        g1.drawLine(arrowX - i1, topArrowY + i1 - 6, arrowX + i1, topArrowY + i1 - 6);
      }
    } catch (Exception localException2) {
      System.out.println("Error in drawing");
    }
  }

  public void drawMainMenu(Graphics g1)
  {
    try {
      g1.setColor(BLACK_COLOR);
      g1.fillRect(0, 0, screenWidth, screenHeight);

      g1.setFont(Font.getFont(0, 0, 8));
      g1.drawImage(this.frameImage, screenWidth / 2, screenHeight / 2, 2 | 1);
      g1.drawImage(this.interfaceImage, screenWidth / 2, screenHeight / 2, 2 | 1);

      // Rows are fixed at y = 20, 40, 60 and 80, and the selected row gets a box 1 px above the
      // text and 14 px tall.
      if (selectedIndex == 1)
      {
        int[] arrayOfInt1 = new int[5];
        int[] arrayOfInt2 = new int[5];
        // Half-width is the name length rounded up to even, halved, times 6 px, plus 2 px margin.
        // Example: width 128 and a 5-letter name: centre 44, rounded length 6, half-width 18, so
        // the box spans x = 24 to 64.
        arrayOfInt1[0] = (screenWidth / 2 - 20 - 
          (menuTexts[0][0]
          .length() % 2 == 0 ? menuTexts[0][0]
          .length() : menuTexts[0][0]
          .length() + 1) / 2 * 6 - 2);
        arrayOfInt1[1] = (screenWidth / 2 - 20 + 
          (menuTexts[0][0]
          .length() % 2 == 0 ? menuTexts[0][0]
          .length() : menuTexts[0][0]
          .length() + 1) / 2 * 6 + 2);
        arrayOfInt1[2] = arrayOfInt1[1];
        arrayOfInt1[3] = arrayOfInt1[0];
        arrayOfInt1[4] = arrayOfInt1[0];

        arrayOfInt2[0] = 19;
        arrayOfInt2[1] = arrayOfInt2[0];
        arrayOfInt2[2] = 33;
        arrayOfInt2[3] = arrayOfInt2[2];
        arrayOfInt2[4] = arrayOfInt2[0];

        directGraphics.fillPolygon(arrayOfInt1, 0, arrayOfInt2, 0, 5, 1352204288);
        drawText(menuTexts[0][0], screenWidth / 2 - 20, 20, g1, 3, 1);
      }
      else {
        g1.setFont(Font.getFont(0, 0, 8));
        drawText(menuTexts[0][0], screenWidth / 2 - 20, 20, g1, 3, 1);
      }

      // Same pattern for the second to fourth entries, each box 20 px lower than the previous one.
      if (selectedIndex == 2)
      {
        int[] arrayOfInt3 = new int[5];
        int[] arrayOfInt4 = new int[5];
        arrayOfInt3[0] = (screenWidth / 2 - 20 - 
          (menuTexts[0][1]
          .length() % 2 == 0 ? menuTexts[0][1]
          .length() : menuTexts[0][1]
          .length() + 1) / 2 * 6 - 2);
        arrayOfInt3[1] = (screenWidth / 2 - 20 + 
          (menuTexts[0][1]
          .length() % 2 == 0 ? menuTexts[0][1]
          .length() : menuTexts[0][1]
          .length() + 1) / 2 * 6 + 2);
        arrayOfInt3[2] = arrayOfInt3[1];
        arrayOfInt3[3] = arrayOfInt3[0];
        arrayOfInt3[4] = arrayOfInt3[0];

        arrayOfInt4[0] = 39;
        arrayOfInt4[1] = arrayOfInt4[0];
        arrayOfInt4[2] = 53;
        arrayOfInt4[3] = arrayOfInt4[2];
        arrayOfInt4[4] = arrayOfInt4[0];

        directGraphics.fillPolygon(arrayOfInt3, 0, arrayOfInt4, 0, 5, 1352204288);
        drawText(menuTexts[0][1], screenWidth / 2 - 20, 40, g1, 3, 1);
      }
      else {
        g1.setFont(Font.getFont(0, 0, 8));
        drawText(menuTexts[0][1], screenWidth / 2 - 20, 40, g1, 3, 1);
      }

      if (selectedIndex == 3)
      {
        int[] arrayOfInt5 = new int[5];
        int[] arrayOfInt6 = new int[5];
        arrayOfInt5[0] = (screenWidth / 2 - 20 - 
          (menuTexts[0][2]
          .length() % 2 == 0 ? menuTexts[0][2]
          .length() : menuTexts[0][2]
          .length() + 1) / 2 * 6 - 2);
        arrayOfInt5[1] = (screenWidth / 2 - 20 + 
          (menuTexts[0][2]
          .length() % 2 == 0 ? menuTexts[0][2]
          .length() : menuTexts[0][2]
          .length() + 1) / 2 * 6 + 2);
        arrayOfInt5[2] = arrayOfInt5[1];
        arrayOfInt5[3] = arrayOfInt5[0];
        arrayOfInt5[4] = arrayOfInt5[0];

        arrayOfInt6[0] = 59;
        arrayOfInt6[1] = arrayOfInt6[0];
        arrayOfInt6[2] = 73;
        arrayOfInt6[3] = arrayOfInt6[2];
        arrayOfInt6[4] = arrayOfInt6[0];

        directGraphics.fillPolygon(arrayOfInt5, 0, arrayOfInt6, 0, 5, 1352204288);
        drawText(menuTexts[0][2], screenWidth / 2 - 20, 60, g1, 3, 1);
      }
      else {
        g1.setFont(Font.getFont(0, 0, 8));
        drawText(menuTexts[0][2], screenWidth / 2 - 20, 60, g1, 3, 1);
      }

      if (selectedIndex == 4)
      {
        int[] arrayOfInt7 = new int[5];
        int[] arrayOfInt8 = new int[5];
        arrayOfInt7[0] = (screenWidth / 2 - 20 - 
          (menuTexts[0][3]
          .length() % 2 == 0 ? menuTexts[0][3]
          .length() : menuTexts[0][3]
          .length() + 1) / 2 * 6 - 2);
        arrayOfInt7[1] = (screenWidth / 2 - 20 + 
          (menuTexts[0][3]
          .length() % 2 == 0 ? menuTexts[0][3]
          .length() : menuTexts[0][3]
          .length() + 1) / 2 * 6 + 2);
        arrayOfInt7[2] = arrayOfInt7[1];
        arrayOfInt7[3] = arrayOfInt7[0];
        arrayOfInt7[4] = arrayOfInt7[0];

        arrayOfInt8[0] = 79;
        arrayOfInt8[1] = arrayOfInt8[0];
        arrayOfInt8[2] = 93;
        arrayOfInt8[3] = arrayOfInt8[2];
        arrayOfInt8[4] = arrayOfInt8[0];

        directGraphics.fillPolygon(arrayOfInt7, 0, arrayOfInt8, 0, 5, 1352204288);
        drawText(menuTexts[0][3], screenWidth / 2 - 20, 80, g1, 3, 1);
      }
      else {
        g1.setFont(Font.getFont(0, 0, 8));
        drawText(menuTexts[0][3], screenWidth / 2 - 20, 80, g1, 3, 1);
      }

      g1.setFont(Font.getFont(0, 0, 8));

      // The only soft-key label here is menuTexts[1][5] at bottom-right, edged like the others.
      drawText(menuTexts[1][5], screenWidth - 2, screenHeight - 4, g1, 2, 
        1);
      drawText(menuTexts[1][5], screenWidth - 3, screenHeight - 4, g1, 2, 
        2);
    }
    catch (Exception localException)
    {
    }
  }

  public void drawTextPage(Graphics g1) {
    try {
      g1.setClip(0, 0, screenWidth, screenHeight);
      g1.drawImage(this.frameImage, screenWidth / 2, screenHeight / 2, 2 | 1);
      g1.drawImage(this.interfaceImage, screenWidth / 2, screenHeight / 2, 
        2 | 1);

      g1.setFont(Font.getFont(0, 1, 8));
      // The heading is the main menu label of the entry that opens this page, bold, in colour 5,
      // centred at x = 45.
      drawText(menuTexts[0][1], 45, 18, g1, 3, 5);

      g1.setFont(Font.getFont(0, 0, 8));

      g1.setColor(BLACK_COLOR);
      g1.setFont(Font.getFont(0, 0, 8));

      // Lines are 10 px apart (lineHeight) starting at y = 33.
      for (int i1 = 0; i1 < this.pages[this.currentPage].length; i1++) {
        drawText(this.pages[this.currentPage][i1], 10, 29 + (i1 * this.lineHeight + 4), g1, 4, 1);
      }

      drawText(menuTexts[1][1], 4, screenHeight - 4, g1, 1, 1);
      drawText(menuTexts[1][1], 3, screenHeight - 4, g1, 1, 2);

      Font localFont = Font.getFont(0, 0, 8);
      int canUp = 1; int canDown = 1;

      // Example with three pages: page 0 shows only the down arrow, page 1 matches no branch and
      // keeps both defaults, page 2 shows only the up arrow.
      if ((this.currentPage == 0) && (this.currentPage != this.pageCount - 1)) {
        canUp = 0;
        canDown = 1;
      }
      else if ((this.currentPage > 1) && (this.currentPage != this.pageCount - 1)) {
        canUp = 1;
        canDown = 1;
      }
      else if (this.currentPage == this.pageCount - 1) {
        canUp = 1;
        canDown = 0;
      }

      // The arrow half-width is the font height capped at 5 px.
      int upArrowHeight = localFont.getHeight();
      upArrowHeight = upArrowHeight > 5 ? 5 : upArrowHeight;

      // Moving p1 left by 9 px when a down arrow is drawn puts the two arrows side by side: the up
      // arrow is centred at p1 - h and the down arrow at p1 + h. Example: width 128, h = 5, both
      // arrows: p1 = 55, so the up arrow spans x 45-55 and the down arrow 55-65.
      int p1 = getWidth() / 2 - (canDown !=0 ?  9 : 0);
      int p2 = getHeight() - 13 - upArrowHeight;
      g1.setColor(BLACK_COLOR);
      if (canUp != 0)
        for (int i2 = upArrowHeight; i2 >= 0; i2--)
          g1.drawLine(p1 - i2 - upArrowHeight, p2 + i2 - 6, p1 + i2 - upArrowHeight, p2 + i2 - 6);
      if (canDown != 0)
        for (int i2 = upArrowHeight; i2 >= 0; i2--)
          g1.drawLine(p1 - i2 + upArrowHeight, p2 - i2 + 0, p1 + i2 + upArrowHeight, p2 - i2 + 0);
    }
    catch (Exception localException)
    {
    }
  }

  public void loadPositionImage(int positionId) {
    try {
      // The file index is positionId - 1, so item 1 loads /positions/0.png; on failure
      // positionImage keeps its previous value, which keyPressed has set to null.
      this.positionImage = Image.createImage("/positions/" + (positionId - 1) + ".png");
    } catch (Exception e1) {
    }
  }

  // Reads a count byte followed by that many strings, split into pages of 8 lines.
  public void readLines(int startOffset, int mode) {
    try {
      this.currentPage = 0;
      int lineCount = 0;
      int partialPage = 0;
      InputStream inputStream = getClass().getResourceAsStream("/text/" + language);

      DataInputStream dis = new DataInputStream(inputStream);
      // Offsets count from the start of the language file, past the menu text block that run reads
      // from the same file.
      dis.skipBytes(startOffset);

      // readByte is signed, so the line count has to stay within 0-127.
      lineCount = dis.readByte();

      this.lineHeight = 10;
      int perPage = 8;

      // Example: 19 lines give 2 full pages plus a partial one, so pageCount is 3 and pages hold
      // 8, 8 and 3 lines, perPage shrinking to 3 for the last.
      partialPage = lineCount % perPage != 0 ? 1 : 0;
      this.pageCount = (byte)(lineCount / perPage + partialPage);
      this.pages = new String[lineCount / perPage + partialPage][];

      int page = 0;
      while (lineCount >= 1) {
        if (lineCount < perPage) {
          perPage = lineCount;
        }
        this.pages[page] = new String[perPage];
        for (int i = 0; i < perPage; i++) {
          this.pages[page][i] = dis.readUTF();
        }
        page++;
        lineCount -= perPage;
      }

      dis.close();
    } catch (Exception localException) {
      System.out.println("Error Reading About");
    }
  }

  // Reads one string and word-wraps it into pages of lines that fit the given width.
  public void wrapText(int startOffset, int mode)
  {
    try {
      this.currentPage = 0;
      String text = "";
      Font font = Font.getFont(0, 0, 8);

      // Memory is reclaimed before the text and line list are built.
      System.gc();

      Vector lines = new Vector();
      InputStream inputStream = getClass().getResourceAsStream("/text/" + language);
      DataInputStream dataInputStream = new DataInputStream(inputStream);
      int maxWidth;
      // Mode 4 (text page) and mode 7 (about page) wrap to a fixed 68 px column. The other modes
      // use the screen width less 12 px.
      if ((mode == 4) || (mode == 7)) {
        maxWidth = 68;
        dataInputStream.skipBytes(startOffset);
        text = dataInputStream.readUTF();
      }
      else {
        maxWidth = screenWidth - 12;

        dataInputStream.skipBytes(startOffset);
        text = dataInputStream.readUTF();
      }
      // The text is closed with a space, so that its last word is wrapped like the others.
      text = text.trim() + " ";

      // startIndex marks the start of the line being built, endIndex the end of the words already
      // accepted for it (including their trailing space), and spaceIndex the next space at or
      // after endIndex.
      int startIndex = 0; int endIndex = 0; int spaceIndex = 0;
      do {
        spaceIndex = text.indexOf(' ', endIndex);
        // With no space left, the accepted remainder becomes the last line unless it is blank; it
        // is added without trim.
        if ((spaceIndex == -1) && (!text.substring(startIndex, endIndex).trim().equals("")))
        {
          lines.addElement(text.substring(startIndex, endIndex)); }
        if (spaceIndex == -1) break;
        // A word is accepted when the line up to the next space is still narrower than maxWidth;
        // endIndex then moves past that space.
        if (font.stringWidth(text.substring(startIndex, spaceIndex)) < maxWidth)
        {
          endIndex = spaceIndex + 1;
        }
        // On overflow the accepted words become a line and the rejected word is measured again as
        // the start of the next line. Example: with maxWidth 68, if "The quick" fits but "The
        // quick brown" does not, "The quick" is added and startIndex moves to "brown".
        if (font.stringWidth(text.substring(startIndex, spaceIndex)) >= maxWidth)
        {
          // endIndex still equal to startIndex means a single word is wider than the line, so it
          // is cut by characters.
          if (endIndex == startIndex)
          {
            endIndex = spaceIndex;
            // Stops one character short of the longest piece that fits; the step after adds it.
            while ((endIndex > startIndex) && (font.stringWidth(text.substring(startIndex, endIndex + 1)) > maxWidth)) {
              endIndex--;
            }
            // When even one character is too wide, the loop ends at startIndex and this step still
            // takes that character, so each cut consumes at least one and the outer loop always
            // advances.
            endIndex++;
          }

          lines.addElement(text.substring(startIndex, endIndex)
            .trim());

          startIndex = endIndex;
        }
      }
      while (spaceIndex != -1);

      Enumeration lineEnum = lines.elements();

      int remaining = lines.size();
      this.lineHeight = 10;

      int perPage = 0;
      // Lines per page: 10 for the about, text and scroll pages, and 7 for item texts (mode 11),
      // which the position text draws from below y = 70.
      if (mode == 7)
        perPage = 10;
      else if ((mode == 4) || (mode == 5))
        perPage = 10;
      else {
        perPage = 7;
      }

      // Example: 23 item-text lines at 7 per page give pageCount 4, filled with 7, 7, 7 and 2
      // lines.
      int partialPage = 0;
      partialPage = remaining % perPage != 0 ? 1 : 0;
      this.pageCount = (byte)(remaining / perPage + partialPage);

      int pageTotal = remaining / perPage + partialPage;
      // The old pages are dropped before the new array is allocated, so both are not held at once.
      this.pages = null;
      System.gc();
      this.pages = new String[pageTotal][];
      int page = 0;
      while (lineEnum.hasMoreElements()) {
        if (remaining < perPage) {
          perPage = remaining;
        }
        this.pages[page] = new String[perPage];
        for (int i = 0; i < perPage; i++) {
          this.pages[page][i] = ((String)lineEnum.nextElement());
        }
        page++;

        remaining -= perPage;
      }

      dataInputStream.close();
      inputStream = null;
      System.gc();
    } catch (Exception localException) {
      localException.printStackTrace();
      System.out.println("temp string " + localException);
    }
  }

  public void drawQuitPrompt(Graphics g1) {
    g1.setClip(0, 0, screenWidth, screenHeight);
    g1.drawImage(this.frameImage, screenWidth / 2, screenHeight / 2, 2 | 1);
    g1.drawImage(this.interfaceImage, screenWidth / 2, screenHeight / 2, 
      2 | 1);

    Font localFont = Font.getFont(0, 0, 8);
    g1.setFont(localFont);

    // Two message lines sit above the screen centre, one font height apart plus 4 px; there is no
    // try here, so failures fall to paint's catch.
    drawText(menuTexts[1][7], 
      screenWidth / 2 - 16, 
      screenHeight / 2 - 2 * localFont.getHeight() - 4, 
      g1, 3, 1);
    drawText(menuTexts[1][8], 
      screenWidth / 2 - 16, 
      screenHeight / 2 - 1 * localFont.getHeight(), 
      g1, 3, 1);
    g1.setFont(Font.getFont(0, 0, 8));
    // menuTexts[1][9] bottom-left and menuTexts[1][10] bottom-right, matching keyPressed where key
    // -6 exits and -7 returns to the main menu; each is edged black then white.
    drawText(menuTexts[1][9], 
      4, 
      screenHeight - 5, 
      g1, 1, 1);
    drawText(menuTexts[1][10], 
      screenWidth - 2, 
      screenHeight - 5, 
      g1, 2, 
      1);

    drawText(menuTexts[1][9], 
      3, 
      screenHeight - 5, 
      g1, 1, 2);
    drawText(menuTexts[1][10], 
      screenWidth - 3, 
      screenHeight - 5, 
      g1, 2, 
      2);
  }

  public void drawScrollPage(Graphics g1) {
    try {
      g1.setClip(0, 0, screenWidth, screenHeight);
      g1.drawImage(this.frameImage, screenWidth / 2, screenHeight / 2, 2 | 1);
      g1.drawImage(this.interfaceImage, screenWidth / 2, screenHeight / 2, 2 | 1);

      g1.setFont(Font.getFont(0, 1, 8));
      // The heading is the label of the third main menu entry, which opens this page.
      drawText(menuTexts[0][2], 45, 17, g1, 3, 5);

      g1.setFont(Font.getFont(0, 0, 8));

      // This page spaces its lines 14 px apart (lineHeight + 4), starting at y = 27.
      for (int i1 = 0; i1 < this.pages[this.currentPage].length; i1++) {
        drawText(this.pages[this.currentPage][i1], 
          10, 
          27 + i1 * (this.lineHeight + 4), 
          g1, 4, 1);
      }

      Font localFont = Font.getFont(0, 0, 8);
      int canUp = 1; int canDown = 1;

      // Unlike drawTextPage, a single page shows no arrows; page 1 of a longer text matches no
      // branch and keeps both arrows.
      if ((this.currentPage == 0) && (this.currentPage != this.pageCount - 1)) {
        canUp = 0;
        canDown = 1;
      }
      else if ((this.currentPage == 0) && (this.currentPage == this.pageCount - 1)) {
        canUp = 0;
        canDown = 0;
      }
      else if ((this.currentPage > 1) && (this.currentPage != this.pageCount - 1)) {
        canUp = 1;
        canDown = 1;
      }
      else if (this.currentPage >= this.pageCount - 1) {
        canUp = 1;
        canDown = 0;
      }
      int upArrowHeight = localFont.getHeight();
      upArrowHeight = upArrowHeight > 5 ? 5 : upArrowHeight;

      // The arrow pair shifts 6 px left when a down arrow is drawn, 3 px less than on the text
      // page.
      int p1 = getWidth() / 2 - (canDown !=0 ?  6 : 0);
      int p2 = getHeight() - 13 - upArrowHeight;
      g1.setColor(BLACK_COLOR);
      if (canUp !=0)
        for (int i2 = upArrowHeight; i2 >= 0; i2--)
          g1.drawLine(p1 - i2 - upArrowHeight, p2 + i2 - 6, p1 + i2 - upArrowHeight, p2 + i2 - 6);
      if (canDown !=0)
        for (int i2 = upArrowHeight; i2 >= 0; i2--)
          g1.drawLine(p1 - i2 + upArrowHeight, p2 - i2 + 0, p1 + i2 + upArrowHeight, p2 - i2 + 0);
      drawText(menuTexts[1][1], 4, screenHeight - 4, g1, 1, 1);
      drawText(menuTexts[1][1], 3, screenHeight - 4, g1, 1, 2);
    } catch (Exception localException) {
    }
  }

  public void drawPositionText(Graphics g1) {
    try {
      g1.setColor(WHITE_COLOR);
      // A white panel covers the screen from y = 65 down, and the lines start at y = 74, 10 px
      // apart, over whatever the start prompt left above it.
      g1.fillRect(0, 65, screenWidth, screenHeight);

      g1.setFont(Font.getFont(0, 0, 8));

      for (int i1 = 0; i1 < this.pages[this.currentPage].length; i1++) {
        drawText(this.pages[this.currentPage][i1], 
          4, 70 + (i1 * this.lineHeight + 4), g1, 4, 
          1);
      }

      Font localFont = Font.getFont(0, 0, 8);
      int canUp = 1; int canDown = 1;

      // Here page 0 shows a down arrow only when there is more than one page, and any middle page
      // shows both.
      if (this.currentPage == 0) {
        canUp = 0;
        canDown = this.pageCount > 1 ? 1 : 0;
      }
      else if ((this.currentPage > 0) && (this.currentPage != this.pageCount - 1)) {
        canUp = 1;
        canDown = 1;
      }
      else if (this.currentPage == this.pageCount - 1) {
        canUp = 1;
        canDown = 0;
      }
      int upArrowHeight = localFont.getHeight();
      upArrowHeight = upArrowHeight > 5 ? 5 : upArrowHeight;

      // The arrows sit at the bottom centre, the up arrow h px left of centre and the down arrow h
      // px right.
      int p1 = getWidth() / 2;
      int p2 = getHeight() - upArrowHeight;
      g1.setColor(BLACK_COLOR);

      if (canUp !=0)
        for (int i2 = upArrowHeight; i2 >= 0; i2--)
          g1.drawLine(p1 - i2 - upArrowHeight, p2 + i2 - 6, p1 + i2 - upArrowHeight, p2 + i2 - 6);
      if (canDown !=0)
        for (int i2 = upArrowHeight; i2 >= 0; i2--)
          g1.drawLine(p1 - i2 + upArrowHeight, p2 - i2 + 0, p1 + i2 + upArrowHeight, p2 - i2 + 0);
      // Only menuTexts[1][1] is drawn, black with no white pass, matching key -6 which returns to
      // the start prompt.
      drawText(menuTexts[1][1], 3, screenHeight - 4, g1, 1, 1);

      g1.setClip(0, 0, screenWidth, screenHeight);
    } catch (Exception localException) {
    }
  }

  public void drawLoadingDots(Graphics g1) {
    try {
      g1.setColor(BLACK_COLOR);
      g1.fillRect(0, 0, screenWidth, screenHeight);
      Font localFont = Font.getFont(0, 0, 8);
      g1.setFont(localFont);
      // dotCounter modulo 4 appends 0 to 3 dots; x is computed from the width of the bare label so
      // the text does not shift as dots are added.
      if (this.dotCounter % 4 == 0)
        drawText(menuTexts[1][6], screenWidth / 2 - localFont.stringWidth(menuTexts[1][6]) / 2, screenHeight / 2 - localFont.getHeight(), g1, 4, 
          2);
      else if (this.dotCounter % 4 == 1)
        drawText(menuTexts[1][6] + ".", screenWidth / 2 - localFont.stringWidth(menuTexts[1][6]) / 2, screenHeight / 2 - localFont.getHeight(), 
          g1, 4, 2);
      else if (this.dotCounter % 4 == 2)
        drawText(menuTexts[1][6] + "..", screenWidth / 2 - localFont.stringWidth(menuTexts[1][6]) / 2, screenHeight / 2 - localFont.getHeight(), 
          g1, 4, 2);
      else if (this.dotCounter % 4 == 3) {
        drawText(menuTexts[1][6] + "...", screenWidth / 2 - localFont.stringWidth(menuTexts[1][6]) / 2, screenHeight / 2 - localFont.getHeight(), 
          g1, 4, 2);
      }

      // After 30 paints the counter resets and the screen moves to the start prompt, whether or
      // not the item's text has finished loading.
      this.dotCounter++;
      this.loadFlag = 0;
      if (this.dotCounter == 30) {
        this.loadFlag = 1;
        this.dotCounter = 0;
        screenState = STATE_START_PROMPT;
      }
    }
    catch (Exception localException)
    {
    }
  }

  /**
   * colorIndex 1-6 picks black, white, red, DARK_RED_COLOR, BROWN_COLOR or HIGHLIGHT_COLOR,
   * and any other value keeps the current colour. anchorFlag 1-4 picks the anchor, and any other
   * value draws nothing. The clip is reset to the full screen for every string.
   */
  public void drawText(String text, int textX, int textY, Graphics g1, int anchorFlag, int colorIndex)
  {
    g1.setClip(0, 0, screenWidth, screenHeight);
    try {
      switch (colorIndex) {
      case 1:
        g1.setColor(BLACK_COLOR);
        break;
      case 2:
        g1.setColor(WHITE_COLOR);
        break;
      case 3:
        g1.setColor(RED_COLOR);
        break;
      case 4:
        g1.setColor(DARK_RED_COLOR);
        break;
      case 5:
        g1.setColor(BROWN_COLOR);
        break;
      case 6:
        g1.setColor(HIGHLIGHT_COLOR);
      }

      // The anchors are Graphics constants: 36 is BOTTOM|LEFT, 40 BOTTOM|RIGHT, 17 TOP|HCENTER and
      // 20 TOP|LEFT.
      switch (anchorFlag) {
      case 1:
        g1.drawString(text, textX, textY, 36);
        break;
      case 2:
        g1.drawString(text, textX, textY, 40);
        break;
      case 3:
        g1.drawString(text, textX, textY, 17);
        break;
      case 4:
        g1.drawString(text, textX, textY, 20);
      }
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
      System.out.println("Problem in displaying string");
    }
  }

  public void keyPressed(int keyCode)
  {
    lastKeyCode = keyCode;

    // Codes at or above KEY_NUM1 (digits 1-9 and higher) are dropped; negative device codes,
    // KEY_NUM0, star and pound continue.
    if (keyCode >= KEY_NUM1)
    {
      return;
    }

    int gameAction = 0;
    try {
      // getGameAction throws for an invalid key code; gameAction then stays 0 and only the key
      // code tests below can match.
      gameAction = getGameAction(keyCode);
    }
    catch (Exception localException)
    {
    }

    // All keys are ignored while the loading dots run, and on the start prompt until it has been
    // drawn.
    if ((screenState == STATE_LOADING_DOTS) || ((screenState == STATE_START_PROMPT) && (!promptReady))) {
      return;
    }

    try
    {
      switch (screenState) {
      case STATE_LANGUAGE_MENU:
        // The selection wraps at both ends.
        if (gameAction == UP) {
          if (selectedIndex == 1)
            selectedIndex = (byte)languageNames.length;
          else
            selectedIndex -= 1;
        }
        else if (gameAction == DOWN) {
          if (selectedIndex < languageNames.length)
            selectedIndex += 1;
          else
            selectedIndex = 1;
        }
        else if (keyCode == -7) {
          // The loading screen that follows reads /text/<language>; menuTexts is loaded only while
          // null, so a later choice would not reload it.
          language = (byte)(selectedIndex - 1);
          screenState = STATE_LOADING;
        }
        break;
      default:
        break;
      case STATE_SPLASH:
        if (keyCode == -7) {
          selectedIndex = 1;
          screenState = STATE_MAIN_MENU;

          // The title image is released because only the splash draws it.
          this.titleImage = null;
          System.gc();
        }
        break;
      case STATE_MAIN_MENU:
        if (gameAction == UP) {
          if (selectedIndex > 1)
            selectedIndex -= 1;
          else
            selectedIndex = 4;
        }
        else if (gameAction == DOWN) {
          if (selectedIndex < 4)
            selectedIndex += 1;
          else
            selectedIndex = 1;
        }
        else if (keyCode == -7) {
          if (selectedIndex == 1) {
            // Each main menu entry loads its page from the tail of textOffsets: length-2 is the
            // about page, length-3 the text page, length-1 the scroll page. Pages are built before
            // screenState changes, so the next paint of the new screen finds them ready.
            wrapText(textOffsets[language][(textOffsets[language].length - 2)], 7);
            this.currentPage = 0;
            selectedIndex = 1;
            screenState = STATE_ABOUT_PAGE;
          }
          else if (selectedIndex == 2) {
            wrapText(textOffsets[language][(textOffsets[language].length - 3)], 4);
            this.currentPage = 0;
            screenState = STATE_TEXT_PAGE;
          }
          else if (selectedIndex == 3) {
            readLines(textOffsets[language][(textOffsets[language].length - 1)], 5);
            this.currentPage = 0;
            screenState = STATE_SCROLL_PAGE;
          }
          else if (selectedIndex == 4) {
            screenState = STATE_QUIT_PROMPT;
          }
          // Reset after every choice; the text, scroll and quit screens later return with their
          // own entry (2, 3, 4) highlighted.
          selectedIndex = 1;
        }
        break;
      case STATE_TEXT_PAGE:
        // Paging clamps at both ends; key -6 returns to the main menu with this screen's entry
        // highlighted.
        if (gameAction == DOWN) {
          if (this.currentPage < this.pageCount - 1)
            this.currentPage += 1;
        }
        else if (gameAction == UP) {
          if (this.currentPage > 0)
            this.currentPage -= 1;
        }
        else if (keyCode == -6) {
          screenState = STATE_MAIN_MENU;
          this.currentPage = 0;
          selectedIndex = 2;
        }
        break;
      case STATE_SCROLL_PAGE:
        if (gameAction == DOWN) {
          if (this.currentPage < this.pageCount - 1)
            this.currentPage += 1;
        }
        else if (gameAction == UP) {
          if (this.currentPage > 0)
            this.currentPage -= 1;
        }
        else if (keyCode == -6) {
          screenState = STATE_MAIN_MENU;
          this.currentPage = 0;
          selectedIndex = 3;
        }
        break;
      case STATE_QUIT_PROMPT:
        if (keyCode == -6) {
          // Key -6 ends the application through the midlet; key -7 returns to the menu with the
          // quit entry highlighted.
          this.midlet.exitApp();
        }
        else if (keyCode == -7) {
          selectedIndex = 4;
          screenState = STATE_MAIN_MENU;
        }
        break;
      case STATE_ABOUT_PAGE:
        if (keyCode == -7) {
          // Key -7 pages forward and on the last page opens the item list at its first half; key
          // -6 jumps straight to the list from any page but the last.
          if (this.currentPage < this.pageCount - 1) {
            if (this.currentPage < this.pageCount - 1) {
              this.currentPage += 1;
            }
          }
          else if (this.currentPage == this.pageCount - 1) {
            screenState = STATE_ITEM_LIST;
            selectedIndex = 1;
            pageStart = 0;
            pageEnd = 7;
          }
        }
        else if ((keyCode == -6) && 
          (this.currentPage != this.pageCount - 1)) {
          screenState = STATE_ITEM_LIST;
          selectedIndex = 1;
          pageStart = 0;
          pageEnd = 7;
        }
        break;
      case STATE_ITEM_LIST:
        // The cursor wraps between 1 and 14, and the visible half follows it: 1-7 shows items 0-6,
        // 8-14 shows items 7-13. Example: UP from 1 gives 14 and pageStart 7.
        if (gameAction == UP) {
          if (selectedIndex > 1) {
            selectedIndex -= 1;
          }
          else
            selectedIndex = 14;
          if (selectedIndex <= 7) {
            pageStart = 0;
            pageEnd = 7;
          }
          else {
            pageStart = 7;
            pageEnd = 14;
          }
        }
        else if (gameAction == DOWN) {
          if (selectedIndex < 14) {
            selectedIndex += 1;
          }
          else
            selectedIndex = 1;
          if (selectedIndex <= 7) {
            pageStart = 0;
            pageEnd = 7;
          }
          else {
            pageStart = 7;
            pageEnd = 14;
          }
        }
        else if (keyCode == -7) {
          // The dots screen is set and painted at once, before the image and text load on this
          // thread, so it shows while they load; the paint also returns loadFlag to 0.
          this.loadFlag = 1;
          this.positionImage = null;
          System.gc();
          screenState = STATE_LOADING_DOTS;
          repaint();
          serviceRepaints();
          loadPositionImage(selectedIndex);
          // The item's text offset is entry selectedIndex - 1 among the first fourteen offsets of
          // the language.
          wrapText(textOffsets[language][(selectedIndex - 1)], 11);
          this.currentPage = 0;
          // Keeps the start prompt deaf to keys until drawStartPrompt has shown the new image.
          promptReady = false;
        }
        else if (keyCode == -6) {
          selectedIndex = 1;
          screenState = STATE_MAIN_MENU;
        }
        break;
      case STATE_POSITION_TEXT:
        if (gameAction == DOWN) {
          if (this.currentPage < this.pageCount - 1) {
            this.currentPage += 1;
          }
        }
        else if (gameAction == UP) {
          if (this.currentPage > 0)
            this.currentPage -= 1;
        }
        else if (keyCode == -6) {
          screenState = STATE_START_PROMPT;
        }
        break;
      case STATE_START_PROMPT:
        if (keyCode == -6) {
          // Returning keeps selectedIndex and the list half, so the chosen item stays highlighted.
          screenState = STATE_ITEM_LIST;
          simpleLabels = false;
          this.currentPage = 0;
        }
        else if (keyCode == -7) {
          screenState = STATE_POSITION_TEXT;
        }
        break;
      }
    }
    catch (Exception localException)
    {
    }
  }

  public void keyReleased(int keyCode) {
    try {
      this.keyState = 0;
    } catch (Exception localException) {
    }
  }

  public void run() {
    while (true) {
      try {
        // The start prompt (11) and the position text (9) only refresh after a 110 ms pause.
        if ((screenState != STATE_START_PROMPT) && (screenState != STATE_POSITION_TEXT))
        {
          // With loadFlag 1 on the dots screen, and on the language menu, splash, main menu, list
          // and page screens, no branch sleeps, so those states repaint in a tight loop.
          if ((this.loadFlag == 0) && (screenState == STATE_LOADING_DOTS)) {
            Thread.sleep(100L);
          }
          else if (screenState == STATE_LOADING) {
            // loadProgress steps by 4 on each paint, and a paint the system asks for between two
            // passes raises it too, so the texts load on the first pass that finds 20 or more.
            Thread.sleep(100L);

            // Texts and the interface image are loaded once while the progress bar runs.
            if ((loadProgress >= 20) && (menuTexts == null)) {
              InputStream inputStream = getClass().getResourceAsStream("/text/" + language);

              DataInputStream dataInputStream = new DataInputStream(inputStream);
              // The file starts with a signed group-count byte, then for each group a string-count
              // byte followed by that many UTF strings.
              menuTexts = new String[dataInputStream.readByte()][];
              for (int i = 0; i < menuTexts.length; i++) {
                menuTexts[i] = new String[dataInputStream.readByte()];
                for (int j = 0; j < menuTexts[i].length; j++) {
                  menuTexts[i][j] = dataInputStream.readUTF();
                }
              }
              dataInputStream.close();
              try
              {
                this.interfaceImage = Image.createImage("/interface.png");
              }
              catch (Exception localException) {
              }
            }
          }
        }
        else {
          Thread.sleep(110L);
        }
      }
      catch (Exception localException1) {
      }
      // Every pass forces a synchronous paint, so the paint rate sets the pace of loadProgress and
      // dotCounter.
      repaint();
      serviceRepaints();
    }
  }
}
