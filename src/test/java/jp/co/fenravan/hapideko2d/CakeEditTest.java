package jp.co.fenravan.hapideko2d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.opengl.GLU;
import android.view.MotionEvent;

import java.util.LinkedList;

import javax.microedition.khronos.opengles.GL11;

import jp.co.fenravan.hapideko2dfree.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Dragging parts from the strip onto the cake, moving and removing them, the pay alert. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w854dp-h480dp-land-mdpi")
public class CakeEditTest {
	private static final float CORNER_X = 844, CORNER_Y = 470; // far from the cake

	private Base3DActivity a;
	private GL11 gl;

	/** Title's make cake, then the first sponge tapped: deco editing. */
	private void decorate() throws Exception {
		Context c = RuntimeEnvironment.getApplication();
		Title title = TestSupport.start(Title.class, c.getPackageManager().getLaunchIntentForPackage(c.getPackageName()));
		TestSupport.findByImage(TestSupport.content(title), R.drawable.btn_makecake).performClick();
		TestSupport.idle(500);
		a = TestSupport.follow(title, Base3DActivity.class);
		gl = TestSupport.drawUntilLoaded(a);
		TestSupport.touch(a, MotionEvent.ACTION_DOWN, 427, 360);
		TestSupport.touch(a, MotionEvent.ACTION_UP, 427, 360);
		TestSupport.idle(400);
		TestSupport.idle(0);
		assertSame(a.cakeEdit, a.curSubActivity);
		a.cakeRenderer.onDrawFrame(gl);
	}

	/** The touch whose cursor (drawn CURSOL_POSITION up-left of the finger) is over ground point x, z. */
	private float[] touchOver(float x, float z) {
		CakeRenderer r = a.cakeRenderer;
		float[] w = new float[3];
		GLU.gluProject(x, -30, z, r.model, 0, r.proj, 0, new int[] {0, 0, r.screenW / 2, r.screenH}, 0, w, 0);
		return new float[] {2 * w[0] + CakeEdit.CURSOL_POSITION, r.screenH - w[1] + CakeEdit.CURSOL_POSITION};
	}


	/** Drags the one placed part to (x1, y1), touching it where its hit rect is. */
	private void dragPlaced(float x1, float y1) {
		float[] hit = a.cakeRenderer.getDecoList().getFirst().hitPos;
		TestSupport.drag(a, gl, 2 * hit[0], hit[1], x1, y1);
	}

	private static void assertAt(float x, float z, Entity2D e) {
		assertEquals(x, e.x, 1);
		assertEquals(z, e.z, 1);
	}

	@Test
	public void partsArePlacedOnTheCakeMovedAndRemoved() throws Exception {
		decorate();
		LinkedList<Entity2D> placed = a.cakeRenderer.getDecoList();
		float[] p = touchOver(30, -330);
		TestSupport.drag(a, gl, 50, 50, p[0], p[1]); // first icon onto the cake
		assertEquals(1, placed.size());
		assertAt(30, -330, placed.getFirst());
		assertEquals("choco_0", placed.getFirst().getModelName());

		Entity2D first = placed.getFirst();
		p = touchOver(-60, -380);
		dragPlaced(p[0], p[1]);
		assertEquals(1, placed.size());
		assertNotSame(first, placed.getFirst());
		assertAt(-60, -380, placed.getFirst());

		dragPlaced(CORNER_X, CORNER_Y);
		assertEquals(0, placed.size());

		TestSupport.drag(a, gl, 150, 50, CORNER_X, CORNER_Y); // second icon dropped off the cake
		assertEquals(0, placed.size());
		assertSame(a.loadDialog, ShadowDialog.getLatestDialog()); // free parts: no pay alert
	}

	@Test
	public void partNotInFreeListShowsPayAlertWhoseOkOpensMarketSearch() throws Exception {
		decorate();
		PartsSelector strip = a.cakeRenderer.getPartsSelector();
		for (int i = 0; i < 2; i++) { // swipe the strip left
			TestSupport.touch(a, MotionEvent.ACTION_DOWN, 850, 50);
			TestSupport.touch(a, MotionEvent.ACTION_MOVE, 425, 50);
			TestSupport.touch(a, MotionEvent.ACTION_MOVE, 2, 50);
			TestSupport.touch(a, MotionEvent.ACTION_UP, 2, 50);
		}
		float x = 25 * 100 + 10 - strip.curScroll; // the 26th icon spans 2500..2599 of the strip
		assertTrue("26th icon on screen at " + x, x > 0 && x < 854);
		TestSupport.touch(a, MotionEvent.ACTION_DOWN, x, 50);
		TestSupport.touch(a, MotionEvent.ACTION_MOVE, x, 200);

		AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(a.getString(R.string.buy_msg), shadowOf(alert).getMessage().toString());
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.idle(0);
		Intent search = shadowOf(a).getNextStartedActivity();
		assertTrue(search.getDataString().startsWith("market://search?q="));
	}
}
