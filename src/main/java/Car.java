import javax.microedition.lcdui.Image;

/**
 * A racer on the track, the player's car or an opponent. Distances are in hundredths of a track
 * unit, so speed in km/h is also the distance covered in one 100 ms frame.
 */
class Car
{
	/**
	 * The car's normal look.
	 */
	Image type;

	/**
	 * The look shown now: the normal one, spinning or burning.
	 */
	Image activeType;

	/**
	 * Place in the race, 1 to 20.
	 */
	int place;

	/**
	 * Racer index into GameData.racerNames and the driver scores; 0 is the player.
	 */
	int id;

	/**
	 * Distance from the start line; negative on the grid behind it.
	 */
	int pos;

	/**
	 * Across the road: -1000 is its left edge, 1000 its right edge.
	 */
	int x;

	int speed;

	/**
	 * An opponent's own top speed.
	 */
	int pace;

	/**
	 * Race frame at which the car finished, 0 while it still races.
	 */
	int finishFrame;

	Car( int id, Image type)
	{
		this.id = id;
		this.type = type;
		activeType = type;
	}
}
