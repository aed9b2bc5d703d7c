import java.util.function.BooleanSupplier;

import org.microemu.app.Headless;

import static org.junit.Assert.assertTrue;

/**
 * Runs the MIDlet in the headless phone, in this JVM and with this class loader, and plays it
 * through the canvas' key events.
 */
class Game
{
	static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;

	static RacingCanvas canvas;

	/**
	 * Starts the MIDlet from its descriptor's properties and waits for its first screen.
	 */
	static void boot()
	{
		Headless.main( new String[] { "--rms", "memory", "--appclassloader", "system", "--propertiesjad", System.getProperty( "jad"), "IF_Racing2" });
		await( () -> RacingCanvas.instance != null && RacingCanvas.instance.currentScreen != null);
		canvas = RacingCanvas.instance;
	}

	/**
	 * Boots and skips the splashes with fire up to the main menu, keeping the default name.
	 */
	static void start()
	{
		boot();

		while ( ! ( screen() instanceof NameEntryScreen))
		{
			key( FIRE);
			pause( 150);
		}

		key( LEFT_SOFT);
		until( MenuScreen.mainMenu);
	}

	static BaseScreen screen()
	{
		return canvas.currentScreen;
	}

	static void key( int code)
	{
		canvas.keyPressed( code);
		canvas.keyReleased( code);
	}

	static void keys( int... codes)
	{
		for ( int code : codes)
			key( code);
	}

	static void pause( long millis)
	{
		try
		{
			Thread.sleep( millis);
		}
		catch ( InterruptedException e)
		{
			throw new RuntimeException( e);
		}
	}

	static void await( BooleanSupplier condition)
	{
		final long end = System.currentTimeMillis() + 60000;

		while ( ! condition.getAsBoolean())
		{
			assertTrue( "timed out", System.currentTimeMillis() < end);
			pause( 5);
		}
	}

	/**
	 * Waits until the screen runs, and a little more for its loop to begin taking keys.
	 */
	static < T extends BaseScreen> T until( Class< T> type)
	{
		await( () -> type.isInstance( screen()));
		pause( 150);
		return type.cast( screen());
	}

	static < T extends BaseScreen> T until( T screen)
	{
		await( () -> screen() == screen);
		pause( 150);
		return screen;
	}

	/**
	 * Moves the menu's selection to the item and activates it.
	 */
	static void choose( MenuScreen menu, int item)
	{
		until( menu);

		while ( menu.selectedIndex != item)
			key( DOWN);

		key( FIRE);
	}

	/**
	 * Back to the main menu from any screen the tests reach.
	 */
	static void home()
	{
		while ( screen() != MenuScreen.mainMenu)
		{
			final BaseScreen s = screen();

			if ( s == MenuScreen.pauseMenu)
				choose( MenuScreen.pauseMenu, 1);
			else if ( s == MenuScreen.quitMenu)
				choose( MenuScreen.quitMenu, 1);
			else if ( s instanceof ResultScreen || s instanceof MessageScreen && ( (MessageScreen) s).title.equals( "Race Over"))
				key( FIRE);
			else if ( s != null)
				key( RIGHT_SOFT);

			pause( 300);
		}

		pause( 150);
	}

	/**
	 * Drives like a player, throttle down and steering back to the middle of the road, lifting
	 * and braking when the bends carry the car wide, while the condition holds and the race runs.
	 */
	static void drive( MainMenuScreen race, BooleanSupplier condition)
	{
		int steering = 0;
		int pedal = 0;

		race.frameDelay = 12;

		while ( condition.getAsBoolean() && screen() == race)
		{
			final int x = race.car.x;
			final int wantSteer = ( x > 40) ? LEFT : ( x < -40) ? RIGHT : 0;
			final int wantPedal = ( race.car.speed < 60 || Math.abs( x) < 150) ? UP : ( Math.abs( x) > 300) ? DOWN : 0;

			steering = hold( steering, wantSteer);
			pedal = hold( pedal, wantPedal);
			pause( 1);
		}

		hold( steering, 0);
		hold( pedal, 0);
	}

	/**
	 * Lets go of the held key (0 for none) and holds the wanted one instead; returns it.
	 */
	static int hold( int held, int wanted)
	{
		if ( wanted != held)
		{
			if ( held != 0)
				canvas.keyReleased( held);

			if ( wanted != 0)
				canvas.keyPressed( wanted);
		}

		return wanted;
	}

	/**
	 * From the main menu through a new championship's intro into its garage.
	 */
	static GarageScreen newChampionship()
	{
		home();
		choose( MenuScreen.mainMenu, 0);
		final MenuScreen start = MenuScreen.getStartMenu();
		choose( start, start.items.length - 1);
		until( MessageScreen.class);
		key( LEFT_SOFT);
		return until( GarageScreen.class);
	}

	static MainMenuScreen newChampionshipRace()
	{
		newChampionship();
		return raceFromGarage();
	}

	/**
	 * From the garage's car row through the race setup, with tyres for the weather, into the race.
	 */
	static MainMenuScreen raceFromGarage()
	{
		until( GarageScreen.class);
		keys( FIRE, FIRE);
		until( CarSelectScreen.class);
		keys( RIGHT, RIGHT);

		while ( canvas.options[1] != canvas.weather)
			key( DOWN);

		key( FIRE);
		return until( MainMenuScreen.class);
	}

	/**
	 * The wrapped lines as one text, each run of spaces as one.
	 */
	static String text( String[] lines)
	{
		return String.join( " ", lines).replaceAll( " +", " ");
	}
}
