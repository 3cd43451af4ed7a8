/*
 * Drives the celebration's camera button under Robolectric, from a Base3DActivity built with the
 * sample cake to what the click leaves behind. With external storage mounted, one click must add
 * exactly one JPEG file and show two dialogs. Confirming them in turn, with a stub server
 * listening on port 8765, must upload one JPEG, open the returned page with ACTION_VIEW and finish
 * the activity. Without the mounted state, the click must only hide the button. The controller is
 * kept in a field so the @After method can pause whatever celebration() built.
 */
package jp.co.fenravan.hapideko2d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.microedition.khronos.opengles.GL11;

import jp.co.fenravan.hapideko2dfree.R;
import stubs.UploadServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** The celebration's camera saves the screen, then uploads it and opens the page the server names. */
@RunWith(RobolectricTestRunner.class)
public class CameraUploadTest {
	private ActivityController<Base3DActivity> controller;

	@After
	public void pauseCelebration() {
		if (controller != null) {
			controller.pause(); // stops the microphone thread
		}
	}

	/** The celebration as MusicSelect's Advance opens it, drawn until the renderer has taken its screenshot. */
	private CakeCelebrate celebration() throws Exception {
		TestSupport.microphone((short) 0);
		// Clearing the shared instance before the sample load means each test celebrates the same
		// cake.
		CakeFile.getInstance().clear();
		CakeFile.getInstance().sampleLoad();
		CommonData.gameMode = 0;
		Base3DActivity.preActivity = 0;
		// The SUB extra 3 opens the celebration, which is why curSubActivity can be cast to
		// CakeCelebrate below.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Base3DActivity.class).putExtra("SUB", 3);
		controller = Robolectric.buildActivity(Base3DActivity.class, intent).setup();
		Base3DActivity a = controller.get();
		GL11 gl = TestSupport.drawUntilLoaded(a);
		// The loop allows up to 50 frames, 40 ms apart (about 2 s of real time), for the
		// screenshot to appear.
		for (int i = 0; i < 50 && a.cakeRenderer.getScreenShot() == null; i++) {
			Thread.sleep(40); // the fade-in advances with real time between frames
			a.cakeRenderer.onDrawFrame(gl);
		}
		assertNotNull("no screenshot after the fade-in", a.cakeRenderer.getScreenShot());
		return (CakeCelebrate) a.curSubActivity;
	}

	private static File[] pictures() {
		// File.listFiles returns null when the directory cannot be listed, so the helper turns
		// that into an empty array and the counts start at 0.
		File[] files = Environment.getExternalStorageDirectory().listFiles((d, n) -> n.endsWith(".jpg"));
		return files == null ? new File[0] : files;
	}

	/**
	 * After pressing OK, the helper idles the main looper so the work the click posted runs before
	 * the caller checks anything.
	 */
	private static void okDialogSaying(int msgId) {
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(RuntimeEnvironment.getApplication().getString(msgId), shadowOf(d).getMessage().toString());
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.idle(0);
	}

	@Test
	public void cameraSavesJpegThenUploadsAndOpensReturnedPage() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		CakeCelebrate c = celebration();
		// Both counts are taken before the click, so the assertions below check only what the
		// click added.
		int before = pictures().length;
		int dialogs = ShadowDialog.getShownDialogs().size();

		c.btnCamera.performClick();
		File[] saved = pictures();
		assertEquals(before + 1, saved.length);
		byte[] file = Files.readAllBytes(saved[saved.length - 1].toPath());
		// A JPEG starts with the bytes FF D8. Masking with 0xFF turns the signed Java bytes into
		// 0..255 before they are compared.
		assertTrue((file[0] & 0xFF) == 0xFF && (file[1] & 0xFF) == 0xD8);
		assertEquals("SnapShot's result and the screen_shot_msg dialogs", dialogs + 2,
				ShadowDialog.getShownDialogs().size());

		// The server starts before the upload dialog is confirmed, so the upload has something to
		// reach.
		UploadServer server = startServer();
		try {
			okDialogSaying(R.string.screen_shot_msg);
			assertEquals(View.VISIBLE, c.btnCamera.getVisibility());
			okDialogSaying(R.string.upload_image_msg);
			// The loop polls up to 200 times, 50 ms apart (10 s), idling the main looper each time
			// so the upload's posted result can finish the activity.
			for (int i = 0; i < 200 && !c.baseActivity.isFinishing(); i++) {
				Thread.sleep(50);
				TestSupport.idle(0);
			}
			List<byte[]> received = server.pictures();
			assertEquals(1, received.size());
			assertTrue((received.get(0)[0] & 0xFF) == 0xFF && (received.get(0)[1] & 0xFF) == 0xD8);
			Intent view = shadowOf(c.baseActivity).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, view.getAction());
			assertEquals("http://localhost:8765/pictures/1.jpg", view.getDataString());
			assertTrue(c.baseActivity.isFinishing());
		} finally {
			// Stopping the server in finally frees the port even when an assertion fails.
			server.stop();
		}
	}

	@Test
	public void cameraWithoutStorageOnlyHidesItself() throws Exception {
		// Unlike the test above, this test sets no mounted storage state.
		CakeCelebrate c = celebration();
		int before = pictures().length;
		int dialogs = ShadowDialog.getShownDialogs().size();
		c.btnCamera.performClick();
		assertEquals(View.INVISIBLE, c.btnCamera.getVisibility());
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
		assertEquals(before, pictures().length);
	}

	/** upload_url names port 8765: wait a little if another run still holds it. */
	private static UploadServer startServer() throws Exception {
		// The helper makes up to 51 attempts, 200 ms apart (about 10 s), then rethrows the last
		// BindException.
		for (int i = 0;; i++) {
			try {
				return UploadServer.start(8765);
			} catch (java.net.BindException e) {
				if (i == 50) {
					throw e;
				}
				Thread.sleep(200);
			}
		}
	}
}
