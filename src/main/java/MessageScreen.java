/*
 * Wraps a text into 14-pixel lines under a title. The user can scroll them by holding up or down,
 * and a screen built as scrollable also moves them one pixel per update. Static factories build
 * each page, set prevScreen for Back and sometimes preset nextScreen, which the confirm key then
 * follows. Two titles carry behaviour. "Saving Ghost" saves engine.ghostLaps during update once it
 * is non-null and then opens the new-game menu. "Race Over" picks the results screen or the garage
 * on confirm.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Titled text page that can be scrolled, used for help, info and race-over messages.
class MessageScreen extends BaseScreen {

    Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
    /**
     * Vertical scroll in pixels, always clamped to 0..maxScroll.
     */
    int scrollOffset;
    String title;
    String[] lines;
    int maxScroll;
    int textAnchor;
    /**
     * Held-key direction: -1 up, 1 down, 0 idle; any key release resets it.
     */
    int scrollStep;
    boolean scrollable;
    boolean exitOnBack;
    /**
     * Becomes 173 once lines are set, so the body fills from y = 15 to the 188-pixel bottom.
     */
    int viewHeight;
    /**
     * True only when vertical centring was requested and the whole text fits without scrolling.
     */
    boolean centerText;

    /**
     * centered picks the horizontal anchor and textCentered the vertical centring. scrollable
     * turns on auto-scroll, and exitOnBack leaves the screen when auto-scroll reaches the end.
     */
    MessageScreen(String title, String text, boolean centered, boolean textCentered, boolean scrollable, boolean exitOnBack, String leftLabel, String rightLabel) {
        this.scrollable = scrollable;
        this.exitOnBack = exitOnBack;
        this.leftLabel = leftLabel;
        this.rightLabel = rightLabel;
        this.title = title;
        init(text, centered, textCentered);
        frameDelay = 100;
    }

    void update() {
        // The save runs on the first update after ghostLaps is set. The screen then moves straight
        // to the new-game menu and skips scrolling.
        if (title.compareTo("Saving Ghost") == 0 && engine.ghostLaps != null) {
            RacingCanvas.saveGhost(engine.circuit, engine.ghostLaps);
            nextScreen = MenuScreen.getNewGameMenu();
            finished = true;
            return;
        }
        if (scrollStep != 0) {
            // While a key is held, each update scrolls another 10 pixels in that direction.
            scrollBy(10 * scrollStep);
        } else if (scrollable) {
            // Auto-scroll; optionally leave once the end is reached.
            ++scrollOffset;
            if (scrollOffset > maxScroll) {
                scrollOffset = maxScroll;
                if (exitOnBack) {
                    nextScreen = prevScreen;
                    finished = true;
                }
            }
        }
    }

    void paint(Graphics g) {
        g.setFont(font);
        Image backgroundImage = RacingCanvas.images[10];
        BaseScreen.tileBackground(g, backgroundImage, 0);
        drawBackground(g, 0);
        // textAnchor also places the title, so it follows the same alignment as the body.
        BaseScreen.drawShadowText(g, title, 88, 1, Graphics.TOP | textAnchor, 0, 0xffffff);
        if (lines != null) {
            g.setColor(0);
            // The clip keeps scrolled lines out of the title area above y = 15.
            g.setClip(0, 15, 176, viewHeight);
            BaseScreen.drawTextLines(g, lines, 89, 15, -scrollOffset, 14, viewHeight, textAnchor, centerText);
        }
    }

    void onKey(int code) {
        int action = mapKey(code);
        // up
        if (action == 32513) {
            // Scrolls once at once, then scrollStep keeps it moving until release.
            scrollBy(-10);
            scrollStep = -1;
            return;
        }
        // down
        if (action == 32514) {
            scrollBy(10);
            scrollStep = 1;
            return;
        }
        // A preset nextScreen (championshipOkScreen, ghostIntroScreen) wins. Otherwise only "Race
        // Over" screens react to confirm; the rest ignore it.
        if (action == -6 || action == Canvas.FIRE) {
            if (nextScreen != null) {
                finished = true;
                return;
            }
            if (title.compareTo("Race Over") == 0) {
                // advanceRound decides the next screen: a ResultScreen when it returns true, the
                // garage otherwise.
                if (ResultScreen.advanceRound(engine)) {
                    nextScreen = new ResultScreen(0, 0, true);
                } else {
                    nextScreen = new GarageScreen();
                }
                finished = true;
            }
        } else if (action == -7) {
            // Screens without prevScreen, such as the race-over pages, ignore the right key.
            if (prevScreen != null) {
                nextScreen = prevScreen;
                finished = true;
            }
        }
    }

    void onKeyReleased(int code) {
        scrollStep = 0;
    }

    void scrollBy(int dy) {
        scrollOffset += dy;
        if (scrollOffset < 0) {
            scrollOffset = 0;
        }
        if (scrollOffset > maxScroll) {
            scrollOffset = maxScroll;
        }
    }

    void setLines(String[] lines) {
        // A null array keeps the previous lines and scroll limits.
        if (lines == null) {
            return;
        }
        this.lines = lines;
        viewHeight = 173;
        // For example, 20 lines give 280 - 173 = 107 pixels of scroll, and 10 lines give a
        // negative value that becomes 0.
        maxScroll = this.lines.length * 14 - viewHeight;
        if (maxScroll < 0) {
            maxScroll = 0;
        }
    }

    void init(String text, boolean centered, boolean textCentered) {
        if (text != null) {
            // Wraps to 168 pixels, leaving 4 pixels on each side of the 176-pixel screen.
            String[] wrapped = BaseScreen.wrapText(text, font, 168);
            setLines(wrapped);
            textAnchor = centered ? Graphics.HCENTER | Graphics.TOP : Graphics.LEFT | Graphics.TOP;
            // For example, 12 lines (168 px) fit within 173 and can be centred; 13 lines (182 px)
            // cannot.
            centerText = textCentered && (lines.length * 14 < viewHeight);
            scrollOffset = 0;
        }
    }

    static MessageScreen controlsScreen(BaseScreen prevScreen) {
        // The key list depends on isGameActionKeypad().
        String text = BaseScreen.isGameActionKeypad() ? "Enter pit stop on next lap:\n* or the scroll key\n\nSteer:\nLeft & Right or 3 & 8\n\nBrake:\n4 or 7\n\nAccelerate:\n2 or 9\n\nManual gearbox:\n1 or 0 - shift up\n5 or 6 - shift down\n\nToggle sound ON/OFF:\n#\n " : "Enter pit stop on next lap:\n5, *\n\nSteer:\nLeft & Right or 4 & 6\n\nBrake:\n8\n\nAccelerate:\n2\n\nManual gearbox:\n3 - shift up\n9 - shift down\n\nToggle sound ON/OFF:\n#\n ";
        MessageScreen screen = new MessageScreen("Controls", text, true, false, false, false, null, "Back");
        screen.prevScreen = prevScreen;
        return screen;
    }

    static MessageScreen championshipScreen(BaseScreen prevScreen) {
        MessageScreen screen = new MessageScreen("Championship", "Play the Championship to race a full season of professional circuits, 16 in all! Place 1-8 and earn cash to upgrade your vehicle!\n\nGood luck!", true, true, false, false, null, "Back");
        screen.prevScreen = prevScreen;
        return screen;
    }

    static MessageScreen ghostInfoScreen(BaseScreen prevScreen) {
        MessageScreen screen = new MessageScreen("Ghost", "Ghost racing lets you improve your driving skills by racing against your own Ghost car - a copy of your best lap for the circuit! Each time that you record the best lap, the new Ghost replaces the previously saved result.", true, true, false, false, null, "Back");
        screen.prevScreen = prevScreen;
        return screen;
    }

    static MessageScreen championshipOkScreen(BaseScreen prevScreen) {
        String s = "Do you have what it takes to be the next World Champion driver?\n-------------\n" + (BaseScreen.isGameActionKeypad() ? "Enter pit stop on next lap:\n* or the scroll key\n\nSteer:\nLeft & Right or 3 & 8\n\nBrake:\n4 or 7\n\nAccelerate:\n2 or 9\n\nManual gearbox:\n1 or 0 - shift up\n5 or 6 - shift down\n\nToggle sound ON/OFF:\n#\n " : "Enter pit stop on next lap:\n5, *\n\nSteer:\nLeft & Right or 4 & 6\n\nBrake:\n8\n\nAccelerate:\n2\n\nManual gearbox:\n3 - shift up\n9 - shift down\n\nToggle sound ON/OFF:\n#\n ") + "Use the online help in both Pit Stop and Garage for more info!";
        MessageScreen screen = new MessageScreen("Championship", s, true, false, false, false, "OK", "Back");
        screen.prevScreen = prevScreen;
        // The preset nextScreen makes OK open the garage.
        screen.nextScreen = new GarageScreen();
        return screen;
    }

    static MessageScreen aboutScreen(BaseScreen prevScreen) {
        // The version comes from the MIDlet-Version application property.
        String text = "\nACME STUDIO PRESENTS\nIF RACING 2\nVersion " + IF_Racing2.midlet.getAppProperty("MIDlet-Version") + "\n\u00a9 ACME STUDIO, 2004\nAll Rights Reserved.";
        MessageScreen screen = new MessageScreen("About", text, true, true, false, false, null, "Back");
        screen.prevScreen = prevScreen;
        return screen;
    }

    static MessageScreen creditsScreen(BaseScreen prevScreen) {
        String text = "\n\n\nDesigned by:\nSam Porter\n\nProgrammer:\nLee Carver\n\nArtists:\nMax Holden\nTom Baxter\nRay Winslow\nKen Marlow\n\nComposer:\nBen Ashford\n\nTechnical Writer:\nAnn Fairley\n\nProduct Manager:\nPaul Denton\n\nProducer:\nEva Lindqvist\n\nTesters:\nDan Whitby\nMia Corwin\nNick Harlow\n\nExecutive Producers:\nJay Prescott\nCarl Brandt\n\n ";
        // Auto-scrolls and stops at the end; exitOnBack is false, so the screen stays until Back.
        MessageScreen screen = new MessageScreen("Credits", text, true, false, true, false, null, "Back");
        screen.prevScreen = prevScreen;
        return screen;
    }

    static MessageScreen crashOverScreen() {
        // Has only an OK label and no prevScreen, so confirm through the "Race Over" branch is the
        // only way out.
        return new MessageScreen("Race Over", "You totalled your car and didn't finish the race!! Get back to the championship and try again!", true, true, false, false, "OK", null);
    }

    static MessageScreen timeOverScreen() {
        return new MessageScreen("Race Over", "The race time has been exceeded and the race is over! Try to FINISH next time buddy!", true, true, false, false, "OK", null);
    }

    static MessageScreen ghostIntroScreen(BaseScreen prevScreen, BaseScreen nextScreen) {
        String text = "Ghost racing lets you improve your driving skills by racing against your own Ghost car - a copy of your best lap for the circuit! Each time that you record the best lap, the new Ghost replaces the previously saved result.";
        MessageScreen screen = new MessageScreen("Ghost", text, true, true, false, false, "OK", "Back");
        screen.prevScreen = prevScreen;
        screen.nextScreen = nextScreen;
        // Records on the canvas that the ghost introduction has been shown.
        RacingCanvas.instance.ghostInfoSeen = true;
        return screen;
    }

    static MessageScreen savingGhostScreen() {
        // Has no labels; update() does the saving and leaves the screen.
        return new MessageScreen("Saving Ghost", "Saving Ghost.\nPlease wait...", true, true, false, false, null, null);
    }
}
