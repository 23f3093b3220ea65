/*
 * Stand-in for daimajia AndroidSwipeLayout (not the real library): a list adapter whose rows are
 * made by generateView and filled by fillValues; in Single mode opening a row closes the others.
 */
package com.daimajia.swipe.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.daimajia.swipe.util.Attributes;

public abstract class BaseSwipeAdapter extends BaseAdapter {

    private Attributes.Mode mode = Attributes.Mode.Single;

    public abstract int getSwipeLayoutResourceId(int position);

    public abstract View generateView(int position, ViewGroup parent);

    public abstract void fillValues(int position, View convertView);

    public void setMode(Attributes.Mode mode) {
        this.mode = mode;
    }

    public Attributes.Mode getMode() {
        return mode;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            v = generateView(position, parent);
        }
        fillValues(position, v);
        return v;
    }
}
