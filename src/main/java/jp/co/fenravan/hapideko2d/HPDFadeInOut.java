/*
 * Fades the screen using a black image stretched over a whole RelativeLayout. setup must be called
 * before either start method, because it creates the image view, decodes the black bitmap and adds
 * the view to fill the parent. startFadeIn and startFadeOut record the mode, show the image and
 * run the matching animation resource with this object as the listener. curFadeMode is never reset
 * when a fade ends, so getFadeMode reports the last fade that was started.
 */
package jp.co.fenravan.hapideko2d;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import jp.co.fenravan.hapideko2dfree.R;

//--------------------------
// フェード処理
//--------------------------
class HPDFadeInOut implements Animation.AnimationListener  {
	public static final int FADEMODE_NONE = 0;
	public static final int FADEMODE_IN = 1;
	public static final int FADEMODE_OUT = 2;
	private ImageView fadeImage = null;
	int curFadeMode = FADEMODE_NONE;
	private Bitmap bmpBlack;
	/**
	 * Passed as width and height, so the overlay fills the parent.
	 */
	public static final int FP = RelativeLayout.LayoutParams.MATCH_PARENT;
	//-------------------------------------------
	// フェード用イメージを画面全体に追加
	//-------------------------------------------
	void setup(RelativeLayout rl,Activity act) {
		fadeImage = new ImageView(act);
		bmpBlack = BitmapFactory.decodeResource(act.getResources(), R.drawable.black);
		fadeImage.setImageBitmap(bmpBlack); // IMAGE black
		fadeImage.setScaleType(ImageView.ScaleType.FIT_XY);
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(FP, FP);
		rl.addView(fadeImage, param);
	}
	void destroy() {
		// Recycles the bitmap that the overlay shows, so call this only once the overlay is no
		// longer drawn.
		bmpBlack.recycle();
	}
	int getFadeMode() {
		return curFadeMode;
	}
	void startFadeIn(Activity act) {
		curFadeMode = FADEMODE_IN;
		fadeImage.setVisibility(View.VISIBLE);
		Animation anim = AnimationUtils.loadAnimation(act, R.anim.fade_in);
		anim.setAnimationListener(this);
		fadeImage.startAnimation(anim);
	}
	void startFadeOut(Activity act) {
		curFadeMode = FADEMODE_OUT;
		fadeImage.setVisibility(View.VISIBLE);
		Animation anim = AnimationUtils.loadAnimation(act, R.anim.fade_out);
		anim.setAnimationListener(this);
		fadeImage.startAnimation(anim);
	}
	/* ここから下はAnimationListener */
	@Override
	public void onAnimationStart(Animation anim) {
	}
	@Override
	public void onAnimationEnd(Animation anim) {
		// Hides the overlay when either fade finishes, whichever mode was running.
		fadeImage.setVisibility(View.INVISIBLE);
	}
	@Override
	public void onAnimationRepeat(Animation anim) {
	}
}
