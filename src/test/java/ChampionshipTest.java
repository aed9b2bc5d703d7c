/*
 * Drives the championship through key presses on the shared Game canvas, then checks the race,
 * garage, setup and pit state that the screens leave behind. Each test opens a championship or a
 * race through Game helpers and waits for the expected screen with Game.until before it asserts.
 * Keys are sent either as single presses or held with keyPressed and keyReleased around a wait,
 * which is how steady throttle and steering reach the race. Points are checked against the 39 that
 * a race hands out: 10 + 8 + 6 + 5 + 4 + 3 + 2 + 1.
 */
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;

/**
 * The championship as a player meets it: garage, race setup, the race and its endings, the pit,
 * the pause menu and the results.
 */
public class ChampionshipTest
{
	/**
	 * Game.start runs once for the whole class, so all tests share one canvas, its settings and
	 * its high-score table.
	 */
	@BeforeClass
	public static void start()
	{
		Game.start();
	}

	static int sum( int[] values)
	{
		int sum = 0;

		for ( int v : values)
			sum += v;

		return sum;
	}

	@Test
	public void raceFromTheLightsToTheResultsAndTheNextCircuit()
	{
		final MainMenuScreen race = Game.newChampionshipRace();

		assertEquals( 0, race.circuit);
		// Place 18 follows from the grid: rank counts the opponents with a greater pos, and grid
		// puts slot s at -300 * s, so 17 cars ahead means the player starts in slot 17.
		assertEquals( 18, race.car.place);
		// The lights hold the car.
		Game.canvas.keyPressed( Game.UP);
		// Half a second is five frames, far short of the 31 that the lights count before started
		// turns true, and drive never runs before then, so the speed stays 0.
		Game.pause( 500);
		Game.canvas.keyReleased( Game.UP);
		assertFalse( race.started);
		assertEquals( 0, race.car.speed);

		Game.drive( race, () -> true);
		final ResultScreen result = Game.until( ResultScreen.class);
		final int[] scores = Game.canvas.settings.driverScores;

		assertTrue( race.car.pos >= 5 * race.lapLength);
		// The race hands ResultScreen clock * 100, since one frame is 100 ms.
		assertEquals( race.clock * 100, result.timeMs);
		// Every point of the race went to someone, the player's by the place shown.
		assertEquals( 39, sum( scores));
		// racePlace is 0-based, and indices 8 and up fall past the points table, so they score 0.
		assertEquals( result.racePlace < 8 ? MainMenuScreen.points[result.racePlace] : 0, scores[0]);
		assertEquals( scores[0], result.standings[result.position].points);
		assertEquals( Game.canvas.playerName, result.standings[result.position].label);

		Game.keys( Game.FIRE, Game.FIRE, Game.FIRE);
		Game.until( GarageScreen.class);
		assertEquals( 1, Game.canvas.settings.round);
		assertEquals( RacingCanvas.circuitOrder[1], Game.canvas.circuit);
	}

	@Test
	public void garageUpgradeCostsItsPriceOrSaysThereIsNoCash()
	{
		final GarageScreen garage = Game.newChampionship();
		final PlayerState player = Game.canvas.settings;

		// Aerodynamics, the row left of the car.
		Game.key( Game.LEFT);
		assertEquals( "Aerodynamics", GameData.categoryTitles[garage.selected]);
		Game.key( Game.FIRE);
		assertTrue( Game.text( garage.popup.lines).startsWith( "Cash: $0 Upgrade Price: $2000"));
		Game.key( Game.FIRE);
		assertTrue( Game.text( garage.popup.lines).contains( "don't have any cash"));
		Game.key( Game.FIRE);
		assertNull( garage.popup);

		player.money = 2500;
		Game.keys( Game.FIRE, Game.FIRE);
		// 2500 minus the $2000 price leaves 500, and upgrades[3] is the aerodynamics row.
		assertEquals( 500, player.money);
		assertEquals( 1, player.upgrades[3]);
		Game.keys( Game.FIRE, Game.FIRE);
		assertTrue( Game.text( garage.popup.lines).contains( "don't have enough cash"));
		Game.key( Game.FIRE);
		assertEquals( 500, player.money);
		assertEquals( 1, player.upgrades[3]);

		// The car row goes on to the race setup.
		Game.keys( Game.RIGHT, Game.FIRE, Game.FIRE);
		Game.until( CarSelectScreen.class);
	}

	@Test
	public void raceSetupCyclesTheOptionsAndBackGoesToTheGarage()
	{
		Game.newChampionship();
		Game.keys( Game.FIRE, Game.FIRE);
		final CarSelectScreen setup = Game.until( CarSelectScreen.class);
		final byte[] options = Game.canvas.options;

		assertEquals( GameData.circuitNames[Game.canvas.circuit], setup.title);
		// Gearbox: Automatic, down wraps to Manual and back.
		Game.key( Game.RIGHT);
		assertEquals( 1, options[0]);
		Game.key( Game.DOWN);
		assertEquals( 0, options[0]);
		Game.key( Game.DOWN);
		assertEquals( 1, options[0]);
		// Left from the circuit wraps to the opponents; up from Easy wraps to Hard.
		Game.keys( Game.LEFT, Game.LEFT);
		assertEquals( 4, setup.selectedRow);
		Game.key( Game.UP);
		// Up from Easy (0) wraps to Hard (2), and down from Hard wraps back to 0.
		assertEquals( 2, options[3]);
		Game.key( Game.DOWN);
		assertEquals( 0, options[3]);

		Game.key( Game.RIGHT_SOFT);
		Game.until( GarageScreen.class);
	}

	@Test
	public void pitStopServesTheCarWhileTheRaceGoesOn()
	{
		final MainMenuScreen race = Game.newChampionshipRace();

		Game.key( '*');
		assertTrue( race.pitRequest);
		Game.drive( race, () -> true);
		final SettingsScreen pit = Game.until( SettingsScreen.class);
		final int pos = race.car.pos;
		final int clock = race.clock;

		assertSame( race, pit.game);
		// The pit takes the car only when it crosses the line with pitRequest set, which here is
		// the end of the first lap, so pos / lapLength is 1.
		assertEquals( 1, pos / race.lapLength);
		Game.await( () -> ! pit.damageOn && ! pit.tyresOn && ! pit.fuelOn);
		// The race clock went on while the car stood.
		assertTrue( race.clock > clock);
		assertEquals( pos, race.car.pos);

		// Help, and Back to the pause menu and into the pit again.
		Game.key( Game.LEFT);
		assertEquals( 0, pit.cursor);
		Game.key( Game.RIGHT_SOFT);
		Game.choose( MenuScreen.pauseMenu, 0);
		Game.until( pit);

		Game.keys( Game.RIGHT, Game.FIRE);
		Game.until( race);
		assertFalse( race.started);
		assertEquals( 0, race.damage);
		assertEquals( race.tyresMax, race.tyres);
		assertEquals( MainMenuScreen.FUEL, race.fuel);
		assertFalse( race.gaugeLeftOpen);
	}

	@Test
	public void leavingThePitWithAGaugeOpenEndsInAnAccident()
	{
		final MainMenuScreen race = Game.newChampionshipRace();

		Game.key( '*');
		Game.drive( race, () -> true);
		final SettingsScreen pit = Game.until( SettingsScreen.class);

		// Open the fuel gauge and leave while it fills.
		Game.keys( Game.RIGHT, Game.RIGHT, Game.RIGHT, Game.FIRE);
		assertTrue( pit.fuelOn);
		// Leaving while the fuel still fills sets gaugeLeftOpen, and the race's runLoop then adds
		// 150 damage and 20 frames of spin and clears the flag.
		Game.keys( Game.LEFT, Game.LEFT, Game.LEFT, Game.FIRE);
		Game.until( race);
		assertFalse( race.gaugeLeftOpen);
		assertTrue( race.damage >= 150);
		assertTrue( race.spin > 0);
		assertTrue( race.fuel < MainMenuScreen.FUEL);
	}

	@Test
	public void totalledCarEndsTheRaceAndOkGoesToTheNextRound()
	{
		final MainMenuScreen race = Game.newChampionshipRace();

		race.frameDelay = 1;
		Game.canvas.keyPressed( Game.UP);
		// Held throttle with right steering runs the car off the road, where each frame above 40
		// km/h adds 2 damage until it reaches 1000.
		Game.canvas.keyPressed( Game.RIGHT);
		final MessageScreen over = Game.until( MessageScreen.class);
		Game.canvas.keyReleased( Game.UP);
		Game.canvas.keyReleased( Game.RIGHT);

		assertEquals( "Race Over", over.title);
		assertTrue( Game.text( over.lines).startsWith( "You totalled your car"));
		assertEquals( 1000, race.damage);
		// The opponents still take every point.
		assertEquals( 39, sum( Game.canvas.settings.driverScores));
		// over calls score(false), which gives the player an Integer.MAX_VALUE finish, so they
		// come behind all 19 opponents and get no points.
		assertEquals( 0, Game.canvas.settings.driverScores[0]);

		Game.key( Game.LEFT_SOFT);
		Game.until( GarageScreen.class);
		assertEquals( 1, Game.canvas.settings.round);
	}

	@Test
	public void timeLimitEndsTheRace()
	{
		final MainMenuScreen race = Game.newChampionshipRace();

		race.frameDelay = 1;
		final MessageScreen over = Game.until( MessageScreen.class);

		assertEquals( "Race Over", over.title);
		assertTrue( Game.text( over.lines).startsWith( "The race time has been exceeded"));
		// The check runs after the clock is incremented and tests clock > timeLimit, so the race
		// ends at timeLimit + 1; on circuit 0, with 24 segments, that is 5 * 76800 / 120 + 1 =
		// 3201 frames.
		assertEquals( race.timeLimit + 1, race.clock);
		assertEquals( 39, sum( Game.canvas.settings.driverScores));
	}

	@Test
	public void pauseMenuKeepsTheRaceWhereItStood()
	{
		final MainMenuScreen race = Game.newChampionshipRace();

		Game.drive( race, () -> race.clock < 30);
		Game.key( Game.RIGHT_SOFT);
		Game.until( MenuScreen.pauseMenu);
		final int clock = race.clock;
		final int pos = race.car.pos;
		Game.pause( 300);
		assertEquals( clock, race.clock);
		assertEquals( pos, race.car.pos);

		Game.choose( MenuScreen.pauseMenu, 0);
		Game.until( race);
		Game.await( () -> race.clock > clock);
		assertTrue( race.car.pos >= pos);

		// The phone hiding the game pauses it too.
		Game.canvas.hideNotify();
		Game.until( MenuScreen.pauseMenu);
		Game.canvas.showNotify();
		Game.choose( MenuScreen.pauseMenu, 1);
		Game.until( MenuScreen.getStartMenu());
		assertNull( MainMenuScreen.instance);
	}

	@Test
	public void oneChampionshipKeepsToOneHighScoreRow()
	{
		// Every high-score row is blanked first, so only this championship can fill one.
		for ( PlayerRecord row : Game.canvas.highScores)
		{
			row.name = "";
			row.score = 0;
		}

		final MainMenuScreen first = Game.newChampionshipRace();
		Game.drive( first, () -> true);
		Game.until( ResultScreen.class);
		Game.keys( Game.FIRE, Game.FIRE, Game.FIRE);
		final MainMenuScreen second = Game.raceFromGarage();
		second.frameDelay = 1;
		Game.canvas.keyPressed( Game.UP);
		Game.canvas.keyPressed( Game.RIGHT);
		Game.until( MessageScreen.class);
		Game.canvas.keyReleased( Game.UP);
		Game.canvas.keyReleased( Game.RIGHT);
		Game.key( Game.LEFT_SOFT);
		Game.until( GarageScreen.class);

		Game.home();
		Game.choose( MenuScreen.mainMenu, 2);
		final ScoreboardScreen scores = Game.until( ScoreboardScreen.class);
		int rows = 0;

		for ( PlayerRecord row : scores.entries)
			if ( row.score > 0)
				rows++;

		// Two rounds of one championship, a finish and a crash, still fill only one row.
		assertEquals( 1, rows);
		assertEquals( Game.canvas.settings.score, scores.entries[0].score);
		assertEquals( 2, scores.entries[0].maxCircuit);
	}
}
