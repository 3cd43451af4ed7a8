/*
 * Walks from Title through the sponge and candle steps of Base3DActivity into MusicSelect. It
 * tells which tune plays by recording every MediaPlayer Robolectric creates and reading the
 * resource ids of the started ones. A swipe moves the strip by half the finger's travel and
 * changes the tune only past a quarter of an item interval, wrapping from the first tune to the
 * last. Advance carries the choice on to the celebration, and Back goes to candle editing or to
 * the album according to RETURN_TO.
 */
package jp.co.fenravan.hapideko2d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.co.fenravan.hapideko2dfree.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The music screen after candle editing: a swipe changes the tune; Back; Advance celebrates with it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w854dp-h480dp-land")
public class MusicSelectTest {
	/**
	 * Shadows of every player made during a test, in creation order, filled by the listener that
	 * sound() sets.
	 */
	private final List<ShadowMediaPlayer> players = new ArrayList<>();

	@Before
	public void sound() {
		// Every media source reports a 1000 ms length, so players can be prepared and started.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		SoundPlayer.getInstance().sleepBGM(); // players left by an earlier test's screens
		// SoundPlayer is a singleton, so the BGM switch is turned back on in case another test
		// left it off.
		SoundPlayer.getInstance().flgOnBGM = true;
	}

	/** The tunes (raw resource ids) now playing. */
	private List<Integer> playing() {
		List<Integer> r = new ArrayList<>();
		for (ShadowMediaPlayer p : players) {
			if (p.getState() == ShadowMediaPlayer.State.STARTED) {
				// getSourceResId gives the raw resource the player was opened from.
				r.add(p.getSourceResId());
			}
		}
		return r;
	}

	/** Title's make cake, a sponge, Advance to candles, Advance: the intent CakeEdit sends, started. */
	private ActivityController<MusicSelect> musicFromCandles() throws Exception {
		Context c = RuntimeEnvironment.getApplication();
		// Uses the package's launcher intent, so Title is reached as a user would start it.
		Title title = (Title) TestSupport.start(Title.class, c.getPackageManager().getLaunchIntentForPackage(c.getPackageName()));
		TestSupport.findByImage(TestSupport.content(title), R.drawable.btn_makecake).performClick();
		TestSupport.idle(500);
		ActivityController<Base3DActivity> ac = Robolectric.buildActivity(Base3DActivity.class,
				shadowOf(title).getNextStartedActivity()).setup();
		Base3DActivity a = ac.get();
		TestSupport.drawUntilLoaded(a);
		// A tap at x 427, the centre of the 854 px surface set by drawUntilLoaded, chooses the
		// sponge.
		TestSupport.touch(a, MotionEvent.ACTION_DOWN, 427, 360);
		TestSupport.touch(a, MotionEvent.ACTION_UP, 427, 360);
		TestSupport.idle(500);
		a.cakeEdit.btnAdv.performClick();
		TestSupport.idle(0);
		// The first Advance moves from decorations to candles within the same activity; the second
		// leaves for the music screen.
		assertEquals(CakeEdit.EditMode.CANDLE, a.cakeEdit.edMode);
		a.cakeEdit.btnAdv.performClick();
		Intent music = shadowOf(a).getNextStartedActivity();
		assertEquals(MusicSelect.class.getName(), music.getComponent().getClassName());
		assertEquals(0, music.getIntExtra("RETURN_TO", -1));
		assertTrue(a.isFinishing());
		ac.pause(); // the 3D screen's deco tune stops as the music screen comes up
		return Robolectric.buildActivity(MusicSelect.class, music).setup();
	}

	private static void swipe(MusicSelect m, float fromX, float toX) {
		// Touches at y 240, half the configured 480 dp height; the two MOVE events let the strip
		// follow the finger before the release.
		TestSupport.touch(m, MotionEvent.ACTION_DOWN, fromX, 240);
		TestSupport.touch(m, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 240);
		TestSupport.touch(m, MotionEvent.ACTION_MOVE, toX, 240);
		TestSupport.touch(m, MotionEvent.ACTION_UP, toX, 240);
	}

	@Test
	public void swipeChangesTuneAndAdvanceCelebratesWithIt() throws Exception {
		ActivityController<MusicSelect> mc = musicFromCandles();
		MusicSelect m = mc.get();
		assertEquals(Arrays.asList(R.raw.bgm_birthday), playing());

		swipe(m, 600, 200); // 400 px left: the strip moves 200, past a quarter interval
		assertEquals(1, m.curSelectItem);
		assertEquals(1, SoundPlayer.recordID);
		assertEquals(Arrays.asList(R.raw.bgm_santa_arrange), playing());

		TestSupport.findByImage(TestSupport.content(m), R.drawable.btn_advance).performClick();
		TestSupport.idle(500);
		Intent next = shadowOf(m).getNextStartedActivity();
		assertEquals(Base3DActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(3, next.getIntExtra("SUB", -1));
		assertTrue(m.isFinishing());
		mc.pause();
		// Pausing the music screen stops its tune, so the tune heard below is started again by the
		// celebration.
		assertTrue(playing().isEmpty());

		// Gives the celebration silent microphone input.
		TestSupport.microphone((short) 0);
		ActivityController<Base3DActivity> cc = Robolectric.buildActivity(Base3DActivity.class, next).setup();
		// SUB 3 makes Base3DActivity run CakeCelebrate as its sub screen, and it plays the tune
		// picked here.
		assertTrue(cc.get().curSubActivity instanceof CakeCelebrate);
		assertEquals(Arrays.asList(R.raw.bgm_santa_arrange), playing());
		cc.pause();
	}

	@Test
	public void shortSwipeKeepsTuneSwipeBackWrapsAndBackDependsOnGameMode() throws Exception {
		MusicSelect m = musicFromCandles().get();
		swipe(m, 400, 300); // the strip moves 50, under a quarter interval
		assertEquals(0, m.curSelectItem);
		assertEquals(Arrays.asList(R.raw.bgm_birthday), playing());
		swipe(m, 200, 600); // right past a quarter: from the first tune back round to the last
		assertEquals(2, m.curSelectItem);
		// Index 2 is the last of the three tunes.
		assertEquals(Arrays.asList(R.raw.bgm_santa), playing());

		// making a cake: Back returns to candle editing
		TestSupport.findByImage(TestSupport.content(m), R.drawable.btn_back).performClick();
		TestSupport.idle(500);
		assertTrue(m.isFinishing());
		Base3DActivity a = TestSupport.follow(m, Base3DActivity.class);
		assertEquals(CakeEdit.EditMode.CANDLE, a.cakeEdit.edMode);
		// The Save button shows, as it does in candle editing reached the usual way.
		assertTrue(a.cakeEdit.btnSave.isShown());

		// celebrating a saved cake (Title's congratulations, then the intent the album sends): Back returns to the album
		Context c = RuntimeEnvironment.getApplication();
		Title title = (Title) TestSupport.start(Title.class, c.getPackageManager().getLaunchIntentForPackage(c.getPackageName()));
		TestSupport.findByImage(TestSupport.content(title), R.drawable.btn_congratulation).performClick();
		TestSupport.idle(500);
		assertEquals(LoadSave.class.getName(), shadowOf(title).getNextStartedActivity().getComponent().getClassName());
		// Builds directly the intent the album sends to MusicSelect, with RETURN_TO_LOAD.
		m = TestSupport.start(MusicSelect.class, new Intent(c, MusicSelect.class).putExtra("RETURN_TO", MusicSelect.RETURN_TO_LOAD));
		TestSupport.findByImage(TestSupport.content(m), R.drawable.btn_back).performClick();
		TestSupport.idle(500);
		// Back reopens the album in mode 1, the mode that Title's congratulations button uses.
		assertEquals(1, TestSupport.follow(m, LoadSave.class).getIntent().getIntExtra("MODE", -1));
	}

	/** The music screen as a build without ads runs it. */
	public static class HangameMusicSelect extends MusicSelect {
		@Override
		public String getPackageName() {
			return "jp.co.fenravan.hapideko2d.hangame";
		}
	}

	@Test
	public void buildWithoutAdResumesPausesAndCloses() {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), HangameMusicSelect.class).putExtra("RETURN_TO", 0);
		// Pauses twice around a resume to check the path without an ad view, then destroys the
		// screen and checks that nothing is left playing.
		Robolectric.buildActivity(HangameMusicSelect.class, i).setup().pause().resume().pause().stop().destroy();
		assertTrue(playing().isEmpty());
	}
}
