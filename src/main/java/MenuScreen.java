import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Navigable menu screen with scrolling background, logo,
 * and selectable items. Supports optional per-item value toggling
 * (e.g. sound on/off). Used for the main menu and all submenus.
 * <p>
 * The background scrolls continuously. The currently
 * selected item is highlighted with a blue bar and yellow text.
 */
class MenuScreen extends BaseScreen {

    /** Shared singleton instances for each menu */
    static MenuScreen mainMenu;
    static MenuScreen pauseMenu;
    static MenuScreen settingsMenu;
    static MenuScreen helpMenu;
    static MenuScreen quitMenu;
    static MenuScreen newGameMenu;
    static MenuScreen startMenu;
    static MenuScreen continueMenu;
    static MenuScreen deleteGhostMenu;

    /** Shared menu background image (tiled) */
    static Image menuBackground;

    /** Game logo displayed at the top of the menu */
    static Image menuLogo;

    /** Current scroll offset for the background tile */
    static int scrollOffset;

    /** Font used for menu item text */
    static Font menuFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);

    /** Index of the currently highlighted menu item */
    int selectedIndex;

    /** Labels for each menu item */
    String[] items;

    /** Per-item cycling values */
    String[][] values;

    /** Current index into each item's values array */
    int[] valueIndices;

    /**
     * Creates a menu screen.
     *
     * @param leftLabel
     *            text for the left soft key
     * @param rightLabel
     *            text for the right soft key
     * @param items
     *            array of menu item labels
     */
    MenuScreen(String leftLabel, String rightLabel, String[] items) {
        this.leftLabel = leftLabel;
        this.rightLabel = rightLabel;
        this.items = items;
        this.frameDelay = 100L;
        // The shared images are fetched once, by whichever menu is built first. Every later menu
        // reuses them.
        if (menuBackground == null) {
            menuBackground = RacingCanvas.images[10];
            menuLogo = RacingCanvas.images[9];
        }
    }

    /** Moves the background scroll offset by 2 pixels per tick. */
    void update() {
        scrollOffset -= 2;
    }

    /**
     * Renders the menu: tiled background, logo, and menu items
     * vertically centered. The selected item is highlighted with
     * a blue bar and yellow text; value text (if any) appears to
     * the right of the item's label.
     *
     * @param g
     *            graphics context
     */
    void paint(Graphics g) {
        // scrollOffset only decreases, so the remainder stays between -31 and 0. The tiles
        // therefore shift by less than one 32 pixel tile.
        tileBackground(g, menuBackground, scrollOffset % 32);
        g.drawImage(menuLogo, 88, 10, Graphics.HCENTER | Graphics.TOP);
        g.setFont(menuFont);
        // Centers the item block in the area below the logo. With a 40 pixel logo and 7 items this
        // is (188 + 40 - 112) / 2 = 58.
        int top = (188 + menuLogo.getHeight() - this.items.length * 16) / 2;
        for (int i = 0; i < this.items.length; i++) {
            int y = i * 16 + top;
            int fullWidth = menuFont.stringWidth(this.items[i]);
            if (i == this.selectedIndex) {
                g.setColor(7040511);
                g.fillRect(0, y - 1, 176, 16);
                if (this.values != null && this.values[i] != null) {
                    String val = this.values[i][this.valueIndices[i]];
                    int valueWidth = menuFont.stringWidth(val);
                    // The value position uses the label width alone, so it must be computed before
                    // fullWidth grows. With a 60 pixel label and a 20 pixel value, fullWidth
                    // becomes 86, the label starts at 45 and the value at 111, 6 pixels after the
                    // label ends.
                    drawShadowText(g, val, (176 + fullWidth - valueWidth) / 2 + 3, y, Graphics.LEFT | Graphics.TOP,
                            16776960, 0);
                    fullWidth += valueWidth + 6;
                }

                drawShadowText(g, this.items[i], (176 - fullWidth) / 2, y, Graphics.LEFT | Graphics.TOP, 16776960, 0);
            } else {
                if (this.values != null && this.values[i] != null) {
                    String val = this.values[i][this.valueIndices[i]];
                    int valueWidth = menuFont.stringWidth(val);
                    drawShadowText(g, val, (176 + fullWidth - valueWidth) / 2 + 3, y, 0, 0, 8413248);
                    fullWidth += valueWidth + 6;
                }

                drawShadowText(g, this.items[i], (176 - fullWidth) / 2, y, 0, 0, 8413248);
            }
        }
    }

    /**
     * Handles D-pad navigation, activation, and value cycling.
     *
     * @param keyCode
     *            platform key constant
     */
    void onKey(int keyCode) {
        int key = mapKey(keyCode);
        if (key == 32513) {
            // Selection wraps from the first item to the last and back.
            if (--this.selectedIndex < 0) {
                this.selectedIndex = this.items.length - 1;
            }
        } else if (key == 32514) {
            if (++this.selectedIndex >= this.items.length) {
                this.selectedIndex = 0;
            }
        } else if (key != 32515 && key != 32516) {
            if (key == -6 || key == Canvas.FIRE) {
                this.activate();
            } else if (key == -7) {
                this.back();
            }
        } else if (this.values != null && this.valueIndices != null && this.values[this.selectedIndex] != null) {
            if (++this.valueIndices[this.selectedIndex] >= this.values[this.selectedIndex].length) {
                this.valueIndices[this.selectedIndex] = 0;
            }
            // Item 0 of the settings menu mirrors the sound flag, so cycling its value also flips
            // the flag. getSettingsMenu() resyncs the index from the flag.
            if (this == settingsMenu && this.selectedIndex == 0) {
                engine.soundOn = !engine.soundOn;
            }
        }
    }

    /**
     * Activates the currently selected menu item. Cycles value if an item
     * has values, otherwise navigates to the appropriate sub-screen based
     * on which menu is active.
     */
    void activate() {
        // Items with values cycle in place and leave finished unset, so the menu stays open.
        if (this.values != null && this.valueIndices != null && this.values[this.selectedIndex] != null) {
            if (++this.valueIndices[this.selectedIndex] >= this.values[this.selectedIndex].length) {
                this.valueIndices[this.selectedIndex] = 0;
            }

            if (this == settingsMenu && this.selectedIndex == 0) {
                engine.soundOn = !engine.soundOn;
            }
        } else {
            // The indices follow the order of GameData.mainMenuItems. Reordering that array needs
            // matching changes here.
            if (this == mainMenu) {
                if (this.selectedIndex == 0) {
                    // gameMode records which main entry led here, 0 or 1. The pause menu reads it
                    // to decide which menu to return to.
                    engine.gameMode = 0;
                    this.nextScreen = getStartMenu();
                } else if (this.selectedIndex == 1) {
                    engine.gameMode = 1;
                    if (engine.ghostInfoSeen) {
                        this.nextScreen = getNewGameMenu();
                    } else {
                        this.nextScreen = MessageScreen.ghostIntroScreen(this, getNewGameMenu());
                    }
                } else if (this.selectedIndex == 2) {
                    this.nextScreen = ScoreboardScreen.openChampionship();
                } else if (this.selectedIndex == 3) {
                    this.nextScreen = getSettingsMenu();
                } else if (this.selectedIndex == 4) {
                    this.nextScreen = getHelpMenu();
                } else if (this.selectedIndex == 5) {
                    this.nextScreen = MessageScreen.aboutScreen(this);
                } else if (this.selectedIndex == 6) {
                    this.nextScreen = getQuitMenu();
                }
            } else if (this == pauseMenu) {
                if (this.selectedIndex == 0) {
                    this.nextScreen = this.prevScreen;
                } else if (this.selectedIndex == 1) {
                    // References to the paused screen are dropped before System.gc() so its memory
                    // can be reclaimed before the next screen is built.
                    MainMenuScreen.instance = null;
                    this.prevScreen = null;
                    System.gc();
                    if (engine.gameMode == 0) {
                        this.nextScreen = getStartMenu();
                    } else {
                        if (engine.ghostLaps == null) {
                            this.nextScreen = getNewGameMenu();
                        } else {
                            this.nextScreen = MessageScreen.savingGhostScreen();
                        }
                    }
                }
            } else if (this == settingsMenu) {
                if (this.selectedIndex == 1) {
                    this.nextScreen = new NameEntryScreen(this, "Enter your Pseudo:", 1);
                } else if (this.selectedIndex == 2) {
                    this.nextScreen = MessageScreen.creditsScreen(this);
                }
            } else if (this == helpMenu) {
                if (this.selectedIndex == 0) {
                    this.nextScreen = MessageScreen.controlsScreen(this);
                } else if (this.selectedIndex == 1) {
                    this.nextScreen = MessageScreen.championshipScreen(this);
                } else if (this.selectedIndex == 2) {
                    this.nextScreen = MessageScreen.ghostInfoScreen(this);
                }
            } else if (this == quitMenu) {
                if (this.selectedIndex == 0) {
                    IF_Racing2.exit();
                } else if (this.selectedIndex == 1) {
                    this.nextScreen = this.prevScreen;
                }
            } else if (this == newGameMenu) {
                if (this.selectedIndex == 0) {
                    engine.settings = new PlayerState(engine.scoreState);
                    this.nextScreen = new CarouselScreen(0);
                } else if (this.selectedIndex == 1) {
                    this.nextScreen = new CarouselScreen(1);
                }
            } else if (this == startMenu) {
                if (this.selectedIndex == 0) {
                    this.startNewGame();
                }
            } else if (this == continueMenu) {
                if (this.selectedIndex == 0) {
                    prepareNewRace();
                    this.nextScreen = new GarageScreen();
                } else if (this.selectedIndex == 1) {
                    this.startNewGame();
                }
            } else if (this.items == GameData.deleteGhostItems) {
                if (this.selectedIndex == 0) {
                    RacingCanvas.invalidateGhost(engine.circuit);
                }
                this.nextScreen = new CarouselScreen(1);
            }

            // Set for every activation of an item without values, including indices with no branch
            // above. In that case nextScreen keeps whatever it held.
            this.finished = true;
        }
    }

    /** Resets the player to a fresh game and navigates to the championship intro. */
    void startNewGame() {
        engine.settings = new PlayerState();
        // A new game begins at rank 17 in high-score row 2. advanceRound() also sets rank 17 at the
        // end of a championship.
        engine.settings.rank = 17;
        engine.circuit = 0;
        engine.settings.scoreRow = 2;
        this.nextScreen = MessageScreen.championshipOkScreen(this);
    }

    /** Restores the race settings from the saved score state and picks the matching circuit. */
    static void prepareNewRace() {
        engine.settings = new PlayerState(engine.scoreState);
        // The modulo keeps the table index within 0 to 15 for any non-negative round.
        engine.circuit = RacingCanvas.circuitOrder[engine.settings.round % 16];
    }

    /**
     * Back handler. Navigates to the previous screen if one exists,
     * otherwise the delete-ghost menu returns to the carousel.
     */
    void back() {
        if (this.prevScreen != null) {
            this.nextScreen = this.prevScreen;
        } else if (this.items == GameData.deleteGhostItems) {
            this.nextScreen = new CarouselScreen(1);
        }

        // finished is set even when neither branch chose a next screen.
        this.finished = true;
    }

    /**
     * Returns the main menu singleton, creating it on first access.
     *
     * @return the main menu screen
     */
    static MenuScreen getMainMenu() {
        if (mainMenu == null) {
            mainMenu = new MenuScreen("Select", "Exit", GameData.mainMenuItems);
            // mainMenu is assigned before getQuitMenu() runs. getQuitMenu() calls getMainMenu()
            // for its own prevScreen, and that call must find the instance already set, or the two
            // would recurse without end.
            mainMenu.prevScreen = getQuitMenu();
        }

        return mainMenu;
    }

    /**
     * Returns the pause menu, re-linked to the given previous screen.
     *
     * @param prevScreen
     *            the screen to return to when un-pausing
     * @return the pause menu screen
     */
    static MenuScreen getPauseMenu(BaseScreen prevScreen) {
        if (pauseMenu == null) {
            pauseMenu = new MenuScreen("Select", "Back", GameData.pauseMenuItems);
        }

        // The pause menu is shared, so its return target is replaced on every call.
        pauseMenu.prevScreen = prevScreen;
        return pauseMenu;
    }

    /**
     * Returns the settings menu, creating it on first access.
     * Initializes a per-item value index array and sets the sound
     * toggle to reflect the current sound setting.
     *
     * @return the settings menu screen
     */
    static MenuScreen getSettingsMenu() {
        if (settingsMenu == null) {
            settingsMenu = new MenuScreen("Select", "Back", GameData.settingsItems);
            settingsMenu.valueIndices = new int[GameData.settingsItems.length];
            settingsMenu.values = GameData.settingsValues;
            settingsMenu.prevScreen = getMainMenu();
        }

        // Value index 0 shows sound on and 1 shows off. It is resynced from the flag on every
        // call.
        settingsMenu.valueIndices[0] = engine.soundOn ? 0 : 1;
        return settingsMenu;
    }

    /**
     * Returns the help menu, creating it on first access.
     *
     * @return the help menu screen
     */
    static MenuScreen getHelpMenu() {
        if (helpMenu == null) {
            helpMenu = new MenuScreen("Select", "Back", GameData.helpItems);
            helpMenu.prevScreen = getMainMenu();
        }

        return helpMenu;
    }

    /**
     * Returns the quit menu, creating it on first access.
     *
     * @return the quit menu screen
     */
    static MenuScreen getQuitMenu() {
        if (quitMenu == null) {
            quitMenu = new MenuScreen("Select", "Back", GameData.quitItems);
            quitMenu.prevScreen = getMainMenu();
        }

        return quitMenu;
    }

    /**
     * Returns the new game submenu, creating it on first access.
     *
     * @return the new game menu screen
     */
    static MenuScreen getNewGameMenu() {
        if (newGameMenu == null) {
            newGameMenu = new MenuScreen("Select", "Back", GameData.newGameItems);
            newGameMenu.prevScreen = getMainMenu();
        }

        return newGameMenu;
    }

    /**
     * Returns the start menu. If a saved race exists, returns the
     * continue/new-game menu instead.
     *
     * @return start or continue menu screen
     */
    static MenuScreen getStartMenu() {
        // With a saved race, the continue menu is returned in place of the start menu.
        if (engine.hasSavedRace) {
            if (continueMenu == null) {
                continueMenu = new MenuScreen("Select", "Back", GameData.continueItems);
                continueMenu.prevScreen = getMainMenu();
            }

            return continueMenu;
        }

        if (startMenu == null) {
            startMenu = new MenuScreen("Select", "Back", GameData.startItems);
            startMenu.prevScreen = getMainMenu();
        }

        return startMenu;
    }

    /**
     * Returns the delete-ghost menu, creating it on first access.
     *
     * @return the delete-ghost menu screen
     */
    static MenuScreen getDeleteGhostMenu() {
        if (deleteGhostMenu == null) {
            // No prevScreen is set, so back() sends this menu to the carousel.
            deleteGhostMenu = new MenuScreen("Select", "Back", GameData.deleteGhostItems);
        }

        return deleteGhostMenu;
    }
}
