/*
 * Loads a nonexistent image once the canvas is shown and expects null, an alert naming the path,
 * the exit flag and the engine thread ending.
 */
import javax.microedition.lcdui.Alert;

import org.junit.Test;

import static org.junit.Assert.*;

public class MissingResourceTest
{
	@Test
	public void missingImageShowsCannotLoadAndEndsTheGame()
	{
		Game.boot();
		Game.until( SplashScreen.class);
		Game.await( () -> Game.canvas.isShown());

		assertNull( LoadingScreen.loadImage( "missing"));
		assertEquals( "Cannot load\n/missing.png", ( (Alert) Game.canvas.display.getCurrent()).getString());
		assertTrue( RacingCanvas.exiting);
		Game.await( () -> ! IF_Racing2.engineThread.isAlive());
	}
}
