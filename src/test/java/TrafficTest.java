/*
 * Runs the real MIDlet under MicroEmulator's headless launcher and checks it screen by screen
 * through key events on its canvas. State carries over between tests: each leaves the app on the
 * screen the next one starts from, usually the menu after a key release on the game over screen.
 * waitFor polls the shared fields while the game loop runs on its own thread; newRound and crash
 * set up and end a round, with crash forcing the collision branch of updateGame.
 */
import static org.junit.Assert.*;

import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import com.nokia.mid.sound.Sound;

// Starts Traffic as the phone does and drives it through its canvas; the tests run in name order on the one MIDlet.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TrafficTest {

	static Traffic t;

	@BeforeClass
	public static void start() {
		Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory", "Traffic"});
		t = (Traffic) MIDletBridge.getCurrentMIDlet();
	}

	static void waitFor(BooleanSupplier c) throws InterruptedException {
		// About 5 s of 50 ms polls, then one last check so a timeout fails instead of hanging.
		for(int i = 0; i < 100 && !c.getAsBoolean(); i++)
			Thread.sleep(50);
		assertTrue(c.getAsBoolean());
	}

	static void press(int action) {
		t.canvas.keyPressed(t.canvas.getKeyCode(action));
		t.canvas.keyReleased(t.canvas.getKeyCode(action));
	}

	// New game from the menu; once the loop has moved the car, the test advances the round itself
	static int[][] newRound() throws InterruptedException {
		waitFor(() -> t.screen == 4);
		press(Canvas.FIRE);
		assertTrue(t.alertFlag);
		waitFor(() -> t.state == 17 && t.screen == 11);
		int[][] s = t.tileMap.sprites;
		int y = s[0][6];
		waitFor(() -> s[0][6] != y);
		t.canvas.repaintEnabled = false;
		Thread.sleep(400);
		return s;
	}

	static void crash(int score) {
		int[][] s = t.tileMap.sprites;
		t.score = score;
		// Ten pixels ahead at the player's x; after one step it is 6 px ahead, within the 12 by 20
		// crash box, and car 1 is checked first, so the set score is kept.
		t.tileMap.setSpritePosition(1, s[0][5], s[0][6] - 10);
		t.updateGame();
		assertNotEquals(17, t.state);
		assertEquals(12, t.screen);
	}

	@Test
	public void a_splashEndsInTheMenuOnKeyRelease() throws InterruptedException {
		assertEquals(0, t.screen);
		Thread.sleep(300); //the wait thread is waiting by then; the splash lasts 2 s
		t.canvas.keyReleased(t.canvas.getKeyCode(Canvas.FIRE));
		Thread.sleep(300);
		assertEquals(4, t.screen);
	}

	@Test
	public void b_soundOptionTurnsEffectsOffAndOn() {
		Sound s = (Sound) t.soundManager.sounds[2];
		press(Canvas.DOWN);
		press(Canvas.FIRE);
		assertFalse(Traffic.options[0]);
		t.soundManager.playSound(2);
		assertEquals(Sound.SOUND_STOPPED, s.getState());
		press(Canvas.FIRE);
		assertTrue(Traffic.options[0]);
		t.soundManager.playSound(2);
		assertEquals(Sound.SOUND_PLAYING, s.getState());
		press(Canvas.UP);
	}

	@Test
	public void c_roundSteersOnTheRoadAndScoresCarsPassed() throws InterruptedException {
		int[][] s = newRound();
		assertEquals(0, t.bestScore);
		int x = s[0][5];
		t.canvas.keyPressed(t.canvas.getKeyCode(Canvas.RIGHT));
		t.updateGame();
		assertEquals(x + 6, s[0][5]);
		t.canvas.keyReleased(t.canvas.getKeyCode(Canvas.RIGHT));
		t.updateGame();
		assertEquals(x + 6, s[0][5]);
		t.canvas.keyPressed(t.canvas.getKeyCode(Canvas.LEFT));
		for(int i = 0; i < 10; i++)
			t.updateGame();
		// From 58 + 6 = 64, ten steps of -6 would reach 4; the clamp holds it at 16.
		assertEquals(16, s[0][5]);
		t.canvas.keyReleased(t.canvas.getKeyCode(Canvas.LEFT));
		// 27 px behind the player; the step moves it 4 px further back, past 28, so it counts as
		// passed.
		t.tileMap.setSpritePosition(2, 90, s[0][6] + 27);
		t.updateGame();
		assertEquals(1, t.score);
		assertTrue(s[2][6] + 20 < t.tileMap.scrollY);
	}

	@Test
	public void d_crashSavesABetterScoreThatTheNextGameReads() throws InterruptedException {
		crash(300);
		// 300 = 44 + 1 * 256.
		assertArrayEquals(new byte[] {44, 1, 0, 0}, t.loadBytesFor(1));
		t.canvas.keyReleased(t.canvas.getKeyCode(Canvas.FIRE));
		newRound();
		assertEquals(300, t.bestScore);
		crash(299);
		assertEquals(300, t.bestScore);
		assertArrayEquals(new byte[] {44, 1, 0, 0}, t.loadBytesFor(1));
		t.canvas.keyReleased(t.canvas.getKeyCode(Canvas.FIRE));
	}

	@Test
	public void d_shortBestRecordReadsAsNoBest() throws Exception {
		RecordStore rs = RecordStore.openRecordStore("Traffic", false);
		// Runs after d_crash in name order, so the store and record 1 already exist; a 3-byte
		// record must give no best score.
		rs.setRecord(1, new byte[] {44, 1, 0}, 0, 3);
		rs.closeRecordStore();
		newRound();
		assertEquals(0, t.bestScore);
		crash(0);
		t.canvas.keyReleased(t.canvas.getKeyCode(Canvas.FIRE));
	}

	@Test
	public void e_hiddenRoundPausesUntilAKey() throws InterruptedException {
		int[][] s = newRound();
		int y = s[0][6];
		t.canvas.hideNotify();
		t.updateGame();
		assertEquals(y, s[0][6]);
		// The first key only clears the pause, without steering.
		press(Canvas.LEFT);
		t.updateGame();
		assertNotEquals(y, s[0][6]);
	}
}
