/*
 * Lays out and draws an OpenGL icon strip purely by arithmetic: item i occupies the 100-pixel slot
 * starting at i*100, shifted left by curScroll. Touch x positions map back to an item index by the
 * same slot width. scroll clamps curScroll between 0 and maxScroll, and fling hands the motion to
 * a Scroller. draw calls update, so the scroll bar uses the Scroller's latest position; scrollPos
 * for the icons is read just before that call. Icons come from a 16-column texture.
 */
package jp.co.fenravan.hapideko2d;

import android.content.Context;
import android.graphics.Rect;
import android.widget.Scroller;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL11;

class PartsSelector {

    class Item {
        public int iconNo;
        public String modelName;

        public Item(int i, String m) {
            iconNo = i;
            modelName = m;
        }
    }

    /*1個のアイコンのサイズ(ピクセル)*/
    public final static int ICON_W = 96;
    public final static int ICON_H = 96;

    /*これはPNGファイル中の値*/
    public final static int ICON_SW = 64;
    public final static int ICON_SH = 64;
    public final static int ICON_PADDING = 2;

    ArrayList<Item> items = new ArrayList<Item>();
    /**
     * -1 means no selection; draw raises only the icon whose index equals this value.
     */
    int selectedItem = -1;
    int maxWidth = 0;
    int maxScroll;
    int visibleWidth;
    int curScroll;
    Rect viewRect;
    Scroller scroller;

    public PartsSelector(Context context, int x, int y, int w, int h) {
        visibleWidth = w;
        maxScroll = 0;
        curScroll = 0;
        viewRect = new Rect(x, y, x + w, y + h);
        scroller = new Scroller(context);
    }

    public void destroy() {
        items.clear();
    }

    public void addItem(Context context, int icon, String model) {
        Item tmp = new Item(icon, model);
        items.add(tmp);
        // Example: 5 items give maxWidth 500, and with visibleWidth 480, maxScroll is 20. With
        // fewer items it goes negative. Each add also resets curScroll to 0.
        maxWidth = items.size() * (ICON_W+ICON_PADDING*2);
        maxScroll = maxWidth - visibleWidth;
        curScroll = 0;
    }

    public void addItem(Context context, String model) {
        addItem(context, ResourceTable.getInstance().getIconNo(model), model);
    }

    public String getCurrentSelectModelName(int x, int y) {
        x += curScroll;
        // Example: x 250 with curScroll 20 gives 270 / 100 = slot 2. A point past the last slot
        // gives an index of items.size() or more, and items.get throws.
        int index = x / (ICON_W+ICON_PADDING*2);
        return items.get(index).modelName;
    }

    public void setCurrentSelectedItem(float x, float y) {
        clearSelectedItem();
        x += curScroll;
        float index = x / (ICON_W+ICON_PADDING*2);
        // A negative quotient leaves the selection cleared. An index beyond the last item is
        // stored, but no icon matches it in draw.
        if(index >= 0) {
            selectedItem = (int) index;
        }
    }

    public void clearSelectedItem() {
        selectedItem = -1;
    }

    public void scroll(float scrollX) {
        // int += float truncates the sum. The lower clamp runs last, so when maxScroll is
        // negative (fewer items than fit) curScroll stays 0.
        curScroll += scrollX;
        if(curScroll > maxScroll) {
            curScroll = maxScroll;
        }
        if(curScroll < 0) {
            curScroll = 0;
        }
    }

    public void fling(int vx, int vy) {
        // The velocity is negated, so a fling with negative vx increases curScroll; the end
        // position is bounded to 0..maxScroll.
        scroller.fling(curScroll, 0, -vx, 0, 0, maxScroll, 0, 0);
    }

    public void stopScroll() {
        scroller.forceFinished(true);
    }

    public void update() {
        if(scroller.computeScrollOffset()) {
            curScroll = scroller.getCurrX();
        }
    }

    public void draw(GL11 gl, CakeRenderer cr, boolean bStereo3D) {
        int iconW = (bStereo3D)?(ICON_W/2):(ICON_W);
        int padding = (bStereo3D)?(ICON_PADDING/2):(ICON_PADDING);
        int scrollPos = (bStereo3D)?(curScroll/2):(curScroll);
        final int SCR_BAR_W = (bStereo3D)?(visibleWidth/2):(visibleWidth);

        update();
        float barScale = (float) visibleWidth / maxWidth;
        float curScale = (float) curScroll / maxWidth;
        if(bStereo3D) {
            barScale *= 0.5f;
            curScale *= 0.5f;
        }
        // Example, without stereo: visibleWidth 480, maxWidth 1000 and curScroll 200 give barScale
        // 0.48 and curScale 0.2, so barX = 7 + 96 = 103 and barW = 230 - 14 = 216.
        int barX = 7 + (int) (visibleWidth * curScale);
        int barW = ((int) (visibleWidth * barScale)) - (7 * 2);
        cr.draw2DImage(gl, barX, viewRect.top + ICON_H - 14 + 1, barW, 12, 0, 1007, 127, 7);
        cr.draw2DImage(gl, 0, viewRect.top + ICON_H - 14, SCR_BAR_W, 14, 0, 1015, 480, 9);

        int x = viewRect.left - scrollPos + padding;
        int y = viewRect.top - 14;
        for(int i = 0; i < items.size(); i++) {
            if(viewRect.intersects(x, y, x + iconW, y + ICON_H)) {
                // 16 columns of 64 pixels: icon 18 reads from (2*64, 1*64) = (128, 64). PartsList
                // crops an 8-column sheet instead.
                int sx = (items.get(i).iconNo & 15) * ICON_SW;
                int sy = (items.get(i).iconNo / 16) * ICON_SH;
                // the selected icon is drawn raised
                if(selectedItem == i){
                    cr.draw2DImage(gl, x, y-20, iconW, ICON_H, sx, sy, ICON_SW, ICON_SH);
                } else {
                    cr.draw2DImage(gl, x, y, iconW, ICON_H, sx, sy, ICON_SW, ICON_SH);
                }
            }
            x += iconW + (padding*2);
        }
    }
}
