import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Scrollable high score table screen.
 * Displays the given player records, one 65 pixel row each.
 * The up/down keys scroll the list; the soft keys return to the
 * main menu.
 * <p>
 * Each row shows rank, name, score, and the highest circuit reached.
 */
class ScoreboardScreen extends BaseScreen {

    /** Font used for the screen text. */
    Font titleFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);

    /** Screen title text (e.g. "Championship"). */
    String title;

    /** Current vertical scroll offset in pixels. */
    int scrollY;

    /** Current scroll step in pixels per frame (positive = down). */
    int scrollSpeed;

    /** Player records to display. */
    PlayerRecord[] entries;

    /** Frame image drawn at the top of each row. */
    Image rowIcon;

    /**
     * Creates a scoreboard screen.
     *
     * @param title
     *            screen title text
     * @param entries
     *            player records to display
     */
    ScoreboardScreen(String title, PlayerRecord[] entries) {
        this.title = title;
        this.entries = entries;
        this.rowIcon = LoadingScreen.loadImage("scores");
    }

    /** Called every game tick. Keeps scrolling while a key is held. */
    void update() {
        if (this.scrollSpeed != 0) {
            this.scroll(this.scrollSpeed);
        }
    }

    /**
     * Renders the scoreboard: tile background, shadowed text header,
     * and the scrollable list of player records. Each row is 65 pixels
     * tall and shows: rank number, player name, score, and max circuit
     * as labeled text rows.
     *
     * @param g
     *            graphics context
     */
    void paint(Graphics g) {
        g.setFont(this.titleFont);
        tileBackground(g, RacingCanvas.images[10], 0);
        drawBackground(g, 0);
        drawShadowText(g, this.title, 88, 1, Graphics.HCENTER | Graphics.TOP, 0, 16777215);
        int labelLeft = 10;
        // Clips the list to y 14 and below so scrolled rows do not cover the title line.
        g.setClip(0, 14, 176, 174);
        g.setColor(0);
        for (int i = 0; i < this.entries.length; i++) {
            // Rows start 20 pixels down and sit 65 apart, shifted up by the scroll offset. Row 2
            // with scrollY 30 lands at y 120.
            int rowY = 20 + i * 65 - this.scrollY;
            g.drawImage(this.rowIcon, 88, rowY, Graphics.HCENTER | Graphics.TOP);
            g.drawString("#" + (i + 1), 88, rowY - 1, Graphics.HCENTER | Graphics.TOP);
            String name = this.entries[i].name;
            if (name == null || name.length() == 0) {
                name = "<Name>";
            }
            g.drawString(name, 88, rowY + 13, Graphics.HCENTER | Graphics.TOP);
            g.drawString("Score:", labelLeft - 5, rowY + 26, Graphics.LEFT | Graphics.TOP);
            g.drawString("" + this.entries[i].score, 171, rowY + 26, Graphics.RIGHT | Graphics.TOP);
            g.drawString("Max Circuit:", labelLeft - 5, rowY + 39, Graphics.LEFT | Graphics.TOP);
            g.drawString("" + this.entries[i].maxCircuit, 171, rowY + 39, Graphics.RIGHT | Graphics.TOP);
        }
    }

    /**
     * Handles key input. Up/down keys scroll the list; the soft key
     * with a label returns to the main menu.
     *
     * @param keyCode
     *            platform key constant
     */
    void onKey(int keyCode) {
        int key = mapKey(keyCode);
        if (key == 32513) {
            // Scrolling once right away makes a single press move the list, even if the key is
            // released before the next tick.
            this.scrollSpeed = -5;
            this.scroll(this.scrollSpeed);
        } else if (key == 32514) {
            this.scrollSpeed = 5;
            this.scroll(this.scrollSpeed);
        } else if (this.leftLabel != null) {
            if (key == -6 || key == Canvas.FIRE) {
                this.nextScreen = MenuScreen.getMainMenu();
                this.finished = true;
            }
        } else if (this.rightLabel != null && key == -7) {
            this.nextScreen = MenuScreen.getMainMenu();
            this.finished = true;
        }
    }

    /**
     * Stops scrolling when the key is released.
     *
     * @param keyCode
     *            platform key constant
     */
    void onKeyReleased(int keyCode) {
        this.scrollSpeed = 0;
    }

    /**
     * Adjusts the vertical scroll offset, clamping to the valid range.
     * Stops scrolling when reaching the top or bottom bounds.
     *
     * @param deltaY
     *            pixels to add to the current scroll offset
     */
    void scroll(int deltaY) {
        // Content height is a 20 pixel top margin plus 65 pixels per row, measured against a 188
        // pixel view. With 3 entries maxY is 215, so scrollY is held at 27 or less. When maxY is
        // 188 or less, scrollY is held at 0.
        int maxY = 20 + this.entries.length * 65;
        this.scrollY += deltaY;
        if (this.scrollY < 0) {
            this.scrollY = 0;
            // Zeroing the speed stops update() from pushing further once an edge is reached, until
            // the key is pressed again.
            this.scrollSpeed = 0;
        } else if (this.scrollY + 188 > maxY) {
            this.scrollY = Math.max(maxY - 188, 0);
            this.scrollSpeed = 0;
        }
    }

    /**
     * Factory method that opens this scoreboard showing
     * the championship high scores from the canvas
     * instance, with a "Back" right soft key.
     *
     * @return a new scoreboard screen ready for use
     */
    static ScoreboardScreen openChampionship() {
        ScoreboardScreen screen = new ScoreboardScreen("Championship", RacingCanvas.instance.highScores);
        // Only the right label is set, so here the back key (-7) is what returns to the main menu.
        screen.rightLabel = "Back";
        return screen;
    }
}
