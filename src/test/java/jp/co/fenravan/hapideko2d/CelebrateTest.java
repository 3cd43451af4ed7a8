/*
 * Exercises the celebration screen, opened by intent with SUB 3 and the sample cake of 7 candles.
 * celebrate() stores the GL handle and each test drives touches, clicks, frames and the main
 * looper. The first test lights the candles either one by one with the fire button or all at once
 * with the light button. A touch held past 1.5 s and then moved blows them out, and the timers
 * then run through CRACKER and CONFETTI_FALL to TITLE_BACK. Save from there must open LoadSave in
 * mode 2 and write a slot file, while Top must finish the activity. The other tests cover game
 * mode 2 without the fire button, Back to the fire setting and return, and microphone loudness
 * counted against the sensitivity border.
 */
package jp.co.fenravan.hapideko2d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.microedition.khronos.opengles.GL11;

import jp.co.fenravan.hapideko2d.CakeCelebrate.ScreenState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The celebration, and blowing out its candles into the microphone. */
@RunWith(RobolectricTestRunner.class)
public class CelebrateTest {
	/**
	 * This field is replaced by each celebrate() call, including the second celebration in the
	 * first test.
	 */
	private GL11 gl;

	/** The celebration as MusicSelect's Advance opens it, with the sample cake (7 candles), drawn once loaded. */
	private Base3DActivity celebrate(int gameMode) {
		// The stub microphone is silenced before the activity starts.
		TestSupport.microphone((short) 0);
		CakeFile.getInstance().clear();
		CakeFile.getInstance().sampleLoad();
		CommonData.gameMode = gameMode;
		Intent i = new Intent(RuntimeEnvironment.getApplication(), Base3DActivity.class);
		i.putExtra("SUB", 3);
		Base3DActivity a = TestSupport.start(Base3DActivity.class, i);
		gl = TestSupport.drawUntilLoaded(a);
		return a;
	}

	private static CakeCelebrate sub(Base3DActivity a) {
		return (CakeCelebrate) a.curSubActivity;
	}

	private static void assertLightsDown(Base3DActivity a) {
		assertEquals(ScreenState.LIGHT_OFF, sub(a).curState);
		// There is one flame per sample-cake candle, and lighting is switched on once all 7 are
		// lit.
		assertEquals(7, sub(a).listFire.size());
		assertTrue(a.cakeRenderer.lightingEnable);
	}

	@Test
	public void dragFireLightsCandlesThenBlowCelebratesAndEndsWithSaveOrTop() throws Exception {
		Base3DActivity a = celebrate(0);
		CakeCelebrate c = sub(a);
		// A tap on the opening screen moves it to WAIT, the state in which the fire button starts
		// a drag.
		TestSupport.touch(a, MotionEvent.ACTION_DOWN, 400, 300);
		TestSupport.touch(a, MotionEvent.ACTION_UP, 400, 300);
		assertEquals(ScreenState.WAIT, c.curState);
		View fire = c.btnFire;
		TestSupport.touch(a, MotionEvent.ACTION_DOWN, fire.getLeft() + fire.getWidth() / 2f, fire.getTop() + fire.getHeight() / 2f);
		assertEquals(ScreenState.FIRE_DRAG, c.curState);
		List<CakeCelebrate.CandleFirePos> candles = new ArrayList<>(c.candleFireList);
		assertEquals(7, candles.size());
		for (int n = 0; n < candles.size(); n++) {
			assertEquals(ScreenState.FIRE_DRAG, c.curState);
			float[] hit = candles.get(n).ent.hitPos;
			// Each move passes over the n-th candle's hit position, with x doubled to screen
			// pixels, and a frame is drawn. The flame count must then be n + 1.
			TestSupport.touch(a, MotionEvent.ACTION_MOVE, 2 * hit[0], hit[1]);
			a.cakeRenderer.onDrawFrame(gl);
			assertTrue("candle " + n, candles.get(n).fire);
			assertEquals(n + 1, c.listFire.size());
		}
		assertLightsDown(a);
		TestSupport.touch(a, MotionEvent.ACTION_UP, 400, 300);

		// Blowing: a touch held and moved; a move within 1.5 s does nothing yet.
		TestSupport.touch(a, MotionEvent.ACTION_DOWN, 400, 300);
		TestSupport.touch(a, MotionEvent.ACTION_MOVE, 410, 300);
		assertEquals(ScreenState.LIGHT_OFF, c.curState);
		// 1600 ms is 100 ms past the 1.5 s the held touch needs before a move counts as blowing.
		Thread.sleep(1600);
		TestSupport.touch(a, MotionEvent.ACTION_MOVE, 420, 300);
		assertEquals(ScreenState.SMOKE, c.curState);

		List<ScreenState> seen = awaitEnd(c);
		// CRACKER must come after the first recorded state, and CONFETTI_FALL after CRACKER.
		assertTrue(seen.toString(), seen.indexOf(ScreenState.CRACKER) > 0
				&& seen.indexOf(ScreenState.CONFETTI_FALL) > seen.indexOf(ScreenState.CRACKER));
		assertEquals(View.VISIBLE, c.btnTitle.getVisibility());
		assertEquals(View.VISIBLE, c.btnSave.getVisibility());
		// The end buttons show the cake once: its 7 candles and 24 decorations, on the sponge and background.
		assertEquals(7, a.cakeRenderer.listCandle.size());
		assertEquals(24, a.cakeRenderer.listDeco.size());
		assertEquals(7, c.candleFireList.size());
		assertTrue(a.cakeRenderer.getCakeBaseEntity(0).getActive());
		assertTrue(a.cakeRenderer.entBG[0].getActive() && a.cakeRenderer.entBG[1].getActive());

		c.btnSave.performClick();
		assertEquals(ScreenState.SAVE, c.curState);
		// Idling 500 ms lets the save finish the activity and start LoadSave, which is then read
		// with mode extra 2.
		TestSupport.idle(500);
		assertTrue(a.isFinishing());
		LoadSave saved = TestSupport.follow(a, LoadSave.class);
		assertEquals(2, saved.getIntent().getIntExtra("MODE", -1));
		saved.btn_save.performClick();
		List<String> slot = Files.readAllLines(saved.getFileStreamPath("hpdc0.txt").toPath());
		// The slot file's second and third lines hold the counts 24 and 7. With three header lines
		// and one line per decoration and per candle, that gives 3 + 24 + 7 = 34 lines.
		assertEquals(Arrays.asList("24", "7"), slot.subList(1, 3));
		assertEquals(3 + 24 + 7, slot.size());

		// A second celebration, lit by the light button and blown, left by Top.
		Base3DActivity b = celebrate(0);
		// The light button lights all 7 candles at once, with no drag.
		sub(b).btnLight.performClick();
		assertLightsDown(b);
		TestSupport.touch(b, MotionEvent.ACTION_DOWN, 400, 300);
		Thread.sleep(1600);
		TestSupport.touch(b, MotionEvent.ACTION_MOVE, 420, 300);
		awaitEnd(sub(b));
		sub(b).btnTitle.performClick();
		assertTrue(b.isFinishing());
	}

	/** Runs the celebration's timers and ticks on to its end buttons; the states seen on the way. */
	private static List<ScreenState> awaitEnd(CakeCelebrate c) throws InterruptedException {
		List<ScreenState> seen = new ArrayList<>();
		// The loop has a 20 s real-time limit; each round sleeps 100 ms and then idles the looper
		// 100 ms so the celebration's timers advance.
		long deadline = System.currentTimeMillis() + 20000;
		while (c.curState != ScreenState.TITLE_BACK && System.currentTimeMillis() < deadline) {
			// A state is added only when it differs from the last one, so the list is the order of
			// distinct states.
			if (seen.isEmpty() || seen.get(seen.size() - 1) != c.curState) {
				seen.add(c.curState);
			}
			Thread.sleep(100);
			TestSupport.idle(100);
		}
		assertEquals(ScreenState.TITLE_BACK, c.curState);
		return seen;
	}

	@Test
	public void presentModeHasNoLightingSoTheHiddenFireButtonStartsNoDrag() {
		// Game mode 2 is the present mode with the fire button hidden, so a touch on its place
		// stays in WAIT.
		CakeCelebrate c = sub(celebrate(2));
		View fire = c.btnFire;
		assertEquals(View.INVISIBLE, fire.getVisibility());
		TestSupport.touch(c.baseActivity, MotionEvent.ACTION_DOWN, fire.getLeft() + fire.getWidth() / 2f, fire.getTop() + fire.getHeight() / 2f);
		assertEquals(ScreenState.WAIT, c.curState);
	}

	@Test
	public void backWithLitCandlesOpensFireSettingAndReturnsWithLightsDown() throws Exception {
		Base3DActivity a = celebrate(0);
		CakeCelebrate c = sub(a);
		c.btnLight.performClick();
		assertLightsDown(a);

		c.btnBack.performClick();
		TestSupport.idle(0);
		assertTrue(a.curSubActivity instanceof CakeTestFire);
		// The test expects Base3DActivity to keep 2 here for the way back from the fire setting.
		assertEquals(2, Base3DActivity.returnActivity);

		((CakeTestFire) a.curSubActivity).btnBack.performClick();
		TestSupport.idle(0);
		assertSame(c, a.curSubActivity);
		assertLightsDown(a);
	}

	/** A microphone whose next n reads are loud (30000) and the rest silent. */
	private static AtomicInteger loudReads() {
		AtomicInteger loud = new AtomicInteger();
		TestSupport.microphone((short) 30000, loud);
		return loud;
	}

	/** Lets the microphone thread make n loud reads (posting each reach) and start the next read. */
	private static void blow(AtomicInteger loud, int n) throws InterruptedException {
		// The loop waits until the counter drops below zero, which is after the n loud reads plus
		// the start of one more, for up to 3 s.
		loud.set(n);
		long deadline = System.currentTimeMillis() + 3000;
		while (loud.get() >= 0 && System.currentTimeMillis() < deadline) {
			Thread.sleep(10);
		}
		assertTrue("microphone not read", loud.get() < 0);
	}

	@Test
	public void blowingLouderThanSensitivityTwiceInATickStartsSmoke() throws Exception {
		Base3DActivity a = celebrate(0);
		CakeCelebrate c = sub(a);
		c.btnLight.performClick();
		try {
			// Quieter than the default sensitivity (4: border 15000): nothing.
			TestSupport.microphone((short) 1000);
			for (int i = 0; i < 6; i++) {
				Thread.sleep(100);
				TestSupport.idle(100);
			}
			assertEquals(0, c.micInputCount);

			// One loud reach: the flames flicker but the ticks drain it.
			AtomicInteger loud = loudReads();
			blow(loud, 1);
			TestSupport.idle(0);
			// A single loud reach raises micInputCount to 3 once the posted work has run.
			assertEquals(3, c.micInputCount);
			// Idling 1500 ms lets the ticks drain the count back to 0 without starting the smoke.
			TestSupport.idle(1500);
			assertEquals(0, c.micInputCount);
			assertEquals(ScreenState.LIGHT_OFF, c.curState);

			// Two loud reaches within one tick: the next tick starts the smoke.
			blow(loud, 2);
			TestSupport.idle(0);
			assertEquals(ScreenState.LIGHT_OFF, c.curState);
			TestSupport.idle(500);
			assertEquals(ScreenState.SMOKE, c.curState);
		} finally {
			// The microphone is set back to silence even on failure, so no loud reads are left
			// queued for a later test.
			TestSupport.microphone((short) 0);
		}
	}
}
