/*
 * MIDlet entry point that creates the RacingCanvas once, shows it and runs it on its own
 * maximum-priority thread. Pausing uses the midlet object as a monitor. pause(true) sets
 * pauseFlag, pauseIfNeed waits on the midlet while the flag is set, and pause(false) clears the
 * flag and wakes the waiters. cleanup sets RacingCanvas.exiting, releases any pause so the loop
 * can see that flag, and joins the engine thread.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class IF_Racing2 extends MIDlet
{
	protected void pauseApp()
	{
		pause( true);
	}

	protected void destroyApp( boolean unconditional) throws MIDletStateChangeException
	{
		if ( engine != null && ! RacingCanvas.exiting)
			cleanup();
	}

	static IF_Racing2 midlet;

	static RacingCanvas engine;
	static Thread engineThread;

	static boolean pauseFlag;

	public IF_Racing2()
	{
		IF_Racing2.midlet = this;
	}

	protected void startApp() throws MIDletStateChangeException
	{
		// A later startApp, after pauseApp, resumes the existing engine instead of building
		// another.
		if ( IF_Racing2.engine == null)
		{
			IF_Racing2.engine = new RacingCanvas( Display.getDisplay( this));
			Display.getDisplay( this).setCurrent( IF_Racing2.engine);
			IF_Racing2.engineThread = new Thread( IF_Racing2.engine);  
			engineThread.setPriority( Thread.MAX_PRIORITY);
			engineThread.start();
		}
		else
			pause( false);
	}

	static void cleanup()
	{
		RacingCanvas.exiting = true;
		pause( false);
		try
		{
			engineThread.join();
		}
		catch ( InterruptedException e)
		{}
	}

	static void exit()
	{
		if ( engine != null && ! RacingCanvas.exiting)
		{
			cleanup();
			IF_Racing2.midlet.notifyDestroyed();
		}
	}

	static void pause( boolean paused)
	{
		synchronized ( midlet)
		{
			if ( ! paused)
			{
				if ( pauseFlag)
				{
					pauseFlag = false;
					IF_Racing2.engine.infoBarDirty = true;
					midlet.notifyAll();
					RacingCanvas.setSoundPaused( true);
				}
			}
			else if ( ! pauseFlag)
			{
				// Pausing while the main menu screen is current first sends it key -7.
				if ( engine.currentScreen == MainMenuScreen.instance)
					MainMenuScreen.instance.onKey( -7);

				pauseFlag = true;
				RacingCanvas.setSoundPaused( false);
			}
		}
	}

	static boolean pauseIfNeed()
	{
		// Reports whether a pause was pending when called, read before any wait.
		boolean paused = pauseFlag;

		synchronized ( midlet)
		{
			if ( pauseFlag)
			{
				try
				{
					midlet.wait();
				}
				catch ( InterruptedException e)
				{}
			}
		}

		return paused;
	}
}
