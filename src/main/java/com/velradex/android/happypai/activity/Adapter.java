/*
 * Backs a list view with strings, one row per element. Each row is inflated from layout_list_css
 * only when no recycled view is given, and its TextView is then set to the element. The list is
 * kept by reference, not copied.
 */
package com.velradex.android.happypai.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velradex.android.happypai.R;

import java.util.List;

/**
 * 分享列表：每行一个字符串，item id 即位置。
 */
public class Adapter extends BaseAdapter {
	private Context context;
	private List<String> list;

	public Adapter(Context context, List<String> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so ids shift when elements are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// attachToRoot is false because the list view attaches the row itself.
			convertView = LayoutInflater.from(context).inflate(R.layout.layout_list_css, parent, false);
		}
		((TextView) convertView.findViewById(R.id.TextView_list_css)).setText(list.get(position));
		return convertView;
	}
}
