import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The pit: shows damage, tyres and fuel as 0 to 9 bars that animate toward an end value (damage
 * down to 0, the others up to 9); each animation can be toggled before confirming.
 */
class SettingsScreen extends BaseScreen
{
	/**
	 * Sprite frames of the five buttons; frame + 1 is the highlighted version.
	 */
	static final short[] cursorOffsets = { 26, 24, 32, 28, 30 };
	MainMenuScreen game;
	InfoPanel panel;
	int cursor;
	Image carImage;
	Image spriteSheet;
	Image digitImage;
	int damageLevel;
	int tyresLevel;
	int fuelLevel;
	boolean damageOn;
	boolean tyresOn;
	boolean fuelOn;
	int tick;
	boolean changed;

	SettingsScreen()
	{
		leftLabel = "Select";
		rightLabel = "Back";
		cursor = 1;
		game = MainMenuScreen.instance;
		panel = InfoPanel.createHelpPanel( 0x2F, 94);
		carImage = engine.images[2];
		spriteSheet = game.sprites;
		digitImage = engine.images[13];
		// Scaled to 0 to 9: damage 500 gives level 4, which converts back to 444 on confirm, so the
		// round trip can lose value.
		damageLevel = ( game.damage * 9) / 1000;
		tyresLevel = ( game.tyres * 9) / game.tyresMax;
		fuelLevel = ( game.fuel * 9) / MainMenuScreen.FUEL;

		// A bar already at its end value starts idle.
		damageOn = ( damageLevel > 0);
		tyresOn = ( tyresLevel < 9);
		fuelOn = false;
	}

	void update()
	{
		if ( game != null)
		{
			if ( cursor == 0)
				panel.update();

			tick++;

			// The game view steps every second tick while any bar animates.
			if ( ( tick & 1) == 0 && ( damageOn || tyresOn || fuelOn))
				game.update();

			if ( damageOn && tick % 2 == 0)
			{
				if ( damageLevel > 0)
					damageLevel--;
				else
				{
					damageOn = false;

					// Fuel starts by itself only after the others stop, and only if nothing
					// was toggled.
					if ( fuelLevel < 9 && ! tyresOn && ! fuelOn && ! changed)
						fuelOn = true;
				}
			}

			// Tyres move every tick.
			if ( tyresOn)
			{
				if ( tyresLevel < 9)
					tyresLevel++;
				else
				{
					tyresOn = false;

					if ( fuelLevel < 9 && ! damageOn && ! fuelOn && ! changed)
						fuelOn = true;
				}
			}

			// Fuel moves every fourth tick.
			if ( fuelOn && tick % 4 == 0)
			{
				if ( fuelLevel < 9)
					fuelLevel++;
				else
					fuelOn = false;
			}
		}
	}

	/**
	 * 16×29 box; each level is a 3 px band stacked upward from y - 2, so 9 levels fill 27 px.
	 */
	void drawLevelBar( Graphics g, int level, int x, int y)
	{
		g.setColor( 0x5C6B86);
		g.fillRect( x, y - 29, 16, 29);
		g.setColor( 0x9696AE);
		g.drawRect( x, y - 29, 15, 28);
		x++;
		y -= 2;

		for ( int i = 0; i < level; i++)
		{
			g.setColor( 0xF3F802);
			g.drawLine( x, y - 1, x + 13, y - 1);
			g.setColor( 0xFE2202);
			g.drawLine( x, y, x + 13, y);
			g.drawLine( x, y - 2, x + 13, y - 2);
			y -= 3;
		}
	}

	void paint( Graphics g)
	{
		int x, y;
		final int startX = ( 176 - carImage.getWidth()) / 2;
		final int startY = ( ( 188 - carImage.getHeight()) / 2) - 10;

		x = 37;
		// The button row's top.
		y = 158;

		g.setColor( 0x737373);
		g.fillRect( 0, 0, 176, 188);
		g.drawImage( carImage, startX, startY, Graphics.TOP | Graphics.LEFT);
		drawSprite( g, spriteSheet, MainMenuScreen.spriteTable, 11, 0, 0);
		drawNumber( g, digitImage, 12, 12, game.car.place, 24, 16, 0);
		g.setColor( 0x5C6B86);

		if ( damageOn)
			drawLevelBar( g, damageLevel, x + 39, y);

		if ( tyresOn)
			drawLevelBar( g, tyresLevel, x + 58, y);

		if ( fuelOn)
			drawLevelBar( g, fuelLevel, x + 77, y);

		g.setColor( 0x5C6B86);
		g.fillRect( x - 20, y, 141, 30);
		g.setColor( 0x9696AE);
		g.drawRect( x - 20, y, 140, 29);

		for ( int i = 0; i < 5; i++)
			drawSprite( g, spriteSheet, MainMenuScreen.spriteTable, cursorOffsets[i], x, y);

		// The selected button blinks, two ticks on and two off.
		if ( ( tick & 2) == 0)
			drawSprite( g, spriteSheet, MainMenuScreen.spriteTable, cursorOffsets[cursor] + 1, x, y);

		if ( cursor == 0)
			panel.paint( g);
	}

	void onKey( int key)
	{
		key = mapKey( key);

		if ( key == 32515)
		{
			if ( cursor > 0)
				cursor--;
		}
		else if ( key == 32516)
		{
			if ( cursor < 4)
				cursor++;
		}
		else if ( key == 32513 || key == 32514)
		{
			if ( cursor == 0)
				panel.onKey( key);
		}
		else if ( key == -6 || key == Canvas.FIRE)
		{
			switch ( cursor)
			{
				case 1 :

					// Writes the shown levels back; gaugeLeftOpen is set only if an animation
					// was still running.
					game.selectedCarType = ( game.car.activeType = game.car.type);
					game.laps = 5;
					game.damage = ( damageLevel * 1000) / 9;
					game.tyres = ( tyresLevel * game.tyresMax) / 9;
					game.fuel = ( fuelLevel * MainMenuScreen.FUEL) / 9;

					if ( damageOn || tyresOn || fuelOn)
						game.gaugeLeftOpen = true;

					game.started = false;
					nextScreen = game;
					finished = true;
					break;
				case 2 :

					// Toggling is allowed only while the bar is short of its end value.
					if ( damageLevel > 0)
					{
						damageOn = ! damageOn;
						changed = true;
					}
					break;
				case 3 :

					if ( tyresLevel < 9)
					{
						tyresOn = ! tyresOn;
						changed = true;
					}
					break;
				case 4 :

					if ( fuelLevel < 9)
					{
						fuelOn = ! fuelOn;
						changed = true;
					}
					break;
			}
		}
		else if ( key == -7)
		{
			nextScreen = MenuScreen.getPauseMenu( this);
			finished = true;
		}
	}

	void onKeyReleased( int key)
	{
		if ( cursor == 0)
			panel.onKeyReleased( key);
	}
}
