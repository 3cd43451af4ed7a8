/*
 * Base class for the screens that Base3DActivity swaps inside one activity. setup hands each one
 * the shared activity, renderer, GL view and layout, and builds its own GestureDetector. Every
 * lifecycle and gesture method here does nothing, and the gesture callbacks return false, so
 * subclasses override only what they need. onTouchEvent feeds raw touches to the detector, and the
 * button helpers pin a view to a corner of the shared layout.
 */
package jp.co.fenravan.hapideko2d;

import android.opengl.GLSurfaceView;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

/**
 * Base3DActivityの中で切り替わるサブ画面
 */
abstract class SubActivity implements GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener {
	private static final int WC = RelativeLayout.LayoutParams.WRAP_CONTENT;

	Base3DActivity baseActivity;
	CakeRenderer cakeRenderer;
	GLSurfaceView glSurfaceView;
	RelativeLayout mRelativeLayout;
	/**
	 * Created in setup, so onTouchEvent must not be called before setup.
	 */
	private GestureDetector gestureDetector;

	void setup(Base3DActivity act, CakeRenderer renderer, GLSurfaceView view, RelativeLayout layout) {
		baseActivity = act;
		cakeRenderer = renderer;
		glSurfaceView = view;
		mRelativeLayout = layout;
		// This object implements OnDoubleTapListener too, so the detector also uses it for
		// double-tap callbacks.
		gestureDetector = new GestureDetector(act, this);
	}

	public void onCreate() {}
	public void onResume() {}
	public void onPause() {}
	public void onDestroy() {}
	/** サブ画面に切り替わった時 */
	public void onEnter() {}
	/** サブ画面から抜ける時 */
	public void onLeave() {}

	public boolean dispatchKeyEvent(KeyEvent event) {
		return false;
	}

	/** ジェスチャ検出へ渡す */
	public boolean onTouchEvent(MotionEvent e) {
		return gestureDetector.onTouchEvent(e);
	}

	public boolean onDown(MotionEvent e) { return false; }
	public void onShowPress(MotionEvent e) {}
	public boolean onSingleTapUp(MotionEvent e) { return false; }
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) { return false; }
	public void onLongPress(MotionEvent e) {}
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) { return false; }
	public boolean onSingleTapConfirmed(MotionEvent e) { return false; }
	public boolean onDoubleTap(MotionEvent e) { return false; }
	public boolean onDoubleTapEvent(MotionEvent e) { return false; }

	ImageButton createImageButton(int resId) {
		// No click listener is set here; the caller attaches its own.
		ImageButton btn = new ImageButton(baseActivity);
		btn.setImageResource(resId);
		btn.setPadding(0, 0, 0, 0);
		return btn;
	}

	void setButtonPosition(View v, Base3DActivity.ButtonPlace place) {
		setButtonPosition(v, place, 0, 0, 0, 0);
	}

	/**
	 * 画面の隅に余白を付けて配置する(onEnterのたびに呼ばれるので、元の親から外してから)
	 */
	void setButtonPosition(View v, Base3DActivity.ButtonPlace place, int left, int top, int right, int bottom) {
		// Example: a button added on the first onEnter is removed and added again on the next,
		// because addView throws IllegalStateException for a view that already has a parent.
		if (v.getParent() != null) {
			((ViewGroup) v.getParent()).removeView(v);
		}
		RelativeLayout.LayoutParams prm = new RelativeLayout.LayoutParams(WC, WC);
		prm.setMargins(left, top, right, bottom);
		// Each place combines one vertical and one horizontal ALIGN_PARENT rule; the margins on
		// those edges move the view inward.
		switch (place) {
		case TOP_LEFT:
			prm.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			prm.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			break;
		case TOP_RIGHT:
			prm.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			prm.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			break;
		case BOTTOM_LEFT:
			prm.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			prm.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			break;
		case BOTTOM_RIGHT:
			prm.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			prm.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			break;
		}
		mRelativeLayout.addView(v, prm);
	}
}
