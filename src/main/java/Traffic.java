import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

//
// THE GAME: screens 0 splash, 4 menu, 11 game, 12 game over; state 17 = a round in play
//
public class Traffic extends MIDlet {

	static boolean[]
		options = {true}; //sound

	int
		state,
		bestScore,
		score,
		screen,
		alertScreen = -1,
		menuIndex,
		steer;

	boolean
		newGame,
		interrupted,
		alertFlag;

	GameCanvas
		canvas;

	SoundManager
		soundManager;

	TileMap
		tileMap;

	Random
		random = new Random();

	//tiles 0 road, 1 lane mark, 2 verge; 1 player's car; 2 other cars
	int[][] imageInfo = {
		{0, 0, 1, 0, 3, 1, 1, 8, 8, 0},
		{1, 0, 0, 0, 1, 1, 1, 12, 20, 0},
		{2, 0, 0, 0, 1, 1, 1, 12, 20, 0}
	};

	//player on layer 1, above the traffic
	int[][] sprites = {
		{0, 0, 0, 0, 0, 0, 0, 1, 0, 0},
		{1, 1, 0, 0, 0, 0, 0, 0, 0, 0},
		{2, 1, 0, 0, 0, 0, 0, 0, 0, 0},
		{3, 1, 0, 0, 0, 0, 0, 0, 0, 0}
	};

	int[][][] animations = {
		{{0, 1, 0, 0, 0}, {0}},
		{{1, 2, 0, 0, 0}, {0}}
	};

	protected void startApp() {
		// startApp runs again after a pause; an existing canvas means the game is already set up,
		// so nothing is rebuilt.
		if(canvas != null)
			return;
		soundManager = new SoundManager();
		tileMap = new TileMap(imageInfo, sprites, animations);
		tileMap.loadImages(0);
		tileMap.setLayer(0);
		//verges at the sides, three lanes of four columns, dashed lane marks that repeat every 4 rows
		tileMap.tileMap = new int[22][18];
		// Tiles are 8 px, so the map is 144 by 176 px; the lane marks repeat every 4 rows, 32 px,
		// which is the step updateGame shifts by.
		for(int r = 0; r < 22; r++)
			for(int c = 0; c < 18; c++)
				tileMap.tileMap[r][c] = c < 2 || c > 13 ? 2 : (c == 6 || c == 10) && r % 4 < 2 ? 1 : 0;
		screen = 0;
		startMode(4, true);
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
		canvas.running = false;
	}

	//wait: a timed screen that GameCanvas ends with startMode(flags|0x400, false); else the loop on screen flags & 0xff (a key release makes it 4, the menu)
	void startMode(int flags, boolean wait) {
		if(canvas != null)
			canvas.running = false;
		canvas = new GameCanvas(this, 2000, wait ? flags & ~0x1000 : flags | 0x1000);
		// A timed screen keeps the current screen number, so the splash (0) or game over (12)
		// stays shown until it ends.
		if(!wait)
			screen = flags & 0xff;
		Display.getDisplay(this).setCurrent(canvas);
		canvas.startLoop(!wait, !wait);
	}

	void paint(Graphics g) {
		// 999 covers any screen size.
		g.setClip(0, 0, 999, 999);
		g.setColor(0);
		g.fillRect(0, 0, 999, 999);
		g.setColor(0xffffff);
		int c = Graphics.TOP|Graphics.HCENTER;
		if(alertFlag)
			g.drawString("Loading...", 64, 56, c);
		else if(screen == 0)
			g.drawString("TRAFFIC", 64, 56, c);
		else if(screen == 4) {
			String[] items = {"New game", options[0] ? "Sound: on" : "Sound: off", "Exit"};
			for(int i = 0; i < items.length; i++)
				g.drawString(new StringBuffer().append(i == menuIndex ? "> " : "").append(items[i]).toString(), 64, 36 + i * 20, c);
		} else if(screen == 11) {
			tileMap.drawMap(g, -tileMap.scrollX, -tileMap.scrollY);
			for(int i = 0; i < tileMap.spriteOrder.length; i++)
				tileMap.drawSprite(g, tileMap.spriteOrder[i]);
			//the play area is 128x128
			g.setClip(0, 0, 999, 999);
			// The map is wider and taller than the play area, so everything past 128 px is blacked
			// out.
			g.setColor(0);
			g.fillRect(128, 0, 999, 999);
			g.fillRect(0, 128, 999, 999);
			g.setColor(0xffffff);
			g.drawString(new StringBuffer().append("Score ").append(score).append("  Best ").append(bestScore).toString(), 64, 2, c);
			if(interrupted)
				g.drawString("Paused", 64, 56, c);
		} else if(screen == 12) {
			g.drawString("Game over", 64, 36, c);
			g.drawString(new StringBuffer().append("Score ").append(score).toString(), 64, 56, c);
			g.drawString(new StringBuffer().append("Best ").append(bestScore).toString(), 64, 76, c);
		}
	}

	void handleKey(int keyCode) {
		// Keys are ignored while Loading... shows.
		if(alertFlag)
			return;
		int a = canvas.getGameAction(keyCode);
		if(screen == 4) {
			// Adding 2 mod 3 steps back one without going negative: 0 goes to 2.
			if(a == Canvas.UP)
				menuIndex = (menuIndex + 2) % 3;
			else if(a == Canvas.DOWN)
				menuIndex = (menuIndex + 1) % 3;
			else if(a == Canvas.FIRE && menuIndex == 0) {
				setAlertScreen(11);
				setAlertFlag(true);
				new ResponseReader(this).start();
			} else if(a == Canvas.FIRE && menuIndex == 1)
				options[0] = !options[0];
			else if(a == Canvas.FIRE) {
				canvas.running = false;
				notifyDestroyed();
			}
		} else if(screen == 11 && state == 17) {
			// The key that ends a pause is not taken as steering.
			if(interrupted)
				interrupted = false;
			else if(a == Canvas.LEFT)
				steer = -6;
			else if(a == Canvas.RIGHT)
				steer = 6;
		}
	}

	void handleKeyRelease(int keyCode) {
		// Any release stops steering, whichever key was let go.
		steer = 0;
	}

	void updateGame() {
		if(screen != 11 || state != 17 || interrupted)
			return;
		int[][] s = tileMap.sprites;
		//drive up 8 a frame; the road repeats every 32 rows of pixels, so the world moves back by that to stay in the map
		int dy = s[0][6] < 108 ? 24 : -8;
		tileMap.setSpritePosition(0, Math.min(100, Math.max(16, s[0][5] + steer)), s[0][6] + dy);
		for(int i = 1; i < s.length; i++) {
			// Traffic gains 4 px a frame on the player, so it falls back 4 px a frame relative to
			// the player.
			s[i][6] += dy + 4;
			if(s[i][6] > s[0][6] + 28) { //dropped behind the view: comes back ahead of it
				// 168 is three cars 56 px apart, the spacing setScreen gives them.
				tileMap.setSpritePosition(i, randomLane(), s[i][6] - 168);
				score++;
				soundManager.playSound(2);
			} else if(Math.abs(s[i][5] - s[0][5]) < 12 && Math.abs(s[i][6] - s[0][6]) < 20) { //crash
				soundManager.playSound(3);
				// Any state other than 17 makes later updateGame calls return at once.
				state = 0;
				// Only a strictly higher score is saved.
				if(score > bestScore) {
					bestScore = score;
					saveBest();
				}
				screen = 12;
				startMode(4, true);
				return;
			}
		}
		// Keeps the player 100 px below the top of the view.
		tileMap.scrollTo(0, s[0][6] - 100);
	}

	void setScreen(int s) {
		if(s == 11) { //a new round
			score = 0;
			steer = 0;
			interrupted = false;
			// x 58 is the middle lane, and cars start at -10, -66 and -122; scrolling to 30 puts
			// the player at 100 in the view.
			tileMap.setSpritePosition(0, 58, 130);
			for(int i = 1; i < tileMap.sprites.length; i++)
				tileMap.setSpritePosition(i, randomLane(), 46 - 56 * i);
			tileMap.scrollTo(0, 30);
			soundManager.playSound(1);
		}
		screen = s;
	}

	int randomLane() { //x of a car in one of the three lanes
		// Gives x 26, 58 or 90.
		return 26 + random.nextInt(3) * 32;
	}

	void setState(int s) {
		state = s;
	}

	int getAlertScreen() {
		return alertScreen;
	}

	void setAlertScreen(int s) {
		alertScreen = s;
	}

	void setAlertFlag(boolean f) {
		alertFlag = f;
	}

	byte[] loadBytesFor(int id) {
		try {
			// Any failure, such as no record yet, gives an empty array.
			RecordStore rs = RecordStore.openRecordStore("Traffic", true);
			byte[] data = rs.getRecord(id);
			rs.closeRecordStore();
			return data;
		} catch(Exception e) {
			return new byte[0];
		}
	}

	//best score in record 1, lowest byte first
	void saveBest() {
		// For example, 300 is stored as {44, 1, 0, 0}.
		byte[] data = {(byte)bestScore, (byte)(bestScore >> 8), (byte)(bestScore >> 16), (byte)(bestScore >> 24)};
		try {
			RecordStore rs = RecordStore.openRecordStore("Traffic", true);
			// In an empty store the first record added gets id 1, the id read back.
			if(rs.getNumRecords() == 0)
				rs.addRecord(data, 0, 4);
			else
				rs.setRecord(1, data, 0, 4);
			rs.closeRecordStore();
		} catch(Exception e) {
		}
	}
}
