import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;

/**
 * The ghost race: the best lap recorded, kept, raced against and deleted.
 */
public class GhostTest
{
	@BeforeClass
	public static void start()
	{
		Game.start();
	}

	/**
	 * Main menu to the ghost menu; the ghost text shows the first time only.
	 */
	static void ghostMenu()
	{
		final boolean first = ! Game.canvas.ghostInfoSeen;

		Game.home();
		Game.choose( MenuScreen.mainMenu, 1);

		if ( first)
		{
			assertEquals( "Ghost", Game.until( MessageScreen.class).title);
			Game.key( Game.LEFT_SOFT);
		}

		Game.until( MenuScreen.newGameMenu);
	}

	static CarouselScreen carousel( int mode, int circuit)
	{
		Game.choose( MenuScreen.newGameMenu, mode);
		final CarouselScreen carousel = Game.until( CarouselScreen.class);

		while ( carousel.selectedIndex != circuit)
			Game.key( Game.RIGHT);

		return carousel;
	}

	@Test
	public void ghostRaceSavesItsBestLapAndRacesItsGhostNextTime()
	{
		ghostMenu();
		CarouselScreen carousel = carousel( 0, 0);
		assertTrue( Game.text( carousel.popup.lines).startsWith( "You have no Ghost"));
		Game.key( Game.FIRE);
		final MainMenuScreen race = Game.raceFromGarage();

		assertEquals( 0, race.opponents.length);
		assertNull( race.ghost);
		Game.drive( race, () -> race.car.pos < 2 * race.lapLength + 1000);
		final CarState[] best = Game.canvas.ghostLaps;
		assertSame( race.ghost, best);
		assertEquals( MainMenuScreen.trackData[0].length * 32 / 4 + 1, best.length);

		// Quit saves it, and the carousel shows it.
		Game.key( Game.RIGHT_SOFT);
		Game.choose( MenuScreen.pauseMenu, 1);
		Game.until( MenuScreen.newGameMenu);
		assertTrue( Game.canvas.mirrorIds[0] > 0);
		Game.home();
		ghostMenu();
		carousel = carousel( 0, 0);
		final int time = best[best.length - 1].lapTime;
		assertTrue( Game.text( carousel.popup.lines).startsWith( "Best Lap Time: " + time / 600 + "'" + BaseScreen.zeroPad( time / 10 % 60, 2) + "\""));

		// The next race has it for its ghost.
		Game.key( Game.FIRE);
		final MainMenuScreen next = Game.raceFromGarage();
		assertEquals( time, next.ghost[next.ghost.length - 1].lapTime);
		Game.home();
	}

	@Test
	public void deleteGhostOffersOnlyCircuitsWithOneAndCancelKeepsIt()
	{
		final CarState[] lap = new CarState[MainMenuScreen.trackData[5].length * 8 + 1];

		for ( int i = 0; i < lap.length; i++)
		{
			lap[i] = new CarState();
			lap[i].lapTime = (short) ( 2 * i);
		}

		RacingCanvas.saveGhost( 5, lap);
		final int id = Game.canvas.mirrorIds[5];

		ghostMenu();
		CarouselScreen carousel = carousel( 1, 4);
		assertNull( RacingCanvas.leftLabel);
		Game.key( Game.FIRE);
		Game.pause( 300);
		assertSame( carousel, Game.screen());
		Game.key( Game.RIGHT);
		assertEquals( "Select", RacingCanvas.leftLabel);

		Game.key( Game.FIRE);
		Game.choose( MenuScreen.deleteGhostMenu, 1);
		carousel = Game.until( CarouselScreen.class);
		assertEquals( id, Game.canvas.mirrorIds[5]);

		Game.key( Game.FIRE);
		Game.choose( MenuScreen.deleteGhostMenu, 0);
		carousel = Game.until( CarouselScreen.class);
		assertEquals( -id, Game.canvas.mirrorIds[5]);
		assertTrue( Game.text( carousel.popup.lines).startsWith( "You have no Ghost"));
		assertNull( RacingCanvas.leftLabel);

		// A new ghost on that circuit takes its record again.
		RacingCanvas.saveGhost( 5, lap);
		assertEquals( id, Game.canvas.mirrorIds[5]);
	}

	@Test
	public void pitRepairsATotalledCar()
	{
		ghostMenu();
		carousel( 0, 0);
		Game.key( Game.FIRE);
		final MainMenuScreen race = Game.raceFromGarage();

		// A ghost race goes on with the car totalled; the pit drains the damage from full.
		race.damage = 1000;
		Game.key( '*');
		Game.drive( race, () -> true);
		final SettingsScreen pit = Game.until( SettingsScreen.class);
		assertTrue( pit.damageOn);
		// The fuel, full or filled last, shows that every gauge is done.
		Game.await( () -> pit.fuelLevel == 9 && ! pit.damageOn && ! pit.tyresOn && ! pit.fuelOn);
		Game.key( Game.FIRE);
		Game.until( race);
		assertEquals( 0, race.damage);
		Game.home();
	}

	static void lap( MainMenuScreen race)
	{
		final int laps = race.car.pos / race.lapLength;

		while ( race.car.pos / race.lapLength == laps)
		{
			race.car.x = 0;
			race.update();
		}
	}

	@Test
	public void fasterCleanLapsBecomeTheGhostAndItIsReplayedByLapTime()
	{
		final RacingCanvas engine = Game.canvas;
		engine.gameMode = 1;
		engine.circuit = 7;
		engine.settings = new PlayerState();
		final MainMenuScreen race = MainMenuScreen.create();
		race.started = true;
		race.onKey( Game.UP);

		// The first lap, from the standing start, becomes the ghost.
		lap( race);
		final CarState[] first = engine.ghostLaps;
		final int n = first.length;
		assertEquals( race.clock, first[n - 1].lapTime);

		for ( int k = 0; k < n - 1; k++)
			assertTrue( first[k].lapTime <= first[k + 1].lapTime);

		// A flying lap is faster and takes its place.
		lap( race);
		final CarState[] second = engine.ghostLaps;
		assertNotSame( first, second);
		assertSame( race.ghost, second);
		assertTrue( second[n - 1].lapTime < first[n - 1].lapTime);
		assertEquals( 0, second[0].lapTime);

		// A slower lap leaves it.
		race.onKeyReleased( Game.UP);

		for ( int i = 0; i < 60; i++)
		{
			race.car.x = 0;
			race.update();
		}

		race.onKey( Game.UP);
		lap( race);
		assertSame( second, engine.ghostLaps);

		// A lap with a pit stop in it does not count, however fast.
		race.lapPitted = true;
		race.endLap( 1);
		assertSame( second, engine.ghostLaps);

		// The ghost stands where its lap was at this moment of the lap.
		race.lapStart = race.clock - second[10].lapTime;
		assertEquals( 10 * 4 * 100, race.ghostPos());
		race.lapStart = race.clock - second[n - 1].lapTime;
		assertEquals( race.lapLength, race.ghostPos());
	}
}
