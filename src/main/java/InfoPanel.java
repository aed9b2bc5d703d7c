/*
 * Draws a bordered text box, optionally with a title and a 16-pixel icon frame, centred across a
 * 176-pixel width, and adds a scrollbar when the wrapped text is taller than the box. Each factory
 * builds a panel and then calls setText, which wraps the text, computes contentHeight and decides
 * scrollable. paint, drawScrollbar and scrollBy all read those values, so setText must run first.
 * Key presses set scrollDir, update keeps scrolling 5 pixels per tick until a release clears it,
 * and the other keys set dismissed and redraw for the owner to read.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class InfoPanel extends BaseScreen {

	Font labelFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

	Image icon;

	String title;

	String[] lines;

	int scrollOffset;

	int contentHeight;

	int textAlign;

	int scrollDir;

	int iconIndex;

	int left;

	int top;

	int width;

	int ticks;

	int height;

	boolean scrollable = true;

	int textColor;

	boolean centerText;

	boolean dismissed;

	boolean redraw;

	InfoPanel(int y, int width, int height, Image icon, int iconIndex, String title) {
		this.icon = icon;
		this.iconIndex = iconIndex;
		this.title = title;
		// Centres the panel on the 176-pixel width; a width of 146 gives left 15 and 156 gives 10.
		left = (176 - width) / 2;
		top = y;
		this.width = width;
		this.height = height;
		textColor = 0;
	}

	void update() {
		++ticks;

		if (scrollDir != 0) {
			scrollBy(scrollDir * 5);
		}
	}

	void drawScrollbar(Graphics g) {
		// Scales the thumb by visible height over contentHeight: with height 100 and contentHeight
		// 196, offset 49 puts it at top+1+49*98/196 = top+25, and its height is 98*98/196 = 49.
		int indicatorY = top + 1 + scrollOffset * (height - 2) / contentHeight;
		int indicatorHeight = (height - 2) * (height - 2) / contentHeight;
		g.setColor(13421823);
		g.fillRect(left + width - 1 - 7, top + 1, 7, height - 2);
		g.setColor(16767744);
		g.fillRect(left + width - 1 - 7, indicatorY, 7, indicatorHeight + 1);
		g.setColor(16749056);
		g.drawRect(left + width - 1 - 7, indicatorY, 6, indicatorHeight);
	}

	void paint(Graphics g) {
		int titleHeight = title != null ? 26 : 0;
		// Rows are 13 pixels and the title block 26, so the first visible row is
		// (scrollOffset-26)/13, clamped to 0 while the offset is still inside the title.
		int startLine = (scrollOffset - titleHeight) / 13;
		int endLine = lines.length - 1;

		if (startLine < 0) {
			startLine = 0;
		}

		g.setColor(14605229);
		g.fillRect(left, top, width, height);
		g.setColor(7040511);
		g.drawRect(left, top, width - 1, height - 1);

		if (scrollable) {
			drawScrollbar(g);
		}

		g.setFont(labelFont);
		g.setColor(textColor);
		// The clip leaves out the 7-pixel scrollbar strip when it is shown, so text never covers
		// it.
		g.setClip(left + 1, top + 1, scrollable ? width - 4 - 7 : width - 4, height - 2);

		// When more rows remain than fit, only the fitting rows plus one partial row are drawn;
		// otherwise centred non-scrolling text moves down by half the spare height, counted at 14
		// pixels a line.
		if (endLine - startLine > (height - 2) / 13) {
			endLine = startLine + (height - 2) / 13 + 1;
		} else if (height - 2 > lines.length * 14 && centerText) {
			titleHeight += (height - 2 - lines.length * 14) / 2;
		}

		if (title != null) {
			if (icon != null) {
				BaseScreen.drawClipped(g, icon, left + 1, top + 2 - scrollOffset, 16, 16, iconIndex * 16, 0);
			}

			int titleX = left + 1 + 26;
			int titleY = top + 2 - scrollOffset;
			g.drawString(title, titleX, titleY + 4, Graphics.LEFT | Graphics.TOP);

			// The underline is 19 pixels below the title top and is dropped once scrolled past.
			if (scrollOffset < 19) {
				g.drawLine(titleX, titleY + 19, titleX + width - 1 - 7, titleY + 19);
			}
		}

		// Centred text is placed at the screen centre, x 88.
		int textX = (textAlign & Graphics.HCENTER) == 0 ? left + 2 : 88;
		int textY = top + 2 + titleHeight - scrollOffset;

		for (int i = startLine; i <= endLine; ++i) {
			g.drawString(lines[i], textX, textY + i * 13, textAlign);
		}
	}

	void onKey(int keyCode) {
		int action = mapKey(keyCode);

		// Codes 32513 and 32514 scroll 5 pixels one way and start continuous scrolling that way,
		// but only when scrollable; -6 or FIRE sets dismissed, -7 clears it, and both stop
		// scrolling and ask for a redraw.
		if (action == 32513) {
			if (scrollable) {
				scrollBy(-5);
				scrollDir = -1;
			}
		} else if (action == 32514) {
			if (scrollable) {
				scrollBy(5);
				scrollDir = 1;
			}
		} else if (action == -6 || action == Canvas.FIRE) {
			scrollDir = 0;
			dismissed = true;
			redraw = true;
		} else if (action == -7) {
			scrollDir = 0;
			dismissed = false;
			redraw = true;
		}
	}

	void onKeyReleased(int keyCode) {
		scrollDir = 0;
	}

	void setText(String text, boolean horizontalCenter, boolean center) {
		// A null text leaves lines and every layout field unchanged.
		if (text != null) {
			// The wrap width leaves 12 pixels of margin plus the 7-pixel scrollbar.
			lines = BaseScreen.wrapText(text, labelFont, width - 12 - 7);
			// 13 pixels a line plus 8 of padding, and 26 more for a title: 10 lines with a title
			// give 164, which is more than the 148 inside a 150-high panel, so that panel scrolls.
			contentHeight = lines.length * 13 + 6 + 2;

			if (title != null) {
				contentHeight += 26;
			}

			if (contentHeight <= height - 2) {
				scrollable = false;
			}

			textAlign = horizontalCenter ? Graphics.HCENTER | Graphics.TOP : Graphics.LEFT | Graphics.TOP;
			// Vertical centring only applies when the text fits without scrolling.
			centerText = center && !scrollable;
		}
	}

	void scrollBy(int amount) {
		scrollOffset += amount;

		// Keeps the offset from 0 up to contentHeight-(height-2); with 164 and a height of 150 it
		// stops at 16.
		if (scrollOffset < 0) {
			scrollOffset = 0;
		} else if (scrollOffset > contentHeight - (height - 2)) {
			scrollOffset = contentHeight - (height - 2);
		}
	}

	static String bestLapText(int trackId) {
		// Holds length*32/4 samples plus one final entry; a track length of 10 gives 81 entries.
		// The last entry holds the lap time.
		CarState[] ghost = new CarState[MainMenuScreen.trackData[trackId].length * 32 / 4 + 1];
		String text;

		if (RacingCanvas.loadGhost(trackId, ghost)) {
			short lapTime = ghost[ghost.length - 1].lapTime;
			// lapTime counts tenths of a second: 1234 gives 1234/600 = 2 minutes, 123%60 = 3
			// seconds and 4*100 = 400, shown as 2'03"400.
			text = "Best Lap Time:\n" + lapTime / 600 + "'" + BaseScreen.zeroPad(lapTime / 10 % 60, 2) + "\"" + BaseScreen.zeroPad(lapTime % 10 * 100, 3);
		} else {
			text = "You have no Ghost for this circuit!";
		}

		return text;
	}

	/**
	 * color switches the text to grey.
	 */
	static InfoPanel createBestLapPanel(int trackId, int y, int height, boolean color) {
		InfoPanel panel = new InfoPanel(y, 156, height, null, 0, null);
		panel.setText(InfoPanel.bestLapText(trackId) + "\n\n" + GameData.circuitDescriptions[trackId], true, false);

		if (color) {
			panel.textColor = 8421504;
		}

		return panel;
	}

	static InfoPanel createPanel(String text, int y, int height, Image icon, int iconIndex, String title) {
		InfoPanel panel = new InfoPanel(y, 146, height, icon, iconIndex, title);
		panel.setText(text, false, false);
		return panel;
	}

	static InfoPanel createHelpPanel(int y, int height) {
		InfoPanel panel = new InfoPanel(y, 146, height, null, 0, null);
		panel.setText("While on the track keep an eye on your car's gauges for Fuel, Damage, and Tires. As you drive, each will start to flash and you will eventually need to Pit."
				+ "\n\n" + "WARNING!" + "\n" + "Close all open guages prior to leaving the Pit to avoid an accident!", false, false);
		return panel;
	}
}
