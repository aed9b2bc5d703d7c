/*
 * Collects a player name by phone-style multi-tap. Each digit key appends the first character of
 * GameData.keyChars for that digit, and pressing the same digit again within 1400 ms replaces that
 * character with the next one. A static backdrop is drawn once into an off-screen buffer, and
 * paint() adds the prompt box, the edit field and a blinking cursor. Confirm stores a non-empty
 * name in engine.playerName. Delete removes the last character, or leaves without saving once the
 * text is empty. Both exits clear engine.firstRun and return to prevScreen or the main menu.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class NameEntryScreen extends BaseScreen {

    Image icon;
    String text;
    long lastKeyTime;
    long keyTime;
    /**
     * -123 matches no digit 0..9, so the first key press never counts as a repeat.
     */
    int lastKey = -123;
    /**
     * Position in the current digit's character list; reset to 0 when a new character is appended.
     */
    int cycleIndex = -1;
    int cursorTicks;
    int maxLength;

    Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
    /**
     * Full-screen off-screen image holding the static backdrop, drawn once and copied on every
     * paint.
     */
    Image buffer = Image.createImage(176, 188);
    String[] lines;

    NameEntryScreen(BaseScreen prevScreen, String prompt, int maxLength) {
        this.prevScreen = prevScreen;
        this.maxLength = maxLength;
        leftLabel = "OK";
        rightLabel = "Delete";
        // Editing starts from the current player name.
        setText(engine.playerName);

        // Wrap prompt text to make sure it fits in 140-pixel text area...
        lines = BaseScreen.wrapText(prompt, font, 140 - 10);

        frameDelay = 100;
        icon = RacingCanvas.images[9];
        renderBackground();
    }

    void renderBackground() {
        // Drawing goes into the buffer, not the screen, so the tiled background and icon are not
        // redrawn each frame.
        Graphics g = buffer.getGraphics();
        g.setFont(font);

        g.setColor(0xDEDEAD);
        g.fillRect(0, 0, 176, 188);

        Image backgroundImage = RacingCanvas.images[10];
        BaseScreen.tileBackground(g, backgroundImage, 0);

        int iconY = 10;
        g.drawImage(icon, 176 / 2, iconY, Graphics.HCENTER | Graphics.TOP);
    }

    void update() {
        cursorTicks++;
    }

    void paint(Graphics g) {
        g.setFont(font);
        g.drawImage(buffer, 0, 0, Graphics.LEFT | Graphics.TOP);

        int boxWidth = 140;
        int boxHeight = 70;
        // The box is centred horizontally at x = 18 and shifted down by half the icon height; with
        // a 40-pixel icon, y = (228 - 70) / 2 = 79.
        int x = (176 - boxWidth) / 2;
        int iconHeight = icon.getHeight();
        int y = (188 + iconHeight - boxHeight) / 2;

        g.setColor(0xDEDBAD);
        g.fillRect(x, y, boxWidth, boxHeight);
        g.setColor(0);
        g.drawRect(x, y, boxWidth - 1, boxHeight - 1);
        g.drawRect(x + 1, y + 1, boxWidth - 2, boxHeight - 2);
        g.setColor(0x000077);

        int lineHeight = 12;
        int totalTextHeight = lines.length * lineHeight;

        // Centres the prompt block on y + 22, e.g. two 12-pixel lines start 12 pixels above it.
        int promptY = y + 22 - totalTextHeight / 2;
        for(int i = 0; i < lines.length; ++i)
            g.drawString(lines[i], 176 / 2, promptY + i * lineHeight, Graphics.TOP | Graphics.HCENTER);

        int editX = 33;
        // The field sits 10 pixels below the midpoint of screen and icon; with a 40-pixel icon,
        // editY = 124.
        int editY = (188 + iconHeight) / 2 + 10;
        int editHeight = 20;
        int editWidth = 110;
        g.setColor(0xffffff);
        g.fillRect(editX, editY, editWidth, editHeight);
        g.setColor(0x000077);
        g.drawRect(editX, editY, editWidth - 1, editHeight - 1);
        g.setColor(0x000077);
        g.drawString(text, 176 / 2, editY + 4, Graphics.TOP | Graphics.HCENTER);
        // Bit 2 of cursorTicks gives 4 updates on and 4 off.
        boolean cursorOn = (cursorTicks & 4) == 0;
        long lastKeyGapTime = System.currentTimeMillis() - lastKeyTime;
        // The cursor stays hidden for 1400 ms after a key press, while the last character can
        // still be changed by another tap.
        if(cursorOn && (lastKeyGapTime > 1400)) {
            // Puts the cursor one pixel right of the centred text.
            int cursorX = 176 / 2 + font.stringWidth(text) / 2 + 1;
            g.drawRect(cursorX, editY + 4, 1, font.getHeight() - 2);
        }
    }

    void onKey(int code) {
        int action = 0;
        try {
            // getGameAction throws IllegalArgumentException for key codes that are not valid;
            // action then stays 0.
            action = engine.getGameAction(code);
        } catch (Exception ex) {}
        // MIDP number-key codes equal the character codes '0' to '9', so only digits reach the
        // multi-tap code below.
        if(code < '0' || code > '9') {
            // left soft key or fire confirms
            if(code == -6 || action == Canvas.FIRE) {
                // An empty name cannot be confirmed.
                if(text.length() > 0) {
                    engine.playerName = text;
                    engine.firstRun = false;
                    if(prevScreen != null) nextScreen = prevScreen; else nextScreen = MenuScreen.getMainMenu();
                    finished = true;
                }
            } else if(code == -7 || code == -8) {
                if(text.length() > 0) {
                    cycleIndex = -123;
                    // Pushes the last key time past the 1400 ms window. The next digit then
                    // appends instead of cycling the character now at the end, and the cursor
                    // shows at once.
                    lastKeyTime = System.currentTimeMillis() - 1400 - 1;
                    if(text.length() > 1) setText(text.substring(0, text.length() - 1));
                    else setText("");
                    // With the text empty, the right key is relabelled Cancel, since its next
                    // press leaves.
                    if(text.length() == 0) engine.setInfoLabels(null, "Cancel");
                } else {
                    // Cancelling leaves engine.playerName unchanged.
                    engine.firstRun = false;
                    if(prevScreen != null) nextScreen = prevScreen; else nextScreen = MenuScreen.getMainMenu();
                    finished = true;
                }
            }
            return;
        }
        keyTime = System.currentTimeMillis();
        int keyNum = code - '0';
        // Pressing the same key again quickly cycles through its characters.
        if((lastKey == keyNum) && (keyTime - lastKeyTime <= 1400)) {
            // Wraps within the digit's list, e.g. with four characters index 3 goes back to 0.
            cycleIndex = (cycleIndex + 1) % GameData.keyChars[keyNum].length;
            char c = GameData.keyChars[keyNum][cycleIndex];
            // A repeat replaces the last character instead of adding one; a one-character text is
            // replaced whole.
            if(text.length() > 1) setText(text.substring(0, text.length() - 1)
                               + c); else
                setText("" + c);
            lastKey = keyNum;
            lastKeyTime = keyTime;
        } else if(text.length() < 8) {
            cycleIndex = 0;
            setText(text + GameData.keyChars[keyNum][cycleIndex]);
            lastKey = keyNum;
            lastKeyTime = keyTime;
        }
        // Any digit restores the OK and Delete labels, undoing the Cancel label set on an empty
        // text.
        engine.setInfoLabels("OK", "Delete");
    }

    void setText(String newText) {
        text = newText;
    }
}
