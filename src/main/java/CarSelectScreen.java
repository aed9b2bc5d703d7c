/*
 * Shows a five-slot carousel: slot 0 is the circuit, with its description or best-lap panel below
 * it, and slots 1 to 4 are option categories whose chosen values are stored in engine.options.
 * Left and right rotate the carousel and set slide. update() then shrinks slide toward zero, and
 * paint() uses it to move the icons into place. Up and down either go to the circuit panel or
 * cycle the current option's value. Circuit and weather are fixed when the screen is built.
 * Confirm hands off to the main menu and Back to the garage.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class CarSelectScreen extends BaseScreen {

    Image header;
    Image rowIcon;
    Image arrow;
    Image highlight;
    String title;
    InfoPanel circuitPanel;
    /**
     * Carousel slot in 0..4. Slot 0 is the circuit; slot n indexes optionTitles, optionValues and
     * options at n - 1.
     */
    int selectedRow;
    byte[] options;
    int panelTop;
    /**
     * Pixel offset added to every carousel icon; a key press sets it to -88 or 88 and update()
     * decays it.
     */
    int slide;
    int ticks;
    int circuit;
    int weather;

    CarSelectScreen() {
        if(engine.gameMode == 0) {
            // Mode 0 picks the weather at random, 0 dry or 1 wet; other modes use 0. The value is
            // kept for the blinking icon.
            engine.weather = engine.nextRandom(2);
        } else {
            engine.weather = 0;
        }
        circuit = engine.circuit;
        weather = engine.weather;
        panelTop = 111;
        options = engine.options;
        leftLabel = "Select";
        rightLabel = "Back";
        title = GameData.circuitNames[circuit];
        if(engine.gameMode == 1) {
            // Panel height is 188 - 111 - 5 = 72, running from panelTop to 5 pixels above the
            // bottom of the 188-pixel screen.
            circuitPanel = InfoPanel.createBestLapPanel(circuit, panelTop, 188 - panelTop - 5, false);
        } else {
            circuitPanel = new InfoPanel(panelTop, 156, 188 - panelTop - 5, null, 0, null);
            circuitPanel.setText(GameData.circuitDescriptions[circuit], true, true);
        }
        header = RacingCanvas.images[11];
        arrow = RacingCanvas.images[12];
        rowIcon = RacingCanvas.images[6];
        highlight = RacingCanvas.images[1];
    }

    void update() {
        if(selectedRow == 0) circuitPanel.update();
        ++ticks;
        // Integer decay from 88 runs 58, 38, 25, 16, 10, 6, 4, 2, 1, 0, so the slide settles after
        // ten updates; negative values mirror this because Java division truncates toward zero.
        if(slide != 0) slide = slide * 2 / 3;
    }

    void paint(Graphics g) {
        int headerHeight = header.getHeight();
        // Centres the 10-pixel arrow sprite vertically in the header.
        int arrowY = (headerHeight - 10) / 2;
        // The header shows the circuit name on slot 0 and the category title on slots 1 to 4.
        String optionTitle = (selectedRow > 0) ? GameData.optionTitles[selectedRow - 1] : title;
        Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
        g.setFont(font);
        g.setColor(0x737373);
        g.fillRect(0, headerHeight, 176, 188 - headerHeight);
        drawBackground(g, 0);
        BaseScreen.drawShadowText(g, optionTitle, 176 / 2, 0, Graphics.HCENTER | Graphics.TOP, 0, 0xffffff);

        BaseScreen.drawSprite(g, arrow, RacingCanvas.arrowFrames, 0, 0, arrowY);
        BaseScreen.drawSprite(g, arrow, RacingCanvas.arrowFrames, 1, 176 - 10, arrowY);

        // Row icons slide horizontally around the selected one.
        for(int i = -2; i <= 2; i++) {
            // Adding 5 keeps the operand non-negative before %, e.g. slot 0 with i = -2 gives (0 -
            // 2 + 5) % 5 = 3.
            int row = (selectedRow + i + 5) % 5;
            // Icons are 88 pixels apart and centred on x = 88 for i = 0 (71 + 17). With slide 0, i
            // = -1 starts at -17 and i = 1 at 159, so only part of each neighbour is on screen.
            int x = (i + 1) * 176 / 2 - 17 + slide;
            int clipLeft = 0;
            // An icon starting left of the screen is drawn from x = 0 and skips the hidden columns
            // of its frame; x = -17 draws 17 columns taken from source x 34 * row + 17.
            if(x < 0) {
                clipLeft = -x;
            }
            // Icons lying wholly left of the screen are skipped; those past the right edge are
            // still drawn.
            if(x + 34 > 0) {
                int rowY = 45;
                if(row > 0) {
                    // Option rows use rowIcon frames 2..5, skipping frame 1. Row 0 blinks every 8
                    // ticks between highlight frame 0 and rowIcon frame weather.
                    row++;
                    BaseScreen.drawClipped(g, rowIcon, x + clipLeft, rowY, 34 - clipLeft, 34, 34 * row + clipLeft, 0);
                } else if((ticks & 8) == 0) {
                    BaseScreen.drawClipped(g, highlight, x + clipLeft, rowY, 34 - clipLeft, 34, 34 * row + clipLeft, 0);
                } else {
                    BaseScreen.drawClipped(g, rowIcon, x + clipLeft, rowY, 34 - clipLeft, 34, 34 * weather + clipLeft, 0);
                }
            }
        }

        if(selectedRow != 0) {
            int font_h = 16;
            // Centres the value list vertically, e.g. three values give top = (299 - 48) / 2 =
            // 125, with lines at 125, 141 and 157.
            int top = (299 - GameData.optionValues[selectedRow - 1].length * font_h) / 2;
            for(int i = 0; i < GameData.optionValues[selectedRow - 1].length; i++) {
                // options[row - 1] is the chosen option index, and it is marked with arrows on
                // both sides.
                if(i == options[selectedRow - 1]) {
                    int w = font.stringWidth(GameData.optionValues[selectedRow - 1][i]);
                    // Arrows sit 20 pixels left of and 10 pixels right of the centred text of
                    // width w, one pixel lower than the text.
                    BaseScreen.drawSprite(g, arrow, RacingCanvas.arrowFrames, 2, (176 - w) / 2 - 20, top + i * font_h + 1);
                    BaseScreen.drawSprite(g, arrow, RacingCanvas.arrowFrames, 2, (176 + w) / 2 + 10, top + i * font_h + 1);
                }
                BaseScreen.drawShadowText(g, GameData.optionValues[selectedRow - 1][i], 176 / 2, top + i * font_h, Graphics.TOP | Graphics.HCENTER, 0xffffff, 0);
            }
        } else {
            circuitPanel.paint(g);
        }
    }

    void onKey(int code) {
        int action = mapKey(code);
        if(action == 32515) {
            // left
            if(--selectedRow < 0) selectedRow = 4;
            // The new centre icon was drawn one slot (88 px) to the left before the press;
            // starting slide at -88 draws it there again, and the decay then moves it to the
            // centre.
            slide = -88;
        } else if(action == 32516) {
            // right
            if(++selectedRow >= 5) selectedRow = 0;
            slide = 88;
        } else if(action == 32513) {
            // up
            if(selectedRow == 0) {
                // Only the circuit slot shows the panel, so up and down are sent there only on
                // slot 0.
                circuitPanel.onKey(action);
            } else {
                // Wraps to the last option. options is engine.options, so the change applies
                // immediately.
                if(--options[selectedRow - 1] < 0) options[selectedRow - 1] = (byte)(GameData.optionValues[selectedRow - 1].length - 1);
            }
        } else if(action == 32514) {
            // down
            if(selectedRow == 0) {
                circuitPanel.onKey(action);
            } else {
                // Moving down past the last value wraps to index 0.
                if(++options[selectedRow - 1] > GameData.optionValues[selectedRow - 1].length - 1) options[selectedRow - 1] = 0;
            }
        } else if(action == -6 || action == Canvas.FIRE) {
            // Confirm goes on to MainMenuScreen.create(); the right key returns to the garage.
            nextScreen = MainMenuScreen.create();
            finished = true;
        } else if(action == -7) {
            nextScreen = new GarageScreen();
            finished = true;
        }
    }

    void onKeyReleased(int code) {
        // Releases reach the panel only while it is shown, matching onKey.
        if(selectedRow == 0) circuitPanel.onKeyReleased(code);
    }
}
