import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;

/**
 * The rules the race rests on, on a championship race of the first circuit made as the race
 * setup makes it and stepped frame by frame.
 */
public class RaceRulesTest
{
	RacingCanvas engine;
	MainMenuScreen race;

	@BeforeClass
	public static void start()
	{
		Game.start();
	}

	@Before
	public void newRace()
	{
		engine = Game.canvas;
		engine.gameMode = 0;
		engine.circuit = 0;
		engine.weather = 0;
		engine.settings = new PlayerState();
		engine.options[0] = 1;
		engine.options[1] = 0;
		engine.options[2] = 0;
		engine.options[3] = 0;
		race = MainMenuScreen.create();
		race.started = true;
	}

	/**
	 * Where one frame at this speed takes the car from the middle of the road in the left bend of
	 * segment 6.
	 */
	int push( int speed)
	{
		race.car.pos = 6 * MainMenuScreen.SEGMENT;
		race.car.x = 0;
		race.car.speed = speed;
		race.drive();
		return race.car.x;
	}

	@Test
	public void bendsPushTheCarOutwardWithSpeedAndAgainstGrip()
	{
		final int slow = push( 100);
		final int fast = push( 200);

		assertTrue( slow > 0);
		assertTrue( fast > slow);

		engine.weather = 1;
		final int wetOnDryTyres = push( 200);
		engine.options[1] = 1;
		final int wetOnWetTyres = push( 200);
		assertTrue( wetOnDryTyres > fast);
		assertTrue( wetOnWetTyres < wetOnDryTyres);

		engine.options[2] = 2;
		assertTrue( push( 200) < wetOnWetTyres);

		// Worn tyres grip less.
		race.tyres = 0;
		assertTrue( push( 200) > wetOnWetTyres);

		// A straight leaves the car on its line.
		race.car.pos = 0;
		race.car.x = 0;
		race.drive();
		assertEquals( 0, race.car.x);
	}

	@Test
	public void automaticGearboxShiftsByItselfAndManualByTheKeys()
	{
		race.onKey( Game.UP);

		for ( int i = 0; i < 60; i++)
			race.drive();

		assertEquals( 5, race.gear);
		assertTrue( race.car.speed > race.topSpeed() * 4 / 5);

		engine.options[0] = 0;
		race = MainMenuScreen.create();
		race.started = true;
		race.onKey( Game.UP);

		for ( int i = 0; i < 20; i++)
			race.drive();

		// First gear holds the car at its top.
		assertEquals( 1, race.gear);
		assertEquals( race.topSpeed() / 5, race.car.speed);
		race.onKey( '3');
		assertEquals( 2, race.gear);
		race.drive();
		assertTrue( race.car.speed > race.topSpeed() / 5);
		race.onKey( '9');
		assertEquals( 1, race.gear);
	}

	@Test
	public void throttleBurnsFuelTyresWearAndOffRoadDamages()
	{
		race.onKey( Game.UP);
		race.drive();
		assertEquals( MainMenuScreen.FUEL - 5, race.fuel);

		// An empty tank gives no power.
		race.car.speed = 40;
		race.fuel = 0;
		race.drive();
		assertTrue( race.car.speed < 40);

		// Tyres wear with distance, more in a bend.
		race.tyres = race.tyresMax;
		race.car.speed = 150;
		race.drive();
		final int straight = race.tyresMax - race.tyres;
		race.tyres = race.tyresMax;
		push( 150);
		assertTrue( straight > 0);
		assertTrue( race.tyresMax - race.tyres > straight);

		// Off the road the car slows and takes damage, and damage takes top speed.
		final int top = race.topSpeed();
		race.car.pos = 0;
		race.car.x = 1200;
		race.car.speed = 200;
		race.drive();
		assertTrue( race.car.speed < 190);
		assertEquals( 2, race.damage);
		race.damage = 500;
		assertTrue( race.topSpeed() < top);

		// Past three quarters the car burns.
		race.damage = 800;
		race.drive();
		assertSame( RacingCanvas.images[5], race.car.activeType);
	}

	@Test
	public void placesAndPointsGoByFinishingOrderAndPace()
	{
		final Car[] o = race.opponents;
		final int end = 5 * race.lapLength;

		for ( Car c : o)
		{
			c.pos = 0;
			c.pace = 150;
		}

		race.clock = 1000;
		o[4].pos = end + 900;
		o[4].finishFrame = 900;
		o[7].pos = end + 100;
		o[7].finishFrame = 990;
		o[2].pos = end - 1000;
		race.car.pos = end - 500;
		race.rank();
		assertEquals( 3, race.car.place);

		// The player finishes now: behind the two that have, ahead of the rest.
		assertEquals( 2, race.score( true));
		int[] points = engine.settings.driverScores;
		assertEquals( 10, points[o[4].id]);
		assertEquals( 8, points[o[7].id]);
		assertEquals( 6, points[0]);
		assertEquals( 5, points[o[2].id]);

		// Out of the race, the player comes last and the rest move up.
		engine.settings.driverScores = points = new int[20];
		assertEquals( 19, race.score( false));
		assertEquals( 0, points[0]);
		assertEquals( 6, points[o[2].id]);
	}
}
