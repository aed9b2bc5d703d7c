/*
 * Stand-in for the handset's Nokia tone player, which no registry serves. It keeps the tune's
 * data and its playing state, and plays nothing.
 */
package com.nokia.mid.sound;

public class Sound
{
	byte[] data;
	int type;
	int loops;
	boolean playing;

	public Sound( byte[] data, int type)
	{
		this.data = data;
		this.type = type;
	}

	public void play( int loops)
	{
		this.loops = loops;
		playing = true;
	}

	public void stop()
	{
		playing = false;
	}

	public void resume()
	{
		playing = true;
	}
}
