/*
 * Base for a drag-to-reorder list adapter: subclasses reorder data in onDataModelMove, and copy
 * views are off by default.
 */
package com.norvilia.newapplication;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

abstract public class DragAdapter extends BaseAdapter {
	abstract public void onDataModelMove(int oldPosition, int newPosition);

	public View copyView(int position, View view, ViewGroup parent) {
		return null;
	}

	public boolean isUseCopyView() {
		return false;
	}
	
}
