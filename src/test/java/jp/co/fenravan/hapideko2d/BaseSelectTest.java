package jp.co.fenravan.hapideko2d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.MotionEvent;

import jp.co.fenravan.hapideko2dfree.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Make cake, the loading dialog, swiping through the sponges, picking one, Back. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w854dp-h480dp-land-mdpi")
public class BaseSelectTest {

	/** Title's make-cake button, up to the sponge choice with the textures loaded. */
	private Base3DActivity makeCake() throws Exception {
		Context c = RuntimeEnvironment.getApplication();
		Title title = TestSupport.start(Title.class, c.getPackageManager().getLaunchIntentForPackage(c.getPackageName()));
		TestSupport.findByImage(TestSupport.content(title), R.drawable.btn_makecake).performClick();
		TestSupport.idle(500);
		Base3DActivity a = TestSupport.follow(title, Base3DActivity.class);
		assertTrue("loading dialog", a.loadDialog.isShowing());
		TestSupport.drawUntilLoaded(a);
		assertTrue(a.curSubActivity instanceof BaseSelect);
		return a;
	}

	/** A horizontal drag by dx, once the row has swung back to rest. */
	private static void swipe(Base3DActivity a, float dx) throws InterruptedException {
		BaseSelect bs = (BaseSelect) a.curSubActivity;
		for (int i = 0; i < 400 && bs.scrollX != 0; i++) {
			Thread.sleep(5);
		}
		assertEquals(0f, bs.scrollX, 0f);
		TestSupport.touch(a, MotionEvent.ACTION_DOWN, 427, 300);
		TestSupport.touch(a, MotionEvent.ACTION_MOVE, 427 + dx / 2, 300);
		TestSupport.touch(a, MotionEvent.ACTION_MOVE, 427 + dx, 300);
		TestSupport.touch(a, MotionEvent.ACTION_UP, 427 + dx, 300);
	}

	private static void tap(Base3DActivity a, float x, float y) {
		TestSupport.touch(a, MotionEvent.ACTION_DOWN, x, y);
		TestSupport.touch(a, MotionEvent.ACTION_UP, x, y);
		TestSupport.idle(400);
	}

	@Test
	public void swipeChangesSpongeAndTapInLowerMiddlePicksIt() throws Exception {
		Base3DActivity a = makeCake();
		BaseSelect bs = (BaseSelect) a.curSubActivity;
		// The row follows the finger at half speed: 180 px move it 90, past a quarter interval
		// (62.5), to the next sponge (finger left) or the previous one, round the three; 100 px do not.
		int[][] swipesAndSponge = {{-180, 1}, {-180, 2}, {-180, 0}, {180, 2}, {180, 1}, {-100, 1}};
		for (int[] s : swipesAndSponge) {
			swipe(a, s[0]);
			assertEquals("after " + s[0], s[1], bs.curSelectItem);
		}

		tap(a, 427, 120); // upper half
		tap(a, 760, 300); // right quarter
		TestSupport.idle(0);
		assertSame(bs, a.curSubActivity);

		tap(a, 427, 360);
		TestSupport.idle(0);
		assertEquals(1, CakeFile.getInstance().getSpongeColor());
		assertSame(a.cakeEdit, a.curSubActivity);
		assertEquals(CakeEdit.EditMode.DECO, a.cakeEdit.edMode);
		assertSame(ResourceTable.getInstance().getModel(BaseSelect.MODEL_NAMES[1]),
				a.cakeRenderer.getCakeBaseEntity(0).getModel());
	}

	@Test
	public void backFinishesAndNoSpongeIsPickedDuringTheFadeOut() throws Exception {
		Base3DActivity a = makeCake();
		BaseSelect bs = (BaseSelect) a.curSubActivity;
		bs.btnBack.performClick();
		assertTrue(a.isFinishing());
		tap(a, 427, 360);
		TestSupport.idle(0);
		assertSame(bs, a.curSubActivity);
	}

	@Test
	public void unreadableSpriteFileLeavesTheAppsAssetsOpen() throws Exception {
		assertFalse(ResourceTable.getInstance().loadSpriteData(RuntimeEnvironment.getApplication().getAssets(), "no_such_sprites"));
		makeCake();
	}
}
