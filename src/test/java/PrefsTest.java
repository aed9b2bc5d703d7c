/*
 * Sets a name, sound off and a wing option through the screens, writes the other kept fields
 * directly, and quits with yes so the game saves. A new canvas then runs loadPrefs and must give
 * back each value.
 */
import org.junit.Test;

import static org.junit.Assert.*;

public class PrefsTest
{
	@Test
	public void choicesAreKeptAcrossRuns()
	{
		Game.start();
		final RacingCanvas engine = Game.canvas;

		// A name and sound off, through the settings.
		Game.choose( MenuScreen.mainMenu, 3);
		Game.choose( MenuScreen.settingsMenu, 1);
		final NameEntryScreen entry = Game.until( NameEntryScreen.class);

		while ( entry.text.length() > 0)
			Game.key( Game.RIGHT_SOFT);

		// With the name emptied, two quick presses of 5 cycle to its second letter, K, which the
		// reload checks.
		Game.keys( '5', '5', Game.FIRE);
		Game.until( MenuScreen.settingsMenu);
		// Back on the name item, up reaches the sound item and right switches it; the assertion
		// holds only if sound began on.
		Game.keys( Game.UP, Game.RIGHT);
		assertFalse( engine.soundOn);

		// A wing option, through the race setup.
		Game.newChampionship();
		Game.keys( Game.FIRE, Game.FIRE);
		Game.until( CarSelectScreen.class);
		// Two rights reach the tyre choice in the race setup, so a third reaches options[2], and
		// down sets it to 1.
		Game.keys( Game.RIGHT, Game.RIGHT, Game.RIGHT, Game.DOWN);
		assertEquals( 1, engine.options[2]);

		// What a season and a ghost race leave.
		engine.highScores[0].name = "K";
		engine.highScores[0].score = 1234;
		engine.highScores[0].maxCircuit = 5;
		engine.scoreState.round = 5;
		engine.scoreState.driverScores[7] = 42;
		engine.scoreState.upgrades[4] = 2;
		engine.hasSavedRace = true;
		engine.mirrorIds[3] = 2;
		// A negative id is the state a deleted ghost leaves, so the reload must keep the sign.
		engine.mirrorIds[9] = -1;

		// Exit, yes: the game saves and quits.
		Game.home();
		Game.key( Game.RIGHT_SOFT);
		Game.choose( MenuScreen.quitMenu, 0);
		assertTrue( RacingCanvas.exiting);
		assertFalse( IF_Racing2.engineThread.isAlive());

		// The next run reads them back.
		final RacingCanvas next = new RacingCanvas( engine.display);
		next.loadPrefs();
		assertEquals( "K", next.playerName);
		assertFalse( next.soundOn);
		assertFalse( next.firstRun);
		assertArrayEquals( engine.options, next.options);
		assertEquals( "K", next.highScores[0].name);
		assertEquals( 1234, next.highScores[0].score);
		assertEquals( 5, next.highScores[0].maxCircuit);
		assertEquals( 5, next.scoreState.round);
		assertEquals( 42, next.scoreState.driverScores[7]);
		assertEquals( 2, next.scoreState.upgrades[4]);
		assertTrue( next.hasSavedRace);
		assertArrayEquals( engine.mirrorIds, next.mirrorIds);
		assertEquals( engine.uniqueId, next.uniqueId);
	}
}
