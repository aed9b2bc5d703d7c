import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The race (its callers name it so): the road ahead in perspective, the player's car against 19
 * opponents or against the ghost of the best lap, the HUD, the pit request and the race's
 * endings. Distances are in hundredths of a track unit; a segment of the circuit is 32 units and a
 * frame is 100 ms, so the race clock counts tenths of a second.
 */
class MainMenuScreen extends BaseScreen
{
	static MainMenuScreen instance;

	/**
	 * Frames of the ricons sheet, six shorts each as drawSprite reads them. 0 to 2 are the gauge
	 * icons (damage, tyres, fuel), 3 and 4 a start light off and on, 11 the pit's place icon, and
	 * 24 to 33 the pit's buttons, plain then highlighted (leave, help, tyres, fuel, damage), which
	 * drawn at (37, 158) sit side by side in the pit's button box. Frames 5 to 10 and 12 to 23 are
	 * empty.
	 */
	static final short[] spriteTable = {
		0, 0, 10, 10, 0, 0,
		10, 0, 10, 10, 0, 0,
		20, 0, 10, 10, 0, 0,
		30, 0, 12, 12, 0, 0,
		42, 0, 12, 12, 0, 0,
		0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
		66, 0, 24, 16, 0, 0,
		0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
		0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
		24, 16, 28, 26, -8, -2,
		24, 42, 28, 26, -8, -2,
		0, 16, 24, 26, 18, -2,
		0, 42, 24, 26, 18, -2,
		68, 16, 16, 26, -58, -2,
		68, 42, 16, 26, -58, -2,
		84, 16, 16, 26, -77, -2,
		84, 42, 16, 26, -77, -2,
		52, 16, 16, 26, -39, -2,
		52, 42, 16, 26, -39, -2 };

	/**
	 * The bend of each 32-unit segment of the 16 circuits: negative left, 0 straight, positive
	 * right. The line is at the start of segment 0.
	 */
	static final byte[][] trackData = {
		{ 0, 0, 0, -2, -2, -2, -4, -4, -4, 0, 0, 2, 2, -4, -4, -4, -4, -1, -1, -1, -1, -3, 0, 0 },
		{ 0, 0, 0, 3, 3, 3, -1, -1, 0, 0, -4, -4, -4, -3, -3, -3, -3, 0, 0, 0, 0, 3, 3, 3, 3, -1, 0, 0 },
		{ 0, 0, 0, 0, 0, 1, 1, -2, -2, -2, -3, -3, -3, -3, 1, 1, 1, 1, -2, -2, -2, -2, 0, 0, -1, -1, -1, -1, -3, -3, 0, 0 },
		{ 0, 0, 0, -3, -3, -3, -3, -4, -4, -4, -4, -1, -1, -1, -1, 0, 0, 0, 2, 2, 2, 0, 0, 0, 2, 2, 2, -1, -1, -1, -1, -1, 0, 0, 0, 0 },
		{ 0, 0, 0, 0, 0, 0, 2, 2, 2, 4, 4, 4, 4, 0, 0, 0, -3, -3, 3, 3, 3, 3, 2, 2, 4, 4, -4, -4, -4, -3, -3, -3, -3, 0, 0, 0, 0, 2, 0, 0 },
		{ 0, 0, 0, 2, 2, 2, 2, 4, 4, 4, 4, 4, 4, 4, 4, -3, -3, 4, 4, 4, -3, -3, 0, 0 },
		{ 0, 0, 0, 1, 1, 0, 0, 0, 0, 4, 4, 4, 4, 3, 3, 3, 2, 2, 2, 2, 4, 4, -2, -2, -2, -3, 0, 0 },
		{ 0, 0, 0, -4, -4, -4, 1, 1, -1, -1, 3, 3, 3, -3, -3, -3, 4, 4, 0, 0, 0, -2, -2, -2, 0, 0, 0, 3, 3, 3, 0, 0 },
		{ 0, 0, 0, 3, 3, 3, -2, -2, -2, -2, -1, -1, -1, -1, -1, -1, 4, 4, -2, -2, -2, -2, 1, 1, 1, -2, -2, 0, 0, 0, 0, 0, 0, 2, 0, 0 },
		{ 0, 0, 0, 0, 0, -4, -4, -4, -4, 0, 0, 0, 3, 3, 3, 3, 3, 3, 4, 4, 3, 3, 3, 3, -1, -1, -1, -1, -2, -2, -2, 2, 2, -4, -4, -4, -4, -4, 0, 0 },
		{ 0, 0, 0, -2, -2, -2, -2, -3, -3, -3, -3, 0, 0, 0, -3, -3, 0, 0, -2, -2, -2, 1, 0, 0 },
		{ 0, 0, 0, 0, 0, 0, 4, 4, 4, -3, -3, 4, 4, 4, 4, 4, 4, -3, -3, -3, -3, -3, 2, 2, 2, 2, 0, 0 },
		{ 0, 0, 0, 1, 1, 1, 1, -2, -2, -2, -4, -4, -4, -4, 0, 0, -2, -2, -2, 0, 0, 0, 0, 0, 0, -3, -3, -3, 1, 1, 0, 0 },
		{ 0, 0, 0, 2, 2, 2, 2, 2, 2, 0, 0, 0, 0, 0, 0, -1, -1, -1, -1, -1, -1, -1, 3, 3, -1, -1, -1, -1, 0, 0, 2, 2, 2, -4, 0, 0 },
		{ 0, 0, 0, 1, 1, 1, 1, 1, 0, 0, 4, 4, 4, 2, 2, 2, 2, -3, -3, -3, -3, -3, 4, 4, 2, 2, 4, 4, 0, 0, 0, 0, 4, 4, 2, 2, 2, 2, 0, 0 },
		{ 0, 0, 0, -3, -3, -3, -3, -3, -3, -3, -3, -1, -1, -1, -2, -2, -2, 2, 2, 2, 3, 3, 0, 0 } };

	/**
	 * Standings points for the first eight places.
	 */
	static final int[] points = { 10, 8, 6, 5, 4, 3, 2, 1 };

	/**
	 * Images of the opponents' cars; every car image holds four sizes side by side.
	 */
	static final int[] opponentLooks = { 7, 26, 27, 28 };
	static final int[] carX = { 0, 32, 56, 72 };
	static final int[] carW = { 32, 24, 16, 8 };
	static final int[] carH = { 16, 12, 8, 4 };

	static final Font hudFont = Font.getFont( Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);

	static final int HORIZON = 64;
	static final int SEGMENT = 3200;
	static final int STRIP = 400;
	static final int STRIPS = 24;
	/**
	 * The camera stands this far behind the player's car.
	 */
	static final int CAMERA = 400;
	static final int FUEL = 13000;

	Image sprites;
	Car car;
	Image selectedCarType;
	Car[] opponents;

	/**
	 * The pit's gauges: damage (0 to 1000, 1000 totals the car), tyres (0 to tyresMax) and fuel (0
	 * to FUEL).
	 */
	int damage;
	int tyres;
	int tyresMax;
	int fuel;

	int laps;
	boolean started;
	boolean gaugeLeftOpen;

	int circuit;
	byte[] track;
	int lapLength;
	int timeLimit;
	/**
	 * Race time in frames; it runs from the first start on, also while the car is in the pit.
	 */
	int clock;
	int ticks;
	int lights;
	int gear = 1;
	int spin;
	int bgOffset;
	boolean throttle;
	boolean braking;
	int steer;
	boolean pitRequest;
	boolean pitting;

	/**
	 * Ghost race: the lap being recorded and the best one, drawn as the ghost.
	 */
	CarState[] record;
	CarState[] ghost;
	int samples;
	int lapStart;
	boolean lapPitted;

	Sprite[] effects = new Sprite[8];

	int[] lineY = new int[STRIPS + 1];
	int[] lineW = new int[STRIPS + 1];
	int[] lineX = new int[STRIPS + 1];

	static MainMenuScreen create()
	{
		instance = new MainMenuScreen();
		return instance;
	}

	MainMenuScreen()
	{
		rightLabel = "Pause";
		circuit = engine.circuit;
		track = trackData[circuit];
		lapLength = track.length * SEGMENT;
		laps = 5;
		// The slowest pace that still finishes in time is 120 km/h.
		timeLimit = laps * lapLength / 120;
		sprites = engine.images[18];
		tyresMax = 40000 + 10000 * engine.settings.upgrades[2];
		tyres = tyresMax;
		fuel = FUEL;
		engine.ghostLaps = null;

		// A ghost race starts alone at the line; a championship race from the player's grid slot.
		int slot = ( engine.gameMode == 0) ? engine.settings.rank : 0;
		car = new Car( 0, engine.images[3]);
		grid( car, slot);

		if ( engine.gameMode == 0)
		{
			opponents = new Car[19];

			for ( int i = 0, s = 0; i < 19; i++, s++)
			{
				if ( s == slot)
					s++;

				Car c = new Car( i + 1, engine.images[opponentLooks[i % 4]]);
				grid( c, s);
				// The difficulty and the round set the pace; every racer has a little of their own.
				c.pace = 150 + 25 * engine.options[3] + engine.settings.level + ( c.id * 7) % 20;
				opponents[i] = c;
			}
		}
		else
		{
			opponents = new Car[0];
			record = new CarState[track.length * 32 / 4 + 1];
			ghost = new CarState[record.length];

			if ( ! RacingCanvas.loadGhost( circuit, ghost))
				ghost = null;
		}

		rank();
	}

	/**
	 * Grid slots stand two by two, 3 units apart, behind the line.
	 */
	static void grid( Car c, int slot)
	{
		c.pos = -300 * slot;
		c.x = ( slot % 2 == 0) ? -500 : 500;
	}

	void runLoop()
	{
		// Back from the pit: leaving it with a gauge still open ends in an accident.
		if ( gaugeLeftOpen)
		{
			gaugeLeftOpen = false;
			damage = min( damage + 150, 1000);
			spin = 20;
		}

		pitting = false;
		throttle = braking = false;
		steer = 0;
		super.runLoop();
	}

	static int floorMod( int a, int b)
	{
		return ( ( a % b) + b) % b;
	}

	int bendAt( int pos)
	{
		return track[floorMod( pos, lapLength) / SEGMENT];
	}

	/**
	 * Grip from the tyres and aerodynamics upgrades and the wing, less for tyres that don't suit
	 * the weather; worn tyres lose up to half of it.
	 */
	int grip()
	{
		int grip = 100 + 10 * engine.settings.upgrades[2] + 8 * engine.settings.upgrades[3] + 12 * engine.options[2];

		if ( engine.weather == 1)
			grip -= ( engine.options[1] == 1) ? 10 : 40;
		else if ( engine.options[1] == 1)
			grip -= 15;

		return grip * ( tyresMax + tyres) / ( 2 * tyresMax);
	}

	/**
	 * The engine upgrade adds top speed and a low wing adds some; damage takes up to half of it.
	 */
	int topSpeed()
	{
		return ( 220 + 20 * engine.settings.upgrades[0] + 10 * ( 2 - engine.options[2])) * ( 2000 - damage) / 2000;
	}

	void update()
	{
		ticks++;

		// Nothing moves before the first start; from then on the clock and the opponents go on,
		// also while the player is in the pit or waits for the lights after it.
		if ( started || clock > 0)
		{
			clock++;

			for ( int i = 0; i < opponents.length; i++)
				moveOpponent( opponents[i]);
		}

		if ( ! pitting)
		{
			if ( ! started)
			{
				if ( ++lights > 30)
				{
					lights = 0;
					started = true;
				}
			}
			else
				drive();
		}

		for ( int i = 0; i < effects.length; i++)
		{
			final Sprite s = effects[i];

			if ( s != null)
			{
				s.age++;
				s.offsetX += s.velX;
				s.offsetY += s.velY;
				s.frameIndex = s.age / 2;

				if ( s.frameIndex >= s.frameCount)
					effects[i] = null;
			}
		}

		rank();

		// A championship race ends over when the car is totalled or the time is up; a ghost race
		// only through the pause menu.
		if ( engine.gameMode == 0 && ! pitting && ! finished)
		{
			if ( damage >= 1000)
				over( MessageScreen.crashOverScreen());
			else if ( clock > timeLimit)
				over( MessageScreen.timeOverScreen());
		}
	}

	void moveOpponent( Car c)
	{
		// Opponents take the bends a little slower.
		final int target = c.pace - 8 * Math.abs( bendAt( c.pos));

		if ( c.speed < target)
			c.speed = min( c.speed + 8, target);
		else
			c.speed = target;

		c.pos += c.speed;

		if ( c.finishFrame == 0 && c.pos >= laps * lapLength)
			c.finishFrame = clock;
	}

	void drive()
	{
		final int bend = bendAt( car.pos);
		final int top = topSpeed();
		final boolean power = throttle && fuel > 0 && spin == 0;

		// The automatic gearbox shifts up at the top of a gear and down well below it.
		if ( engine.options[0] == 1)
		{
			if ( gear < 5 && car.speed >= top * gear / 5)
				gear++;
			else if ( gear > 1 && car.speed < top * ( gear - 1) * 7 / 50)
				gear--;
		}

		final int gearTop = top * gear / 5;

		if ( power)
		{
			fuel = Math.max( fuel - 5, 0);

			// Low gears pull harder; a gear gives no more than its top.
			if ( car.speed < gearTop)
				car.speed = min( car.speed + ( 12 + 2 * engine.settings.upgrades[0]) * ( 6 - gear) / 4, gearTop);
		}

		if ( braking)
			car.speed -= 14 + 4 * engine.settings.upgrades[4];
		else if ( ! power)
			car.speed -= 2;

		if ( car.speed > gearTop)
			car.speed -= 4;

		if ( spin > 0)
		{
			spin--;
			car.speed -= 10;
		}

		if ( car.speed < 0)
			car.speed = 0;

		if ( car.speed > 0)
		{
			if ( spin == 0)
				car.x += steer * ( 20 + car.speed / 8);

			// The bend pushes the car outward with the square of its speed, against the grip.
			car.x -= bend * car.speed * car.speed / ( grip() * 40);
			tyres = Math.max( tyres - ( car.speed + Math.abs( bend) * car.speed) / 30, 0);
			bgOffset -= bend * car.speed / 64;
		}

		// Off the road the car slows and takes damage.
		if ( car.x < -1000 || car.x > 1000)
		{
			if ( car.speed > 80)
				car.speed -= 12;

			if ( car.speed > 40)
			{
				damage = min( damage + 2, 1000);

				if ( ( ticks & 3) == 0)
					effect( 88 + ( car.x < 0 ? -16 : 16), 176);
			}

			car.x = ( car.x < 0) ? Math.max( car.x, -1500) : min( car.x, 1500);
		}

		for ( int i = 0; i < opponents.length; i++)
		{
			final Car c = opponents[i];
			int dz = floorMod( c.pos - car.pos, lapLength);

			if ( dz > lapLength / 2)
				dz -= lapLength;

			// Touching an opponent damages both and pushes the cars apart.
			if ( Math.abs( dz) < 300 && Math.abs( c.x - car.x) < 400)
			{
				damage = min( damage + 40, 1000);
				c.pace = Math.max( c.pace - 4, 100);
				car.speed = car.speed * 3 / 4;
				car.x = c.x + ( ( car.x < c.x) ? -500 : 500);
				effect( 88, 166);
			}
		}

		car.activeType = ( spin > 0) ? engine.images[4] : ( damage > 750) ? engine.images[5] : car.type;

		final int before = car.pos;
		car.pos += car.speed;

		// Crossing the line; the line behind the grid is not a lap.
		if ( car.pos >= lapLength && before / lapLength < car.pos / lapLength)
		{
			if ( engine.gameMode == 0 && car.pos >= laps * lapLength)
			{
				nextScreen = new ResultScreen( score( true), clock * 100, false);
				finished = true;
				return;
			}

			if ( engine.gameMode == 1)
				endLap( clock - lapStart);

			lapStart = clock;

			if ( pitRequest)
			{
				pitRequest = false;
				pitting = true;
				lapPitted = true;
				car.speed = 0;
				nextScreen = new SettingsScreen();
				finished = true;
			}
		}

		if ( engine.gameMode == 1)
			recordLap();
	}

	/**
	 * Takes a sample of the lap each 4 units of lap distance: the lap time then, the gear and the
	 * lap.
	 */
	void recordLap()
	{
		final int lapTime = clock - lapStart;
		final int lapPos = car.pos % lapLength;

		while ( samples < record.length - 1 && samples * STRIP <= lapPos)
			record[samples++] = sample( lapTime);
	}

	CarState sample( int lapTime)
	{
		final CarState s = new CarState();
		s.lapTime = (short) lapTime;
		s.gear = (byte) gear;
		s.lap = (byte) ( car.pos / lapLength);
		return s;
	}

	/**
	 * The last sample holds the whole lap time. A lap faster than the ghost, or the first with
	 * none, becomes the ghost; a lap with a pit stop does not count.
	 */
	void endLap( int lapTime)
	{
		while ( samples < record.length)
			record[samples++] = sample( lapTime);

		if ( ! lapPitted && ( ghost == null || lapTime < ghost[ghost.length - 1].lapTime))
			engine.ghostLaps = ghost = record;

		record = new CarState[record.length];
		samples = 0;
		lapPitted = false;
	}

	/**
	 * Lap distance of the ghost at this moment of the lap.
	 */
	int ghostPos()
	{
		final int lapTime = clock - lapStart;
		int k = 0;

		while ( k < ghost.length - 1 && ghost[k + 1].lapTime <= lapTime)
			k++;

		int pos = k * STRIP;

		if ( k < ghost.length - 1)
			pos += STRIP * ( lapTime - ghost[k].lapTime) / Math.max( ghost[k + 1].lapTime - ghost[k].lapTime, 1);

		return pos;
	}

	/**
	 * Places are by distance raced.
	 */
	void rank()
	{
		car.place = 1;

		for ( int i = 0; i < opponents.length; i++)
		{
			final Car c = opponents[i];
			c.place = 1;

			if ( c.pos > car.pos)
				car.place++;
			else
				c.place++;

			for ( int j = 0; j < opponents.length; j++)
				if ( opponents[j].pos > c.pos || ( opponents[j].pos == c.pos && j < i))
					c.place++;
		}
	}

	/**
	 * Adds this race's points by finishing order: who has finished by the frame they did, who still
	 * races by when their pace brings them home. A player out of the race comes last. Returns the
	 * player's place, 0-based.
	 */
	int score( boolean playerFinished)
	{
		final int[] eta = new int[20];
		final boolean[] placed = new boolean[20];
		int place = 0;

		eta[0] = playerFinished ? clock : Integer.MAX_VALUE;

		for ( int i = 0; i < opponents.length; i++)
		{
			final Car c = opponents[i];
			eta[c.id] = ( c.finishFrame > 0) ? c.finishFrame : clock + ( laps * lapLength - c.pos) / c.pace + 1;
		}

		for ( int p = 0; p < 20; p++)
		{
			int best = -1;

			for ( int i = 0; i < 20; i++)
				if ( ! placed[i] && ( best < 0 || eta[i] < eta[best]))
					best = i;

			placed[best] = true;

			if ( best == 0)
				place = p;

			if ( p < points.length)
				engine.settings.driverScores[best] += points[p];
		}

		return place;
	}

	void over( BaseScreen screen)
	{
		score( false);
		nextScreen = screen;
		finished = true;
	}

	void effect( int x, int y)
	{
		for ( int i = 0; i < effects.length; i++)
		{
			if ( effects[i] == null)
			{
				final Sprite s = new Sprite( engine.images[8], 0, 0, 12, 12);
				s.offsetX = x - 6;
				s.offsetY = y - 6;
				s.frameCount = 4;
				s.velX = engine.nextRandom( 7) - 3;
				s.velY = -1 - engine.nextRandom( 3);
				effects[i] = s;
				return;
			}
		}
	}

	void paint( Graphics g)
	{
		final Image bg = engine.images[0];
		final int bgW = bg.getWidth();
		final int base = car.pos - CAMERA;
		// The first strip line ahead of the camera.
		final int first = ( base - floorMod( base, STRIP)) / STRIP + 1;
		int dx = 0;
		int shift = 0;

		g.drawImage( engine.images[16 + engine.weather], 0, 0, Graphics.TOP | Graphics.LEFT);

		for ( int x = floorMod( bgOffset, bgW) - bgW; x < 176; x += bgW)
			g.drawImage( bg, x, HORIZON, Graphics.BOTTOM | Graphics.LEFT);

		// Each line ahead in perspective; the bends add up into the road's sideways shift.
		for ( int k = 0; k <= STRIPS; k++)
		{
			final int z = ( first + k) * STRIP - base;
			lineY[k] = screenY( z);
			lineW[k] = halfWidth( z);
			lineX[k] = 88 + shift / 8;
			dx += bendAt( ( first + k) * STRIP);
			shift += dx;
		}

		for ( int k = STRIPS; k > 0; k--)
		{
			final boolean odd = ( ( first + k) & 1) != 0;
			final int nx = lineX[k - 1] - car.x * lineW[k - 1] / 1000;
			final int fx = lineX[k] - car.x * lineW[k] / 1000;

			g.setColor( engine.weather == 1 ? ( odd ? 0x2F6F2F : 0x2A662A) : ( odd ? 0x3C9C3C : 0x359035));
			g.fillRect( 0, lineY[k], 176, lineY[k - 1] - lineY[k] + 1);
			g.setColor( odd ? 0xD02020 : 0xF0F0F0);
			fillQuad( g, nx, lineY[k - 1], lineW[k - 1] * 9 / 8, fx, lineY[k], lineW[k] * 9 / 8);
			g.setColor( floorMod( ( first + k - 1) * STRIP, lapLength) == 0 ? 0xFFFFFF : ( odd ? 0x6C6C6C : 0x777777));
			fillQuad( g, nx, lineY[k - 1], lineW[k - 1], fx, lineY[k], lineW[k]);
		}

		final int ghostZ = ( ghost != null) ? floorMod( ghostPos() - car.pos % lapLength + CAMERA, lapLength) : 0;

		// Cars ahead, far ones first.
		for ( int k = STRIPS; k >= 0; k--)
		{
			for ( int i = 0; i < opponents.length; i++)
				drawCar( g, opponents[i].activeType, floorMod( opponents[i].pos - base, lapLength), opponents[i].x, first, base, k);

			if ( ghost != null)
				drawCar( g, engine.images[25], ghostZ, 0, first, base, k);
		}

		drawClipped( g, car.activeType, 88 - carW[0] / 2 + ( ( spin & 2) == 0 ? 0 : 3), 184 - carH[0], carW[0], carH[0], carX[0], 0);

		for ( int i = 0; i < effects.length; i++)
		{
			final Sprite s = effects[i];

			if ( s != null)
				drawClipped( g, s.image, s.offsetX, s.offsetY, s.width, s.height, s.sourceX + s.frameIndex * s.width, s.sourceY);
		}

		paintHud( g);
	}

	/**
	 * Screen row of the road z ahead of the camera: the bottom of the screen at the player's car.
	 */
	static int screenY( int z)
	{
		return HORIZON + 49600 / z;
	}

	/**
	 * Half the road's width in pixels z ahead of the camera: 80 at the player's car.
	 */
	static int halfWidth( int z)
	{
		return 32000 / z;
	}

	static void fillQuad( Graphics g, int nx, int ny, int nw, int fx, int fy, int fw)
	{
		g.fillTriangle( nx - nw, ny, nx + nw, ny, fx + fw, fy);
		g.fillTriangle( nx - nw, ny, fx + fw, fy, fx - fw, fy);
	}

	/**
	 * Draws a car z ahead of the camera if it stands in strip k, in the size nearest its distance.
	 */
	void drawCar( Graphics g, Image image, int z, int x, int first, int base, int k)
	{
		if ( z > 150 && z <= STRIPS * STRIP && ( z + base - first * STRIP + STRIP - 1) / STRIP == k)
		{
			final int w = halfWidth( z);
			final int f = ( w >= 60) ? 0 : ( w >= 35) ? 1 : ( w >= 18) ? 2 : 3;
			final int sx = lineX[k] + ( x - car.x) * w / 1000;
			final int sy = screenY( z);

			drawClipped( g, image, sx - carW[f] / 2, sy - carH[f], carW[f], carH[f], carX[f], 0);
		}
	}

	void paintHud( Graphics g)
	{
		final int lap = ( car.pos < 0) ? 1 : car.pos / lapLength + 1;

		g.setFont( hudFont);
		drawShadowText( g, "Lap " + ( ( engine.gameMode == 0) ? min( lap, laps) + "/" + laps : "" + lap), 2, 1, Graphics.TOP | Graphics.LEFT, 0xFFFFFF, 0);

		if ( engine.gameMode == 0)
			drawShadowText( g, "Pos " + car.place + "/20", 2, 13, Graphics.TOP | Graphics.LEFT, 0xFFFFFF, 0);

		drawShadowText( g, clock / 600 + "'" + zeroPad( clock / 10 % 60, 2) + "\"" + clock % 10, 174, 1, Graphics.TOP | Graphics.RIGHT, 0xFFFFFF, 0);
		drawShadowText( g, "Gear " + gear, 2, 160, Graphics.TOP | Graphics.LEFT, 0xFFFFFF, 0);
		drawShadowText( g, car.speed + " km/h", 2, 173, Graphics.TOP | Graphics.LEFT, 0xFFFFFF, 0);

		gauge( g, 0, damage, 1000, damage > 750, 0xE02020);
		gauge( g, 1, tyres, tyresMax, tyres < tyresMax / 4, 0x2060E0);
		gauge( g, 2, fuel, FUEL, fuel < FUEL / 5, 0xF0C000);

		if ( ! started)
		{
			for ( int i = 0; i < 3; i++)
				drawSprite( g, sprites, spriteTable, ( lights > 10 * i) ? 4 : 3, 68 + 14 * i, 30);
		}

		if ( pitRequest && ( ticks & 4) == 0)
			drawShadowText( g, "PIT", 88, 30, Graphics.TOP | Graphics.HCENTER, 0xFFFF00, 0);
	}

	/**
	 * A gauge flashes while it is low.
	 */
	void gauge( Graphics g, int icon, int value, int max, boolean low, int color)
	{
		final int y = 152 + 12 * icon;

		if ( ! low || ( ticks & 4) == 0)
		{
			drawSprite( g, sprites, spriteTable, icon, 124, y);
			g.setColor( 0);
			g.drawRect( 136, y + 1, 37, 7);
			g.setColor( color);
			g.fillRect( 137, y + 2, value * 36 / max, 6);
		}
	}

	void onKey( int key)
	{
		key = mapKey( key);

		if ( key == 32513)
			throttle = true;
		else if ( key == 32514)
			braking = true;
		else if ( key == 32515)
			steer = -1;
		else if ( key == 32516)
			steer = 1;
		else if ( key == Canvas.FIRE || key == Canvas.KEY_STAR)
			pitRequest = true;
		else if ( key == -7)
		{
			nextScreen = MenuScreen.getPauseMenu( this);
			finished = true;
		}
		else if ( engine.options[0] == 0)
		{
			// Manual gearbox: 3 up and 9 down, or 1 / 0 up and 5 / 6 down on the other keypad.
			final boolean keypad = isGameActionKeypad();

			if ( gear < 5 && ( keypad ? ( key == Canvas.KEY_NUM1 || key == Canvas.KEY_NUM0) : key == Canvas.KEY_NUM3))
				gear++;
			else if ( gear > 1 && ( keypad ? ( key == Canvas.KEY_NUM5 || key == Canvas.KEY_NUM6) : key == Canvas.KEY_NUM9))
				gear--;
		}
	}

	void onKeyReleased( int key)
	{
		key = mapKey( key);

		if ( key == 32513)
			throttle = false;
		else if ( key == 32514)
			braking = false;
		else if ( key == 32515 || key == 32516)
			steer = 0;
	}
}
