/*
 * Runs a complete menu front end as one state machine, held in the static byte state, on a
 * full-screen Nokia canvas. paint draws the screen for the current state, keyPressed moves between
 * states, and a worker thread running run repaints in an endless loop. The flow goes from a
 * language choice through a loading bar and a title screen to a four-entry main menu. Those
 * entries open paged text, an info page, a help list or a quit prompt, and the paged text leads on
 * to a fourteen-entry list whose entries show animated dots, then a prompt with a picture, then
 * paged text. All strings come from the resource /text/<languageIndex>: run reads its label groups
 * into texts once, and wrapText and loadTextLines read longer passages at the byte offsets in
 * textOffsets into the pages of wrappedLines, which rowIndex walks through.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import java.io.DataInputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Serves both as the canvas and as the body of its own worker thread, which the constructor
 * starts.
 */
class MenuCanvas extends FullCanvas implements Runnable {
    /**
     * Screen size is read once in the constructor, and almost every layout below is computed from
     * these two values.
     */
    public static int screenWidth;
    public static int screenHeight;
    int spare;
    byte keyState;
    /**
     * Shared backdrop of the later screens, loaded by run while the loading bar is shown.
     */
    Image bgImage;
    /**
     * Picture for the chosen list entry, loaded by loadPositionImage and drawn by drawPrompt at
     * the bottom-left corner.
     */
    Image positionImage;
    /**
     * Shown by the loading bar and released once the bar completes.
     */
    Image logoImage;
    /**
     * Drawn by the title screen and released when its right soft key opens the main menu.
     */
    Image titleImage;
    /**
     * Screen being shown: 0 language list, 1 loading bar, 2 title, 3 main menu, 4 info text, 5
     * help list, 6 quit prompt, 7 paged text, 8 entry list, 9 position text, 10 loading dots, 11
     * prompt with picture.
     */
    static byte state;
    /**
     * Set by drawPrompt once it has painted, and cleared when a list entry is chosen. keyPressed
     * ignores keys in state 11 until it is set, so the prompt cannot be left before it has
     * appeared.
     */
    public static boolean flagReady;
    /**
     * Selects the one-label layout in drawPrompt; the code here only ever sets it to false.
     */
    public static boolean singleButton;
    /**
     * Raw code of the most recent key press, stored before keyPressed filters anything.
     */
    public static int lastKey;
    /**
     * Width in pixels of the red part of the loading bar. drawLoading adds 4 per frame and moves
     * on once it reaches 100.
     */
    public static short loadProgress;
    /**
     * Owning MIDlet, used here only to exit from the quit prompt.
     */
    KSMidlet midlet;
    /**
     * One-based cursor shared by every list: 1 to languageNames.length on the language screen, 1
     * to 4 on the main menu and 1 to 14 on the entry list. Code that leaves a screen sets it for
     * the next one.
     */
    static byte selection;
    /**
     * Worker thread running run, started once by the constructor.
     */
    Thread worker;
    /**
     * Horizontal shift of the entry-list column: 10 pixels for the third language and 0 otherwise,
     * recomputed on each paint of that list.
     */
    static byte offsetX;
    public static String[] languageNames;
    public static String[] buttonLabels;
    /**
     * One row of 17 absolute byte offsets into /text/<n> per language, in languageNames order.
     * Entries 0 to 13 hold the text for list entries 1 to 14, entry 14 the info text, 15 the paged
     * text and 16 the help lines.
     */
    public static short[][] textOffsets;
    public static byte languageIndex;
    /**
     * Label groups read by run: texts[0] holds the four main-menu labels, texts[1] the soft-key
     * and prompt labels, and texts[2] the fourteen list labels. It stays null until run loads it
     * during the loading bar.
     */
    public static String[][] texts;
    /**
     * Half-open window of texts[2] indices that drawMenuList shows, either 0 to 7 or 7 to 14.
     */
    public static int pageStart;
    public static int pageEnd;
    boolean flag;
    /**
     * Nokia drawing wrapper, fetched again by paint on every frame so that it always wraps the
     * Graphics being painted.
     */
    static DirectGraphics directGraphics;
    /**
     * Index of the page of wrappedLines on screen. The loaders reset it to 0, and the scroll keys
     * keep it between 0 and pageCount - 1.
     */
    private byte rowIndex;
    /**
     * Number of pages in wrappedLines, stored as a byte.
     */
    private byte pageCount;
    /**
     * Row pitch for paged text: the font height plus 3. Each loader sets it before it sizes the
     * pages.
     */
    int lineHeight;
    /**
     * Current text split into pages of lines. Each loader replaces it, and the page screens index
     * it with rowIndex.
     */
    private String[][] wrappedLines;
    /**
     * Frame counter of the dots animation. Its value modulo 4 gives 0 to 3 dots; at 30 it resets
     * and the prompt follows.
     */
    int animTick;
    /**
     * While this is 0 in state 10, the worker sleeps 100 ms between frames. keyPressed sets it to
     * 1 when a list entry is picked, drawLoadingDots clears it on each frame, and it is set again
     * when the animation ends.
     */
    int needsRedraw;

    /**
     * Stores the owner, reads the screen size and loads the logo and title pictures. It then
     * starts on the language screen with the first entry selected and starts the worker thread. An
     * exception from either picture skips every later step, including the thread start.
     */
    public MenuCanvas(final KSMidlet midlet) {
        this.spare = 0;
        this.keyState = 0;
        this.bgImage = null;
        this.positionImage = null;
        this.logoImage = null;
        this.titleImage = null;
        this.flag = false;
        this.lineHeight = 0;
        this.wrappedLines = null;
        this.animTick = 0;
        this.needsRedraw = 0;
        try {
            this.midlet = midlet;
            MenuCanvas.screenWidth = this.getWidth();
            MenuCanvas.screenHeight = this.getHeight();
            if (this.logoImage == null) {
                this.logoImage = Image.createImage("/logo.png");
            }
            if (this.titleImage == null) {
                this.titleImage = Image.createImage("/title.png");
            }
            MenuCanvas.state = 0;
            MenuCanvas.selection = 1;
            // The worker loop drives all frames, so the loading bar only advances after this
            // start.
            this.worker = new Thread(this);
            this.worker.start();
        }
        catch (Exception ex) {}
    }

    /**
     * Dispatches to the drawer for the current state; a state outside 0 to 11 draws nothing. An
     * exception from a drawer is swallowed, which leaves that frame partly drawn.
     */
    public void paint(final Graphics graphics) {
        MenuCanvas.directGraphics = DirectUtils.getDirectGraphics(graphics);
        try {
            switch (MenuCanvas.state) {
                case 0: {
                    this.drawLanguageMenu(graphics);
                    break;
                }
                case 1: {
                    this.drawLoading(graphics);
                    break;
                }
                case 2: {
                    this.drawTitle(graphics);
                    break;
                }
                case 3: {
                    this.drawMainMenu(graphics);
                    break;
                }
                case 4: {
                    this.drawInfoPage(graphics);
                    break;
                }
                case 5: {
                    this.drawHelpPage(graphics);
                    break;
                }
                case 6: {
                    this.drawQuitPrompt(graphics);
                    break;
                }
                case 7: {
                    this.drawTextPage(graphics);
                    break;
                }
                case 8: {
                    this.drawMenuList(graphics);
                    break;
                }
                case 9: {
                    this.drawPositionText(graphics);
                    break;
                }
                case 10: {
                    this.drawLoadingDots(graphics);
                    break;
                }
                case 11: {
                    this.drawPrompt(graphics);
                    break;
                }
            }
        }
        catch (Exception ex) {}
    }

    @Override
    protected void hideNotify() {
        // Leaving or returning to the canvas while the position text is shown falls back to the
        // prompt. The frame is painted at once.
        if (MenuCanvas.state == 9) {
            MenuCanvas.state = 11;
            this.repaint();
            this.serviceRepaints();
        }
        // Gives other threads, such as the worker, a turn after the change.
        Thread.yield();
    }

    @Override
    protected void showNotify() {
        if (MenuCanvas.state == 9) {
            MenuCanvas.state = 11;
            this.repaint();
            this.serviceRepaints();
        }
        Thread.yield();
    }

    /**
     * Draws the language names one per 20-pixel row, centred, with the selected name in red and
     * the rest in white. With four names the rows sit at y 20, 40, 60 and 80.
     */
    public void drawLanguageMenu(final Graphics graphics) {
        graphics.setColor(0, 0, 0);
        graphics.fillRect(0, 0, MenuCanvas.screenWidth, MenuCanvas.screenHeight);
        for (int i = 1; i <= MenuCanvas.languageNames.length; ++i) {
            if (i == MenuCanvas.selection) {
                this.drawText(MenuCanvas.languageNames[i - 1], MenuCanvas.screenWidth / 2, 0 + i * 20, graphics, 3, 3);
            }
            else {
                this.drawText(MenuCanvas.languageNames[i - 1], MenuCanvas.screenWidth / 2, 0 + i * 20, graphics, 3, 2);
            }
        }
        // The soft-key label is picked by the cursor, so it appears in the language under it.
        // buttonLabels therefore needs as many entries as languageNames.
        this.drawText(MenuCanvas.buttonLabels[MenuCanvas.selection - 1], MenuCanvas.screenWidth - 2, MenuCanvas.screenHeight - 2, graphics, 2, 2);
    }

    /**
     * Draws the logo and a progress bar whose red fill grows by 4 pixels per call. Starting from
     * 0, 25 calls reach 100 and switch to the title screen.
     */
    public void drawLoading(final Graphics graphics) {
        graphics.setColor(0, 0, 0);
        graphics.fillRect(0, 0, MenuCanvas.screenWidth, MenuCanvas.screenHeight);
        graphics.drawImage(this.logoImage, MenuCanvas.screenWidth / 2, MenuCanvas.screenHeight / 2, 3);
        graphics.setColor(225, 255, 0);
        // Frame of the bar, 98 by 7 pixels, placed a quarter of the screen height plus 10 above
        // the bottom. The red fill starts 1 pixel inside it.
        graphics.fillRect((MenuCanvas.screenWidth - 100) / 2, MenuCanvas.screenHeight - MenuCanvas.screenHeight / 4 + 10, 98, 7);
        graphics.setColor(255, 0, 0);
        graphics.fillRect((MenuCanvas.screenWidth - 100) / 2 + 1, MenuCanvas.screenHeight - MenuCanvas.screenHeight / 4 + 1 + 10, MenuCanvas.loadProgress, 5);
        // On the frame that reaches 100, this paint call itself sleeps 500 ms before leaving the
        // loading screen, so the full bar stays visible. The logo is then released.
        if (MenuCanvas.loadProgress >= 100) {
            try {
                Thread.sleep(500L);
            }
            catch (Exception ex) {}
            MenuCanvas.state = 2;
            this.logoImage = null;
            System.gc();
        }
        else {
            MenuCanvas.loadProgress += 4;
        }
    }

    /**
     * Draws the title picture over a dark red fill, with a small red triangle at the bottom-right
     * corner.
     */
    public void drawTitle(final Graphics graphics) {
        try {
            graphics.setColor(117, 0, 30);
            graphics.fillRect(0, 0, MenuCanvas.screenWidth, MenuCanvas.screenHeight);
            graphics.setColor(255, 255, 255);
            graphics.setFont(Font.getFont(0, 1, 8));
            graphics.drawImage(this.titleImage, 0, 0, 20);
            final int arrowX = MenuCanvas.screenWidth - 10;
            final int arrowY = MenuCanvas.screenHeight - 5 + 0;
            graphics.setColor(255, 0, 0);
            // Rows shrink from 11 pixels wide at y = height - 10 to 1 pixel at height - 5, so the
            // triangle points down.
            for (int i = 5; i >= 0; --i) {
                graphics.drawLine(arrowX - i, arrowY - i, arrowX + i, arrowY - i);
            }
        }
        catch (Exception ex) {}
    }

    /**
     * Draws the chosen entry's picture anchored bottom-left and the two soft-key labels, then sets
     * flagReady so that keys are accepted in state 11.
     */
    public void drawPrompt(final Graphics graphics) {
        try {
            graphics.setColor(157, 74, 72);
            graphics.fillRect(0, 0, MenuCanvas.screenWidth, MenuCanvas.screenHeight);
            graphics.drawImage(this.positionImage, 0, MenuCanvas.screenHeight, 36);
            graphics.setFont(Font.getFont(0, 0, 8));
            // Two-key layout: each label is drawn in black, then in white one pixel further left,
            // which gives the white text a shadow. texts[1][0] sits over the right soft key, which
            // opens the position text, and texts[1][1] over the left one, which returns to the
            // list.
            if (!MenuCanvas.singleButton) {
                this.drawText(MenuCanvas.texts[1][0], MenuCanvas.screenWidth - 2, MenuCanvas.screenHeight - 2, graphics, 2, 1);
                this.drawText(MenuCanvas.texts[1][1], 4, MenuCanvas.screenHeight - 2, graphics, 1, 1);
                this.drawText(MenuCanvas.texts[1][0], MenuCanvas.screenWidth - 3, MenuCanvas.screenHeight - 2, graphics, 2, 2);
                this.drawText(MenuCanvas.texts[1][1], 3, MenuCanvas.screenHeight - 2, graphics, 1, 2);
            }
            else {
                // The one-key layout draws both labels once, in black, on the very bottom edge.
                this.drawText(MenuCanvas.texts[1][0], MenuCanvas.screenWidth - 2, MenuCanvas.screenHeight, graphics, 2, 1);
                this.drawText(MenuCanvas.texts[1][1], 3, MenuCanvas.screenHeight, graphics, 1, 1);
            }
            // This is set only after the drawing above succeeds, because an exception jumps
            // straight to the catch.
            MenuCanvas.flagReady = true;
        }
        catch (Exception ex) {}
    }

    /**
     * Shows one page of the paged text from state 7, with soft-key labels that depend on whether
     * more pages follow.
     */
    public void drawTextPage(final Graphics graphics) {
        try {
            graphics.setColor(117, 0, 30);
            graphics.fillRect(0, 0, MenuCanvas.screenWidth, MenuCanvas.screenHeight);
            if (this.bgImage != null) {
                graphics.drawImage(this.bgImage, 0, 0, 20);
            }
            graphics.setFont(Font.getFont(0, 0, 8));
            // Lines start 10 pixels from the top, one lineHeight apart.
            for (int i = 0; i < this.wrappedLines[this.rowIndex].length; ++i) {
                this.drawText(this.wrappedLines[this.rowIndex][i], 10, 10 + i * this.lineHeight, graphics, 4, 1);
            }
            // Before the last page, the left label texts[1][2] and the right label texts[1][3]
            // match keyPressed: there the left key skips to the list and the right key turns the
            // page. On the last page only the right key acts, leading to the list, and it is
            // labelled texts[1][4].
            if (this.rowIndex != this.pageCount - 1) {
                this.drawText(MenuCanvas.texts[1][2], 4, MenuCanvas.screenHeight - 2, graphics, 1, 1);
                this.drawText(MenuCanvas.texts[1][3], MenuCanvas.screenWidth - 2, MenuCanvas.screenHeight - 2, graphics, 2, 1);
            }
            else {
                this.drawText(MenuCanvas.texts[1][4], MenuCanvas.screenWidth - 2, MenuCanvas.screenHeight - 2, graphics, 2, 1);
            }
            // This second pass draws the same labels in white one pixel left of the black pass,
            // giving them a shadow.
            if (this.rowIndex != this.pageCount - 1) {
                this.drawText(MenuCanvas.texts[1][2], 3, MenuCanvas.screenHeight - 2, graphics, 1, 2);
                this.drawText(MenuCanvas.texts[1][3], MenuCanvas.screenWidth - 3, MenuCanvas.screenHeight - 2, graphics, 2, 2);
            }
            else {
                this.drawText(MenuCanvas.texts[1][4], MenuCanvas.screenWidth - 3, MenuCanvas.screenHeight - 2, graphics, 2, 2);
            }
        }
        catch (Exception ex) {}
    }

    /**
     * Draws seven of the fourteen list labels as a centred column, with the selected label on a
     * filled box. It also draws the labels for the left soft key (back to the main menu) and the
     * right soft key (open entry), and two black triangles that mark the list as scrollable.
     */
    public void drawMenuList(final Graphics graphics) {
        if (MenuCanvas.languageIndex == 2) {
            MenuCanvas.offsetX = 10;
        }
        else {
            MenuCanvas.offsetX = 0;
        }
        try {
            graphics.setClip(0, 0, MenuCanvas.screenWidth, MenuCanvas.screenHeight);
            graphics.setColor(117, 0, 30);
            graphics.fillRect(0, 0, MenuCanvas.screenWidth, MenuCanvas.screenHeight);
            graphics.drawImage(this.bgImage, 0, 0, 20);
            final Font font = Font.getFont(0, 0, 8);
            graphics.setFont(font);
            for (int i = MenuCanvas.pageStart; i < MenuCanvas.pageEnd; ++i) {
                if (MenuCanvas.selection - 1 == i) {
                    // The box spans the label's width plus 2 pixels on the left and runs from 2
                    // pixels above the text top to 10 below it. It is filled through
                    // DirectGraphics, which takes the fixed value as an ARGB colour.
                    final int left = MenuCanvas.screenWidth / 2 - 20 + MenuCanvas.offsetX - font.stringWidth(MenuCanvas.texts[2][i]) / 2 - 2;
                    final int right = MenuCanvas.screenWidth / 2 - 20 + MenuCanvas.offsetX + font.stringWidth(MenuCanvas.texts[2][i]) / 2;
                    // Rows are 13 pixels apart from y 20, counted within the half: indices above 6
                    // subtract 7. So index 8 (selection 9) lands on row 1 at y 33, with its box
                    // from 31 to 43.
                    final int top = 20 + 13 * ((i > 6) ? (i - 7) : i) - 2;
                    final int bottom = 20 + 13 * ((i > 6) ? (i - 7) : i) + 10;
                    final int[] xPoints = { left, right, right, left, left };
                    final int[] yPoints = { top, top, bottom, bottom, top };
                    MenuCanvas.directGraphics.fillPolygon(xPoints, 0, yPoints, 0, 5, 865665024);
                    this.drawText(MenuCanvas.texts[2][i], MenuCanvas.screenWidth / 2 - 20 + MenuCanvas.offsetX, 20 + 13 * ((i > 6) ? (i - 7) : i), graphics, 3, 1);
                }
                else {
                    this.drawText(MenuCanvas.texts[2][i], MenuCanvas.screenWidth / 2 - 20 + MenuCanvas.offsetX, 20 + 13 * ((i > 6) ? (i - 7) : i), graphics, 3, 1);
                }
            }
            this.drawText(MenuCanvas.texts[1][1], 4, MenuCanvas.screenHeight - 2, graphics, 1, 1);
            this.drawText(MenuCanvas.texts[1][5], MenuCanvas.screenWidth - 2, MenuCanvas.screenHeight - 2, graphics, 2, 1);
            this.drawText(MenuCanvas.texts[1][1], 3, MenuCanvas.screenHeight - 2, graphics, 1, 2);
            this.drawText(MenuCanvas.texts[1][5], MenuCanvas.screenWidth - 3, MenuCanvas.screenHeight - 2, graphics, 2, 2);
        }
        catch (Exception ex) {}
        // The triangles are drawn outside the try, so they appear even when the labels fail. The
        // lower one points down from height - 15 to height - 10, and the upper one points up from
        // y 4 to 9; both are centred on the column.
        final int arrowX = MenuCanvas.screenWidth / 2 - 20 + MenuCanvas.offsetX;
        final int arrowY = MenuCanvas.screenHeight - 10;
        graphics.setColor(0, 0, 0);
        for (int j = 5; j >= 0; --j) {
            graphics.drawLine(arrowX - j, arrowY - j + 0, arrowX + j, arrowY - j + 0);
        }
        final int topArrowY = 10;
        final int topArrowX = arrowX;
        for (int k = 5; k >= 0; --k) {
            graphics.drawLine(topArrowX - k, topArrowY + k - 6, topArrowX + k, topArrowY + k - 6);
        }
    }

    /**
     * Draws the four main-menu labels at y 20, 40, 60 and 80, centred 20 pixels left of the screen
     * middle. The selected label sits on a filled box from 2 pixels above to 10 below its top, and
     * the select label sits over the right soft key.
     */
    public void drawMainMenu(final Graphics graphics) {
        try {
            graphics.setColor(117, 0, 30);
            graphics.fillRect(0, 0, MenuCanvas.screenWidth, MenuCanvas.screenHeight);
            final Font font = Font.getFont(0, 0, 8);
            graphics.setFont(font);
            graphics.drawImage(this.bgImage, 0, 0, 20);
            if (MenuCanvas.selection == 1) {
                final int left = MenuCanvas.screenWidth / 2 - 20 - font.stringWidth(MenuCanvas.texts[0][0]) / 2 - 2;
                final int right = MenuCanvas.screenWidth / 2 - 20 + font.stringWidth(MenuCanvas.texts[0][0]) / 2;
                final int top = 18;
                final int bottom = 30;
                final int[] xPoints = { left, right, right, left, left };
                final int[] yPoints = { top, top, bottom, bottom, top };
                MenuCanvas.directGraphics.fillPolygon(xPoints, 0, yPoints, 0, 5, 865665024);
                this.drawText(MenuCanvas.texts[0][0], MenuCanvas.screenWidth / 2 - 20, 20, graphics, 3, 1);
            }
            else {
                graphics.setFont(Font.getFont(0, 0, 8));
                this.drawText(MenuCanvas.texts[0][0], MenuCanvas.screenWidth / 2 - 20, 20, graphics, 3, 1);
            }
            if (MenuCanvas.selection == 2) {
                final int left = MenuCanvas.screenWidth / 2 - 20 - font.stringWidth(MenuCanvas.texts[0][1]) / 2 - 2;
                final int right = MenuCanvas.screenWidth / 2 - 20 + font.stringWidth(MenuCanvas.texts[0][1]) / 2;
                final int top = 38;
                final int bottom = 50;
                final int[] xPoints = { left, right, right, left, left };
                final int[] yPoints = { top, top, bottom, bottom, top };
                MenuCanvas.directGraphics.fillPolygon(xPoints, 0, yPoints, 0, 5, 865665024);
                this.drawText(MenuCanvas.texts[0][1], MenuCanvas.screenWidth / 2 - 20, 40, graphics, 3, 1);
            }
            else {
                graphics.setFont(Font.getFont(0, 0, 8));
                this.drawText(MenuCanvas.texts[0][1], MenuCanvas.screenWidth / 2 - 20, 40, graphics, 3, 1);
            }
            if (MenuCanvas.selection == 3) {
                final int left = MenuCanvas.screenWidth / 2 - 20 - font.stringWidth(MenuCanvas.texts[0][2]) / 2 - 2;
                final int right = MenuCanvas.screenWidth / 2 - 20 + font.stringWidth(MenuCanvas.texts[0][2]) / 2;
                final int top = 58;
                final int bottom = 70;
                final int[] xPoints = { left, right, right, left, left };
                final int[] yPoints = { top, top, bottom, bottom, top };
                MenuCanvas.directGraphics.fillPolygon(xPoints, 0, yPoints, 0, 5, 865665024);
                this.drawText(MenuCanvas.texts[0][2], MenuCanvas.screenWidth / 2 - 20, 60, graphics, 3, 1);
            }
            else {
                graphics.setFont(Font.getFont(0, 0, 8));
                this.drawText(MenuCanvas.texts[0][2], MenuCanvas.screenWidth / 2 - 20, 60, graphics, 3, 1);
            }
            if (MenuCanvas.selection == 4) {
                final int left = MenuCanvas.screenWidth / 2 - 20 - font.stringWidth(MenuCanvas.texts[0][3]) / 2 - 2;
                final int right = MenuCanvas.screenWidth / 2 - 20 + font.stringWidth(MenuCanvas.texts[0][3]) / 2;
                final int top = 78;
                final int bottom = 90;
                final int[] xPoints = { left, right, right, left, left };
                final int[] yPoints = { top, top, bottom, bottom, top };
                MenuCanvas.directGraphics.fillPolygon(xPoints, 0, yPoints, 0, 5, 865665024);
                this.drawText(MenuCanvas.texts[0][3], MenuCanvas.screenWidth / 2 - 20, 80, graphics, 3, 1);
            }
            else {
                graphics.setFont(Font.getFont(0, 0, 8));
                this.drawText(MenuCanvas.texts[0][3], MenuCanvas.screenWidth / 2 - 20, 80, graphics, 3, 1);
            }
            graphics.setFont(Font.getFont(0, 0, 8));
            // The select label gets the same black-then-white shadow as on the other screens.
            this.drawText(MenuCanvas.texts[1][5], MenuCanvas.screenWidth - 2, MenuCanvas.screenHeight - 2, graphics, 2, 1);
            this.drawText(MenuCanvas.texts[1][5], MenuCanvas.screenWidth - 3, MenuCanvas.screenHeight - 2, graphics, 2, 2);
        }
        catch (Exception ex) {}
    }

    /**
     * Shows one page of the info text under a bold title, with the label for the left soft key,
     * which goes back, and triangles chosen from the page position.
     */
    public void drawInfoPage(final Graphics graphics) {
        try {
            graphics.setClip(0, 0, MenuCanvas.screenWidth, MenuCanvas.screenHeight);
            graphics.drawImage(this.bgImage, 0, 0, 20);
            graphics.setFont(Font.getFont(0, 1, 8));
            // The title is texts[0][1], the label of the main-menu entry that opens this screen.
            this.drawText(MenuCanvas.texts[0][1], 45, 7, graphics, 3, 5);
            graphics.setFont(Font.getFont(0, 0, 8));
            graphics.setColor(0, 0, 0);
            graphics.setFont(Font.getFont(0, 0, 8));
            for (int i = 0; i < this.wrappedLines[this.rowIndex].length; ++i) {
                this.drawText(this.wrappedLines[this.rowIndex][i], 10, 25 + i * this.lineHeight, graphics, 4, 1);
            }
            this.drawText(MenuCanvas.texts[1][1], 4, MenuCanvas.screenHeight - 2, graphics, 1, 1);
            this.drawText(MenuCanvas.texts[1][1], 3, MenuCanvas.screenHeight - 2, graphics, 1, 2);
            final Font font = Font.getFont(0, 0, 8);
            int showUpArrow = 1;
            int showDownArrow = 1;
            // For three pages: page 0 gets only the down triangle, page 1 matches no branch and
            // keeps both defaults, and page 2 gets only the up triangle.
            if (this.rowIndex == 0 && this.rowIndex != this.pageCount - 1) {
                showUpArrow = 0;
                showDownArrow = 1;
            }
            else if (this.rowIndex > 1 && this.rowIndex != this.pageCount - 1) {
                showUpArrow = 1;
                showDownArrow = 1;
            }
            else if (this.rowIndex == this.pageCount - 1) {
                showUpArrow = 1;
                showDownArrow = 0;
            }
            final int fontHeight = font.getHeight();
            final int arrowSize = (fontHeight > 5) ? 5 : fontHeight;
            // The pair shifts 9 pixels left when the down triangle is drawn. With a 5-pixel size
            // on a 128 by 128 screen, the up triangle is centred at x 50 over y 117 to 122 and the
            // down one at x 60 over y 118 to 123.
            final int arrowX = this.getWidth() / 2 - ((showDownArrow != 0) ? 9 : 0);
            final int arrowY = this.getHeight() - arrowSize;
            graphics.setColor(0, 0, 0);
            if (showUpArrow != 0) {
                for (int j = arrowSize; j >= 0; --j) {
                    graphics.drawLine(arrowX - j - arrowSize, arrowY + j - 6, arrowX + j - arrowSize, arrowY + j - 6);
                }
            }
            if (showDownArrow != 0) {
                for (int k = arrowSize; k >= 0; --k) {
                    graphics.drawLine(arrowX - k + arrowSize, arrowY - k + 0, arrowX + k + arrowSize, arrowY - k + 0);
                }
            }
        }
        catch (Exception ex) {}
    }

    /**
     * Loads the picture for a one-based list entry from /positions/<index - 1>.png, so entry 1
     * reads 0.png. On failure the field keeps its previous value, which the caller in keyPressed
     * has just set to null.
     */
    public void loadPositionImage(final int index) {
        try {
            this.positionImage = Image.createImage("/positions/" + (index - 1) + ".png");
        }
        catch (Exception ex) {}
    }

    /**
     * Reads ready-made lines for the help screen. At the given byte offset of
     * /text/<languageIndex> there is a count byte followed by that many UTF strings, and these are
     * split into pages.
     */
    public void loadTextLines(final int offset, final int mode) {
        try {
            this.rowIndex = 0;
            final Font font = Font.getFont(0, 0, 8);
            final DataInputStream dataInputStream = new DataInputStream(this.getClass().getResourceAsStream("/text/" + MenuCanvas.languageIndex));
            dataInputStream.skipBytes(offset);
            // readByte is signed, so the count has to stay within 0 to 127.
            int lineCount = dataInputStream.readByte();
            // lineHeight is assigned inside the expression before it is used to divide. With a
            // 12-pixel font (lineHeight 15) and a 208-pixel screen, (208 - 20 - 30) / 15 gives 10
            // lines per page.
            int perPage = (MenuCanvas.screenHeight - 20 - 2 * (this.lineHeight = font.getHeight() + 3)) / this.lineHeight;
            // Ceiling division: 23 lines at 10 per page give 2 + 1 = 3 pages.
            this.pageCount = (byte)(lineCount / perPage + ((lineCount % perPage != 0) ? 1 : 0));
            this.wrappedLines = new String[lineCount / perPage + ((lineCount % perPage != 0) ? 1 : 0)][];
            int page = 0;
            for (int i = 0; lineCount > 0; lineCount -= perPage, ++i) {
                // The last page is shortened to the lines that remain, so 23 lines fill pages of
                // 10, 10 and 3.
                if (lineCount < perPage) {
                    perPage = lineCount;
                }
                this.wrappedLines[page] = new String[perPage];
                for (int j = 0; j < perPage; ++j) {
                    this.wrappedLines[page][j] = dataInputStream.readUTF();
                }
                ++page;
            }
            dataInputStream.close();
        }
        catch (Exception ex) {}
    }

    /**
     * Reads one UTF string at the given byte offset of /text/<languageIndex> and wraps it greedily
     * into lines narrower than a width picked by mode. It then splits the lines into pages whose
     * size also depends on mode. Callers pass 7 for the paged text, 4 for the info text and 11 for
     * the position text.
     */
    public void wrapText(final int offset, final int mode) {
        try {
            this.rowIndex = 0;
            final Font font = Font.getFont(0, 0, 8);
            System.gc();
            final Vector lines = new Vector();
            final DataInputStream dataInputStream = new DataInputStream(this.getClass().getResourceAsStream("/text/" + MenuCanvas.languageIndex));
            int maxWidth;
            String text;
            // Modes 4 and 7 wrap to 68 pixels; every other mode wraps to 12 pixels less than the
            // screen width.
            if (mode != 4 && mode != 7) {
                maxWidth = MenuCanvas.screenWidth - 12;
                dataInputStream.skipBytes(offset);
                text = dataInputStream.readUTF();
            }
            else {
                maxWidth = 68;
                dataInputStream.skipBytes(offset);
                text = dataInputStream.readUTF();
            }
            // The text is closed with a space, so that its last word is wrapped like the others.
            text = text.trim() + " ";
            // lineStart marks the start of the line being built, and lineEnd the point just past
            // the last word accepted into it.
            int lineStart = 0;
            int lineEnd = 0;
            while (true) {
                // Once no space is left after lineEnd, every word has been accepted or emitted.
                // Whatever remains from lineStart is the last line, unless it is blank.
                final int spaceIndex = text.indexOf(' ', lineEnd);
                if (spaceIndex == -1 && !text.substring(lineStart, lineEnd).trim().equals("")) {
                    lines.addElement(text.substring(lineStart, lineEnd));
                }
                if (spaceIndex == -1) {
                    break;
                }
                // A line grows while the text up to the next space stays strictly narrower than
                // maxWidth. Example with 30-pixel words and 4-pixel spaces at maxWidth 68: "one
                // two" is 64 wide and is kept, "one two three" is not, so "one two" is emitted and
                // "three" starts the next line.
                if (font.stringWidth(text.substring(lineStart, spaceIndex)) < maxWidth) {
                    lineEnd = spaceIndex + 1;
                }
                if (font.stringWidth(text.substring(lineStart, spaceIndex)) < maxWidth) {
                    continue;
                }
                // a single word wider than the line: cut it at the last fitting character
                if (lineEnd == lineStart) {
                    lineEnd = spaceIndex;
                    while (lineEnd > lineStart && font.stringWidth(text.substring(lineStart, lineEnd + 1)) > maxWidth) {
                        --lineEnd;
                    }
                    // The loop stops one character short of the longest piece that fits, and this
                    // adds it. The piece keeps at least one character, so the loop always moves
                    // forward even when one glyph is wider than maxWidth.
                    ++lineEnd;
                }
                // The word that did not fit is not consumed. lineStart moves to lineEnd, and the
                // next pass measures that word again at the start of a new line.
                lines.addElement(text.substring(lineStart, lineEnd).trim());
                lineStart = lineEnd;
            }
            final Enumeration lineEnum = lines.elements();
            int remaining = lines.size();
            int perPage;
            // Pages are sized from the same font height plus 3 that the page screens use as row
            // pitch.
            this.lineHeight = font.getHeight() + 3;
            // Mode 7 reserves 4 pixels plus two rows. With lineHeight 15 on a 208-pixel screen
            // that gives (208 - 4 - 30) / 15 = 11 lines, against 10 for modes 4 and 5.
            if (mode == 7) {
                perPage = (MenuCanvas.screenHeight - 4 - 2 * this.lineHeight) / this.lineHeight;
            }
            else if (mode == 4 || mode == 5) {
                perPage = (MenuCanvas.screenHeight - 20 - 2 * this.lineHeight) / this.lineHeight;
            }
            else {
                // The position text always uses a fixed 66-pixel budget. With lineHeight 15 that is
                // 36/15 = 2, plus 1, giving 3 lines per page.
                perPage = (66 - 2 * this.lineHeight) / this.lineHeight;
                ++perPage;
            }
            // Ceiling division of the wrapped line count by the page size.
            this.pageCount = (byte)(remaining / perPage + ((remaining % perPage != 0) ? 1 : 0));
            final int pages = remaining / perPage + ((remaining % perPage != 0) ? 1 : 0);
            // The old pages are released and collected first, so they can be reclaimed before the
            // new array is allocated.
            this.wrappedLines = null;
            System.gc();
            this.wrappedLines = new String[pages][];
            int page = 0;
            while (lineEnum.hasMoreElements()) {
                // The enumeration was taken before paging, so pages fill in wrapped order and the
                // last page gets only the remaining lines.
                if (remaining < perPage) {
                    perPage = remaining;
                }
                this.wrappedLines[page] = new String[perPage];
                for (int i = 0; i < perPage; ++i) {
                    this.wrappedLines[page][i] = (String)lineEnum.nextElement();
                }
                ++page;
                remaining -= perPage;
            }
            dataInputStream.close();
            System.gc();
        }
        catch (Exception ex) {}
    }

    /**
     * Shows the quit question as two centred lines above the middle of the screen. texts[1][9]
     * sits over the left soft key, which exits, and texts[1][10] over the right one, which returns
     * to the main menu. This method has no try block, so an exception here reaches the catch in
     * paint.
     */
    public void drawQuitPrompt(final Graphics graphics) {
        graphics.setClip(0, 0, MenuCanvas.screenWidth, MenuCanvas.screenHeight);
        graphics.drawImage(this.bgImage, 0, 0, 20);
        final Font font = Font.getFont(0, 0, 8);
        graphics.setFont(font);
        this.drawText(MenuCanvas.texts[1][7], MenuCanvas.screenWidth / 2 - 16, MenuCanvas.screenHeight / 2 - 2 * font.getHeight() - 4, graphics, 3, 1);
        this.drawText(MenuCanvas.texts[1][8], MenuCanvas.screenWidth / 2 - 16, MenuCanvas.screenHeight / 2 - 1 * font.getHeight(), graphics, 3, 1);
        graphics.setFont(Font.getFont(0, 0, 8));
        this.drawText(MenuCanvas.texts[1][9], 4, MenuCanvas.screenHeight - 2, graphics, 1, 1);
        this.drawText(MenuCanvas.texts[1][10], MenuCanvas.screenWidth - 2, MenuCanvas.screenHeight - 2, graphics, 2, 1);
        this.drawText(MenuCanvas.texts[1][9], 3, MenuCanvas.screenHeight - 2, graphics, 1, 2);
        this.drawText(MenuCanvas.texts[1][10], MenuCanvas.screenWidth - 3, MenuCanvas.screenHeight - 2, graphics, 2, 2);
    }

    /**
     * Shows one page of the help list from loadTextLines, with the label for the left soft key,
     * which goes back. The bold title is texts[0][2], the label of the main-menu entry that opens
     * this screen, and triangles show in which direction more pages lie.
     */
    public void drawHelpPage(final Graphics graphics) {
        try {
            graphics.setClip(0, 0, MenuCanvas.screenWidth, MenuCanvas.screenHeight);
            graphics.drawImage(this.bgImage, 0, 0, 20);
            graphics.setFont(Font.getFont(0, 1, 8));
            this.drawText(MenuCanvas.texts[0][2], 45, 10, graphics, 3, 5);
            graphics.setFont(Font.getFont(0, 0, 8));
            for (int i = 0; i < this.wrappedLines[this.rowIndex].length; ++i) {
                this.drawText(this.wrappedLines[this.rowIndex][i], 10, 25 + i * this.lineHeight, graphics, 4, 1);
            }
            final Font font = Font.getFont(0, 0, 8);
            int showUpArrow = 1;
            int showDownArrow = 1;
            // Unlike the info page, this adds a single-page case with no triangles. Page 1 of
            // three again falls through to the defaults, and the last branch uses >=, so any
            // rowIndex past the end also counts as the last page.
            if (this.rowIndex == 0 && this.rowIndex != this.pageCount - 1) {
                showUpArrow = 0;
                showDownArrow = 1;
            }
            else if (this.rowIndex == 0 && this.rowIndex == this.pageCount - 1) {
                showUpArrow = 0;
                showDownArrow = 0;
            }
            else if (this.rowIndex > 1 && this.rowIndex != this.pageCount - 1) {
                showUpArrow = 1;
                showDownArrow = 1;
            }
            else if (this.rowIndex >= this.pageCount - 1) {
                showUpArrow = 1;
                showDownArrow = 0;
            }
            final int fontHeight = font.getHeight();
            final int arrowSize = (fontHeight > 5) ? 5 : fontHeight;
            // The shift here is 6 pixels instead of the 9 used on the info page.
            final int arrowX = this.getWidth() / 2 - ((showDownArrow != 0) ? 6 : 0);
            final int arrowY = this.getHeight() - arrowSize;
            graphics.setColor(0, 0, 0);
            if (showUpArrow != 0) {
                for (int j = arrowSize; j >= 0; --j) {
                    graphics.drawLine(arrowX - j - arrowSize, arrowY + j - 6, arrowX + j - arrowSize, arrowY + j - 6);
                }
            }
            if (showDownArrow != 0) {
                for (int k = arrowSize; k >= 0; --k) {
                    graphics.drawLine(arrowX - k + arrowSize, arrowY - k + 0, arrowX + k + arrowSize, arrowY - k + 0);
                }
            }
            this.drawText(MenuCanvas.texts[1][1], 4, MenuCanvas.screenHeight - 2, graphics, 1, 1);
            this.drawText(MenuCanvas.texts[1][1], 3, MenuCanvas.screenHeight - 2, graphics, 1, 2);
        }
        catch (Exception ex) {}
    }

    /**
     * Shows one page of the position text below the prompt's picture. Only the area from y 65 down
     * is cleared, so the upper part of the previous frame stays on screen, and the lines start at
     * y 70.
     */
    public void drawPositionText(final Graphics graphics) {
        try {
            graphics.setColor(255, 255, 255);
            graphics.fillRect(0, 65, MenuCanvas.screenWidth, MenuCanvas.screenHeight);
            graphics.setFont(Font.getFont(0, 0, 8));
            for (int i = 0; i < this.wrappedLines[this.rowIndex].length; ++i) {
                this.drawText(this.wrappedLines[this.rowIndex][i], 4, 70 + i * this.lineHeight, graphics, 4, 1);
            }
            final Font font = Font.getFont(0, 0, 8);
            int showUpArrow = 1;
            int showDownArrow = 1;
            // Here a single page shows no triangles, and any middle page from rowIndex 1 on shows
            // both.
            if (this.rowIndex == 0) {
                showUpArrow = 0;
                showDownArrow = (this.pageCount > 1) ? 1 : 0;
            }
            else if (this.rowIndex > 0 && this.rowIndex != this.pageCount - 1) {
                showUpArrow = 1;
                showDownArrow = 1;
            }
            else if (this.rowIndex == this.pageCount - 1) {
                showUpArrow = 1;
                showDownArrow = 0;
            }
            final int fontHeight = font.getHeight();
            final int arrowSize = (fontHeight > 5) ? 5 : fontHeight;
            // The triangles are centred on the screen middle, without the shift used by the other
            // page screens.
            final int arrowX = this.getWidth() / 2;
            final int arrowY = this.getHeight() - arrowSize;
            graphics.setColor(0, 0, 0);
            if (showUpArrow != 0) {
                for (int j = arrowSize; j >= 0; --j) {
                    graphics.drawLine(arrowX - j - arrowSize, arrowY + j - 6, arrowX + j - arrowSize, arrowY + j - 6);
                }
            }
            if (showDownArrow != 0) {
                for (int k = arrowSize; k >= 0; --k) {
                    graphics.drawLine(arrowX - k + arrowSize, arrowY - k + 0, arrowX + k + arrowSize, arrowY - k + 0);
                }
            }
            // Only the black copy of the label is drawn on this white area.
            this.drawText(MenuCanvas.texts[1][1], 3, MenuCanvas.screenHeight - 2, graphics, 1, 1);
            graphics.setClip(0, 0, MenuCanvas.screenWidth, MenuCanvas.screenHeight);
        }
        catch (Exception ex) {}
    }

    /**
     * Shows the loading label on black, followed by 0 to 3 dots with one more dot per frame. After
     * 30 frames it switches to the prompt.
     */
    public void drawLoadingDots(final Graphics graphics) {
        try {
            graphics.setColor(0, 0, 0);
            graphics.fillRect(0, 0, MenuCanvas.screenWidth, MenuCanvas.screenHeight);
            final Font font = Font.getFont(0, 0, 8);
            graphics.setFont(font);
            if (this.animTick % 4 == 0) {
                // Every variant is placed from the width of the bare label, so the dots grow to
                // the right without moving the text.
                this.drawText(MenuCanvas.texts[1][6], MenuCanvas.screenWidth / 2 - font.stringWidth(MenuCanvas.texts[1][6]) / 2, MenuCanvas.screenHeight / 2 - font.getHeight(), graphics, 4, 2);
            }
            else if (this.animTick % 4 == 1) {
                this.drawText(MenuCanvas.texts[1][6] + ".", MenuCanvas.screenWidth / 2 - font.stringWidth(MenuCanvas.texts[1][6]) / 2, MenuCanvas.screenHeight / 2 - font.getHeight(), graphics, 4, 2);
            }
            else if (this.animTick % 4 == 2) {
                this.drawText(MenuCanvas.texts[1][6] + "..", MenuCanvas.screenWidth / 2 - font.stringWidth(MenuCanvas.texts[1][6]) / 2, MenuCanvas.screenHeight / 2 - font.getHeight(), graphics, 4, 2);
            }
            else if (this.animTick % 4 == 3) {
                this.drawText(MenuCanvas.texts[1][6] + "...", MenuCanvas.screenWidth / 2 - font.stringWidth(MenuCanvas.texts[1][6]) / 2, MenuCanvas.screenHeight / 2 - font.getHeight(), graphics, 4, 2);
            }
            ++this.animTick;
            this.needsRedraw = 0;
            // At one frame per worker pass, with at least 100 ms of sleep per pass, this lasts
            // about three seconds. State 11 then makes the next pass draw the prompt.
            if (this.animTick == 30) {
                this.needsRedraw = 1;
                this.animTick = 0;
                MenuCanvas.state = 11;
            }
        }
        catch (Exception ex) {}
    }

    /**
     * Sets a colour from the code: 1 black, 2 white, 3 red, 4 dark red, 5 brown, 6 blue; any other
     * code keeps the current colour. It then draws the string with the anchor given by align: 1
     * bottom-left, 2 bottom-right, 3 top-centre, 4 top-left; any other align draws nothing.
     */
    public void drawText(final String text, final int x, final int y, final Graphics graphics, final int align, final int color) {
        switch (color) {
            case 1: {
                graphics.setColor(0, 0, 0);
                break;
            }
            case 2: {
                graphics.setColor(255, 255, 255);
                break;
            }
            case 3: {
                graphics.setColor(255, 0, 0);
                break;
            }
            case 4: {
                graphics.setColor(117, 0, 30);
                break;
            }
            case 5: {
                graphics.setColor(166, 70, 0);
                break;
            }
            case 6: {
                graphics.setColor(29, 181, 244);
                break;
            }
        }
        switch (align) {
            case 1: {
                graphics.drawString(text, x, y, 36);
                break;
            }
            case 2: {
                graphics.drawString(text, x, y, 40);
                break;
            }
            case 3: {
                graphics.drawString(text, x, y, 17);
                break;
            }
            case 4: {
                graphics.drawString(text, x, y, 20);
                break;
            }
        }
    }

    /**
     * Updates the selection, page and state for the current screen. Soft keys are matched by raw
     * code (-6 left and -7 right, the FullCanvas KEY_SOFTKEY1 and KEY_SOFTKEY2), and arrow keys by
     * game action. Exceptions are swallowed.
     */
    @Override
    protected void keyPressed(final int lastKey) {
        MenuCanvas.lastKey = lastKey;
        // Codes from KEY_NUM1 upward, including the digits 1 to 9, are dropped here. The 0, star
        // and hash keys and the negative codes of the soft and arrow keys go on.
        if (lastKey >= KEY_NUM1) {
            return;
        }
        int gameAction = 0;
        try {
            // An exception here leaves gameAction at 0, so only the raw-code checks can match.
            gameAction = this.getGameAction(lastKey);
        }
        catch (Exception ex) {}
        // The dots screen takes no keys, and the prompt takes none until drawPrompt has set
        // flagReady.
        if (MenuCanvas.state == 10 || (MenuCanvas.state == 11 && !MenuCanvas.flagReady)) {
            return;
        }
        try {
            switch (MenuCanvas.state) {
                case 0: {
                    // The cursor wraps: up from 1 goes to the last language, and down from the
                    // last language returns to 1.
                    if (gameAction == UP) {
                        if (MenuCanvas.selection == 1) {
                            MenuCanvas.selection = (byte)MenuCanvas.languageNames.length;
                        }
                        else {
                            --MenuCanvas.selection;
                        }
                    }
                    else if (gameAction == DOWN) {
                        if (MenuCanvas.selection < MenuCanvas.languageNames.length) {
                            ++MenuCanvas.selection;
                        }
                        else {
                            MenuCanvas.selection = 1;
                        }
                    }
                    else if (lastKey == -7) {
                        // The chosen language decides which /text/<n> resource and which
                        // textOffsets row are used from here on.
                        MenuCanvas.languageIndex = (byte)(MenuCanvas.selection - 1);
                        MenuCanvas.state = 1;
                    }
                    break;
                }
                case 2: {
                    if (lastKey == -7) {
                        MenuCanvas.selection = 1;
                        MenuCanvas.state = 3;
                        this.titleImage = null;
                        System.gc();
                    }
                    break;
                }
                case 3: {
                    // The four main-menu entries wrap the same way.
                    if (gameAction == UP) {
                        if (MenuCanvas.selection > 1) {
                            --MenuCanvas.selection;
                        }
                        else {
                            MenuCanvas.selection = 4;
                        }
                    }
                    else if (gameAction == DOWN) {
                        if (MenuCanvas.selection < 4) {
                            ++MenuCanvas.selection;
                        }
                        else {
                            MenuCanvas.selection = 1;
                        }
                    }
                    else if (lastKey == -7) {
                        // Each entry loads its text inside this key callback, before the state
                        // switch, so the first paint of the new screen finds its pages ready.
                        if (MenuCanvas.selection == 1) {
                            // Offset 15 of the language row holds the paged text, offset 14 the
                            // info text and offset 16 the help lines.
                            this.wrapText(MenuCanvas.textOffsets[MenuCanvas.languageIndex][15], 7);
                            this.rowIndex = 0;
                            MenuCanvas.selection = 1;
                            MenuCanvas.state = 7;
                        }
                        else if (MenuCanvas.selection == 2) {
                            this.wrapText(MenuCanvas.textOffsets[MenuCanvas.languageIndex][14], 4);
                            this.rowIndex = 0;
                            MenuCanvas.state = 4;
                        }
                        else if (MenuCanvas.selection == 3) {
                            this.loadTextLines(MenuCanvas.textOffsets[MenuCanvas.languageIndex][16], 5);
                            this.rowIndex = 0;
                            MenuCanvas.state = 5;
                        }
                        else if (MenuCanvas.selection == 4) {
                            MenuCanvas.state = 6;
                        }
                        // The cursor goes back to 1 whichever entry was chosen.
                        MenuCanvas.selection = 1;
                    }
                    break;
                }
                case 4: {
                    if (gameAction == DOWN) {
                        // Scrolling stops at the first and last page instead of wrapping.
                        if (this.rowIndex < this.pageCount - 1) {
                            ++this.rowIndex;
                        }
                    }
                    else if (gameAction == UP) {
                        if (this.rowIndex > 0) {
                            --this.rowIndex;
                        }
                    }
                    else if (lastKey == -6) {
                        // Going back sets the cursor to entry 2, so the main menu highlights the
                        // entry that opened this screen.
                        MenuCanvas.state = 3;
                        this.rowIndex = 0;
                        MenuCanvas.selection = 2;
                    }
                    break;
                }
                case 5: {
                    if (gameAction == DOWN) {
                        if (this.rowIndex < this.pageCount - 1) {
                            ++this.rowIndex;
                        }
                    }
                    else if (gameAction == UP) {
                        if (this.rowIndex > 0) {
                            --this.rowIndex;
                        }
                    }
                    else if (lastKey == -6) {
                        MenuCanvas.state = 3;
                        this.rowIndex = 0;
                        // Likewise, the help screen returns to entry 3.
                        MenuCanvas.selection = 3;
                    }
                    break;
                }
                case 6: {
                    if (lastKey == -6) {
                        // On the quit prompt the left soft key quits the application and the
                        // right one returns to the last main-menu entry.
                        this.midlet.exitApp();
                    }
                    else if (lastKey == -7) {
                        // Going back puts the cursor on the quit entry.
                        MenuCanvas.selection = 4;
                        MenuCanvas.state = 3;
                    }
                    break;
                }
                case 7: {
                    // The right key turns the page until the last page, where it opens the entry
                    // list. The left key skips straight to the list from any earlier page.
                    if (lastKey == -7) {
                        if (this.rowIndex < this.pageCount - 1) {
                            if (this.rowIndex < this.pageCount - 1) {
                                ++this.rowIndex;
                            }
                        }
                        else if (this.rowIndex == this.pageCount - 1) {
                            MenuCanvas.state = 8;
                            MenuCanvas.selection = 1;
                            // The list always opens on its first half, with entry 1 selected.
                            MenuCanvas.pageStart = 0;
                            MenuCanvas.pageEnd = 7;
                        }
                    }
                    else if (lastKey == -6 && this.rowIndex != this.pageCount - 1) {
                        MenuCanvas.state = 8;
                        MenuCanvas.selection = 1;
                        MenuCanvas.pageStart = 0;
                        MenuCanvas.pageEnd = 7;
                    }
                    break;
                }
                case 8: {
                    // The cursor wraps across all 14 entries, and the window follows it: entries 1
                    // to 7 show indices 0 to 7, and entries 8 to 14 show 7 to 14. So pressing up
                    // from entry 1 jumps to entry 14, with the second half shown.
                    if (gameAction == UP) {
                        if (MenuCanvas.selection > 1) {
                            --MenuCanvas.selection;
                        }
                        else {
                            MenuCanvas.selection = 14;
                        }
                        if (MenuCanvas.selection <= 7) {
                            MenuCanvas.pageStart = 0;
                            MenuCanvas.pageEnd = 7;
                        }
                        else {
                            MenuCanvas.pageStart = 7;
                            MenuCanvas.pageEnd = 14;
                        }
                    }
                    else if (gameAction == DOWN) {
                        if (MenuCanvas.selection < 14) {
                            ++MenuCanvas.selection;
                        }
                        else {
                            MenuCanvas.selection = 1;
                        }
                        if (MenuCanvas.selection <= 7) {
                            MenuCanvas.pageStart = 0;
                            MenuCanvas.pageEnd = 7;
                        }
                        else {
                            MenuCanvas.pageStart = 7;
                            MenuCanvas.pageEnd = 14;
                        }
                    }
                    else if (lastKey == -7) {
                        // Switching to state 10 and painting at once puts the dots on screen
                        // before the loads below run inside this callback.
                        this.needsRedraw = 1;
                        this.positionImage = null;
                        System.gc();
                        MenuCanvas.state = 10;
                        this.repaint();
                        this.serviceRepaints();
                        // The picture and the text both belong to the selected entry: selection s
                        // reads file s - 1 and textOffsets[languageIndex][s - 1]. For example, the
                        // third entry in the second language reads the string at byte 2062 of
                        // /text/1.
                        this.loadPositionImage(MenuCanvas.selection);
                        this.wrapText(MenuCanvas.textOffsets[MenuCanvas.languageIndex][MenuCanvas.selection - 1], 11);
                        this.rowIndex = 0;
                        // Cleared so that the prompt following the dots ignores keys until it has
                        // been drawn.
                        MenuCanvas.flagReady = false;
                    }
                    else if (lastKey == -6) {
                        // The left key leaves the list for the main menu, with its first entry
                        // selected.
                        MenuCanvas.selection = 1;
                        MenuCanvas.state = 3;
                    }
                    break;
                }
                case 9: {
                    if (gameAction == DOWN) {
                        if (this.rowIndex < this.pageCount - 1) {
                            ++this.rowIndex;
                        }
                    }
                    else if (gameAction == UP) {
                        if (this.rowIndex > 0) {
                            --this.rowIndex;
                        }
                    }
                    else if (lastKey == -6) {
                        // Goes back to the prompt and keeps the entry's picture and pages.
                        MenuCanvas.state = 11;
                    }
                    break;
                }
                case 11: {
                    if (lastKey == -6) {
                        // Returns to the list with the same cursor and window, so the chosen entry
                        // stays highlighted.
                        MenuCanvas.state = 8;
                        MenuCanvas.singleButton = false;
                    }
                    else if (lastKey == -7) {
                        // The position text always opens at its first page.
                        MenuCanvas.state = 9;
                        this.rowIndex = 0;
                    }
                    break;
                }
            }
        }
        catch (Exception ex) {}
    }

    @Override
    protected void keyReleased(final int keyCode) {
        try {
            this.keyState = 0;
        }
        catch (Exception ex) {}
    }

    /**
     * Worker loop that never ends. Each pass may sleep and load, then requests a repaint and waits
     * for it with serviceRepaints, so frames follow one another without overlapping. States 11, 10
     * (while needsRedraw is 0) and 1 pause about 100 ms per pass; the other states repaint with no
     * pause.
     */
    public void run() {
        while (true) {
            try {
                if (MenuCanvas.state == 11) {
                    Thread.sleep(110L);
                }
                else if (this.needsRedraw == 0 && MenuCanvas.state == 10) {
                    Thread.sleep(100L);
                }
                else if (MenuCanvas.state == 1) {
                    Thread.sleep(100L);
                    // Texts and the background image load once, on the first pass that finds the
                    // progress value at 20 or more. It rises by 4 per paint from 0, and a paint the
                    // system asks for between two passes raises it too.
                    if (MenuCanvas.loadProgress >= 20 && MenuCanvas.texts == null) {
                        // /text/<n> starts with a byte holding the group count. Each group then
                        // has a byte with its string count, followed by that many UTF strings.
                        final DataInputStream dataInputStream = new DataInputStream(this.getClass().getResourceAsStream("/text/" + MenuCanvas.languageIndex));
                        MenuCanvas.texts = new String[dataInputStream.readByte()][];
                        for (int i = 0; i < MenuCanvas.texts.length; ++i) {
                            MenuCanvas.texts[i] = new String[dataInputStream.readByte()];
                            for (int j = 0; j < MenuCanvas.texts[i].length; ++j) {
                                MenuCanvas.texts[i][j] = dataInputStream.readUTF();
                            }
                        }
                        dataInputStream.close();
                        try {
                            // A failure to load the backdrop is swallowed on its own, so the texts
                            // read above are kept.
                            this.bgImage = Image.createImage("/interface.png");
                        }
                        catch (Exception ex) {}
                    }
                }
            }
            catch (Exception ex) {}
            this.repaint();
            this.serviceRepaints();
        }
    }

    static {
        // Starting values: the language screen is shown, and the entry list is set to its first
        // half.
        MenuCanvas.state = 0;
        MenuCanvas.flagReady = false;
        MenuCanvas.singleButton = false;
        MenuCanvas.lastKey = 0;
        MenuCanvas.loadProgress = 0;
        MenuCanvas.offsetX = 0;
        // Display order of the languages. The position of each name is the languageIndex used for
        // its /text/<n> resource and its textOffsets row.
        MenuCanvas.languageNames = new String[] { "English", "deutsch", "Italiano", "Fran\u00e7ais" };
        MenuCanvas.buttonLabels = new String[] { "Select", "Ausw\u00e4hlen", "Seleziona", "Selectionner" };
        // Rows follow the languageNames order, and each row holds the 17 offsets laid out as
        // described on the field.
        MenuCanvas.textOffsets = new short[][] { { 942, 1413, 1817, 2294, 2804, 3313, 3866, 4798, 5427, 5973, 6593, 7144, 7621, 8087, 266, 520, 784 }, { 927, 1513, 2062, 2606, 3162, 3756, 4475, 5709, 6476, 7141, 7914, 8564, 9115, 9687, 298, 513, 764 }, { 956, 1501, 1933, 2366, 2926, 3387, 4019, 5021, 5705, 6340, 6971, 7590, 8198, 8670, 284, 539, 791 }, { 952, 1512, 1929, 2464, 3043, 3607, 4276, 5443, 6188, 6840, 7597, 8254, 8809, 9360, 316, 555, 790 } };
        MenuCanvas.languageIndex = 0;
        MenuCanvas.pageStart = 0;
        // The list window starts on the first seven entries.
        MenuCanvas.pageEnd = MenuCanvas.pageStart + 7;
    }
}
