/*
 * An ArrayAdapter for drawer items that shows each item's getTitle instead of the toString text
 * ArrayAdapter uses by default. The root of the resource layout must be a TextView, because every
 * row is cast to one.
 */
package com.valtelin.geotez.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.valtelin.geotez.data.BaseAdapterItem;

import java.util.List;

/**
 * The drawer list: one row of the given layout (a TextView) per item, showing its title.
 */
public class MenuListAdapter extends ArrayAdapter<BaseAdapterItem> {

    public MenuListAdapter(Context context, int resource, List<BaseAdapterItem> items) {
        super(context, resource, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = (TextView) super.getView(position, convertView, parent);
        row.setText(getItem(position).getTitle());
        return row;
    }
}
