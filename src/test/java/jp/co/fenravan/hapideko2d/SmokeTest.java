package jp.co.fenravan.hapideko2d;

import static org.junit.Assert.*;

import android.content.Intent;

import jp.co.fenravan.hapideko2dfree.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
	@Test
	public void makeCake() throws Exception {
		Title title = TestSupport.start(Title.class, new Intent());
		TestSupport.findByImage(TestSupport.content(title), R.drawable.btn_makecake).performClick();
		TestSupport.idle(500);
		Base3DActivity b = TestSupport.follow(title, Base3DActivity.class);
		assertTrue(b.curSubActivity instanceof BaseSelect);
		TestSupport.drawUntilLoaded(b);
		assertFalse(b.loadDialog.isShowing());
	}
}
