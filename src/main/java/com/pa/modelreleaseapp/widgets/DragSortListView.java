/*
 * Reorders list rows by a drag that starts on a row's handle. onInterceptTouchEvent claims a down
 * event on a handle and records that row in dragFrom. onTouchEvent then consumes the gesture until
 * up, where it picks the drop row and calls the adapter, or until cancel; endDrag resets dragFrom.
 * Only setDragNDropAdapter enables dragging: with a plain setAdapter, adapter stays null and the
 * list behaves as an ordinary ListView.
 */
package com.pa.modelreleaseapp.widgets;

import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.pa.modelreleaseapp.adapter.ReorderableListAdapter;

/**
 * A ListView whose rows are dragged by their handle (the view with the adapter's handle id): a
 * row pressed on its handle follows the finger, and on release the adapter is told to move it
 * from where it was to where it was dropped.
 */
public class DragSortListView extends ListView {

    public interface DragListener {
        void onItemDropped(DragSortListView parent, View view, int position, long id);

        void moveItem(DragSortListView parent, View view, int from, int to, long id);
    }

    private ReorderableListAdapter adapter;
    private int dragFrom = INVALID_POSITION;

    public DragSortListView(Context context) {
        super(context);
    }

    public void setDragNDropAdapter(ReorderableListAdapter adapter) {
        this.adapter = adapter;
        setAdapter(adapter);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && adapter != null) {
            int position = pointToPosition((int) event.getX(), (int) event.getY());
            // Subtracting the first visible position turns the adapter position into a child
            // index, since only visible rows exist as children.
            if (position != INVALID_POSITION && isOnHandle(getChildAt(position - getFirstVisiblePosition()), event)) {
                dragFrom = position;
                getChildAt(position - getFirstVisiblePosition()).setPressed(true);
                return true;
            }
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (dragFrom == INVALID_POSITION) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_UP:
                int dropAt = pointToPosition((int) event.getX(), (int) event.getY());
                if (dropAt == INVALID_POSITION) {
                    // Released outside any row: above the list drops at the first item, anywhere
                    // else at the last; with 10 items a release below the rows gives 9.
                    dropAt = event.getY() < 0 ? 0 : getCount() - 1;
                }
                View view = getChildAt(dragFrom - getFirstVisiblePosition());
                long id = adapter.getItemId(dragFrom);
                // moveItem is skipped when the row is dropped where it started, but onItemDropped
                // is reported either way.
                if (dropAt != dragFrom) {
                    adapter.moveItem(this, view, dragFrom, dropAt, id);
                }
                adapter.onItemDropped(this, view, dropAt, id);
                endDrag();
                break;
            case MotionEvent.ACTION_CANCEL:
                endDrag();
                break;
        }
        // Every event of an active drag is consumed, so the list's own scrolling and clicking get
        // none of them.
        return true;
    }

    private void endDrag() {
        dragFrom = INVALID_POSITION;
        invalidateViews();
    }

    private boolean isOnHandle(View row, MotionEvent event) {
        View handle = row == null ? null : row.findViewById(adapter.getHandleId());
        if (handle == null) {
            return false;
        }
        // The handle's bounds in the row, then in this list.
        Rect bounds = new Rect(0, 0, handle.getWidth(), handle.getHeight());
        // Walks up from the handle to its row, adding each view's offset within its parent; a
        // handle at (8,4) inside a child at (40,0) of a row at top 120 ends at (48,124).
        for (View view = handle; view != row; view = (View) view.getParent()) {
            bounds.offset(view.getLeft(), view.getTop());
        }
        bounds.offset(row.getLeft(), row.getTop());
        return bounds.contains((int) event.getX(), (int) event.getY());
    }
}
