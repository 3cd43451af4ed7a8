/*
 * A RelativeLayout whose children can be kept from drawing without changing their visibility or
 * their layout. setDrawEnable(false) makes dispatchDraw skip the children and write a log line on
 * each pass instead. setDrawEnable(true) invalidates the view so that the children are drawn again
 * on the next pass.
 */
package jp.co.fenravan.hapideko2d;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

//----------------------------------------
// 表示のon/offができるRelativeLayout
//----------------------------------------
class HPDRelativeLayout extends RelativeLayout {
	private boolean drawEnable=true;

	public HPDRelativeLayout(Context context) {
		super(context);
	}
	public HPDRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public HPDRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	public void setDrawEnable(boolean b) {
		drawEnable = b;
		if(drawEnable==true) {
			invalidate(); // 再描画させる
		}
	}
	@Override
	protected void dispatchDraw(Canvas canvas) {
		if(drawEnable) {
			super.dispatchDraw(canvas);
		} else {
			HPDLog.i("HPDECO","HPDRelativeLayout : drawEnable = false");
		}
	}
}
