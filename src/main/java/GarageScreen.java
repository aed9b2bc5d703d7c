/*
 * Runs the upgrade garage. Five category icons sit on a background image at the offsets in
 * xOffsets and yOffsets, the arrow keys move the selection between them, and confirm opens an
 * InfoPanel popup. While a popup is open it takes every key. When the popup reports redraw and
 * dismissed, the selected category is bought if money covers prices[category][level]; otherwise a
 * cash warning replaces the popup. Levels come from engine.settings.upgrades and run from 0 to 3,
 * and category 1 leads on to CarSelectScreen rather than to a purchase.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class GarageScreen extends BaseScreen {

    /**
     * Icon centres relative to the background's top-left corner, indexed by category; paint
     * subtracts half the icon size from them.
     */
    static final short[] xOffsets = new short[] {
        32, 96, 65, 40, 122
    };

    static final short[] yOffsets = new short[] {
        78, 66, 78, 56, 66
    };

    /**
     * prices[category][level] is the cost of going from level to level + 1, e.g. category 2 at
     * level 1 costs 3000. Row 1 is never charged, because a dismissed category-1 popup returns
     * before the purchase.
     */
    static final int[][] prices = new int[][] {
        new int[] {2000, 3000, 5000},
        new int[] {0, 0, 0},
        new int[] {1000, 3000, 6000},
        new int[] {2000, 3000, 8000},
        new int[] {1000, 2000, 4000}
    };

    Image background;
    Image selectedIcon;
    Image icon;
    Image header;
    InfoPanel popup;
    int selected = 1;
    /**
     * Holds the same array object as engine.settings.upgrades, so a purchase changes the settings
     * directly.
     */
    int[] levels = engine.settings.upgrades;
    /**
     * Set while the cash warning is shown. Dismissing the warning then closes it instead of
     * retrying the purchase and reopening it.
     */
    boolean dialogOpen;
    int ticks;

    GarageScreen() {
        frameDelay = 100;
        leftLabel = "Select";
        rightLabel = "Back";
        background = RacingCanvas.images[2];
        header = RacingCanvas.images[11];
        selectedIcon = RacingCanvas.images[14];
        icon = RacingCanvas.images[15];
    }

    void update() {
        ++ticks;
        if(popup != null) popup.update();
    }

    void paint(Graphics g) {
        // Centres the background image on the 176x188 screen.
        int baseX = (176 - background.getWidth()) / 2;
        int baseY = (188 - background.getHeight()) / 2;
        int headerHeight = header.getHeight();
        int headerHalfHeight = headerHeight / 2;
        Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
        int titleWidth = font.stringWidth("Garage");
        g.setFont(font);
        g.setColor(0x737373);
        g.fillRect(0, 0, 176, 188 - header.getHeight());
        g.drawImage(background, baseX, baseY, Graphics.LEFT | Graphics.TOP);
        for(int i = 0; i < 5; ++i) {
            // The selected icon uses a 32-pixel frame at 32 * i in selectedIcon. The others use
            // 16-pixel frames where (ticks & 2) / 2 picks frame i or 5 + i, e.g. category 3 with
            // the bit set reads source x 16 * 8 = 128.
            if(i == selected) {
                BaseScreen.drawClipped(g, selectedIcon, baseX + xOffsets[i] - 32 / 2, baseY + yOffsets[i] - 32 / 2, 32, 32, 32 * i, 0);
            } else {
                // unselected icons blink between two frame rows
                BaseScreen.drawClipped(g, icon, baseX + xOffsets[i] - 16 / 2, baseY + yOffsets[i] - 16 / 2, 16, 16, 16 * (5 * ((ticks & 2) / 2) + i), 0);
            }
        }
        // The header strip is drawn twice side by side, starting at the title's left edge. The
        // last headerHalfHeight columns of the icon image are drawn just left of it.
        g.drawImage(header, 176 - titleWidth, 0, Graphics.LEFT | Graphics.TOP);
        g.drawImage(header, 176 - titleWidth + header.getWidth(), 0, Graphics.LEFT | Graphics.TOP);
        BaseScreen.drawClipped(g, icon, 176 - titleWidth - headerHalfHeight, 0, headerHalfHeight, 2 * headerHalfHeight, icon.getWidth() - headerHalfHeight, 0);
        BaseScreen.drawShadowText(g, "Garage", 176 - titleWidth - 2, 0, Graphics.LEFT | Graphics.TOP, 0, 0xffffff);
        drawBackground(g, 188 - header.getHeight());
        // The bottom bar shows the category title on the left and, except for category 1, the
        // level on the right, e.g. "2/3".
        BaseScreen.drawShadowText(g, GameData.categoryTitles[selected], 2, 189 - headerHeight, Graphics.LEFT | Graphics.TOP, 0, 0xffffff);
        if(selected != 1) {
            BaseScreen.drawShadowText(g, "" + levels[selected] + "/" + 3, 174, 189 - headerHeight, Graphics.RIGHT | Graphics.TOP, 0, 0xffffff);
        }
        if(popup != null) {
            popup.paint(g);
        }
    }

    void onKey(int code) {
        // While a popup is open it receives every key, and the garage's own navigation is skipped.
        if(popup != null) {
            popup.onKey(code);
            if(popup.redraw) {
                if(popup.dismissed) {
                    // Category 1 has no purchase; dismissing its hint moves on to car selection.
                    if(selected == 1) {
                        nextScreen = new CarSelectScreen();
                        finished = true;
                        return;
                    }
                    if(levels[selected] < 3) {
                        // The price is read at the current level before the level is raised, e.g.
                        // money 5000 buying category 0 at level 0 pays 2000, leaving 3000 and
                        // level 1.
                        if(engine.settings.money >= prices[selected][levels[selected]]) {
                            engine.settings.money -= prices[selected][levels[selected]];
                            ++levels[selected];
                        } else if(! dialogOpen) {
                            // The warning wording depends on whether any money remains.
                            if(engine.settings.money > 0) {
                                popup = InfoPanel.createPanel("You don't have enough cash! Win circuits in the Championship mode to earn cash!", 47, 188 / 2, icon, selected, GameData.categoryTitles[selected]);
                            } else {
                                popup = InfoPanel.createPanel("You don't have any cash! Win circuits in the Championship mode to earn cash!", 47, 188 / 2, icon, selected, GameData.categoryTitles[selected]);
                            }
                            dialogOpen = true;
                            return;
                        }
                    }
                }
                // Any redraw that did not return above closes the popup and clears the warning
                // flag. This covers a plain dismissal, a purchase, a maxed category and the
                // warning itself.
                dialogOpen = false;
                popup = null;
            }
            return;
        }
        switch(mapKey(code)) {
        case -7: {
            // Back goes to the carousel in game mode 1 and to the start menu otherwise.
            if(engine.gameMode == 1) {
                nextScreen = new CarouselScreen(0);
            } else {
                nextScreen = MenuScreen.getStartMenu();
            }
            finished = true;
            break;
        }
        case -6:
        case Canvas.FIRE:
            // Category 1 skips its hint only when the other four categories sum to 12, which with
            // a cap of 3 each means all are at level 3.
            if(selected == 1 &&
                    levels[0] + levels[2] + levels[3] +
                    levels[4] >= 12) {
                nextScreen = new CarSelectScreen();
                finished = true;
            } else if(levels[selected] < 3 || selected == 1) {
                // Category 1 shows only its hint; other categories also show current cash and the
                // price of the next level.
                String text = (selected == 1) ? GameData.categoryHints[selected] : "Cash: $" + engine.settings.money + "\nUpgrade Price:\n$" + prices[selected][levels[selected]] + "\n\n" + GameData.categoryHints[selected];
                popup = InfoPanel.createPanel(text, 47, 188 / 2, icon, selected, GameData.categoryTitles[selected]);
            }
            break;
        // up
        case 32513:
            // Arrow moves follow the icon layout, and a direction with no neighbour leaves the
            // selection unchanged; up from 1, 3 or 4 does nothing.
            if(selected == 0) {
                selected = 3;
            }
            if(selected == 2) {
                selected = 1;
            }
            break;
        // down
        case 32514:
            if(selected == 3) {
                selected = 0;
            } else if(selected == 1 || selected == 4) {
                selected = 2;
            }
            break;
        // left
        case 32515:
            if(selected == 4) {
                selected = 1;
            } else if(selected == 1) {
                selected = 3;
            } else if(selected == 2) {
                selected = 0;
            }
            break;
        // right
        case 32516:
            // Right from 2 or 3 goes to 1, from 1 to 4 and from 0 to 2; from 4 it stays.
            if(selected != 3 && selected != 2) {
                if(selected == 1) {
                    selected = 4;
                } else if(selected == 0) {
                    selected = 2;
                }
            } else {
                selected = 1;
            }
            break;
        }
    }

    void onKeyReleased(int code) {
        if(popup != null) popup.onKeyReleased(code);
    }
}
