/*
 * Opens the fire setting from the title's button, whose intent must carry SUB 4, and builds
 * Base3DActivity through a controller that @After pauses. Each check counts how many of the
 * renderer's 2D entities show the flame or the smoke sprite, while the stub microphone level is
 * set and the looper is idled. The first test checks that the sample cake's 7 candles start lit,
 * that a loud blow smokes all of them, and that Back is ignored until they relight. The second
 * test reads the stored sensitivity step and checks that it stays between 0 and 9. It also checks
 * that the step decides whether a level of 10000 or 20000 counts as blowing, even after a resume.
 */
package jp.co.fenravan.hapideko2d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.SeekBar;

import jp.co.fenravan.hapideko2dfree.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The fire setting's lit sample cake, blowing out and relighting, and the stored sensitivity. */
@RunWith(RobolectricTestRunner.class)
public class FireSettingTest {
	private ActivityController<Base3DActivity> controller;

	@After
	public void pauseFireSetting() {
		if (controller != null) {
			controller.pause(); // stops the microphone thread
		}
	}

	/** The title's fire-setting button, followed to the 3D screen it opens, drawn until loaded. */
	private CakeTestFire fireSettingFromTitle() throws Exception {
		TestSupport.microphone((short) 0);
		Context context = RuntimeEnvironment.getApplication();
		Title title = TestSupport.start(Title.class,
				context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
		TestSupport.findByImage(TestSupport.content(title), R.drawable.btn_fire_setting).performClick();
		TestSupport.idle(500);
		Intent next = shadowOf(title).getNextStartedActivity();
		// SUB 4 selects the fire setting, as the cast to CakeTestFire below shows.
		assertEquals(4, next.getIntExtra("SUB", -1));
		controller = Robolectric.buildActivity(Base3DActivity.class, next).setup();
		TestSupport.drawUntilLoaded(controller.get());
		return (CakeTestFire) controller.get().curSubActivity;
	}

	/** How many of the drawn 2D entities show the sprite. */
	private static int shown(CakeTestFire f, SpriteData sprite) {
		// The list is locked while it is counted, so code that changes it under the same lock
		// cannot interleave with the count.
		synchronized (f.cakeRenderer.listEnt2D) {
			int n = 0;
			for (Entity2D e : f.cakeRenderer.listEnt2D) {
				// The comparison is by identity, with the very SpriteData object the screen holds.
				n += e.getSpriteData() == sprite ? 1 : 0;
			}
			return n;
		}
	}

	/** Blows at the level for up to 1.5 s of real time (ticks run on); true if the candles smoke. */
	private static boolean blow(CakeTestFire f, short level) throws Exception {
		TestSupport.microphone(level);
		// Polling stops as soon as any smoke shows, after at most 30 rounds of a 50 ms sleep and a
		// 100 ms idle.
		for (int i = 0; i < 30 && shown(f, f.spdSmoke) == 0; i++) {
			Thread.sleep(50);
			TestSupport.idle(100);
		}
		TestSupport.microphone((short) 0);
		TestSupport.idle(0);
		// The result is true only when all 7 candles show smoke.
		return shown(f, f.spdSmoke) == 7;
	}

	private static void awaitRelit(CakeTestFire f) throws Exception {
		// The loop waits up to 100 rounds of 50 ms for all 7 flames to return.
		for (int i = 0; i < 100 && shown(f, f.spdFire1) < 7; i++) {
			Thread.sleep(50);
			TestSupport.idle(0);
		}
		assertEquals(7, shown(f, f.spdFire1));
		assertEquals(0, shown(f, f.spdSmoke));
	}

	private int stored() {
		// The result is -1 when no step has been stored under that key.
		return controller.get().getSharedPreferences("border_volume", 0).getInt("border_volume_key", -1);
	}

	@Test
	public void sampleCakeIsLitBlowingSmokesAndRelightsThenBackLeaves() throws Exception {
		CakeTestFire f = fireSettingFromTitle();
		assertEquals(7, f.cakeRenderer.getCandleList().size());
		assertEquals(CakeTestFire.ScreenState.LIGHT_OFF, f.curState);
		assertEquals(7, shown(f, f.spdFire1));

		assertTrue(blow(f, (short) 30000));
		assertEquals(CakeTestFire.ScreenState.LIGHT_OFF, f.curState);
		f.btnBack.performClick(); // ignored while smoking
		assertFalse(controller.get().isFinishing());
		awaitRelit(f);

		f.btnBack.performClick();
		assertTrue(controller.get().isFinishing());
	}

	@Test
	public void sensitivityStepIsStoredClampedAndDecidesWhatCountsAsBlowing() throws Exception {
		CakeTestFire f = fireSettingFromTitle();
		SeekBar bar = TestSupport.findByClass(TestSupport.content(controller.get()), SeekBar.class);
		assertEquals(4, bar.getProgress());
		assertFalse("10000 is under step 4's border 15000", blow(f, (short) 10000));

		for (int i = 0; i < 6; i++) {
			f.btnNext.performClick();
		}
		// Six presses from step 4 would reach 10, so a stored 9 shows the step is capped at 9.
		assertEquals(9, stored());
		assertEquals(9, bar.getProgress());
		assertTrue("step 9's border is 6500", blow(f, (short) 10000));
		awaitRelit(f);

		// Drag the bar to its left end, then press - once more.
		long t = SystemClock.uptimeMillis();
		// A tap at x 0, halfway down the bar, moves it to its left end.
		for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
			MotionEvent e = MotionEvent.obtain(t, t, action, 0, bar.getHeight() / 2f, 0);
			bar.dispatchTouchEvent(e);
			e.recycle();
		}
		assertEquals(0, stored());
		f.btnPre.performClick();
		// The step stays 0, so pressing the minus button at the lower end does not go below 0.
		assertEquals(0, stored());

		// A new resume reads the stored step 0 (border 21800).
		controller.pause().resume();
		// After the resume, the stored step 0 sets the border to 21800, so a level of 20000 no
		// longer blows the candles out.
		assertFalse(blow(f, (short) 20000));
	}
}
