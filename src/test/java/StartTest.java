import javax.microedition.lcdui.Image;

import org.junit.Test;

import static org.junit.Assert.*;

public class StartTest
{
	@Test
	public void startShowsTheSplashesLoadsEveryImageAndAsksForAName()
	{
		Game.boot();
		final SplashScreen logo = Game.until( SplashScreen.class);

		assertEquals( 20, logo.screenId);
		// "presents" comes by itself; fire skips on to the partner logo.
		Game.await( () -> logo.screenId == 10);
		Game.key( Game.FIRE);
		Game.await( () -> Game.screen() != logo);
		final SplashScreen partner = Game.until( SplashScreen.class);
		assertEquals( 30, partner.screenId);
		Game.key( Game.FIRE);

		// Loading, then the intro with its tune.
		Game.await( () -> Game.screen() instanceof SplashScreen && ( (SplashScreen) Game.screen()).screenId == 31);

		for ( Image image : RacingCanvas.images)
			assertNotNull( image);

		assertNotNull( RacingCanvas.currentSound);

		// A first run asks for the name, then the main menu; later runs go straight there.
		Game.pause( 150);
		Game.key( Game.FIRE);
		final NameEntryScreen entry = Game.until( NameEntryScreen.class);
		assertNull( entry.prevScreen);
		Game.key( Game.LEFT_SOFT);
		Game.until( MenuScreen.mainMenu);
		assertFalse( Game.canvas.firstRun);
	}
}
