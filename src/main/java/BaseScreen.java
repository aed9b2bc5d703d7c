/*
 * Base class for game screens. runLoop drives one screen at a time: it repaints through the shared
 * RacingCanvas, calls update, and paces each frame to about frameDelay milliseconds. It stops when
 * a subclass sets finished or the canvas is exiting. Subclasses override update, paint and the key
 * hooks, and point nextScreen at the screen to run next before setting finished. The static
 * helpers, sized for a 176 by 188 area, draw clipped image regions, sprite frames from six-short
 * offset records, digit strips, tiled backgrounds, shadowed and wrapped text, and falling
 * particles. mapKey folds raw key codes and game actions into one set of navigation codes that the
 * screens compare against.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

abstract class BaseScreen
{

	/**
	 * Shared by every screen, and each constructor reassigns it from RacingCanvas.instance, so
	 * that instance must exist before the first screen is built.
	 */
	static RacingCanvas engine;
	BaseScreen nextScreen;
	BaseScreen prevScreen;
	boolean finished;
	/**
	 * Read only through lookupSin, which keeps indexes within 0 to 89.
	 */
	static final short[] sineTable = { 0, 4, 8, 13, 17, 22, 26, 31, 35, 39, 44, 48, 53, 57, 61, 65, 70, 74, 78, 83, 87, 91, 95, 99, 103, 107, 111, 115, 119, 123, 127, 131, 135, 138, 142, 146, 149, 153, 156, 160, 163, 167, 170, 173, 177, 180, 183, 186, 189, 192, 195, 198, 200, 203, 206, 208, 211, 213, 216, 218, 220, 223, 225, 227, 229, 231, 232, 234, 236, 238, 239, 241, 242, 243, 245, 246, 247, 248, 249, 250, 251, 251, 252, 253, 253, 254, 254, 254, 254, 254 };
	String leftLabel;
	String rightLabel;

	long frameDelay = 100;

	BaseScreen()
	{
		engine = RacingCanvas.instance;
	}

	void runLoop()
	{
		long delay;

		// Reset so a screen can be run again after it has finished once.
		finished = false;

		engine.setInfoLabels( leftLabel, rightLabel);

		while ( ! finished && ! RacingCanvas.exiting)
		{
			// Blocks here while the app is paused, before the frame is timed, so paused time is
			// not counted against the frame.
			IF_Racing2.pauseIfNeed();

			delay = System.currentTimeMillis();

			RacingCanvas.repaintCanvas();
			update();

			// Elapsed work time plus a 10 ms margin: with the default 100 ms, a 30 ms frame gives
			// 40 and then a sleep of 70.
			delay = System.currentTimeMillis() - delay + 10;

			if ( delay < frameDelay)
			{
				try
				{
					Thread.sleep( frameDelay - delay + 10);
				}
				catch (InterruptedException e)
				{}
			}
		}
	}

	void update()
	{}

	void paint( Graphics g)
	{}

	void onKey( int key)
	{}

	void onKeyHeld( int key)
	{}

	void onKeyReleased( int key)
	{}

	/**
	 * Draws only the width by height region of image that starts at srcX, srcY, placed at dstX,
	 * dstY. The clip is narrowed to the target rectangle, the whole image is drawn shifted so the
	 * source corner lands there, and the caller's clip is restored afterwards.
	 */
	static void drawClipped( Graphics g, Image image, int dstX, int dstY, int width, int height, int srcX, int srcY)
	{
		final int clipX = g.getClipX();
		final int clipY = g.getClipY();
		final int clipW = g.getClipWidth();
		final int clipH = g.getClipHeight();

		g.clipRect( dstX, dstY, width, height);
		g.drawImage( image, dstX - srcX, dstY - srcY, Graphics.TOP | Graphics.LEFT);
		g.setClip( clipX, clipY, clipW, clipH);
	}

	static void drawSprite( Graphics g, Image image, short[] offsets, int frame, int x, int y)
	{
		// Each frame owns six shorts: source x, source y, width and height, then the x and y of an
		// anchor point that is subtracted from the drawing position.
		frame *= 6;
		drawClipped( g, image, x - offsets[frame + 4], y - offsets[frame + 5], offsets[frame + 2], offsets[frame + 3], offsets[frame + 0], offsets[frame + 1]);
	}

	/**
	 * Splits text into lines no wider than maxWidth using the font's character widths, and returns
	 * null for null text. It breaks at each newline, and at the last space when a word overflows.
	 * first marks where a line's text ends and last where the next line starts, so spaces at a
	 * break are dropped.
	 */
	static String[] wrapText( String text, Font font, int maxWidth)
	{
		String[] lines = null;

		if ( text != null)
		{
			char c;
			int offset;
			int width;
			int lineStart;
			int first;
			int last;
			boolean lastIsWhiteSpace;

			final Vector tmpLines = new Vector();

			offset = 0;

			while ( offset < text.length())
			{
				lineStart = offset;
				width = 0;
				first = last = 0;
				lastIsWhiteSpace = false;

				for ( ; offset < text.length(); offset++)
				{
					// The final character ends the line without being measured, and the line takes
					// all remaining text.
					if ( offset == text.length() - 1)
					{
						first = offset + 1;
						last = offset + 1;

						break;
					}

					c = text.charAt( offset);

					// If a space came just before the newline, first already points at that space,
					// so the space is cut too; the newline itself is skipped.
					if ( c == '\n')
					{
						if ( ! lastIsWhiteSpace)
							first = offset;

						last = offset + 1;

						break;
					}

					if ( c == ' ')
					{
						first = offset;
						last = offset;
						lastIsWhiteSpace = true;
					}
					else
					{
						if ( lastIsWhiteSpace)
						{
							first = offset;
							last = offset;
						}

						lastIsWhiteSpace = false;
					}

					width += font.charWidth( c);

					// Overflow on a space is ignored so a line can end on a space. On a word, the
					// break falls back to the last space seen, or to the current character when
					// the line has no space.
					if ( width > maxWidth && c != ' ')
					{
						if ( first == 0)
							first = offset;

						if ( last == 0)
							last = offset;

						break;
					}
				}

				tmpLines.addElement( text.substring( lineStart, first));
				offset = last;
			}

			lines = new String[tmpLines.size()];

			for ( int i = 0; i < tmpLines.size(); i++)
				lines[i] = (String) tmpLines.elementAt( i);
		}

		return lines;
	}

	static void drawTextLines( Graphics g, String[] lines, int x, int y, int baseY, int lineH, int h, int anchor, boolean center)
	{
		int firstLine = ( baseY >= 0) ? 0 : ( -baseY / lineH);
		final int lastLine = ( ( ( h - baseY) / lineH) + 1 >= lines.length) ? lines.length : ( ( ( h - baseY) / lineH) + 1);

		if ( firstLine == 0 && center)
			y += ( h - lines.length * lineH) / 2;

		for ( int i = firstLine; i < lastLine; i++)
			g.drawString( lines[i], x, y + baseY + i * lineH, anchor);
	}

	/**
	 * Covers the screen from column x rightwards with copies of image, column by column and top to
	 * bottom.
	 */
	static void tileBackground( Graphics g, Image image, int x)
	{
		final int w = image.getWidth();
		final int h = image.getHeight();

		for ( ; x < 176; x += w)
		{
			for ( int y = 0; y < 188; y += h)
				g.drawImage( image, x, y, Graphics.TOP | Graphics.LEFT);
		}
	}

	static void drawShadowText( Graphics g, String text, int x, int y, int anchor, int color, int shadow)
	{
		g.setColor( shadow);
		g.drawString( text, x + 1, y + 1, anchor);
		g.setColor( color);
		g.drawString( text, x, y, anchor);
	}

	/**
	 * Draws value right-aligned so it ends at x, one digit at a time from the right, taking digit
	 * cells of width w from a horizontal strip. minLen pads with leading zeros, so 7 with minLen 3
	 * draws 007, and 0 still draws one digit because the loop runs at least once.
	 */
	static void drawNumber( Graphics g, Image image, int w, int h, int value, int x, int y, int minLen)
	{
		int digit;

		do
		{
			digit = value % 10;
			x -= w;

			drawClipped( g, image, x, y, w, h, digit * w, 0);

			value = ( value - digit) / 10;

			if ( minLen > 0)
				minLen--;
		}
		while ( minLen > 0 || value > 0);
	}

	/**
	 * Returns the table entry for index, mirrored and negated for negative indexes and clamped to
	 * entry 89 beyond either end. So -5 gives the negated entry 5, and 120 gives entry 89.
	 */
	static int lookupSin( int index)
	{
		if ( index < 0)
		{
			if ( index > -90)
				return -sineTable[-index];

			return -sineTable[89];
		}

		if ( index < 90)
			return sineTable[index];

		return sineTable[89];
	}

	/**
	 * A color of 0 gives each particle its own random 24-bit color.
	 */
	static Particle[] createParticles( int count, int color)
	{
		final Particle[] particles = new Particle[count];

		for ( int i = 0; i < count; i++)
		{
			particles[i] = new Particle();
			particles[i].posX = RacingCanvas.instance.nextRandom( 172);
			particles[i].posY = RacingCanvas.instance.nextRandom( 184);
			particles[i].width = 4;
			particles[i].height = 4;
			particles[i].color = ( color != 0) ? color : RacingCanvas.instance.nextRandom( 0x1000000);
		}

		return particles;
	}

	static void drawParticles( Graphics g, Particle[] particles)
	{
		if ( particles != null)
		{
			for ( int i = 0; i < particles.length; i++)
			{
				// Each draw moves the particle down 5 pixels, wrapping at 188, and takes a new
				// height from nextRandom(4) plus one, so drawing also advances the animation.
				particles[i].posY = ( particles[i].posY + 5) % 188;
				particles[i].height = RacingCanvas.instance.nextRandom( 4) + 1;

				g.setColor( particles[i].color);
				g.fillRect( particles[i].posX, particles[i].posY, particles[i].width, particles[i].height);
			}
		}
	}

	static int min( int a, int b)
	{
		return ( a < b) ? a : b;
	}

	/**
	 * Left-pads val with zeros to len characters, so 42 with len 5 gives 00042; longer values are
	 * returned as they are.
	 */
	static String zeroPad( int val, int len)
	{
		final String str = Integer.toString( val);
		final StringBuffer buffer = new StringBuffer( len);

		for ( int i = 0; i < ( len - str.length()); i++)
			buffer.append( '0');

		buffer.append( str);

		return buffer.toString();
	}

	/**
	 * One row of images[11] across the screen width, at height y.
	 */
	void drawBackground( Graphics g, int y)
	{
		final Image image = engine.images[11];
		final int w = image.getWidth();

		for ( int i = 0; i < 176; i += w)
			g.drawImage( image, i, y, Graphics.TOP | Graphics.LEFT);
	}

	/**
	 * True when the device maps the 1 key to UP, which selects mapKey's alternative digit layout.
	 */
	static boolean isGameActionKeypad()
	{
		return RacingCanvas.instance.getGameAction( Canvas.KEY_NUM1) == Canvas.UP;
	}

	// Maps a key to a navigation code: 32513 up, 32514 down, 32515 left, 32516 right, 8 fire
	int mapKey( int key)
	{
		int keyAction = 0;

		// If getGameAction throws, keyAction stays 0 and only the digit checks apply.
		try
		{
			keyAction = engine.getGameAction( key);
		}
		catch ( Exception e)
		{}

		if ( isGameActionKeypad())
		{
			// In this layout 0, 1, 5 and 6 pass through unmapped; 2 and 9 act as up, 3 as left, 4
			// and 7 as down and 8 as right.
			if ( key != Canvas.KEY_NUM0 && key != Canvas.KEY_NUM1 && key != Canvas.KEY_NUM5 && key != Canvas.KEY_NUM6)
			{
				if ( keyAction == Canvas.FIRE)
					return Canvas.FIRE;
				else if ( key == Canvas.KEY_NUM2 || key == Canvas.KEY_NUM9 || keyAction == Canvas.UP)
					return 32513;
				else if ( key == Canvas.KEY_NUM3 || keyAction == Canvas.LEFT)
					return 32515;
				else if ( key == Canvas.KEY_NUM4 || key == Canvas.KEY_NUM7 || keyAction == Canvas.DOWN)
					return 32514;
				else if ( key == Canvas.KEY_NUM8 || keyAction == Canvas.RIGHT)
				{
					if ( key != Canvas.KEY_STAR)
						return 32516;

					return key;
				}
			}
			else
				return key;
		}
		else
		{
			// Standard layout: 5, 2, 8, 4 and 6 act as fire, up, down, left and right, alongside
			// the device's game actions.
			if ( key == Canvas.KEY_NUM5 || keyAction == Canvas.FIRE)
				return Canvas.FIRE;
			else if ( key == Canvas.KEY_NUM2 || keyAction == Canvas.UP)
				return 32513;
			else if ( key == Canvas.KEY_NUM8 || keyAction == Canvas.DOWN)
				return 32514;
			else if ( key == Canvas.KEY_NUM4 || keyAction == Canvas.LEFT)
				return 32515;
			else if ( key == Canvas.KEY_NUM6 || keyAction == Canvas.RIGHT)
				return 32516;
		}

		// Any key not matched above is returned unchanged, so screens can still test raw codes.
		return key;
	}
}
