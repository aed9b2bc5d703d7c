/*
 * Drives the booted game through its menu screens by key events, checking name entry, the main
 * menu's wrap and scroll, the score table, settings, help, about and the sound key, then calls
 * text wrapping, key mapping and high score placement directly. Each screen test first returns to
 * the main menu with Game.home, so it begins there whatever the previous test left.
 */
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;

/**
 * The screens around the races: name entry, the main menu and its pages, and the rules they rest
 * on.
 */
public class MenuTest
{
	@BeforeClass
	public static void start()
	{
		// One boot serves the whole class; Game keeps the canvas every test here drives.
		Game.start();
	}

	@Test
	public void nameEntryTypesByMultiTapDeletesAndCancels()
	{
		Game.home();
		Game.choose( MenuScreen.mainMenu, 3);
		Game.choose( MenuScreen.settingsMenu, 1);
		final NameEntryScreen entry = Game.until( NameEntryScreen.class);

		assertEquals( Game.canvas.playerName, entry.text);

		// Right soft deletes one letter per press while text remains; once the text is empty its
		// label turns to Cancel, so the loop must stop at empty or the next press would cancel.
		while ( entry.text.length() > 0)
			Game.key( Game.RIGHT_SOFT);

		assertEquals( "Cancel", RacingCanvas.rightLabel);
		// An empty name cannot be kept.
		Game.key( Game.LEFT_SOFT);
		assertFalse( entry.finished);

		// The same key within 1.4 s cycles its letters; later it adds one.
		Game.keys( '2', '2', '2', '3', '3');
		// 2 pressed three times cycles to its third letter, C; 3 differs, so it starts a new
		// letter and its second press gives E.
		assertEquals( "CE", entry.text);
		// Waiting past the 1.4 s window makes the next 3 a new letter, D, instead of cycling E.
		Game.pause( 1500);
		// Each key differs from the one before, so each adds its first letter: D, G, J, M, P, T.
		Game.keys( '3', '4', '5', '6', '7', '8', '9');
		assertEquals( "CEDGJMPT", entry.text);
		// Right soft deletes the final T and fire keeps the rest, CEDGJMP.
		Game.keys( Game.RIGHT_SOFT, Game.FIRE);
		Game.until( MenuScreen.settingsMenu);
		assertEquals( "CEDGJMP", Game.canvas.playerName);

		// Cancel leaves the name as it was.
		Game.choose( MenuScreen.settingsMenu, 1);
		final NameEntryScreen again = Game.until( NameEntryScreen.class);

		while ( again.text.length() > 0)
			Game.key( Game.RIGHT_SOFT);

		// This extra press, with the text already gone, is the one that cancels.
		Game.key( Game.RIGHT_SOFT);
		Game.until( MenuScreen.settingsMenu);
		assertEquals( "CEDGJMP", Game.canvas.playerName);
	}

	@Test
	public void mainMenuWrapsScrollsAndAsksBeforeQuitting()
	{
		Game.home();
		final MenuScreen menu = MenuScreen.mainMenu;

		assertEquals( 7, menu.items.length);

		// Home can leave any item selected, so the wrap checks first move to item 0.
		while ( menu.selectedIndex != 0)
			Game.key( Game.DOWN);

		// Up from item 0 wraps to the last of the seven, 6; down then wraps back to 0.
		Game.key( Game.UP);
		assertEquals( 6, menu.selectedIndex);
		Game.key( Game.DOWN);
		assertEquals( 0, menu.selectedIndex);

		// The static offset must fall within 300 ms with no keys pressed.
		final int offset = MenuScreen.scrollOffset;
		Game.pause( 300);
		assertTrue( MenuScreen.scrollOffset < offset);

		// Right soft on the main menu opens the quit menu, whose item 1 returns without exiting.
		Game.key( Game.RIGHT_SOFT);
		Game.choose( MenuScreen.quitMenu, 1);
		Game.until( menu);
		assertFalse( RacingCanvas.exiting);
	}

	@Test
	public void highScoresShowTheChampionshipTable()
	{
		Game.home();
		Game.choose( MenuScreen.mainMenu, 2);
		final ScoreboardScreen board = Game.until( ScoreboardScreen.class);

		assertEquals( "Championship", board.title);
		assertSame( Game.canvas.highScores, board.entries);
		assertEquals( 3, board.entries.length);
		// Raw press and release, held 500 ms apart, so the scroll repeats; it must come to rest at
		// 20 + 195 - 188 = 27.
		Game.canvas.keyPressed( Game.DOWN);
		Game.pause( 500);
		Game.canvas.keyReleased( Game.DOWN);
		assertEquals( 20 + 3 * 65 - 188, board.scrollY);

		Game.key( Game.RIGHT_SOFT);
		Game.until( MenuScreen.mainMenu);
	}

	@Test
	public void settingsSwitchSoundAndRollTheCredits()
	{
		Game.home();
		Game.choose( MenuScreen.mainMenu, 3);
		final MenuScreen settings = Game.until( MenuScreen.settingsMenu);
		final boolean sound = Game.canvas.soundOn;

		while ( settings.selectedIndex != 0)
			Game.key( Game.DOWN);

		// On the sound item, right switches soundOn, and the value index shows the new state: 1
		// when sound was on and is now off.
		Game.key( Game.RIGHT);
		assertEquals( ! sound, Game.canvas.soundOn);
		assertEquals( sound ? 1 : 0, settings.valueIndices[0]);
		// Fire on the same item switches it back.
		Game.key( Game.FIRE);
		assertEquals( sound, Game.canvas.soundOn);

		Game.choose( settings, 2);
		final MessageScreen credits = Game.until( MessageScreen.class);
		// The credits scroll by themselves, so the offset grows within 300 ms without keys.
		final int offset = credits.scrollOffset;
		assertEquals( "Credits", credits.title);
		Game.pause( 300);
		assertTrue( credits.scrollOffset > offset);
		Game.key( Game.RIGHT_SOFT);
		Game.until( settings);
	}

	@Test
	public void helpShowsControlsChampionshipAndGhostPages()
	{
		final String[] titles = { "Controls", "Championship", "Ghost" };

		Game.home();
		Game.choose( MenuScreen.mainMenu, 4);

		for ( int i = 0; i < titles.length; i++)
		{
			// Items 0 to 2 open the pages in the order of titles; right soft returns to the help
			// menu each time.
			Game.choose( MenuScreen.helpMenu, i);
			final MessageScreen page = Game.until( MessageScreen.class);
			assertEquals( titles[i], page.title);

			if ( i == 0)
			{
				// This phone's keypad: pit on 5 or *, and the page scrolls.
				assertTrue( Game.text( page.lines).startsWith( "Enter pit stop on next lap: 5, *"));
				Game.key( Game.DOWN);
				assertTrue( page.scrollOffset > 0);
			}

			Game.key( Game.RIGHT_SOFT);
		}

		Game.until( MenuScreen.helpMenu);
	}

	@Test
	public void aboutShowsTheVersionFromTheDescriptor() throws Exception
	{
		String version = null;

		// Reads the same descriptor the boot passed through the jad property; 15 is the length of
		// "MIDlet-Version:".
		for ( String line : Files.readAllLines( Paths.get( System.getProperty( "jad"))))
			if ( line.startsWith( "MIDlet-Version:"))
				version = line.substring( 15).trim();

		Game.home();
		Game.choose( MenuScreen.mainMenu, 5);
		final MessageScreen about = Game.until( MessageScreen.class);

		assertEquals( "About", about.title);
		assertTrue( Game.text( about.lines).contains( "Version " + version + " "));
	}

	@Test
	public void hashSwitchesSoundOnAnyScreen() throws Exception
	{
		Game.home();
		final boolean sound = Game.canvas.soundOn;

		// # works on any screen: it flips soundOn and sets the flag that shows the sound message.
		Game.key( '#');
		assertEquals( ! sound, Game.canvas.soundOn);
		assertTrue( RacingCanvas.showSoundMessage);

		// The settings menu shows the change at once.
		Game.choose( MenuScreen.mainMenu, 3);
		Game.until( MenuScreen.settingsMenu);
		Game.key( '#');
		assertEquals( sound, Game.canvas.soundOn);
		// The open settings menu follows at once: index 0 for on, so with two flips sound is back
		// as it began.
		assertEquals( sound ? 0 : 1, MenuScreen.settingsMenu.valueIndices[0]);

		// Switched off, the tune that plays stops.
		RacingCanvas.playSound( RacingCanvas.currentSound, 1);
		Game.key( '#');
		assertFalse( Game.canvas.soundOn);
		assertFalse( playing( RacingCanvas.currentSound));
		// Switches sound back on, leaving it as the test found it.
		Game.key( '#');
	}

	static boolean playing( Object sound) throws Exception
	{
		// The tone player's playing field is package-private with no getter, so it is read by
		// reflection.
		final Field field = sound.getClass().getDeclaredField( "playing");

		field.setAccessible( true);
		return field.getBoolean( sound);
	}

	static int width( Font font, String text)
	{
		// Sums per-character widths to give wrapText a limit that a line of exactly this text just
		// fits.
		int width = 0;

		for ( char c : text.toCharArray())
			width += font.charWidth( c);

		return width;
	}

	@Test
	public void wrapTextBreaksAtSpacesNewlinesAndInsideLongWords()
	{
		final Font font = Font.getFont( 0, 1, 0);

		// A limit of exactly "aaaa " keeps the space on the first line and breaks before bbbb.
		assertArrayEquals( new String[] { "aaaa ", "bbbb" }, BaseScreen.wrapText( "aaaa bbbb", font, width( font, "aaaa ")));
		assertArrayEquals( new String[] { "ab", "cd" }, BaseScreen.wrapText( "ab\ncd", font, 100));
		// A word wider than the limit is split where the width runs out: three letters per line,
		// then the last two.
		assertArrayEquals( new String[] { "abc", "def", "gh" }, BaseScreen.wrapText( "abcdefgh", font, width( font, "abc")));
		// Null text gives null, while empty text gives an empty array.
		assertNull( BaseScreen.wrapText( null, font, 100));
		assertEquals( 0, BaseScreen.wrapText( "", font, 100).length);
	}

	@Test
	public void keysMapToMovesInBothKeypadLayouts()
	{
		final BaseScreen screen = MenuScreen.mainMenu;
		// Pairs of key code and the code mapKey must return on this keypad: 2, 8, 4, 6, 5 and fire
		// are mapped, 3 passes through unchanged and the left soft key keeps its raw code.
		final int[][] phone = { { '2', 32513 }, { '8', 32514 }, { '4', 32515 }, { '6', 32516 }, { '5', 8 }, { Game.FIRE, 8 }, { Game.UP, 32513 }, { '3', '3' }, { Game.LEFT_SOFT, -6 } };

		// The booted handset reports no game-action keypad, which is the layout the first table
		// expects.
		assertFalse( BaseScreen.isGameActionKeypad());

		for ( int[] k : phone)
			assertEquals( k[1], screen.mapKey( k[0]));

		// A handset whose 1 key is up moves on 2 / 9, 4 / 7, 3 and 8, and passes 1, 0, 5 and 6 on.
		final Image[] images = RacingCanvas.images.clone();
		// getGameAction answers only 1, fire and *, which is enough for isGameActionKeypad to
		// report the other layout.
		final RacingCanvas keypad = new RacingCanvas( Game.canvas.display)
		{
			public int getGameAction( int key)
			{
				return ( key == Canvas.KEY_NUM1) ? Canvas.UP : ( key == Game.FIRE) ? Canvas.FIRE : ( key == Canvas.KEY_STAR) ? Canvas.RIGHT : 0;
			}
		};
		final int[][] other = { { '2', 32513 }, { '9', 32513 }, { '3', 32515 }, { '4', 32514 }, { '7', 32514 }, { '8', 32516 }, { '1', '1' }, { '5', '5' }, { '*', '*' }, { Game.FIRE, 8 } };

		try
		{
			// The finally block puts back the static engine, instance and images, so later tests
			// run on the booted canvas again.
			BaseScreen.engine = keypad;
			assertTrue( BaseScreen.isGameActionKeypad());

			for ( int[] k : other)
				assertEquals( k[1], screen.mapKey( k[0]));
		}
		finally
		{
			RacingCanvas.instance = Game.canvas;
			BaseScreen.engine = Game.canvas;
			// The saved images are copied into the existing array instead of assigning a new one.
			System.arraycopy( images, 0, RacingCanvas.images, 0, images.length);
		}
	}

	@Test
	public void highScoreTakesItsRowAndMovesUpPastLowerScores()
	{
		final RacingCanvas engine = Game.canvas;
		final int[] scores = { 500, 300, 100 };

		for ( int i = 0; i < 3; i++)
			engine.highScores[i].score = scores[i];

		// The new score takes row 2, replacing the 100; 400 beats 300 but not 500, so it moves up
		// to row 1 and 300 drops to row 2.
		engine.scoreState.scoreRow = 2;
		engine.scoreState.score = 400;
		engine.scoreState.round = 3;
		engine.addHighScore( "NEW");
		assertEquals( 1, engine.scoreState.scoreRow);
		assertEquals( "NEW", engine.highScores[1].name);
		assertEquals( 3, engine.highScores[1].maxCircuit);
		assertEquals( 500, engine.highScores[0].score);
		assertEquals( 300, engine.highScores[2].score);

		// A tie does not move.
		engine.scoreState.scoreRow = 2;
		engine.scoreState.score = 400;
		engine.addHighScore( "TIE");
		assertEquals( 2, engine.scoreState.scoreRow);
		assertEquals( "NEW", engine.highScores[1].name);
	}
}
