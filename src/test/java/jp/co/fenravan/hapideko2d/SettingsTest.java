/*
 * Covers the screens around sound and testing: the sound setting opened from the fire test screen,
 * the test menu that starts each screen, and CakeTest's depth bar kept in the HPDPREF preferences.
 * SoundPlayer is a singleton shared across tests. Its switches are checked through its flags and
 * through whether a freshly made first tune starts.
 */
package jp.co.fenravan.hapideko2d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.widget.SeekBar;

import java.util.ArrayList;
import java.util.List;

import jp.co.fenravan.hapideko2dfree.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The sound setting, the test menu and CakeTest's depth bar. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@After
	public void resetSoundFlags() {
		// Stops the players and turns both switches back on, so the next test starts with sound
		// enabled.
		SoundPlayer.getInstance().sleepBGM();
		SoundPlayer.getInstance().flgOnBGM = true;
		SoundPlayer.getInstance().flgOnSE = true;
	}

	/** The intent the activity started last, which must name cls. */
	private static Intent next(Activity a, Class<?> cls) {
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return i;
	}

	/** Whether playBGM(0) sets the first tune playing, with players made afresh by initBGM. */
	private boolean firstTunePlays() {
		final List<MediaPlayer> made = new ArrayList<>();
		// Records each MediaPlayer as it is made, so made.get(0) is the first one that initBGM
		// creates.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> made.add(player));
		SoundPlayer sp = SoundPlayer.getInstance();
		// Stops earlier players first, so that a tune left playing is not mistaken for the new
		// one.
		sp.sleepBGM();
		sp.initBGM(context);
		sp.playBGM(0);
		return made.get(0).isPlaying();
	}

	@Test
	public void soundSettingFromFireSettingSwitchesBgmAndSeThenReturns() throws Exception {
		// Gives the fire test screen silent microphone input.
		TestSupport.microphone((short) 0);
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		Title title = TestSupport.start(Title.class, new Intent(context, Title.class));
		TestSupport.findByImage(TestSupport.content(title), R.drawable.btn_fire_setting).performClick();
		TestSupport.idle(500);
		Base3DActivity fire = TestSupport.follow(title, Base3DActivity.class);
		TestSupport.drawUntilLoaded(fire);
		// The fire-setting button opens Base3DActivity with CakeTestFire as its sub screen.
		CakeTestFire testFire = (CakeTestFire) fire.curSubActivity;

		testFire.btnRight.performClick();
		assertTrue(fire.isFinishing());
		SoundSetting setting = TestSupport.follow(fire, SoundSetting.class);
		assertEquals(0, setting.getIntent().getIntExtra("RETURN_TO", -1));

		setting.btnBgmOff.performClick();
		assertFalse(SoundPlayer.getInstance().flgOnBGM);
		// With BGM off, playBGM leaves the tune stopped; turning it on lets the same call play it.
		assertFalse(firstTunePlays());
		setting.btnBgmOn.performClick();
		assertTrue(firstTunePlays());

		setting.btnSeOff.performClick();
		assertFalse(SoundPlayer.getInstance().flgOnSE);
		setting.btnSeOn.performClick();
		assertTrue(SoundPlayer.getInstance().flgOnSE);

		setting.btnLeft.performClick();
		assertTrue(setting.isFinishing());
		// btnLeft leaves for Base3DActivity with SUB 4, the screen the setting was opened from.
		assertEquals(4, next(setting, Base3DActivity.class).getIntExtra("SUB", -1));
	}

	@Test
	public void testMenuButtonsOpenTheirScreensAndLogoGoesOnToTitle() throws Exception {
		TestMenu menu = TestSupport.start(TestMenu.class, new Intent(context, TestMenu.class));

		menu.b[0].performClick();
		next(menu, Title.class);
		menu.b[1].performClick();
		assertEquals(0, next(menu, Base3DActivity.class).getIntExtra("SUB", -1));

		menu.b[2].performClick();
		MusicSelect music = TestSupport.follow(menu, MusicSelect.class);
		// Only the music screen is started in full here; the other buttons are checked by their
		// intents alone.
		assertTrue(music.isResumed());

		menu.b[3].performClick();
		Logo logo = TestSupport.follow(menu, Logo.class);
		// Logo moves on by itself once LOGO_TIME ms have passed.
		TestSupport.idle(Logo.LOGO_TIME);
		assertTrue(logo.isFinishing());
		next(logo, Title.class);
	}

	@Test
	public void cakeTestDepthBarIsStoredByBackAndShownNextTime() {
		CakeTest test = TestSupport.start(CakeTest.class, new Intent(context, CakeTest.class));
		SeekBar bar = TestSupport.findByClass(TestSupport.content(test), SeekBar.class);
		assertNotNull(bar);
		bar.setProgress(30);
		// Calls the listener with fromUser set to true, as a user drag would.
		shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 30, true);
		TestSupport.findByImage(TestSupport.content(test), R.drawable.btn_back).performClick();
		assertTrue(test.isFinishing());
		// Progress 30 is stored as 0.3, one hundredth of the bar value.
		assertEquals(0.3f, context.getSharedPreferences("HPDPREF", Context.MODE_PRIVATE)
				.getFloat("stere3d_depth_user", -1f), 1e-6f);

		CakeTest again = TestSupport.start(CakeTest.class, new Intent(context, CakeTest.class));
		// A new CakeTest reads the stored 0.3 back as progress 30.
		assertEquals(30, TestSupport.findByClass(TestSupport.content(again), SeekBar.class).getProgress());
	}
}
