/*
 * A horizontal scroll view that takes no touch input and is moved only by code. On each layout
 * that changes its size, it computes the scroll offset that centers its first child, and setCenter
 * scrolls smoothly to that offset. The current horizontal position is tracked from the layout and
 * scroll callbacks and is read through getCurrentScroll.
 */
package jp.co.fenravan.hapideko2d;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

//*****************************************************
// 項　目　名：ハッピーデコレーションフレーム
// 内　　　容：スクロールビュー
//*****************************************************
public class HPDScrollView extends HorizontalScrollView {

	int numItem;
	int curScrollPos;
	int scrollCenter;
	public HPDScrollView(Context context) {
		super(context);
	}

	public HPDScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HPDScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if(changed) {
			int nMax;
			nMax = getMaxScrollAmount();
			HPDLog.i("HPDECO","getMaxScrollAmount=" + nMax);
			// センター位置を計算
			View v = getChildAt(0);
			HPDLog.i("HPDECO","v.....(" + v.getWidth() + "," + v.getHeight() + ")");
			// This is half of how far the child extends past the view. For example, a 1000-wide
			// child in a 600-wide view gives (1000 - 600) / 2 = 200.
			scrollCenter = (v.getWidth() - this.getWidth()) / 2;
		}
		// Taken again on every layout pass, changed or not; a layout keeps the scroll position.
		curScrollPos = getScrollX();
	}
	public void setCenter() {
		smoothScrollTo(scrollCenter, 0);
	}
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Returning false without passing the event on means no touch reaches the scrolling or the
		// children.
		return false;
	}
	public void setNumItem(int i) {
		numItem = i;
	}
	protected void onScrollChanged(int l,int t,int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		HPDLog.i("HPDECO","onScrollChanged:" + l);
		curScrollPos = l;
	}
	@Override
	protected void onAnimationEnd() {
		HPDLog.i("HPDECO","HPDScrollView.onAnimationEnd");
	}
	public int getCurrentScroll() {
		return curScrollPos;
	} 
}
