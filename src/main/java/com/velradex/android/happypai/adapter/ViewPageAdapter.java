/*
 * Pages a fixed list of views in a ViewPager, casting the container to ViewPager. Each page's key
 * object is its view, so isViewFromObject is an identity check. A view is added on instantiate and
 * removed on destroy, looked up by position.
 */
package com.velradex.android.happypai.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.List;

/**
 * 引导页的 ViewPager 适配器，每页一个 View。
 */
public class ViewPageAdapter extends PagerAdapter {
	private List<View> views;

	public ViewPageAdapter(List<View> views) {
		this.views = views;
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(View container, int position) {
		((ViewPager) container).addView(views.get(position), 0);
		return views.get(position);
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView(views.get(position));
	}
}
