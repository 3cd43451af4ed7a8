/*
 * Checks the geometry and animation rules under the editor as plain objects, with no Android
 * runtime. Entity2D steps through SpriteData frames by elapsed milliseconds, Plane meets a ray,
 * CakeEdit tests a point against the cake in each edit mode, and CakeRenderer derives its camera
 * target from the focus point.
 */
package jp.co.fenravan.hapideko2d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The rules under picking and sprites: SpriteData through Entity2D, Vector4 through its users. */
public class GeometryTest {

	@Test
	public void spriteFramesAdvanceWrapAndJump() {
		// Three frames of four ints each, shown for 200 ms apiece; assertSame checks that
		// getCurrentFrame hands back the very row array and not a copy.
		int[][] frames = {{0, 0, 64, 64}, {64, 0, 64, 64}, {128, 0, -64, 64}};
		SpriteData sd = new SpriteData();
		sd.setFrameData(frames, 200);
		Entity2D e = new Entity2D();
		e.setSpriteData(sd);
		// Time carries across steps: after 199 ms the first frame is still shown, and the next 1
		// ms brings the total to 200, which moves to the next frame.
		e.step(199);
		assertSame(frames[0], e.getCurrentFrame());
		e.step(1);
		assertSame(frames[1], e.getCurrentFrame());
		e.step(250); // frame 2, 50 ms into it
		assertSame(frames[2], e.getCurrentFrame());
		e.step(150); // after the last comes the first
		assertSame(frames[0], e.getCurrentFrame());
		e.step(450); // two frames in one step
		assertSame(frames[2], e.getCurrentFrame());

		e.setIndex(1); // shown from now on, with its full time
		assertSame(frames[1], e.getCurrentFrame());
		e.step(199);
		assertSame(frames[1], e.getCurrentFrame());
		e.step(1);
		assertSame(frames[2], e.getCurrentFrame());
	}

	@Test
	public void rayMeetsGroundAndCakeAreaDependsOnMode() {
		// Going from y 90 down to the plane's y of -30 takes 60 lengths of the direction (1, -2,
		// -3), which lands at x 60 and z -180.
		Vector4 hit = new Plane(0, 1, 0, -30).intersectRay(new Vector4(0, 90, 0), new Vector4(1, -2, -3));
		assertEquals(60, hit.X(), 1e-4);
		assertEquals(-30, hit.Y(), 1e-4);
		assertEquals(-180, hit.Z(), 1e-4);

		// The cake centre is at x 0, z -350. The root of 60 squared plus 79 squared is 99.2, and
		// with 81 it is 100.8, so the rim lies between them.
		CakeEdit edit = new CakeEdit();
		edit.setEditMode(CakeEdit.EditMode.DECO);
		assertTrue(edit.isCakeInside(new Vector4(60, -38, -350 - 79))); // 99.2 from the centre
		assertTrue(edit.isCakeInside(new Vector4(60, 400, -350 - 79))); // height does not count
		assertFalse(edit.isCakeInside(new Vector4(60, -38, -350 - 81))); // 100.8
		assertFalse(edit.isCakeInside(new Vector4(0, -38, -350 + 120)));

		edit.setEditMode(CakeEdit.EditMode.CANDLE); // z counts 0.8
		assertTrue(edit.isCakeInside(new Vector4(0, -38, -350 + 120)));
		assertFalse(edit.isCakeInside(new Vector4(120, -38, -350)));
	}

	@Test
	public void cameraTargetIsTwiceAsFarAsTheFocusPoint() {
		CakeRenderer r = new CakeRenderer(null);
		// X and Z double, while Y becomes twice the focus minus 90: 0 gives -90, and -35 gives
		// -160.
		r.setCameraFocus(0, 0, -300);
		assertEquals(0, r.cameraTargetX, 1e-4);
		assertEquals(-90, r.cameraTargetY, 1e-4);
		assertEquals(-600, r.cameraTargetZ, 1e-4);
		r.setCameraFocus(20, -35, -350);
		assertEquals(40, r.cameraTargetX, 1e-4);
		assertEquals(-160, r.cameraTargetY, 1e-4);
		assertEquals(-700, r.cameraTargetZ, 1e-4);
	}
}
