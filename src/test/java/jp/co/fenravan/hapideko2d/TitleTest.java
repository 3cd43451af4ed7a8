/*
 * Starts Title as the launcher does and checks what it shows and where its buttons lead. The
 * screen shows five buttons, an ad view and an upgrade popup; the popup appears after two seconds,
 * can be closed, and opens a market details page when clicked. More apps asks in an AlertDialog
 * before opening a market search, and other cakes opens the bulletin-board address and finishes
 * Title. A subclass that reports another package name takes the path without the ad view or the
 * popup.
 */
package jp.co.fenravan.hapideko2d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;


import jp.co.fenravan.hapideko2dfree.R;
import jp.tjkapp.adfurikunsdk.AdfurikunLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The launcher title, its popup, more apps and other cakes. */
@RunWith(RobolectricTestRunner.class)
public class TitleTest {

	private Title startFromLauncher() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// Resolves the launcher from the manifest, so the cast below fails if the launcher
		// activity is not Title.
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		assertNotNull("no launcher activity in the manifest", launch);
		// Loads the class by name so that the activity the manifest names is the one built.
		Class<? extends Activity> cls = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		return (Title) TestSupport.start(cls, launch);
	}

	@Test
	public void startShowsTitleButtonsAdAndUpgradePopup() throws Exception {
		Title title = startFromLauncher();
		View root = TestSupport.content(title);
		assertNotNull(TestSupport.findByImage(root, R.drawable.title_full_free));
		for (int id : new int[] {R.drawable.btn_makecake, R.drawable.btn_congratulation, R.drawable.btn_othercakes,
				R.drawable.btn_moreapp, R.drawable.btn_fire_setting}) {
			assertNotNull("button " + id, TestSupport.findByImage(root, id));
		}
		assertNotNull(TestSupport.findByClass(root, AdfurikunLayout.class));

		View popup = TestSupport.findByImage(root, R.drawable.pic_upgrade_popup);
		View close = TestSupport.findByImage(root, R.drawable.btn_close);
		// The popup starts hidden and shows after 2000 ms of main looper time.
		assertEquals(View.INVISIBLE, popup.getVisibility());
		TestSupport.idle(2000);
		assertEquals(View.VISIBLE, popup.getVisibility());
		assertEquals(View.VISIBLE, close.getVisibility());

		close.performClick();
		assertEquals(View.INVISIBLE, popup.getVisibility());
		assertEquals(View.INVISIBLE, close.getVisibility());

		// performClick runs the popup's click listener even while it is invisible.
		popup.performClick();
		Intent market = shadowOf(title).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertTrue(market.getDataString().startsWith("market://details?id="));
	}

	@Test
	public void moreAppsAsksThenOpensMarketSearch() throws Exception {
		Title title = startFromLauncher();
		TestSupport.findByImage(TestSupport.content(title), R.drawable.btn_moreapp).performClick();
		AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
		// The dialog's message is the android_market_link string, and the positive button confirms
		// it.
		assertEquals(title.getString(R.string.android_market_link), shadowOf(alert).getMessage().toString());
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// idle(0) lets any work the positive button queued run before the started intent is read.
		TestSupport.idle(0);
		Intent search = shadowOf(title).getNextStartedActivity();
		assertTrue(search.getDataString().startsWith("market://search?q="));
	}

	@Test
	public void otherCakesOpensBbsAndClosesTitle() throws Exception {
		Title title = startFromLauncher();
		TestSupport.findByImage(TestSupport.content(title), R.drawable.btn_othercakes).performClick();
		Intent bbs = shadowOf(title).getNextStartedActivity();
		// The data string must be exactly the bbs_url resource.
		assertEquals(title.getString(R.string.bbs_url), bbs.getDataString());
		assertTrue(title.isFinishing());
	}

	/** The title as the hangame build runs it: no ad view and no upgrade popup. */
	public static class HangameTitle extends Title {
		@Override
		public String getPackageName() {
			return "jp.co.fenravan.hapideko2d.hangame";
		}
	}

	@Test
	public void buildWithoutAdOrPopupResumesPausesAndCloses() {
		// Runs the full lifecycle with a second resume and pause, then checks that the finished
		// screen holds neither the ad view nor the popup image.
		Title title = Robolectric.buildActivity(HangameTitle.class).setup().pause().resume().pause().stop().destroy().get();
		assertNull(TestSupport.findByClass(TestSupport.content(title), AdfurikunLayout.class));
		assertNull(TestSupport.findByImage(TestSupport.content(title), R.drawable.pic_upgrade_popup));
	}
}
