/*
 * Stand-in for the handset's Nokia UI API, which no registry serves: a full-screen canvas. It
 * turns MIDP 2.0 full-screen mode on, so the game owns the whole screen and the soft keys reach
 * keyPressed as their raw codes (-6 left, -7 right) instead of being taken for commands.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas
{
	protected FullCanvas()
	{
		setFullScreenMode( true);
	}
}
