/*
 * Right soft key on the splash must set the exit flag and stop the engine thread.
 */
import org.junit.Test;

import static org.junit.Assert.*;

public class ExitTest
{
	@Test
	public void exitOnTheSplashQuitsTheGame()
	{
		Game.boot();
		Game.until( SplashScreen.class);
		Game.key( Game.RIGHT_SOFT);

		assertTrue( RacingCanvas.exiting);
		assertFalse( IF_Racing2.engineThread.isAlive());
	}
}
