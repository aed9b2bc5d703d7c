/*
 * Runs the game. run(), executed as a Runnable, loads the preferences, starts at the logo screen
 * and runs each screen's loop in turn, then saves the preferences on exit. The canvas passes paint
 * and key events to the current screen and draws a 20-pixel label bar below the 188-pixel game
 * area. Preferences sit in one record of the "Prefs" store. Ghost laps sit in the "Mirror" store,
 * one record per track, found through mirrorIds, which is itself saved with the preferences.
 * Static methods reach the shared instance for ghosts, sound and repainting.
 */
import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

class RacingCanvas extends FullCanvas implements Runnable {

	static final String[] resourceNames = new String[] { "BG", "tracks", "gcar", "mycar", "wirling", "burn", "options", "f1car", "effects", "title", "mpattern", "mbar", "widget", "bfont", "gicons_b", "gicons_s", "sky", "sky_dark", "ricons", "podium", "pgold", "psilver", "pbronse", "pgreen", "pblue", "ghost", "f1carB", "f1carG", "f1carO" };

	static final short[] arrowFrames = new short[] { 0, 0, 10, 10, 0, 0, 10, 0, 10, 10, 0, 0, 20, 0, 10, 10, 0, 0 };

	static final byte[] circuitOrder = new byte[] { 0, 15, 14, 13, 12, 11, 10, 9, 8, 7, 6, 5, 4, 3, 2, 1 };

	/**
	 * Set by the constructor; loadGhost, saveGhost, playSound and the other static helpers read
	 * state through it, so a canvas must be built before any of them is called.
	 */
	static RacingCanvas instance;

	static Image[] images = new Image[resourceNames.length];

	static boolean exiting;

	static long seed;

	/**
	 * run() waits on this, polling every 100 ms, whenever currentScreen has been cleared.
	 */
	static BaseScreen nextScreen;

	Display display;

	BaseScreen currentScreen;

	boolean infoBarDirty = true;

	static String leftLabel;

	static String rightLabel;

	static final Font labelFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);

	int gameMode;

	int circuit;

	int unusedC;

	// 0 dry, 1 wet
	int weather;

	PlayerState settings = new PlayerState();

	int carouselMode;

	CarState[] ghostLaps;

	static boolean showSoundMessage;

	static long soundMessageTime;

	static Sound currentSound;

	boolean soundOn = true;

	boolean firstRun = true;

	boolean ghostInfoSeen;

	String playerName = "Player";

	/**
	 * All four bytes are stored in the preferences; only the first gets a default of 1 here.
	 */
	byte[] options = new byte[4];

	PlayerRecord[] highScores = new PlayerRecord[3];

	PlayerRecord[] bestTimes = new PlayerRecord[10];

	boolean hasSavedRace;

	PlayerState scoreState = new PlayerState();

	int lastRace = -1;

	boolean tutorialDone = true;

	String uniqueId;

	// Record ids in the "Mirror" store per track; a negative id marks an invalidated ghost
	int[] mirrorIds = new int[16];

	RacingCanvas(Display display) {
		// images is static, so building a canvas drops any images loaded by an earlier one.
		for (int i = images.length - 1; i >= 0; i--) {
			images[i] = null;
		}

		for (int i = highScores.length - 1; i >= 0; i--) {
			highScores[i] = new PlayerRecord();
		}

		for (int i = bestTimes.length - 1; i >= 0; i--) {
			bestTimes[i] = new PlayerRecord();
		}

		instance = this;
		this.display = display;
		// A fresh id from the time and a random number; loadPrefs replaces it when a saved record
		// exists.
		uniqueId = "" + System.currentTimeMillis() + nextRandom(Integer.MAX_VALUE);
		options[0] = 1;
	}

	public void run() {
		loadPrefs();

		currentScreen = SplashScreen.createLogo();

		do {
			currentScreen.runLoop();
			System.gc();
			sleep(100L);

			// If currentScreen was cleared while the loop ran, wait for the static nextScreen;
			// otherwise follow the finished screen's own nextScreen link.
			if (currentScreen == null) {
				while (nextScreen == null) {
					sleep(100L);
				}

				currentScreen = nextScreen;
				nextScreen = null;
			} else {
				currentScreen = currentScreen.nextScreen;
			}
		} while (currentScreen != null && !exiting);

		savePrefs();
	}

	static void repaintCanvas() {
		if (instance.currentScreen != null && !exiting && !instance.currentScreen.finished) {
			instance.repaint();
			// serviceRepaints blocks until the pending paint has finished, so the caller's drawing
			// is done when this returns.
			instance.serviceRepaints();
		}
	}

	protected void paint(Graphics g) {
		if (currentScreen != null && !exiting && !currentScreen.finished) {
			// Limits the screen to the game area; drawInfoBar sets its own clip for the bar below
			// it.
			g.setClip(0, 0, 176, 188);
			currentScreen.paint(g);
			drawInfoBar(g);

			if (showSoundMessage) {
				drawSoundMessage(g);
			}
		}
	}

	protected void keyPressed(int keyCode) {
		if (currentScreen != null) {
			// The '#' key toggles sound on every screen and is never passed on to the screen.
			if (keyCode == Canvas.KEY_POUND) {
				instance.soundOn = !instance.soundOn;

				// Keeps the settings menu's first value in step with the toggle: 0 when on, 1 when
				// off.
				if (currentScreen == MenuScreen.settingsMenu) {
					MenuScreen.settingsMenu.valueIndices[0] = instance.soundOn ? 0 : 1;
				}

				soundMessageTime = System.currentTimeMillis();
				showSoundMessage = true;
				setSoundPaused(soundOn);
				repaintCanvas();
			} else {
				currentScreen.onKey(keyCode);
			}
		}
	}

	protected void keyRepeated(int keyCode) {
		if (currentScreen != null) {
			currentScreen.onKeyHeld(keyCode);
		}
	}

	protected void keyReleased(int keyCode) {
		if (currentScreen != null) {
			currentScreen.onKeyReleased(keyCode);
		}
	}

	protected void showNotify() {
		// While exiting, any change of visibility ends the app; otherwise showing the canvas
		// unpauses it and hiding pauses it.
		if (exiting) {
			IF_Racing2.exit();
		} else {
			IF_Racing2.pause(false);
		}
	}

	protected void hideNotify() {
		if (exiting) {
			IF_Racing2.exit();
		} else {
			IF_Racing2.pause(true);
		}
	}

	void savePrefs() {
		try {
			RecordStore rs = null;
			ByteArrayOutputStream bos = null;
			DataOutputStream dos = null;

			try {
				bos = new ByteArrayOutputStream();
				dos = new DataOutputStream(bos);
				// The write order must match loadPrefs field for field, because the record is read
				// back by position with no version marker.
				dos.writeBoolean(soundOn);
				dos.writeBoolean(firstRun);
				dos.writeBoolean(ghostInfoSeen);
				dos.writeUTF(playerName);

				for (int i = 0; i < options.length; i++) {
					dos.writeByte(options[i]);
				}

				for (int i = 0; i < highScores.length; i++) {
					dos.writeUTF(highScores[i].name);
					dos.writeInt(highScores[i].score);
					dos.writeByte(highScores[i].maxCircuit);
				}

				for (int i = 0; i < bestTimes.length; i++) {
					dos.writeUTF(bestTimes[i].name);
					dos.writeInt(bestTimes[i].score);
					dos.writeByte(bestTimes[i].maxCircuit);
				}

				dos.writeBoolean(hasSavedRace);
				scoreState.save(dos);
				dos.writeInt(lastRace);
				dos.writeBoolean(tutorialDone);
				dos.writeUTF(uniqueId);

				for (int i = 0; i < mirrorIds.length; i++) {
					dos.writeInt(mirrorIds[i]);
				}

				dos.flush();
				bos.flush();
				byte[] data = bos.toByteArray();
				rs = RecordStore.openRecordStore("Prefs", true);

				// A new store gives its first added record id 1, the id overwritten here and read
				// by loadPrefs.
				if (rs.getNumRecords() > 0) {
					rs.setRecord(1, data, 0, data.length);
				} else {
					rs.addRecord(data, 0, data.length);
				}
			} finally {
				if (dos != null) {
					dos.close();
				}

				if (bos != null) {
					bos.close();
				}

				if (rs != null) {
					rs.closeRecordStore();
					rs = null;
				}
			}
		} catch (Exception e) {
		}
	}

	void loadPrefs() {
		try {
			RecordStore rs = null;
			ByteArrayInputStream bis = null;
			DataInputStream dis = null;

			try {
				// Without create, this throws when no preferences exist, so every field keeps its
				// default; a short record leaves the fields read so far updated and the rest
				// unchanged.
				rs = RecordStore.openRecordStore("Prefs", false);
				bis = new ByteArrayInputStream(rs.getRecord(1));
				dis = new DataInputStream(bis);
				soundOn = dis.readBoolean();
				firstRun = dis.readBoolean();
				ghostInfoSeen = dis.readBoolean();
				playerName = dis.readUTF();

				for (int i = 0; i < options.length; i++) {
					options[i] = dis.readByte();
				}

				for (int i = 0; i < highScores.length; i++) {
					highScores[i].name = dis.readUTF();
					highScores[i].score = dis.readInt();
					highScores[i].maxCircuit = dis.readByte();
				}

				for (int i = 0; i < bestTimes.length; i++) {
					bestTimes[i].name = dis.readUTF();
					bestTimes[i].score = dis.readInt();
					bestTimes[i].maxCircuit = dis.readByte();
				}

				hasSavedRace = dis.readBoolean();
				scoreState.load(dis);
				lastRace = dis.readInt();
				tutorialDone = dis.readBoolean();
				uniqueId = dis.readUTF();

				for (int i = 0; i < mirrorIds.length; i++) {
					instance.mirrorIds[i] = dis.readInt();
				}
			} finally {
				if (dis != null) {
					dis.close();
				}

				if (bis != null) {
					bis.close();
				}

				if (rs != null) {
					rs.closeRecordStore();
					rs = null;
				}
			}
		} catch (Exception e) {
			System.out.println(e);
		}
	}

	/**
	 * Writes the finished score into slot scoreState.scoreRow (0..2), overwriting that entry, then
	 * moves it up past lower scores. Ties do not move. Example: [500,300,100] with row 2 and 400
	 * points gives [500,400,300] and row 1.
	 */
	void addHighScore(String playerName) {
		int insertIndex = scoreState.scoreRow;
		highScores[insertIndex].score = scoreState.score;
		highScores[insertIndex].maxCircuit = (byte) scoreState.round;
		highScores[insertIndex].name = playerName;

		// Swaps record objects, so the slot index, not the object, carries the rank.
		for (int i = insertIndex; i > 0 && highScores[i].score > highScores[i - 1].score; --i) {
			PlayerRecord temp = highScores[i];
			highScores[i] = highScores[i - 1];
			highScores[i - 1] = temp;
			--insertIndex;
		}

		scoreState.scoreRow = (byte) insertIndex;
	}

	static boolean loadGhost(int trackIndex, CarState[] ghostData) {
		boolean success = false;

		// Only positive ids are read: a never-saved track (0) or an invalidated one (negative)
		// reports no ghost without opening the store.
		if (instance.mirrorIds[trackIndex] > 0) {
			try {
				RecordStore rs = null;
				ByteArrayInputStream bis = null;
				DataInputStream dis = null;

				try {
					rs = RecordStore.openRecordStore("Mirror", false);
					bis = new ByteArrayInputStream(rs.getRecord(instance.mirrorIds[trackIndex]));
					dis = new DataInputStream(bis);
					success = dis.readBoolean();

					// Each entry takes 4 bytes, lapTime, gear and lap, in the order saveGhost
					// writes them; the array length decides how many are read.
					for (int i = 0; i < ghostData.length; i++) {
						ghostData[i] = new CarState();
						ghostData[i].lapTime = dis.readShort();
						ghostData[i].gear = dis.readByte();
						ghostData[i].lap = dis.readByte();
					}
				} finally {
					if (dis != null) {
						dis.close();
					}

					if (bis != null) {
						bis.close();
					}

					if (rs != null) {
						rs.closeRecordStore();
						rs = null;
					}
				}
			} catch (Exception e) {
			}
		}

		return success;
	}

	static void saveGhost(int trackIndex, CarState[] ghostData) {
		try {
			RecordStore rs = null;
			ByteArrayOutputStream bos = null;
			DataOutputStream dos = null;

			try {
				bos = new ByteArrayOutputStream();
				dos = new DataOutputStream(bos);
				dos.writeBoolean(true);

				for (int i = 0; i < ghostData.length; i++) {
					dos.writeShort(ghostData[i].lapTime);
					dos.writeByte(ghostData[i].gear);
					dos.writeByte(ghostData[i].lap);
				}

				dos.flush();
				bos.flush();
				byte[] data = bos.toByteArray();
				rs = RecordStore.openRecordStore("Mirror", true);

				// Id 0 means no record yet, so one is added and its id kept; a negative id from
				// invalidateGhost is made positive again and its record overwritten. The id only
				// persists once savePrefs runs.
				if (instance.mirrorIds[trackIndex] == 0) {
					instance.mirrorIds[trackIndex] = rs.addRecord(data, 0, data.length);
				} else {
					if (instance.mirrorIds[trackIndex] < 0) {
						instance.mirrorIds[trackIndex] = -instance.mirrorIds[trackIndex];
					}

					rs.setRecord(instance.mirrorIds[trackIndex], data, 0, data.length);
				}
			} finally {
				if (dos != null) {
					dos.close();
				}

				if (bos != null) {
					bos.close();
				}

				if (rs != null) {
					rs.closeRecordStore();
					rs = null;
				}
			}
		} catch (Exception e) {
		}
	}

	static void invalidateGhost(int trackIndex) {
		// Negating keeps the record id for saveGhost to reuse while loadGhost treats the ghost as
		// missing; a second call changes nothing.
		if (instance.mirrorIds[trackIndex] > 0) {
			instance.mirrorIds[trackIndex] = -instance.mirrorIds[trackIndex];
		}
	}

	// Linear congruential generator reseeded with the current time on every call
	int nextRandom(int max) {
		seed = (seed + System.currentTimeMillis()) * 214013L + 2531011L;
		// Takes the 31 bits above bit 15 of the seed, which are never negative, modulo max, giving
		// 0 to max-1; a max of 0 throws ArithmeticException.
		return (int) ((seed >> 16 & Integer.MAX_VALUE) % max);
	}

	static void sleep(long millis) {
		try {
			// An interruption is ignored, so the sleep can end early.
			Thread.sleep(millis);
		} catch (Exception e) {
		}
	}

	/**
	 * Repaints the bar only after setInfoLabels marks it dirty. Labels are anchored bottom-centre
	 * in two 80-pixel buttons: 1+40=41 and 94+40=134.
	 */
	public void drawInfoBar(Graphics g) {
		// The bar sits under the game area, at y 188 to 207.
		if (infoBarDirty) {
			infoBarDirty = false;
			g.setClip(0, 188, 176, 20);
			g.setColor(14540253);
			g.fillRect(0, 188, 176, 20);

			if (leftLabel != null || rightLabel != null) {
				g.setFont(labelFont);
			}

			if (leftLabel != null) {
				g.setColor(8421504);
				g.fillRoundRect(1, 189, 80, 17, 4, 4);
				g.setColor(0);
				g.drawString(leftLabel, 41, 206, Graphics.HCENTER | Graphics.BOTTOM);
			}

			if (rightLabel != null) {
				g.setColor(8421504);
				g.fillRoundRect(94, 189, 80, 17, 4, 4);
				g.setColor(0);
				g.drawString(rightLabel, 134, 206, Graphics.HCENTER | Graphics.BOTTOM);
			}
		}
	}

	public void setInfoLabels(String left, String right) {
		// The labels are static; a null hides that button.
		leftLabel = left;
		rightLabel = right;
		infoBarDirty = true;
	}

	static Sound loadSound(String name) {
		Sound sound = null;

		try {
			InputStream is = instance.getClass().getResourceAsStream(name);

			if (is == null) {
				throw new IOException("Resource not found: " + name);
			}

			ByteArrayOutputStream bos = new ByteArrayOutputStream();

			int byteVal;
			// Copies the resource into memory one byte at a time, because the Sound is built from
			// a byte array.
			while ((byteVal = is.read()) != -1) {
				bos.write(byteVal);
			}

			is.close();
			bos.close();
			sound = new Sound(bos.toByteArray(), 1);
		} catch (IOException e) {
			// On failure an error alert replaces the canvas and exiting is set; run() then leaves
			// its loop, hideNotify ends the app, and null is returned.
			instance.display.setCurrent(new Alert("IF Racing 2", "Cannot load\n" + name, null, AlertType.ERROR), instance);
			exiting = true;
		}

		return sound;
	}

	static void playSound(Sound sound, int loopCount) {
		// With sound off nothing plays and currentSound stays as it was; only a play that does not
		// throw becomes the sound that setSoundPaused later resumes or stops.
		if (instance.soundOn) {
			try {
				sound.play(loopCount);
				currentSound = sound;
			} catch (Exception e) {
			}
		}
	}

	void drawSoundMessage(Graphics g) {
		long elapsed = System.currentTimeMillis() - soundMessageTime;

		// Shown for one second after the toggle, in a 100x30 box centred on (88, 94), so at x 38,
		// y 79; the first paint after that clears the flag.
		if (elapsed < 1000L) {
			int boxW = 100;
			int boxH = 30;
			int boxX = 88 - boxW / 2;
			int boxY = 94 - boxH / 2;
			g.setClip(0, 0, 176, 188);
			g.setColor(13421823);
			g.fillRect(boxX, boxY, boxW, boxH);
			g.setColor(119);
			g.drawRect(boxX, boxY, boxW, boxH);
			g.setFont(MenuScreen.menuFont);
			g.drawString(instance.soundOn ? "Sound ON" : "Sound OFF", boxX + boxW / 2, boxY + boxH / 3, Graphics.HCENTER | Graphics.TOP);
		} else {
			showSoundMessage = false;
		}
	}

	/**
	 * Does nothing before any sound has played, and resumes nothing while sound is off.
	 */
	static void setSoundPaused(boolean resume) {
		// Stopping happens whenever a sound exists, even if sound is already off.
		if ((instance.soundOn || !resume) && currentSound != null) {
			if (resume) {
				currentSound.resume();
			} else {
				currentSound.stop();
			}
		}
	}

}
