/*
 * A list adapter that also receives DragSortListView drag events and names the view id of each
 * row's drag handle.
 */
package com.pa.modelreleaseapp.adapter;

import android.widget.ListAdapter;

import com.pa.modelreleaseapp.widgets.DragSortListView;

public interface ReorderableListAdapter extends ListAdapter, DragSortListView.DragListener {
	public int getHandleId();
}
