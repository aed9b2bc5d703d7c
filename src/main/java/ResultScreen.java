import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Race results screen shown after finishing a circuit.
 * Displays through a sequence of phases: position display, medal reveal
 * (championship only), score breakdown, and classification table.
 * <p>
 * Phase 0: position number with particle effect
 * Phase 1: medal image (championship finale)
 * Phase 2: score table showing time bonus, position bonus,
 * and accumulated totals
 * Phase 3: scrollable final standings
 * <p>
 * Time bonus = (900000 - raceTime / 3) / 1000.
 */
class ResultScreen extends BaseScreen {

    /** Indices into the game images array for medal graphics */
    static final int[] medalIconIds = {20, 21, 22, 23, 24}; // medal 0..4 image id

    /** Bonus money added to totalEarnings per race place */
    static final short[] bonusValues = {1000, 800, 600, 500, 400, 300, 200, 100}; // place 0..7

    /** X-offset for medal image per tier (0-4) */
    static final short[] medalXOffsets = {12, 12, 13, 8, 10}; // medal 0..4 X

    /** Y-offset for medal image per tier (0-4) */
    static final short[] medalYOffsets = {79, 80, 87, 84, 86}; // medal 0..4 Y

    /** Particle burst color indexed by top-3 placement */
    static final int[] medalColors = {16509958, 11975346, 13267713}; // top-3 particle RGB

    /** Particle count indexed by racePlace (0-2) */
    static final byte[] particleCounts = {30, 20, 10};

    /** Player's index in the sorted standings (0 = first) */
    int position;

    /** Medal tier: 0-2 = top three, 3 = 4th-8th, 4 = 9th and below */
    int medalTier;

    /** Active particle array for the current phase's effect */
    Particle[] particles;

    /** Standings entries: identity 0 = player, 1-19 = racers, sorted by score */
    Slot[] standings = new Slot[20];

    /** Whether this is the championship finale (show medal) */
    boolean finalRound;

    /** Points for the place in the race */
    int placePoints;

    /** Time bonus points (raceTime / 3 threshold based) */
    int timeBonus;

    /** Bonus cash for the race place */
    int bonusMoney;

    /** Default font for the screen */
    static final Font labelFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);

    /** Small font used inside the score and standings panels */
    static final Font valueFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);

    /** Race time in milliseconds */
    int timeMs;

    /** Centered background image drawn in every phase */
    Image backgroundImage;

    /** Digit image used to draw the position numbers */
    Image digitImage;

    /** Medal image shown in the medal phase */
    Image medalImage;

    /** Cumulative championship points from all rounds */
    int totalPoints;

    /** Current leaderboard scroll position for player name rows */
    int listScroll;

    /** Current presentation phase (0-3) */
    int phase;

    /** Accumulated cash reward during championship */
    int totalEarnings;

    /** Scroll step applied to listScroll while a key is held */
    int scrollVelocity;

    /** Tick counter for phase timing */
    int timer;

    /** The player's place in the race, 0-based */
    int racePlace;

    /**
     * Creates the result screen with standings, scores, and bonuses
     * calculated from the race result.
     *
     * @param racePlace
     *            the player's place in the race, 0-based
     * @param raceTimeMs
     *            race completion time in milliseconds
     * @param isFinalRound
     *            true to show the final ranking without applying a race result
     */
    ResultScreen(int racePlace, int raceTimeMs, boolean isFinalRound) {
        this.leftLabel = "Next";
        this.digitImage = RacingCanvas.images[13];
        this.backgroundImage = RacingCanvas.images[19];
        this.phase = 0;
        this.totalPoints = engine.settings.score;
        this.totalEarnings = engine.settings.money;
        // Each slot keeps its racer index, which survives sorting and lets
        // findStandingIndex(0) locate the player.
        for (int i = 0; i < 20; i++) {
            this.standings[i] = new Slot();
            this.standings[i].racer = i;
            this.standings[i].label = i > 0 ? GameData.racerNames[i] : engine.playerName;
            this.standings[i].points = engine.settings.driverScores[i];
        }

        if (!isFinalRound) {
            this.racePlace = racePlace;
            this.timeMs = raceTimeMs;
            // Integer division: place 0 earns 100, place 1 earns 50 and place 3 earns 25.
            this.placePoints = 100 / (racePlace + 1);
            if (racePlace < 8) {
                int[] upgrades = engine.settings.upgrades;
                // The bonus applies only to places 0 to 7, the range of bonusValues. It also
                // requires upgrades 0, 2, 3 and 4 to total under 12; upgrade 1 is not counted.
                if (upgrades[0] + upgrades[2] + upgrades[3] + upgrades[4] < 12) {
                    this.bonusMoney = bonusValues[racePlace];
                }
            }


            // A 90000 ms race gives (900000 - 30000) / 1000 = 870. Races of 2700000 ms or more
            // give no bonus.
            if (raceTimeMs / 3 < 900000) {
                this.timeBonus = (900000 - raceTimeMs / 3) / 1000;
            }

            // applyResults() can set finalRound through advanceRound(). The last race of a
            // championship therefore also takes the medal branch below.
            applyResults();
        } else {
            this.finalRound = true;
        }

        sortStandings();
        this.position = findStandingIndex(0);
        if (!this.finalRound) {
            if (racePlace < 3) {
                // In a normal round only places 0 to 2 get particles; otherwise particles stays
                // null.
                this.particles = BaseScreen.createParticles(particleCounts[racePlace], 0);
            }
        } else {
            if (this.position < 3) {
                this.particles = BaseScreen.createParticles(30, medalColors[this.position]);
            } else {
                this.particles = BaseScreen.createParticles(20, 0);
            }

            if (this.position == 0) {
                this.medalTier = 0;
            } else if (this.position == 1) {
                this.medalTier = 1;
            } else if (this.position == 2) {
                this.medalTier = 2;
            } else if (this.position < 8) {
                this.medalTier = 3;
            } else {
                this.medalTier = 4;
            }

            this.medalImage = RacingCanvas.images[medalIconIds[this.medalTier]];
        }

        RacingCanvas.playSound(RacingCanvas.loadSound("/win.ott"), 1);
    }

    /**
     * Advances the result presentation. Phase 0 moves on after 60
     * ticks; phase 2 counts the bonuses into the totals; phase 3
     * scrolls the standings, automatically or by the held key.
     */
    void update() {
        this.timer++;
        // Phase 0 runs for 60 ticks. The medal phase is skipped unless this is a final round.
        if (this.phase == 0 && this.timer > 60) {
            ++this.phase;
            if (this.phase == 1 && !this.finalRound) {
                ++this.phase;
            }
        } else if (this.phase != 3) {
            if (this.phase == 2) {
                // Each tick moves a fifth plus one, so every counter reaches exactly zero and
                // never goes negative. For example, 100 goes 79, 63, 50, and 3 goes 2, 1, 0.
                // Earned points drain first, then the time bonus, then bonus money. The first two
                // feed totalPoints and the last feeds totalEarnings, as in applyResults().
                if (this.placePoints != 0) {
                    this.totalPoints += this.placePoints / 5 + 1;
                    this.placePoints -= this.placePoints / 5 + 1;
                } else if (this.timeBonus != 0) {
                    this.totalPoints += this.timeBonus / 5 + 1;
                    this.timeBonus -= this.timeBonus / 5 + 1;
                } else if (this.bonusMoney != 0) {
                    this.totalEarnings += this.bonusMoney / 5 + 1;
                    this.bonusMoney -= this.bonusMoney / 5 + 1;
                }
            }
        } else {
            if (this.scrollVelocity != 0) {
                this.listScroll += this.scrollVelocity;
            } else {
                // With no key held, the list creeps down 2 pixels per tick. At the 292 limit, row
                // 19 sits at 20 + 50 + 380 - 292 = 158, inside the panel that ends at 183.
                this.listScroll += 2;
            }

            if (this.listScroll < 0) {
                this.listScroll = 0;
            }

            if (this.listScroll > 292) {
                this.listScroll = 292;
            }
        }
    }

    /**
     * Draws a filled panel with a one-pixel border.
     *
     * @param g
     *            graphics context
     * @param x
     *            left edge
     * @param y
     *            top edge
     * @param w
     *            panel width
     * @param h
     *            panel height
     */
    void drawPanel(Graphics g, int x, int y, int w, int h) {
        g.setColor(14605229);
        g.fillRect(x, y, w, h);
        g.setColor(7040511);
        g.drawRect(x, y, w - 1, h - 1);
    }

    /**
     * Renders the current result phase. Phase 0/1: blinking position
     * number with particle burst and, in phase 1, the medal image.
     * Phase 2: score table for the race. Phase 3: scrollable standings
     * list with divider lines.
     *
     * @param g
     *            graphics context
     */
    void paint(Graphics g) {

        int panelX = 5;
        int panelY = 20;
        int panelW = 166;
        int panelH = 163;


        g.setFont(labelFont);
        tileBackground(g, RacingCanvas.images[10], 0);

        g.drawImage(this.backgroundImage, 88, 94, Graphics.HCENTER | Graphics.VCENTER);


        switch (this.phase) {
            case 0:

                // Bit 4 of the timer blinks the number: 4 ticks shown, 4 hidden.
                if (!this.finalRound && (this.timer & 4) == 0) {
                    BaseScreen.drawNumber(g, this.digitImage, 12, 12, this.racePlace + 1,
                            15 + (this.racePlace > 8 ? 12 : 0), 15, 0);
                    BaseScreen.drawNumber(g, this.digitImage, 12, 12, this.racePlace + 1, 171, 15, 0);
                }
                BaseScreen.drawParticles(g, this.particles);

                break;
            case 1:

                g.drawImage(this.medalImage, medalXOffsets[this.medalTier], medalYOffsets[this.medalTier], Graphics.LEFT | Graphics.TOP);

                if ((this.timer & 4) == 0) {
                    BaseScreen.drawNumber(g, this.digitImage, 12, 12, this.position + 1,
                            15 + (this.position > 8 ? 12 : 0), 15, 0);
                    BaseScreen.drawNumber(g, this.digitImage, 12, 12, this.position + 1, 171, 15, 0);
                }
                BaseScreen.drawParticles(g, this.particles);
                break;
            case 2:
                drawBackground(g, 0);
                BaseScreen.drawShadowText(g, "Score", 88, 0, Graphics.HCENTER | Graphics.TOP, 0, 16777215);
                drawPanel(g, panelX, panelY, panelW, panelH);
                g.setFont(valueFont);
                g.setColor(0);
                int labelX = panelX + 2;
                // With the panel values this is 20 + 19 + 5 = 44, centering a 124 pixel block of
                // rows.
                int textY = panelY + (panelH - 120 - 4) / 2 + 5;
                g.drawString("Circuit:", labelX, textY, Graphics.LEFT | Graphics.TOP);
                g.drawString("Time:", labelX, textY + 20, Graphics.LEFT | Graphics.TOP);
                g.drawString("Earned $$:", labelX, textY + 40, Graphics.LEFT | Graphics.TOP);
                g.drawString("Results:", labelX, textY + 60 + 4, Graphics.LEFT | Graphics.TOP);
                g.drawString("Total $$:", labelX, textY + 80 + 4, Graphics.LEFT | Graphics.TOP);
                g.drawLine(labelX, textY + 60, labelX + panelW - 4, textY + 60);
                int valueX = panelX + panelW - 2;
                g.drawString("" + this.placePoints, valueX, textY, Graphics.RIGHT | Graphics.TOP);
                g.drawString("" + this.timeBonus, valueX, textY + 20, Graphics.RIGHT | Graphics.TOP);
                g.drawString("" + this.bonusMoney, valueX, textY + 40, Graphics.RIGHT | Graphics.TOP);
                g.drawString("" + this.totalPoints, valueX, textY + 60 + 4, Graphics.RIGHT | Graphics.TOP);
                g.drawString("" + this.totalEarnings, valueX, textY + 80 + 4, Graphics.RIGHT | Graphics.TOP);
                // Shows minutes, seconds and milliseconds; 83456 ms displays as 1'23"456.
                g.drawString(
                        this.timeMs / 60000 + "'"
                                + BaseScreen.zeroPad(this.timeMs / 1000 % 60, 2) + "\""
                                + BaseScreen.zeroPad(this.timeMs % 1000, 3),
                        88, textY + 100 + 4, Graphics.HCENTER | Graphics.TOP);

                break;
            case 3:
                drawBackground(g, 0);
                BaseScreen.drawShadowText(g, "Standings", 88, 0, Graphics.HCENTER | Graphics.TOP, 0, 16777215);
                drawPanel(g, panelX, panelY, panelW, panelH);
                g.setFont(valueFont);
                g.setColor(0);

                g.setClip(panelX + 2, panelY + 2, panelW - 4, panelH - 4);

                for (int i = 0; i < 20; i++) {
                    int rowY = panelY + 50 + i * 20 - this.listScroll;
                    g.drawString(i + 1 + ". ", panelX + 2, rowY, Graphics.LEFT | Graphics.TOP);
                    g.drawString(this.standings[i].label, panelX + 20, rowY, Graphics.LEFT | Graphics.TOP);
                    String scoreStr = "" + this.standings[i].points;
                    int strW = valueFont.stringWidth(scoreStr);
                    g.drawString(scoreStr, panelX + panelW - 2, rowY + 8, Graphics.RIGHT | Graphics.TOP);
                    int lineY = rowY + 12 + 1;
                    // The divider is drawn only inside the panel's inner area. It ends 4 pixels
                    // before the right-aligned score begins.
                    if (lineY >= panelY + 2 && lineY < panelY + panelH - 2) {
                        g.drawLine(panelX + 2, lineY, panelX + panelW - strW - 6, lineY);
                    }
                }

                break;
        }
    }

    /**
     * Handles key input. "Next" advances through phases and goes
     * to the garage screen at the end. Up/down keys set the scroll
     * step of the standings list.
     *
     * @param keyCode
     *            platform key constant
     */
    void onKey(int keyCode) {
        int key = mapKey(keyCode);
        if (key == -6 || key == Canvas.FIRE) {
            this.timer = 0;
            // Next also cuts the current phase short, including the score count-up. The timer
            // restarts so the next phase gets its full time.
            ++this.phase;
            if (this.phase == 1 && !this.finalRound) {
                ++this.phase;
            } else if (this.phase > 3) {
                // The current screen is released and collected, with a short pause, before the
                // garage screen is created.
                engine.currentScreen = null;
                this.finished = true;
                System.gc();
                RacingCanvas.sleep(100L);
                RacingCanvas.nextScreen = new GarageScreen();
            }
        } else if (key == 32513) {
            this.scrollVelocity = -7;
        } else if (key == 32514) {
            this.scrollVelocity = 7;
        }
    }

    /**
     * Stops scrolling when the key is released.
     *
     * @param keyCode
     *            platform key constant
     */
    void onKeyReleased(int keyCode) {
        this.scrollVelocity = 0;
    }

    /**
     * Applies the race result to the engine's settings:
     * updates rank/points/money and advances to the next round.
     */
    void applyResults() {
        // Rank rises by one while it is below the race place. Otherwise places 0 to 3 lower it by
        // two, places 4 to 7 lower it by one, and later places leave it unchanged. Rank 1 in place
        // 3 becomes 2; rank 5 in place 2 becomes 3.
        if (engine.settings.rank < this.racePlace) {
            ++engine.settings.rank;
        } else if (this.racePlace < 4) {
            engine.settings.rank -= 2;
        } else if (this.racePlace < 8) {
            --engine.settings.rank;
        }

        // Rank is clamped to 0 to 19 after the change.
        if (engine.settings.rank < 0) {
            engine.settings.rank = 0;
        }

        if (engine.settings.rank >= 20) {
            engine.settings.rank = 19;
        }

        // Points and money are committed here, in the constructor, before the score phase animates
        // them. Skipping that animation changes nothing saved.
        engine.settings.score += this.placePoints + this.timeBonus;
        engine.settings.money += this.bonusMoney;
        this.finalRound = advanceRound(engine);
    }

    /**
     * Advances to the next round, stores the score state, records the
     * high score and saves. Every 16th round ends the championship and
     * resets the rank to 17.
     *
     * @param engine
     *            the RacingCanvas to advance
     * @return true if this was the final round (championship complete)
     */
    static boolean advanceRound(RacingCanvas engine) {
        boolean finished = false;
        ++engine.settings.round;
        engine.settings.level = engine.settings.round;
        // Uses the round after the increment, so the index belongs to the coming round.
        engine.circuit = RacingCanvas.circuitOrder[engine.settings.round % 16];
        // Rounds 16, 32 and so on end a championship.
        if (engine.settings.round % 16 == 0) {
            finished = true;
            BaseScreen.engine.settings.rank = 17;
        }

        // This is a copy, so later changes to settings do not alter the saved score state until
        // the next round.
        engine.scoreState = new PlayerState(engine.settings);
        engine.addHighScore(BaseScreen.engine.playerName);
        // The championship keeps the row its score moved to, so the next round updates that row.
        engine.settings.scoreRow = engine.scoreState.scoreRow;
        // No saved race is offered once round reaches 160, which is ten 16-round championships.
        engine.hasSavedRace = engine.settings.round < 160;
        engine.savePrefs();
        return finished;
    }

    /**
     * Sorts the standings array into descending order by score
     * using selection sort.
     */
    void sortStandings() {
        // Sorts descending by points; 20 slots take 19 passes and 190 comparisons.
        for (int i = 0; i < 19; i++) {
            int maxIdx = i;
            for (int j = i + 1; j < 20; j++) {
                if (this.standings[maxIdx].points < this.standings[j].points) {
                    maxIdx = j;
                }
            }

            if (i != maxIdx) {
                Slot temp = this.standings[i];
                this.standings[i] = this.standings[maxIdx];
                this.standings[maxIdx] = temp;
            }
        }
    }

    /**
     * Finds the standings index of the entry with the given identity.
     *
     * @param id
     *            unique identity to search for (0 = player)
     * @return index in the standings array, or -1 if not found
     */
    int findStandingIndex(int id) {
        for (int i = 0; i < 20; i++) {
            if (this.standings[i].racer == id) {
                return i;
            }
        }
        // Never returned for identity 0 after the constructor's fill, since sorting only reorders
        // the slots.
        return -1;
    }
}
