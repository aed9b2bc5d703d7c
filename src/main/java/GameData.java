/**
 * The game's text tables: menu items, circuits, racers, garage rows and race options.
 */
class GameData
{
	/**
	 * MenuScreen.activate branches on these indices.
	 */
	static final String[] mainMenuItems = { "Championship", "Ghost Race", "High Scores", "Settings", "Help", "About", "Exit" };

	/**
	 * In the race's pause menu, choice 0 returns to the race and choice 1 quits to the start menu,
	 * as the championship test drives them.
	 */
	static final String[] pauseMenuItems = { "Continue", "Quit Race" };

	/**
	 * Parallel to settingsValues by index, so both arrays must keep the same length and order;
	 * Sound is the only item with a value row.
	 */
	static final String[] settingsItems = { "Sound", "Name", "Credits" };

	/**
	 * Index 0 is sound on, 1 off; the items without values open screens.
	 */
	static final String[][] settingsValues = { { "ON", "OFF" }, null, null };

	static final String[] helpItems = { "Controls", "Championship", "Ghost" };

	static final String[] quitItems = { "Yes", "No" };

	static final String[] newGameItems = { "New Race", "Delete Ghost" };

	/**
	 * continueItems puts Continue first, so New Championship is at index 0 here and at index 1
	 * there.
	 */
	static final String[] startItems = { "New Championship" };

	static final String[] continueItems = { "Continue", "New Championship" };

	static final String[] deleteGhostItems = { "Delete", "Cancel" };

	/**
	 * Multi-tap letters of the digit keys 0 to 9; the digit itself comes last.
	 */
	static final char[][] keyChars = { " 0".toCharArray(), ".-!?1".toCharArray(), "ABC2".toCharArray(), "DEF3".toCharArray(), "GHI4".toCharArray(), "JKL5".toCharArray(), "MNO6".toCharArray(), "PQRS7".toCharArray(), "TUV8".toCharArray(), "WXYZ9".toCharArray() };

	/**
	 * The index is the circuit number, so it must stay in step with circuitDescriptions and the 16
	 * rows of MainMenuScreen.trackData; the race setup shows circuitNames[circuit] as its title.
	 */
	static final String[] circuitNames = { "Harbour Loop", "Redstone Park", "Pine Valley", "Coastline Ring", "Old Mill", "Sandy Flats", "Lakeside", "Granite Hill", "Riverbend", "Sunset Strip", "Northgate", "Windmill Downs", "Canyon Run", "Meadowfield", "Iron Bridge", "Crown Circuit" };

	static final String[] circuitDescriptions = {
		"A flat street circuit along the docks. Long straights, two slow hairpins.",
		"Fast sweepers through a red rock park. Keep the speed up in the long bends.",
		"A narrow road among the pines with quick left and right turns.",
		"Wind from the sea and a long right-hander by the cliffs.",
		"Tight and twisty around an old mill. Brakes matter here.",
		"Open and fast across the flats; the wing can stay low.",
		"A smooth lap around the lake with one tricky chicane.",
		"Climbs and falls over the hill, with bends that close up.",
		"Follows the river through a chain of S-bends.",
		"A night street race down the boulevard and back.",
		"Cold and grippy, with the longest straight of the season.",
		"Rolling downs past the windmills, wide and forgiving.",
		"A fast canyon floor and a slow exit through the rocks.",
		"Green fields and gentle curves: a lap for top speed.",
		"Heavy braking before the bridge and a hairpin after it.",
		"The season's final: every kind of bend in one lap." };

	/**
	 * Slot 0 is the player's, who races under the entered name.
	 */
	static final String[] racerNames = { "", "M. Keller", "T. Sato", "R. Alvarez", "J. Novak", "P. Laine", "D. Brooks", "K. Ito", "F. Moreau", "S. Berg", "L. Conti", "A. Petrov", "N. Walsh", "G. Silva", "H. Lindt", "C. Duval", "V. Horak", "E. Quinn", "B. Okafor", "O. Strand" };

	/**
	 * Garage rows; row 1 is the car, which goes on to the race setup.
	 */
	static final String[] categoryTitles = { "Engine", "Car", "Tyres", "Aerodynamics", "Brakes" };

	/**
	 * Row i is the hint for categoryTitles[i]. The race reads the upgrades by the same rows:
	 * upgrades[0] is the engine, [2] the tyres, [3] the aerodynamics and [4] the brakes, so
	 * reordering either array breaks that link.
	 */
	static final String[] categoryHints = {
		"A stronger engine gives more top speed and quicker acceleration.",
		"Your car is ready. Go on to set up the race!",
		"Better tyres grip harder in the bends and last longer.",
		"Better aerodynamics hold the car in fast bends.",
		"Stronger brakes stop the car sooner before a bend." };

	/**
	 * Option i is stored as a byte in options[i], the index of its value in optionValues[i]; the
	 * race reads 1 in slot 0 as automatic and 1 in slot 1 as wet tyres.
	 */
	static final String[] optionTitles = { "Gearbox", "Tyres", "Wing", "Opponents" };

	/**
	 * The Wing and Opponents indices are used as numbers: Low (0) adds 10 * (2 - 0) = 20 to top
	 * speed, High (2) adds 12 * 2 = 24 grip, and Hard (2) adds 50 to each opponent's pace.
	 */
	static final String[][] optionValues = { { "Manual", "Automatic" }, { "Dry", "Wet" }, { "Low", "Medium", "High" }, { "Easy", "Normal", "Hard" } };
}
