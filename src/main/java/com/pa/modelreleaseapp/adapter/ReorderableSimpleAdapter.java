/*
 * Wraps SimpleAdapter with a position map so rows can be reordered by dragging without changing
 * the backing list. Every position-based lookup is translated through order before it reaches
 * SimpleAdapter, and moveItem rewrites only that map. notifyDataSetChanged resets the map to
 * identity, so any drag order is lost whenever the data changes.
 */
package com.pa.modelreleaseapp.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;

import com.pa.modelreleaseapp.widgets.DragSortListView;

import java.util.List;
import java.util.Map;

public class ReorderableSimpleAdapter extends SimpleAdapter implements
		ReorderableListAdapter {

	// Array used to reorder list items
	private int[] order;
	private int handleId;
	private List<? extends Map<String, ?>> items;

	public ReorderableSimpleAdapter(Context context,
			List<? extends Map<String, ?>> items, int resource, String[] from,
			int[] to, int handleId) {
		super(context, items, resource, from, to);
		this.handleId = handleId;
		this.items = items;
		resetOrder(items.size());
	}

	/**
	 * Builds an identity mapping; for example, size 3 gives {0,1,2}.
	 */
	private void resetOrder(int size) {
		order = new int[size];
		for (int i = 0; i < size; ++i) {
			order[i] = i;
		}
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return super.getDropDownView(order[position], convertView, parent);
	}

	@Override
	public Object getItem(int position) {
		return super.getItem(order[position]);
	}

	@Override
	public int getItemViewType(int position) {
		return super.getItemViewType(order[position]);
	}

	@Override
	public long getItemId(int position) {
		return super.getItemId(order[position]);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return super.getView(order[position], convertView, parent);
	}

	@Override
	public boolean isEnabled(int position) {
		return super.isEnabled(order[position]);
	}

	@Override
	public void onItemDropped(DragSortListView parent, View view, int position,
			long id) {

	}

	/**
	 * Moves the entry at from to to by shifting the entries between them one slot. For example,
	 * order {0,1,2,3} with from 0 and to 2 becomes {1,2,0,3}. Equal positions leave order
	 * unchanged.
	 */
	@Override
	public void moveItem(DragSortListView parent, View v, int from, int to,
			long id) {
		// backup item at current position
		int item = order[from];
		// shift items up/down as needed
		if (from < to) {
			for (; from < to; ++from) {
				order[from] = order[from + 1];
			}
		} else if (to < from) {
			for (; from > to; --from) {
				order[from] = order[from - 1];
			}
		}
		// put item back in new location
		order[to] = item;
	}

	@Override
	public int getCount() {
		// Counts the live list rather than order, so order has to be resized through
		// notifyDataSetChanged whenever items changes size.
		return items.size();
	}

	@Override
	public void notifyDataSetChanged() {
		// Resets first, so the views the superclass redraws use a map sized to the current list.
		resetOrder(items.size());
		super.notifyDataSetChanged();
	}

	@Override
	public int getHandleId() {
		return handleId;
	}

}
