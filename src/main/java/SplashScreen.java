/*
 * Timed logo screens, chained in order. Id 20 shows a logo, then switches in place to id 10 with a
 * caption for ten more ticks. It then leads to a second logo with id 30, which leads to
 * LoadingScreen. Id 31 plays an intro sound and on finishing opens name entry on the first run, or
 * the main menu otherwise. The id is also the number of 100 ms ticks the screen stays up; fire
 * skips ahead and key -7 exits.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class SplashScreen extends BaseScreen
{
	int screenId;
	int countdown;
	Image logo;

	SplashScreen( String imageName, int id)
	{
		logo = LoadingScreen.loadImage( imageName);
		screenId = id;

		if ( screenId == 31)
			engine.playSound( engine.loadSound( "/intro.ott"), 1);
	}

	/**
	 * Replaces the frame loop and repaints only when the screen starts or its content switches,
	 * since nothing else changes between ticks.
	 */
	void runLoop()
	{
		countdown = screenId;

		engine.setInfoLabels( null, "Exit");
		RacingCanvas.repaintCanvas();

		while ( ! finished && ! RacingCanvas.exiting)
		{
			IF_Racing2.pauseIfNeed();

			if ( --countdown == 0)
			{
				if ( screenId == 20)
				{
					countdown = 10;
					screenId = 10;
					RacingCanvas.repaintCanvas();
				}
				else
					advance();
			}

			try
			{
				Thread.sleep( 100);
			}
			catch (InterruptedException e)
			{}
		}

		logo = null;
	}

	void paint( Graphics g)
	{
		g.setFont( Font.getFont( Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
		g.setColor( 0xFFFFFF);
		g.fillRect( 0, 0, 176, 188);
		g.drawImage( logo, 88, 94, Graphics.VCENTER | Graphics.HCENTER);

		if ( screenId == 10)
		{
			g.setColor( 0x000000);
			g.drawString( "presents", 88, ( 188 + logo.getHeight()) / 2 + 1, Graphics.TOP | Graphics.HCENTER);
		}
		else if ( screenId == 31)
			drawShadowText( g, "\u00a9 ACME GAMES, 2004", 88, 174, Graphics.TOP | Graphics.HCENTER, 0xA08080, 0xFFFFFF);

		engine.infoBarDirty = true;
	}

	void onKey( int key)
	{
		key = mapKey( key);

		if ( key == -6 || key == Canvas.FIRE)
			advance();
		else if ( key == -7)
			IF_Racing2.exit();
	}

	void advance()
	{
		if ( screenId == 31)
		{
			if ( engine.firstRun)
				nextScreen = new NameEntryScreen( null, "Enter your Pseudo:", 0);
			else
				nextScreen = MenuScreen.getMainMenu();
		}
		else if ( screenId == 30)
			nextScreen = new LoadingScreen();
		else
			nextScreen = createPartnerLogo();

		finished = true;
	}

	static SplashScreen createLogo()
	{
		return new SplashScreen( "logo", 20);
	}

	static SplashScreen createPartnerLogo()
	{
		return new SplashScreen( "cybiko", 30);
	}

	static SplashScreen createIntro()
	{
		return new SplashScreen( "intro", 31);
	}
}
