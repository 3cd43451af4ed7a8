package jp.co.fenravan.hapideko2d;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import javax.microedition.khronos.opengles.GL11;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;

/** Shared steps of the tests: finding views, touching, and doing the GL thread's part. */
final class TestSupport {
	private TestSupport() {
	}

	/** The view showing the drawable resId (image, or background), searched depth first. */
	static View findByImage(View root, int resId) {
		if (root instanceof ImageView && createdFrom(((ImageView) root).getDrawable()) == resId) {
			return root;
		}
		if (root instanceof ViewGroup) {
			ViewGroup vg = (ViewGroup) root;
			for (int i = 0; i < vg.getChildCount(); i++) {
				View v = findByImage(vg.getChildAt(i), resId);
				if (v != null) {
					return v;
				}
			}
		}
		return null;
	}

	static int createdFrom(Drawable d) {
		return d == null ? 0 : shadowOf(d).getCreatedFromResId();
	}

	static <T extends View> T findByClass(View root, Class<T> cls) {
		if (cls.isInstance(root)) {
			return cls.cast(root);
		}
		if (root instanceof ViewGroup) {
			ViewGroup vg = (ViewGroup) root;
			for (int i = 0; i < vg.getChildCount(); i++) {
				T v = findByClass(vg.getChildAt(i), cls);
				if (v != null) {
					return v;
				}
			}
		}
		return null;
	}

	static View content(Activity a) {
		return a.findViewById(android.R.id.content);
	}

	static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Starts the activity that the intent names, as the system would, up to resumed and visible. */
	static <T extends Activity> T start(Class<T> cls, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
		return c.get();
	}

	/** The next activity started by a, started in turn. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T follow(Activity a, Class<T> cls) throws Exception {
		Intent next = shadowOf(a).getNextStartedActivity();
		if (next == null || !next.getComponent().getClassName().equals(cls.getName())) {
			throw new AssertionError("expected " + cls.getSimpleName() + " to start, got " + next);
		}
		return start(cls, next);
	}

	/** Does the GL thread's part until the renderer has loaded its textures. */
	static GL11 drawUntilLoaded(Base3DActivity a) {
		GL11 gl = GLStandIn.create();
		a.cakeRenderer.onSurfaceCreated(gl, null);
		a.cakeRenderer.onSurfaceChanged(gl, 854, 480);
		for (int i = 0; i < 10 && a.loadDialog.isShowing(); i++) {
			a.cakeRenderer.onDrawFrame(gl);
			idle(0);
		}
		if (a.loadDialog.isShowing()) {
			throw new AssertionError("loading dialog still shown");
		}
		a.cakeRenderer.onDrawFrame(gl);
		return gl;
	}

	/** A drag from (x0, y0) out of the parts strip to (x1, y1), drawing a frame before and after the release. */
	static void drag(Base3DActivity a, GL11 gl, float x0, float y0, float x1, float y1) {
		touch(a, MotionEvent.ACTION_DOWN, x0, y0);
		touch(a, MotionEvent.ACTION_MOVE, x0, 200);
		touch(a, MotionEvent.ACTION_MOVE, x1, y1);
		a.cakeRenderer.onDrawFrame(gl);
		touch(a, MotionEvent.ACTION_UP, x1, y1);
		a.cakeRenderer.onDrawFrame(gl);
	}

	static void touch(Activity a, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
		a.dispatchTouchEvent(e);
		e.recycle();
	}

	/** The microphone: each read gives samples of this level, taking 10 ms as a device would. */
	static void microphone(short level) {
		microphone(level, new AtomicInteger(Integer.MAX_VALUE));
	}

	/** The microphone: the next reads (as many as the counter holds) give this level, the rest silence. */
	static void microphone(final short level, final AtomicInteger reads) {
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					return 0;
				}
				Arrays.fill(data, offset, offset + size, reads.getAndDecrement() > 0 ? level : 0);
				return size;
			}
		});
	}
}
