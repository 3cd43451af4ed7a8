/*
 * Follows the title's make-cake button and a tap on the sponge into deco editing, then exercises
 * candle mode. decoEditing() fills the shared fields: the activity controller, the GL handle, and
 * the touch point that drops a part on the cake's top centre. The first test places one decoration
 * and then one candle, and checks that Back to deco keeps both lists. It also checks that Advance
 * then Save opens the album in mode 0, with CakeFile holding one of each. The second test checks
 * that a candle outlives a pause and resume, moves on the cake keeping its set_ name, and goes
 * when dropped off the cake. It also checks that the 18th candle in the strip asks the user to buy
 * it.
 */
package jp.co.fenravan.hapideko2d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.opengl.GLU;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL11;

import jp.co.fenravan.hapideko2dfree.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** Candle mode after deco editing; a placed candle becomes its set_ sprite; Back and Save. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w854dp-h480dp-land")
public class CandleTest {
	/**
	 * The controller is kept so the second test can pause and resume the same activity.
	 */
	private ActivityController<Base3DActivity> controller;
	private Base3DActivity a;
	private GL11 gl;
	/**
	 * This is the touch point whose dragged part lands on ground point (0, -350), the cake's top
	 * centre.
	 */
	private float cakeX, cakeY;

	/** Title's make cake, then a tap on the sponge: deco editing, with the cake top centre found on screen. */
	private void decoEditing() throws Exception {
		Context c = RuntimeEnvironment.getApplication();
		Title title = (Title) TestSupport.start(Title.class, c.getPackageManager().getLaunchIntentForPackage(c.getPackageName()));
		TestSupport.findByImage(TestSupport.content(title), R.drawable.btn_makecake).performClick();
		TestSupport.idle(500);
		// The intent the title started is taken here, so the activity can be built with a
		// controller whose lifecycle the test drives.
		Intent next = shadowOf(title).getNextStartedActivity();
		controller = Robolectric.buildActivity(Base3DActivity.class, next).setup();
		a = controller.get();
		gl = TestSupport.drawUntilLoaded(a);
		// A tap in the lower middle picks the sponge on show.
		TestSupport.touch(a, MotionEvent.ACTION_DOWN, 427, 360);
		TestSupport.touch(a, MotionEvent.ACTION_UP, 427, 360);
		TestSupport.idle(500);
		assertEquals(CakeEdit.EditMode.DECO, a.cakeEdit.edMode);
		a.cakeRenderer.onDrawFrame(gl);
		float[] p = new float[3];
		// Ground point (0, -30, -350) is projected into a 427 by 480 viewport, which is half the
		// 854-pixel width, so the touch x is p[0] times 2. GL's y grows upward, so the touch y is
		// 480 - p[1].
		GLU.gluProject(0, -30, -350, a.cakeRenderer.model, 0, a.cakeRenderer.proj, 0, new int[] {0, 0, 427, 480}, 0, p, 0);
		// the part rides CURSOL_POSITION up and left of the finger
		cakeX = p[0] * 2 + CakeEdit.CURSOL_POSITION;
		cakeY = 480 - p[1] + CakeEdit.CURSOL_POSITION;
	}


	/**
	 * After the click, idling runs what it posted, and one frame draws the new mode before
	 * anything is asserted.
	 */
	private void press(View button) {
		button.performClick();
		TestSupport.idle(0);
		a.cakeRenderer.onDrawFrame(gl);
	}

	/**
	 * Entities are turned into "name@x,z" strings, so lists read before and after a mode switch
	 * compare by content rather than by object.
	 */
	private static List<String> names(Iterable<Entity2D> list) {
		List<String> r = new ArrayList<>();
		for (Entity2D e : list) {
			r.add(e.getModelName() + "@" + e.x + "," + e.z);
		}
		return r;
	}

	@Test
	public void candleModeSetsCandlesBackKeepsPartsSaveOpensAlbum() throws Exception {
		decoEditing();
		TestSupport.drag(a, gl, 50, 50, cakeX, cakeY);
		List<String> deco = names(a.cakeRenderer.getDecoList());
		assertEquals(1, deco.size());

		press(a.cakeEdit.btnAdv);
		assertEquals(CakeEdit.EditMode.CANDLE, a.cakeEdit.edMode);
		List<String> strip = new ArrayList<>();
		for (PartsSelector.Item i : a.cakeRenderer.getPartsSelector().items) {
			strip.add(i.modelName);
		}
		// The strip must match PartsItems.DECO_CANDLE in the same order.
		assertEquals(new ArrayList<>(PartsItems.DECO_CANDLE), strip);
		for (View b : new View[] {a.cakeEdit.btnBack, a.cakeEdit.btnAdv, a.cakeEdit.btnSave}) {
			// isShown is also false when an ancestor is hidden, so the button and its parents must
			// all be visible.
			assertTrue(b.getVisibility() == View.VISIBLE && b.isShown());
		}

		TestSupport.drag(a, gl, 50, 50, cakeX, cakeY);
		assertEquals(1, a.cakeRenderer.getCandleList().size());
		// The first strip icon, dropped on the cake, is placed under a set_ name.
		assertEquals("set_candle_num_0", a.cakeRenderer.getCandleList().getFirst().getModelName());
		List<String> candles = names(a.cakeRenderer.getCandleList());

		press(a.cakeEdit.btnBack);
		assertEquals(CakeEdit.EditMode.DECO, a.cakeEdit.edMode);
		assertEquals(deco, names(a.cakeRenderer.getDecoList()));
		assertEquals(candles, names(a.cakeRenderer.getCandleList()));

		press(a.cakeEdit.btnAdv);
		press(a.cakeEdit.btnSave);
		// peek, not get, leaves the intent queued so follow can start LoadSave from it below.
		Intent album = shadowOf(a).peekNextStartedActivity();
		assertEquals(0, album.getIntExtra("MODE", -1));
		assertTrue(TestSupport.follow(a, LoadSave.class).isSaveMode());
		assertTrue(a.isFinishing());
		assertEquals(1, CakeFile.getInstance().listEntityDeco.size());
		assertEquals(1, CakeFile.getInstance().listEntityCandle.size());
		// CakeFile stores each candle as text that begins with the model name and a comma.
		assertTrue(CakeFile.getInstance().listEntityCandle.getFirst().startsWith("set_candle_num_0,"));
	}

	@Test
	public void placedCandleMovesKeepsItsSpriteLeavesOffTheCakeAndPaidCandleAsksToBuy() throws Exception {
		decoEditing();
		press(a.cakeEdit.btnAdv);
		// The second icon, at x 150, becomes set_candle_num_1.
		TestSupport.drag(a, gl, 150, 50, cakeX, cakeY);
		Entity2D placed = a.cakeRenderer.getCandleList().getFirst();
		assertEquals("set_candle_num_1", placed.getModelName());
		float oldX = placed.x;
		List<String> candles = names(a.cakeRenderer.getCandleList());

		// a pause (home key) and resume rebuild the scene from CakeFile: the candle stays
		controller.pause().resume();
		// A frame is drawn after the resume so the rebuilt scene is in place before the lists are
		// read.
		a.cakeRenderer.onDrawFrame(gl);
		assertEquals(CakeEdit.EditMode.CANDLE, a.cakeEdit.edMode);
		assertEquals(candles, names(a.cakeRenderer.getCandleList()));
		// The entity is fetched again after the rebuild, because its hitPos is the one the next
		// drag must touch.
		placed = a.cakeRenderer.getCandleList().getFirst();

		// picked up where it stands and dropped further right on the cake: moved, still set_ (not set_set_)
		TestSupport.drag(a, gl, placed.hitPos[0] * 2, placed.hitPos[1], cakeX + 60, cakeY);
		assertEquals(1, a.cakeRenderer.getCandleList().size());
		placed = a.cakeRenderer.getCandleList().getFirst();
		assertEquals("set_candle_num_1", placed.getModelName());
		assertTrue(placed.x > oldX);

		// dragged off the cake: removed
		TestSupport.drag(a, gl, placed.hitPos[0] * 2, placed.hitPos[1], 20, 470);
		assertTrue(a.cakeRenderer.getCandleList().isEmpty());

		// free candles are the first 17; the 18th, reached by scrolling the strip, asks to buy
		assertEquals(a.loadDialog, ShadowAlertDialog.getLatestAlertDialog());
		// Two swipes from the right edge to the left scroll the strip forward.
		for (int i = 0; i < 2; i++) {
			TestSupport.touch(a, MotionEvent.ACTION_DOWN, 850, 50);
			TestSupport.touch(a, MotionEvent.ACTION_MOVE, 500, 50);
			TestSupport.touch(a, MotionEvent.ACTION_MOVE, 0, 50);
			TestSupport.touch(a, MotionEvent.ACTION_UP, 0, 50);
		}
		// With icons 100 px apart (as in the deco strip), the 18th icon spans 1700..1799, so 1750
		// is its middle; subtracting curScroll gives its screen x.
		int x = 1750 - a.cakeRenderer.getPartsSelector().curScroll;
		TestSupport.touch(a, MotionEvent.ACTION_DOWN, x, 50);
		// Moving down from a strip icon starts a drag, which for a candle outside the free list
		// shows the buy alert.
		TestSupport.touch(a, MotionEvent.ACTION_MOVE, x, 200);
		assertEquals(a.getString(R.string.buy_msg),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}
