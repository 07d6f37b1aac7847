/*
 * Adds drag reordering on top of GridView, for use only with a DragAdapter. A long press in edit
 * mode stores dragPosition and dims the item. While it is set, every touch event is consumed here
 * instead of reaching GridView, until release or cancel ends the drag.
 */
package cn.evnonex.keyu.beans.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

/**
 * The grid of selected channels. In edit mode a long press picks an item up, and dropping it over
 * another item moves it there through the DragAdapter.
 */
public class DragGridView extends GridView {
    private int dragPosition = INVALID_POSITION;

    public DragGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (!((DragAdapter) getAdapter()).isEditor()) {
                    return false;
                }
                dragPosition = position;
                view.setAlpha(0.5f);
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (dragPosition == INVALID_POSITION) {
            return super.onTouchEvent(event);
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            int start = dragPosition;
            dragPosition = INVALID_POSITION;
            // Children are counted from the first visible item: with item 4 at the top, position 6
            // is child 2, and the view is null once scrolled off.
            View picked = getChildAt(start - getFirstVisiblePosition());
            if (picked != null) {
                picked.setAlpha(1f);
            }
            int end = pointToPosition((int) event.getX(), (int) event.getY());
            // A cancel only ends the drag, and a release over empty space or over the item itself
            // leaves the order as it was.
            if (action == MotionEvent.ACTION_UP && end != INVALID_POSITION && end != start) {
                ((DragAdapter) getAdapter()).move(start, end);
            }
        }
        return true;
    }
}
