/*
 * Runs the game on a full-screen canvas: a thread running run() asks for a repaint about every 70
 * ms, and paint shows the paused screen, advances a transition, drives the loading logo, or
 * updates and paints the StoryScene. Key callbacks fill static key fields and per-index bitmasks,
 * and paint ages them once per frame. State is static, so game code calls the drawing, music,
 * random and save helpers directly. loadRecords must run before readPacked, writePacked or
 * saveRecords touch the 77-byte save buffer.
 */
package app.engine;

import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

import app.game.GameScreen;
import app.game.STA;
import app.game.SplashView;
import app.game.StoryScene;

public class GameCanvas extends Canvas implements Runnable {
	public static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
			Font.SIZE_SMALL);
	public static int fontHeight = font.getHeight();
	public static int screenWidth, screenHeight;
	public static int lastKey, pressedKey, releasedKey;
	public static int idleFrames, tickCount = 0;
	public static int prevHeldMask, pressedEdgeMask, heldMask, releasedMask;
	private static int currentKey;
	

	/**
	 * Sentinel meaning no key; paint compares the key fields against it to see whether an event
	 * arrived since the last frame.
	 */
	private static int noKeyValue = 268435455;

	private static boolean quit, paused, foreground,
			transitioning;
	private static StoryScene controller;
	public GameCanvas() {
		controller = new StoryScene(this);
		lastKey = noKeyValue;
		pressedKey = noKeyValue;
		releasedKey = noKeyValue;
		currentKey = noKeyValue;

		idleFrames = 0;
		prevHeldMask = 0;
		pressedEdgeMask = 0;
		heldMask = 0;
		releasedMask = 0;

		quit = false;

		setFullScreenMode(true);

		// 记录时间
		long currentTime = GameScreen.currentTimeMillis();

		random = new Random(currentTime);

		setForeground(true);
		screenWidth = getWidth();
		screenHeight = getHeight();
	}

	public static void requestQuit() {
		quit = true;
	}

	/**
	 * Each pass requests a repaint, then yields until 70 ms after the pass began, so frames come
	 * at most about 14 per second. Any exception ends the loop just as requestQuit does, and the
	 * MIDlet is then destroyed.
	 */
	public synchronized void run() {
		long deadline;
		try {
			while (!quit) {
				deadline = GameScreen.currentTimeMillis() + 70;

				// perform rendering (update if not transitioning)
				repaint();

				// wait for next frame
				while (deadline > GameScreen.currentTimeMillis()) {
					Thread.yield();
				}
			}
		} catch (Exception e) {
		}
		STA.instance.notifyDestroyed();
	}

	public void showNotify() {
	}

	protected static void resumeGame() {
		paused = false;
		if (controller != null) {
			controller.pauseGame();
		}
	}

	public static void setForeground(boolean fore) {
		foreground = fore;
		if (paused)
			resumeGame();
	}

	public void hideNotify() {
		paused = true;
		if (controller != null) {
			controller.resumeGame();
		}
	}

	/**
	 * Sets the key's bit in both the held and the pressed-edge masks; the edge bit stays set until
	 * paint sees the matching release bit.
	 */
	protected void keyPressed(int keyCode) {
		currentKey = keyCode;
		pressedKey = keyCode;
		idleFrames = 0;
		controller.handleKeyPress(keyCode);
		int keyIndex = controller.keyToIndex(keyCode);
		if (keyIndex > -1) {
			heldMask |= 1 << keyIndex;
			pressedEdgeMask |= 1 << keyIndex;
		}
	}

	protected void keyReleased(int keyCode) {
		releasedKey = keyCode;
		controller.handleKeyRelease(keyCode);
		int keyIndex = controller.keyToIndex(keyCode);
		if (keyIndex > -1) {
			releasedMask |= 1 << keyIndex;
		}
	}

	public static Graphics graphics;
	private static Sprite sprite;
	private static Image spriteImage;

	/**
	 * Mask ageing example: pressing index 3 sets heldMask and pressedEdgeMask to 8. The next frame
	 * copies 8 into prevHeldMask and clears heldMask. After a release sets releasedMask to 8, the
	 * following frame clears bit 3 from both releasedMask and pressedEdgeMask. The static draw
	 * helpers draw through graphics, which this call sets.
	 */
	public void paint(Graphics g) {
		graphics = g;
		if (sprite == null) {
			spriteImage = Image.createImage(10, 10);
			sprite = new Sprite(spriteImage);
		}
		graphics.setClip(0, 0, 176,
				220);
		graphics.setFont(font);
		if (paused && foreground) {
			SplashView.drawPaused();
			// Only key code -6 leaves the paused screen, and all pending keys are dropped so none
			// reach the scene afterwards.
			if (currentKey == -6) {
				resumeGame();
			}
			currentKey = noKeyValue;
			releasedKey = noKeyValue;
			pressedKey = noKeyValue;
			return;
		}

		// While transitioning, the scene's updateScene and paint are not called; only onHide runs.
		if (transitioning) {
			// update only game transitions
			lastKey = currentKey;
			currentKey = noKeyValue;

			controller.onHide();

			idleFrames++;

			if (releasedKey != noKeyValue) {
				releasedKey = noKeyValue;
				pressedKey = noKeyValue;
			}
			return;
		} else {

			if ( SplashView.loadState < 0)
			{
				// The scene updates before lastKey is reassigned, so during updateScene currentKey
				// holds this frame's key and lastKey the previous one.
				controller.updateScene();

				lastKey = currentKey;
				currentKey = noKeyValue;

				prevHeldMask = heldMask;
				for (int i = 0; i < 20; i++) heldMask &= ~(1 << i);
				controller.paint( graphics );
				idleFrames++;

				if (releasedKey != noKeyValue) {
					releasedKey = noKeyValue;
					pressedKey = noKeyValue;
				}
				for (int i = 0; i < 20; i++) {
					if (((releasedMask >> i) & 1) > 0) {
						releasedMask &= ~(1 << i);
						pressedEdgeMask &= ~(1 << i);
					}
				}
			} else {
				// game resources are loading
				try {
					SplashView.runLogo();
				} catch (Exception e) {
					Log.printLine("Loading Err @ "
							+ SplashView.loadState);
					Log.printError(e);
				}

				currentKey = noKeyValue;
			}
		}
		graphics = null;
	}

	public static void fillScreen(int color) {
		graphics.setColor( color );
		graphics.fillRect( 0, 0, 176, 220);
	}

	/**
	 * Shows the region starting at sx,sy by clipping to x,y,clipWidth,clipHeight and drawing the
	 * image shifted back by sx,sy. For example, sx=16 with width 16 shows the image's second
	 * 16-pixel column at x.
	 */
	public static void drawImageClipped(Image image, int x, int y, int sx,
			int sy, int clipWidth, int clipHeight) {
		graphics.setClip(x, y, clipWidth, clipHeight);
		graphics.drawImage(image, x - sx, y - sy, Graphics.TOP | Graphics.LEFT);
		graphics.setClip(0, 0, 176,
				220);
	}

	/**
	 * The Sprite is placed by its top-left corner, so the anchor is turned into that corner by
	 * hand. anchor & 13 keeps the HCENTER, LEFT and RIGHT bits, and anchor & 50 keeps VCENTER, TOP
	 * and BOTTOM. For example, a 20x10 image at (50,40) with HCENTER|VCENTER lands at (40,35).
	 */
	public static void drawImageTransformed(Image image, int ax, int ay,
			int anchor, int trans) {
		int width, height;
		if (trans == Sprite.TRANS_NONE) {
			graphics.drawImage(image, ax, ay, anchor);
			return;
		}
		width = image.getWidth();
		height = image.getHeight();
		int x = ax;
		int y = ay;
		switch (anchor & 13) {
		case Graphics.HCENTER:
			x = ax - ( width >> 1 );
			break;
		case Graphics.RIGHT:
			x = ax - width;
			break;
		}

		switch (anchor & 50) {
		case Graphics.VCENTER:
			y = ay - ( height >> 1 );
			break;
		case Graphics.BOTTOM:
			y = ay - height;
			break;
		}

		sprite.setImage(image, width, height);
		sprite.setTransform(trans);
		sprite.setPosition(x, y);
		sprite.paint(graphics);
		// Restores the placeholder image and the identity transform, so the shared sprite holds no
		// caller image between calls.
		sprite.setImage(spriteImage, 10, 10);
		sprite.setTransform(Sprite.TRANS_NONE);

	}

	public static void drawImage(Image image, int x, int y, int trans) {
		drawImageTransformed(image, x, y, Graphics.TOP | Graphics.LEFT, trans);
	}

	// ----------------------------------------

	// Music
	public static MidiPlayer music;
	private static boolean musicActive;
	public static int volume = 100;

	/**
	 * With volume 0 this returns before stopMusic, so the current track keeps playing. music is
	 * replaced only when both the volume call and the loop start succeed.
	 */
	public static void playMusicLoop(MidiPlayer m) {
		if (volume == 0)
			return;
		stopMusic();
		try {
			if (m == null)
				return;
			if (m.applyVolume() && m.playLooped()) {
				music = m;
				musicActive = true;
			}
		} catch (Exception e) {
		}

	}

	public static void playMusicIfIdle(MidiPlayer m, boolean idle) {
		if (volume == 0)
			return;
		// With idle set, a player that is still playing keeps playing.
		if (idle && music != null && music.player != null && music.player.getState() == Player.STARTED)
			return;
		stopMusic();
		try {
			if (m == null)
				return;
			if (m.applyVolume() && m.playOnce()) {
				music = m;
			}
		} catch (Exception e) {
		}
	}

	public static void stopMusic() {
		if (music != null) {
			try {
				music.stop();
			} catch (Exception e) {
			}
			music = null;
		}
		musicActive = false;
	}

	// Random
	private static Random random;
	public static boolean soundEnabled = false;
	public static boolean debugMode = false;

	/**
	 * Returns a value from m to n inclusive: nextInt(1, 6) takes |r| % 6, giving 0..5, then adds
	 * 1. When n = m - 1 the span is zero, so it warns and returns m instead of dividing by zero.
	 */
	public static int nextInt(int m, int n) {
		if (n - m + 1 == 0) {
			Log.printTagged("Warning", "NextInt max - min + 1 == 0");
			return m;
		}
		return Math.abs(random.nextInt()) % (n - m + 1) + m;
	}

	// Game Load Save
	private static byte[] saveData;

	public static void saveRecords() {
		Log.printLine("RMS ---- SaveFile ");
		RecordStore savefile = null;
		try {
			savefile = RecordStore.openRecordStore("gamename_v1", true);
			if (savefile == null)
				return;
			savefile.setRecord(1, saveData, 0, saveData.length);
			if (savefile != null)
				savefile.closeRecordStore();
		} catch (Exception e) {
			Log.printError(e);
		}
		savefile = null;
		Log.printLine("RMS ---- SaveFile END");
	}

	/**
	 * Creates the store if it is absent. On the first run it adds a zeroed 77-byte record, which
	 * becomes record 1, the one saveRecords overwrites.
	 */
	public static void loadRecords() {
		Log.printLine("RMS ---- LoadData");
		RecordStore savefile = null;
		try {
			savefile = RecordStore.openRecordStore("gamename_v1", true);
			if (savefile == null)
				return;

			if (savefile.getNumRecords() == 0) {
				Log.printLine("RMS ---- LoadData: FirstRun");
				saveData = null;
				saveData = new byte[77];
				savefile.addRecord(saveData, 0, 77);
			} else {
				saveData = null;
				saveData = savefile.getRecord(1);
			}

			if (savefile != null)
				savefile.closeRecordStore();
		} catch (Exception e) {
			Log.printError(e);
		}
		savefile = null;
		Log.printLine("RMS ---- LoadData END");
	}

	// 	|---sp---------|--len---|
	//	   12bits          4bits
	public static int readPacked(int pack, int index)
	{
		// The low 4 bits of pack give the byte width and the upper bits the start offset; element
		// index begins at start + index * width and is read little-endian. For example, pack 162 =
		// (10 << 4) | 2 with index 3 reads saveData[16] | saveData[17] << 8.
		int n = 0;
		int lpos;
		int lbyte;
		int ret = 0;
		lbyte = pack & 15;
		lpos = (pack>> 4) + (index * lbyte);
		if (lpos >= 77) return 0;
		for ( ; lpos < 77 && n < lbyte ; n++, lpos++)
		{
			ret |= (( 0xff & (int)saveData[lpos] ) << (n << 3));
		}
		return ret;
	}
	public static void writePacked(int data, int pack, int index)
	{
		// Stores the low byte first and writes only width bytes, so bits above that width are
		// dropped; only the buffer changes until saveRecords runs.
		int n = 0;
		int lpos;
		int lbyte;
		lbyte = pack & 15;
		lpos = (pack>> 4) + (index * lbyte);
		if (lpos >= 77) return;
		for ( ; lpos < 77 && n < lbyte; n++, lpos++)
		{
			saveData[lpos] = (byte)( 0xff & data );
			data >>= 8;
		}
	}
	
}
