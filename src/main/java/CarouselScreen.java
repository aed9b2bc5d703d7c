/*
 * Circuit picker that shows the selected circuit's image, taken from a strip of 16 items, in the
 * middle of a row with its neighbours on each side. When the selection changes, the row slides
 * with a decaying offset. The selection wraps around, and each change rebuilds an InfoPanel of
 * best-lap details that takes the up and down keys. In mode 0, fire stores the circuit and opens
 * GarageScreen. In mode 1, fire opens the delete menu, but only for circuits whose mirrorIds entry
 * is positive.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class CarouselScreen extends BaseScreen
{
	final Font font;
	Image stripImage;
	String[] itemNames;
	Image arrowImage;
	int itemCount;
	int itemHeight;
	int selectedIndex;
	InfoPanel popup;
	int scrollOffset;
	int baseY;

	CarouselScreen( int mode)
	{
		engine.carouselMode = mode;
		font = Font.getFont( Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);

		if ( engine.carouselMode != 1)
		{
			leftLabel = "Select";
			rightLabel = "Back";
		}

		stripImage = engine.images[1];
		itemNames = GameData.circuitNames;
		itemHeight = 34;
		itemCount = 16;
		baseY = 111;
		arrowImage = engine.images[12];
		selectedIndex = engine.circuit;
		refreshPopup();
	}

	void update()
	{
		if ( popup != null)
			popup.update();

		// Shrinks the slide by a third each frame, so an offset of 88 goes 58, 38, 25 and so on
		// until integer division reaches 0.
		if ( scrollOffset != 0)
			scrollOffset = ( scrollOffset * 2) / 3;
	}

	void paint( Graphics g)
	{
		int y, curIndex, idx;
		int targetX;

		g.setFont( font);
		tileBackground( g, engine.images[10], 0);
		drawBackground( g, 0);
		drawSprite( g, arrowImage, RacingCanvas.arrowFrames, 0, 0, 2);
		drawSprite( g, arrowImage, RacingCanvas.arrowFrames, 1, 166, 2);
		drawShadowText( g, itemNames[selectedIndex], 88, 1, Graphics.HCENTER | Graphics.TOP, 0x000000, 0xFFFFFF);

		y = 62 - itemHeight / 2;

		for ( int i = -2; i <= 2; i++)
		{
			idx = ( selectedIndex + i + itemCount) % itemCount;
			// Slot i is centred on x = (i + 1) * 88, so the selected item sits at 88, half the
			// screen width, and scrollOffset shifts the whole row.
			targetX = ( ( i + 1) * 176 / 2) - itemHeight / 2 + scrollOffset;
			curIndex = 0;

			// An item cut by the left edge is drawn from its visible part only, by skipping
			// curIndex source columns.
			if ( targetX < 0)
				curIndex = -targetX;

			if ( targetX + itemHeight > 0)
				drawClipped( g, stripImage, targetX + curIndex, y, itemHeight - curIndex, itemHeight, idx * itemHeight + curIndex, 0);
		}

		if ( popup != null)
			popup.paint( g);
	}

	void onKey( int key)
	{
		key = mapKey( key);

		if ( key == 32515)
		{
			selectedIndex--;

			if ( selectedIndex < 0)
				selectedIndex = itemCount - 1;

			// The row starts shifted by half a screen and slides back into place as update decays
			// the offset.
			scrollOffset = -88;
			refreshPopup();
		}
		else if ( key == 32516)
		{
			selectedIndex++;

			if ( selectedIndex >= itemCount)
				selectedIndex = 0;

			scrollOffset = 88;
			refreshPopup();
		}
		else if ( key == 32513 || key == 32514)
		{
			if ( popup != null)
				popup.onKey( key);
		}
		else if ( key == -6 || key == Canvas.FIRE)
			activate();
		else if ( key == -7) goBack();
	}

	void onKeyReleased( int key)
	{
		if ( popup != null)
			popup.onKeyReleased( key);
	}

	void refreshPopup()
	{
		popup = InfoPanel.createBestLapPanel( selectedIndex, baseY, 188 - baseY - 3, false);

		// Mode 1 shows the Select label only when the circuit has a positive mirrorIds entry, the
		// same check activate uses.
		if ( engine.carouselMode == 1)
		{
			if ( engine.mirrorIds[ selectedIndex] > 0)
			{
				leftLabel = "Select";
				rightLabel = "Back";
			}
			else
			{
				leftLabel = null;
				rightLabel = "Back";
			}

			engine.setInfoLabels( leftLabel, rightLabel);
		}
	}

	void activate()
	{
		if ( engine.carouselMode == 0)
		{
			engine.circuit = selectedIndex;

			nextScreen = new GarageScreen();
			finished = true;
		}
		else if ( engine.carouselMode == 1 && engine.mirrorIds[selectedIndex] > 0)
		{
			engine.circuit = selectedIndex;

			nextScreen = MenuScreen.getDeleteGhostMenu();
			finished = true;
		}
	}

	void goBack()
	{
		nextScreen = MenuScreen.getNewGameMenu();
		finished = true;
	}
}
