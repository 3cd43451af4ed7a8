/*
 * Exercises the album screen through Robolectric, with the CakeFile singleton as the cake in
 * memory. Saving slot 0 writes a text file, a JPEG and a saveslot preference flag, and delete
 * removes all three. The album opened from Title in mode 1 reads a slot back into CakeFile and
 * hands on to the music screen or to deco editing. These screens finish only after 500 ms of
 * looper time, so each step idles before checking.
 */
package jp.co.fenravan.hapideko2d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

import jp.co.fenravan.hapideko2dfree.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The album (LoadSave): save, celebrate, edit, delete, empty slot, Top/Back. */
@RunWith(RobolectricTestRunner.class)
public class LoadSaveTest {
	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * CakeFile and Base3DActivity.returnActivity are static state that each test changes, so both
	 * are reset after every test.
	 */
	@After
	public void clearCake() {
		CakeFile.getInstance().clear();
		Base3DActivity.returnActivity = 0;
	}

	private SharedPreferences prefs() {
		return context.getSharedPreferences("HPDPREF", Context.MODE_PRIVATE);
	}

	/** The sample cake (sponge 2) saved into slot 0 from the album as CakeEdit's Save opens it. */
	private LoadSave saveSampleCake() {
		CakeFile.getInstance().sampleLoad();
		CakeFile.getInstance().setSpongeColor(2);
		// The screenshot is taken at 854 by 480 before the album opens, as the editor's Save path
		// would have done.
		CakeFile.getInstance().getCurrentScreenShot(854, 480);
		LoadSave album = TestSupport.start(LoadSave.class, new Intent(context, LoadSave.class).putExtra("MODE", 0));
		assertEquals(R.drawable.empty, TestSupport.createdFrom(album.slotImage[0].getDrawable()));
		album.btn_save.performClick();
		// idle(0) runs whatever the click queued on the main looper without moving the clock.
		TestSupport.idle(0);
		return album;
	}

	private Title startTitle() {
		return TestSupport.start(Title.class, new Intent(context, Title.class));
	}

	/** The album as Title's congratulations button opens it (MODE 1). */
	private LoadSave albumFromTitle() throws Exception {
		Title title = startTitle();
		TestSupport.findByImage(TestSupport.content(title), R.drawable.btn_congratulation).performClick();
		// Title starts the album only after a delay, so 500 ms pass before the started intent is
		// followed.
		TestSupport.idle(500);
		return TestSupport.follow(title, LoadSave.class);
	}

	private static void tapStrip(LoadSave album) {
		int[] loc = new int[2];
		album.loopView.getLocationInWindow(loc);
		// Takes the strip's centre in window coordinates, because the touch is dispatched to the
		// whole activity.
		float x = loc[0] + album.loopView.getWidth() / 2f;
		float y = loc[1] + album.loopView.getHeight() / 2f;
		TestSupport.touch(album, MotionEvent.ACTION_DOWN, x, y);
		TestSupport.touch(album, MotionEvent.ACTION_UP, x, y);
		TestSupport.idle(0);
	}

	@Test
	public void saveWritesSlotThenTopLeavesAndTitleSeesSavedSlot() {
		LoadSave album = saveSampleCake();
		assertTrue(context.getFileStreamPath("hpdc0.txt").exists());
		assertTrue(context.getFileStreamPath("hpdc0.jpg").exists());
		assertTrue(prefs().getBoolean("saveslot0", false));
		assertNotEquals(R.drawable.empty, TestSupport.createdFrom(album.slotImage[0].getDrawable()));

		album.btn_top.performClick();
		assertFalse(album.isFinishing());
		TestSupport.idle(500);
		assertTrue(album.isFinishing());
		// Top leaves by finishing, without starting another activity.
		assertNull(shadowOf(album).getNextStartedActivity());

		// A fresh Title now reports a used slot.
		assertTrue(startTitle().checkSlotUseSetting());
	}

	@Test
	public void tapOnSavedCakeOpensMusicSelectWithItsPartsRead() throws Exception {
		saveSampleCake();
		// Copies are taken before clear(), so the comparison below proves that the parts came back
		// from slot 0's file.
		List<String> deco = new ArrayList<>(CakeFile.getInstance().listEntityDeco);
		List<String> candles = new ArrayList<>(CakeFile.getInstance().listEntityCandle);
		LoadSave album = albumFromTitle();
		CakeFile.getInstance().clear();

		tapStrip(album);
		TestSupport.idle(500);
		assertTrue(album.isFinishing());
		MusicSelect music = TestSupport.follow(album, MusicSelect.class);
		assertEquals(MusicSelect.RETURN_TO_LOAD, music.returnTo);
		assertEquals(2, CakeFile.getInstance().getSpongeColor());
		assertEquals(deco, CakeFile.getInstance().listEntityDeco);
		assertEquals(candles, CakeFile.getInstance().listEntityCandle);
	}

	@Test
	public void stripStoppingJustPastItsSeamCentresTheNearerLastSlot() throws Exception {
		saveSampleCake(); // slot 0 shows the thumbnail, wider than the empty slots after it
		LoadSave album = albumFromTitle();
		HorizontalLoopView strip = album.loopView;
		int total = 0;
		for (int i = 0; i < LoadSave.SLOT_NUM; i++) {
			// Each slot is laid out as 20 px, then its drawable's intrinsic width, then 20 px, so
			// total is the length of one pass of the loop, where it seams back to slot 0.
			total += 20 + album.slotImage[i].getDrawable().getIntrinsicWidth() + 20;
		}
		// A fling that stops with the view centre 10 px past the seam, then the next frame.
		strip.scrollTo(total + 10 - strip.getWidth() / 2, 0);
		// The flagged draw pass is what settles the selection to the item nearest the view's
		// centre.
		strip.setNeedScrollFlag(true);
		strip.draw(new Canvas(Bitmap.createBitmap(strip.getWidth(), strip.getHeight(), Bitmap.Config.ARGB_8888)));
		assertEquals(LoadSave.SLOT_NUM - 1, strip.getCurrentSelectItem());
	}

	@Test
	public void editOpensDecoEditingDeleteEmptiesSlotAndEmptySlotSaysReadError() throws Exception {
		saveSampleCake();
		LoadSave album = albumFromTitle();
		CakeFile.getInstance().clear();
		// Resets the flag so the assertion below shows that Edit itself sets returnActivity to 1.
		Base3DActivity.returnActivity = 0;
		album.btn_edit.performClick();
		TestSupport.idle(500);
		assertTrue(album.isFinishing());
		Intent edit = shadowOf(album).getNextStartedActivity();
		assertEquals(Base3DActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals(1, edit.getIntExtra("SUB", -1));
		assertEquals(1, Base3DActivity.returnActivity);
		// Edit reads slot 0 back into CakeFile before leaving, and the sample cake holds 24 deco
		// parts.
		assertEquals(24, CakeFile.getInstance().listEntityDeco.size());

		// The album finished above, so a new one is opened from Title to delete the slot.
		album = albumFromTitle();
		album.btn_delete.performClick();
		TestSupport.idle(0);
		assertFalse(context.getFileStreamPath("hpdc0.txt").exists());
		assertFalse(context.getFileStreamPath("hpdc0.jpg").exists());
		assertFalse(prefs().getBoolean("saveslot0", true));
		assertEquals(R.drawable.empty, TestSupport.createdFrom(album.slotImage[0].getDrawable()));

		String readError = context.getString(R.string.read_error);
		album.btn_edit.performClick();
		// With slot 0 empty, Edit and a tap on the strip each toast the read error once, and
		// neither leaves the album.
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals(readError, ShadowToast.getTextOfLatestToast());
		tapStrip(album);
		assertEquals(2, ShadowToast.shownToastCount());
		assertEquals(readError, ShadowToast.getTextOfLatestToast());
		TestSupport.idle(500);
		assertFalse(album.isFinishing());
		assertNull(shadowOf(album).getNextStartedActivity());

		album.btn_back.performClick();
		TestSupport.idle(500);
		assertTrue(album.isFinishing());
		assertNull(shadowOf(album).getNextStartedActivity());
	}
}
