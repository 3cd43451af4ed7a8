/*
 * Draws its image children as a horizontal strip that wraps around without end, with a white
 * border of 10 px behind each image. onMeasure places each child's drawable according to its
 * margins, stores the positions in mItemPosList and sums the strip width. dispatchDraw paints the
 * strip at scrollOffsetX, plus a second copy one strip width to the left or right so the seam is
 * covered. One Scroller drives all movement, which can come from scrollTo, from onFling called by
 * outside gesture code, or from moveToCenter. After a fling stops, the item nearest the view
 * center is scrolled to the middle and becomes the selection.
 */
package jp.co.fenravan.hapideko2d;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Scroller;

import java.util.ArrayList;

class HorizontalLoopView extends LinearLayout {

	// スクロールオフセット(横スクロール)
	private float scrollOffsetX = 0.0f;
	// スクローラ(スクロール管理)
	private Scroller scroller;
	// センタリングする必要があるかのフラグ
	private boolean mNeedScrollToCenter;
	// 選択アイテム
	private int mCurSelectItem;
	// 全体サイズ
	private int mTotalWidth;
	// 現在選択されているデコレーション
	private int mNowSelectItem;

	// アイテムのポジション
	private ArrayList<ItemPosition> mItemPosList = new ArrayList<ItemPosition>(10);
	 
	public HorizontalLoopView(Context context) {
		this(context, null);
	}
	
	public HorizontalLoopView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		mNeedScrollToCenter = false;
		mCurSelectItem = 0;
	}
	
	/**
	 * Only ImageView children are kept and any other view is silently dropped. This applies to
	 * every addView overload here, because onMeasure casts each child to ImageView and reads its
	 * drawable.
	 */
	@Override
	public void addView(View child) {
		if (child instanceof ImageView) {
			super.addView(child);
		}
	}
	
	@Override
	public void addView(View child, int index) {
		if (child instanceof ImageView) {
			super.addView(child, index);
		}
	}
	
	@Override
	public void addView(View child, ViewGroup.LayoutParams params) {
		if (child instanceof ImageView) {
			super.addView(child, params);
		}
	}
	
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		if (child instanceof ImageView) {
			super.addView(child, index, params);
		}
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		// positionと総サイズを計算
		int px = 0, py = 0;
		mTotalWidth = 0;
		mItemPosList.clear();	// 一旦クリア
		for (int i = 0; i < getChildCount(); i++) {
			// Positions are built from the drawable's intrinsic width plus the left and right
			// margins, not from the measured child size, and y is always 0.
			ImageView v = (ImageView)getChildAt(i);
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)v.getLayoutParams();
			px += lp.leftMargin;
			ItemPosition pos = new ItemPosition(px, py, v.getDrawable());
			mItemPosList.add(pos);
			px += v.getDrawable().getIntrinsicWidth();
			px += lp.rightMargin;
		}
		mTotalWidth = px;
		// This needs at least one child, because get throws on an empty list.
		ItemPosition ip = mItemPosList.get(mCurSelectItem);
		int itemCenterX = ip.x + ip.drawable.getIntrinsicWidth()/2;
		// Centers the selected item, the first one until another is chosen. A center of 55 in a
		// 480-wide view gives 55 - 240 = -185, which roundScrollOffset brings back into range.
		scrollOffsetX = itemCenterX - getMeasuredWidth()/2;
	}
	
	@Override
	protected void dispatchDraw(Canvas canvas){
		// While the scroller is running, its position replaces the offset, and postInvalidate asks
		// for another frame, so the drawing itself moves the animation forward.
		if (scroller.computeScrollOffset()) {
			// 移動中
			scrollOffsetX = scroller.getCurrX(); 
			HPDLog.i("HPDECO","dispatchDraw scrollOffsetX:" + scrollOffsetX);
			postInvalidate();
		} else {
			// 停止中
			// reset scrollOffsetX
			roundScrollOffset();
			if (mNeedScrollToCenter) {
				// たった今停止した場合
				// センタリング処理
				moveToCenter(getCenterItem());
				postInvalidate();
				mNeedScrollToCenter = false;
			}
		}
		canvas.save();
		canvas.translate(-getCurrentScroll(), 0);
		for (ItemPosition ip : mItemPosList) {
			canvas.save();
			// Shifts each image 10 px down so its border, which starts 10 px above the image, is
			// not cut off at the top.
			canvas.translate(ip.x, ip.y+10);
			Paint paint = new Paint();
			paint.setColor(Color.argb(255, 255, 255, 255));
			Rect rect = new Rect(-10,-10,ip.drawable.getIntrinsicWidth()+10,ip.drawable.getIntrinsicHeight()+10);  
			canvas.drawRect(rect,paint);
			ip.drawable.draw(canvas);
			canvas.restore();
		}
		// スクロールが余ってる場合の対応
		if (getCurrentScroll() < mTotalWidth/2) {
			canvas.translate(-mTotalWidth, 0);
		} else {
			canvas.translate(mTotalWidth, 0);
		}
		for (ItemPosition ip : mItemPosList) {
			canvas.save();
			canvas.translate(ip.x, ip.y+10);
			Paint paint = new Paint();
			paint.setColor(Color.argb(255, 255, 255, 255));
			Rect rect = new Rect(-10,-10,ip.drawable.getIntrinsicWidth()+10,ip.drawable.getIntrinsicHeight()+10);  
			canvas.drawRect(rect,paint);
			ip.drawable.draw(canvas);
			canvas.restore();
		}
		canvas.restore();
	}
	
	public int getCurrentScroll() {
		return (int)scrollOffsetX;
	}
	
	/**
	 * Lets outside code ask for a snap to the nearest item once the scroller is idle. The redraw
	 * posted here is what runs that check in dispatchDraw.
	 */
	public void setNeedScrollFlag(boolean b) {
		mNeedScrollToCenter = b;
		postInvalidate();
	}

	@Override
	public void scrollTo(int x, int y) {
        // 移動中の場合は止める
        scroller.forceFinished(true);

        // The scroller was stopped first so that the next dispatchDraw does not overwrite this
        // offset with an animation position.
        scrollOffsetX = x;
        HPDLog.i("HPDECO","scrollTo scrollOffsetX:" + scrollOffsetX);
        roundScrollOffset();
        postInvalidate();
	}
	
	/**
	 * This is not a framework override; outside gesture code calls it. The velocity is negated
	 * because a fling to the right moves the content right and so lowers the offset. The limits
	 * allow one strip width on either side so a fling can run across the seam, and the method
	 * always returns false.
	 */
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		scroller.fling((int)scrollOffsetX, 0, (int)-velocityX, 0, -mTotalWidth, mTotalWidth*2, 0, 0);
        // 慣性で停止したら中央に寄せる
        mNeedScrollToCenter = true;
		return false;
	}
	
	/**
	 * scrollOffsetXを0～mTotalWidthの範囲に戻す<br />
	 */
	private void roundScrollOffset() {
		// Only one width is added or taken off, so values up to one width outside the range come
		// back into it. With mTotalWidth 1000, an offset of 1200 becomes 200 and -300 becomes 700.
		if (scrollOffsetX > mTotalWidth) {
			scrollOffsetX -= mTotalWidth;
		}
		if (scrollOffsetX < 0) {
			scrollOffsetX += mTotalWidth;
		}
	}
	
	/**
	 * 中央にあるアイテムを返す
	 * @return 中央のアイテム
	 */
	private int getCenterItem() {
		int idx = 0, dist = Integer.MAX_VALUE, minDist = Integer.MAX_VALUE;
		// This is the strip position under the view center, wrapped once. With mTotalWidth 1000,
		// an offset of 900 and a width of 480 give 1140, which wraps to 140.
		int centerOffsetX = (int)(scrollOffsetX + (getWidth()/2));
		if (centerOffsetX > mTotalWidth) {
			centerOffsetX -= mTotalWidth;
		}
		
		for (int i = 0; i < mItemPosList.size(); i++) {
			ItemPosition ip = mItemPosList.get(i);
			int itemCenterX = ip.x + ip.drawable.getIntrinsicWidth()/2;
			HPDLog.i("HPDECO","itemCenterX:" + itemCenterX);
			dist = Math.abs(centerOffsetX - itemCenterX);
			// The strip repeats, so the item's copy one width away may be the nearer one.
			dist = Math.min(dist, mTotalWidth - dist);
			HPDLog.i("HPDECO","dist:" + dist);
			// On a tie the earlier index is kept.
			if (dist < minDist) {
				minDist = dist;
				idx = i;
				HPDLog.i("HPDECO","idx:" + idx);
			}
		}
		HPDLog.i("HPDECO","getCenterItem centerOffsetX:" + centerOffsetX);
		HPDLog.i("HPDECO","getCenterItem scrollOffsetX:" + scrollOffsetX);
		HPDLog.i("HPDECO","mTotalWidth:" + mTotalWidth);
		
		return idx;
	}
	
	/**
	 * 指定アイテムを中央にもってくるようにスクロールする
	 * @param idx
	 */
	public void moveToCenter(int idx) {
		// The selection changes at once, before the animation runs, so getCurrentSelectItem and
		// the next onMeasure already use the new index.
		mCurSelectItem = idx;
		ItemPosition ip = mItemPosList.get(idx);
		int itemCenterX = ip.x + ip.drawable.getIntrinsicWidth()/2;
		int centerOffsetX = (int)(scrollOffsetX + (getWidth()/2));
		if (centerOffsetX > mTotalWidth) {
			centerOffsetX -= mTotalWidth;
		}
		
		HPDLog.i("HPDECO","moveToCenter centerOffsetX:" + centerOffsetX);
		HPDLog.i("HPDECO","moveToCenter scrollOffsetX:" + scrollOffsetX);
		HPDLog.i("HPDECO","mCurSelectItem:" + mCurSelectItem);
		// Scrolls by item center minus view center over 500 ms, the short way round the loop. For
		// example, 600 - 540 moves 60 px to the right.
		if (itemCenterX - centerOffsetX > mTotalWidth/2) {
			// For example, with mTotalWidth 1000, an item centered at 950 and a view center at 100
			// differ by 850, which is more than 500. The target becomes -50, and the scroll moves
			// 150 px left across the seam.
			itemCenterX -= mTotalWidth;
		} else if (centerOffsetX - itemCenterX > mTotalWidth/2) {
			itemCenterX += mTotalWidth;
		}
		scroller.startScroll((int)scrollOffsetX, 0, itemCenterX - centerOffsetX, 0, 500);
	}
	
	public int getCurrentSelectItem() {
		return mCurSelectItem;
	}
	//--------------------------------------
	//停止
	//--------------------------------------
	public void forceFinished() {
		HPDLog.i("HPDECO","stop scroll");
		// After this the scroller reports finished, so dispatchDraw stops taking positions from it
		// and the offset stays where the last frame left it. A pending centering still runs on the
		// next draw.
		scroller.abortAnimation();
	}
	/**
	 * アイテムのポジションを持っておくクラス<br />
	 * HorizontalLoopView用<br />
	 * 基本的にViewと同じデータなので、不要と言えば不要かも<br />
	 */
	class ItemPosition {
		/**
		 * Filled in by onMeasure: x is the image's left edge in strip coordinates and y is always
		 * 0.
		 */
		Drawable drawable;
		int x;
		int y;
		
		ItemPosition(int xx, int yy, Drawable d) {
			x = xx;
			y = yy;
			drawable = d;
		}
	}

}
