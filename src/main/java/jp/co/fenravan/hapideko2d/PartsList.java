/*
 * Shows a horizontally scrolling row of icon views cut from one sprite sheet, each tied to a model
 * name, and remembers which one was touched. setIconBitmap must come before addItem, which crops
 * an icon cell, wraps it in an ItemImageView and appends it to the inner LinearLayout. Touching an
 * icon dims every sibling to alpha 192, raises the touched one to 255 and stores its Item, which
 * getCurrentSelectModelName then reads. The strip's own touch handler records whether a drag is in
 * progress, for isMoving.
 */
package jp.co.fenravan.hapideko2d;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;

class PartsList extends HorizontalScrollView {

    class ItemImageView extends ImageView implements GestureDetector.OnGestureListener {
        Item item;
        PartsList parent;
        private GestureDetector gestureDetector;
        private Bitmap mBmp;
        public ItemImageView(Context context, PartsList p, Item i) {
            super(context);
            item = i;
            parent = p;
            this.gestureDetector = new GestureDetector(context, this);
            // 192 of 255 marks an unselected icon; childSelectClear sets the same value, and the
            // touched icon gets 255.
            setAlpha(192);
            mBmp = null;
        }
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            switch(event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                HPDLog.i("HPDECO","touch_down " + item.iconNo);
                parent.childSelectClear();
                setAlpha(255);
                parent.setSelectedItem(item);
                break;
            }
            // Passing the event on keeps the ImageView's default touch handling; the down case
            // only adds the selection.
            return super.onTouchEvent(event);
        }
        @Override
        public void setImageBitmap(Bitmap bm) {
            super.setImageBitmap(bm);
            // Kept so that dispose can recycle the bitmap this view shows.
            mBmp = bm;
        }
        public void dispose() {
            if(mBmp != null) {
                mBmp.recycle();
                mBmp = null;
            }            
        }
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2,
                float velocityX, float velocityY) {
            return false;
        }
        @Override
        public void onLongPress(MotionEvent e) {
        	if (parent.isMoving()) {
        		return;
        	}
        }
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }
        @Override
        public void onShowPress(MotionEvent e) {
        }
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }        
    }
    class Item {
        public int iconNo;
        public String modelName;

        public Item(int i, String m) {
            iconNo = i;
            modelName = m;
        }
    }
    ArrayList<Item> items = new ArrayList<Item>();
    Item selectedItem = null;
    LinearLayout linearLayout;
    /**
     * Null until setIconBitmap is called; until then addItem fails on getWidth and destroy throws.
     */
    Bitmap iconBmp = null;
    final static int WC = LinearLayout.LayoutParams.WRAP_CONTENT;
    final static int iconSizeW = 64;
    final static int iconSizeH = 64;
    CakeEdit cakeEdit;
    boolean bTouchMoving;
    public PartsList(CakeEdit ce, Context context) {
        super(context);
        cakeEdit = ce;
        linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        addView(linearLayout, new ViewGroup.LayoutParams(WC, WC));
        bTouchMoving = false;
    }
    public void destroy() {
        iconBmp.recycle();
    }
    void setIconBitmap(Bitmap bmp) {
        iconBmp = bmp;
    }
    void addItem(Context context, int icon, String model) {
        try {
            Item tmp = new Item(icon, model);
            // The Item is added before the cropping steps, so if any of them throws, the Item
            // stays in items with no view for it.
            items.add(tmp);
            // The sheet is an 8 by 8 grid. For a 512x512 sheet the cells are 64x64, and icon 10
            // sits in column 10&7 = 2 and row 10/8 = 1, so the crop starts at (128, 64). Icons 64
            // and up fall below the sheet, so createBitmap throws and the catch logs it.
            int sw = iconBmp.getWidth() / 8;
            int sh = iconBmp.getHeight() / 8;
            int sx = (tmp.iconNo & 7) * sw;
            int sy = (tmp.iconNo / 8) * sh;
            Bitmap bmp = Bitmap.createBitmap(iconBmp, sx, sy, sw, sh);
            
            ItemImageView iv = new ItemImageView(context, this, tmp);
            iv.setImageBitmap(bmp);
            linearLayout.addView(iv, new LinearLayout.LayoutParams(WC, WC));
        } catch(Exception e) {
            HPDLog.w("HPDECO", e.toString());
        }
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch(event.getAction()) {
        case MotionEvent.ACTION_MOVE://移動開始
        	bTouchMoving = true;
        	break;

        case MotionEvent.ACTION_UP://移動終了
        	bTouchMoving = false;
        	break;
        }

        return super.onTouchEvent(event);
    }
    public boolean isMoving(){
    	return bTouchMoving;
    }
    public void setSelectedItem(Item i) {
        selectedItem = i;
    }
    public String getCurrentSelectModelName() {
        return (selectedItem == null) ? null : selectedItem.modelName; 
    }
    /**
     * The cast holds because addItem is the only code here that adds child views.
     */
    public void childSelectClear() {
        for(int i=0;i<linearLayout.getChildCount();i++) {
            ((ItemImageView)linearLayout.getChildAt(i)).setAlpha(192);
        }
    }
    /**
     * Removes the views only; items and selectedItem keep their contents, so the last selected
     * model name is still returned.
     */
    public void removeAllItem() {
        linearLayout.removeAllViews();
    }
}
