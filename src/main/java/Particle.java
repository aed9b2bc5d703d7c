/**
 * Position, size and color of one falling particle drawn by BaseScreen.
 */
class Particle
{
	int posX;
	int posY;
	int width;
	int height;
	int color;
}
