/*
 * Drives the licence check against a plain Robolectric activity, then against the free title. A
 * refused check first shows the checking dialog; on the next looper turn it hides the dialog,
 * toasts the error text and finishes the activity.
 */
package jp.co.fenravan.hapideko2d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import jp.co.fenravan.hapideko2dfree.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The paid build's licence check, refused by the stand-in; the free title never runs it. */
@RunWith(RobolectricTestRunner.class)
public class LicenceCheckTest {

	@After
	public void dropCheck() {
		// The check is a singleton, so it is torn down after each test to keep this test's
		// activity and dialog out of the next one.
		AndroidMarketLicenseCheck.getInstance().onDestroy();
	}

	@Test
	public void refusedCheckShowsErrorAndClosesActivityButFreeTitleNeverChecks() {
		Activity paid = Robolectric.buildActivity(Activity.class).setup().get();
		AndroidMarketLicenseCheck.getInstance().onCreate(paid);
		Dialog checking = ShadowDialog.getLatestDialog();
		assertTrue(checking.isShowing());
		assertFalse(paid.isFinishing());

		TestSupport.idle(0);
		assertFalse(checking.isShowing());
		assertEquals(paid.getString(R.string.licence_check_error_msg), ShadowToast.getTextOfLatestToast());
		assertTrue(paid.isFinishing());

		// Clears earlier toasts so the count below covers the title alone.
		ShadowToast.reset();
		Title title = TestSupport.start(Title.class, new Intent(paid, Title.class));
		TestSupport.idle(0);
		assertFalse(title.isFinishing());
		assertEquals(0, ShadowToast.shownToastCount());
	}
}
