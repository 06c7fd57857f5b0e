/*
 * Keeps caller-made page views and their tab titles in parallel lists and hands the same View
 * objects to the pager, leaving subclasses to fill each page through SetViewContent, which
 * SetAllContent calls for every page in order.
 */
package com.torlefen.data;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Pager adapter of views with titles (for the tab strip); SetViewContent fills a page.
 */
public abstract class SPagerAdapter extends PagerAdapter {
	ArrayList<String> titles = new ArrayList<String>();
	ArrayList<View> views = new ArrayList<View>();

	public void AddView(String title, View view) {
		titles.add(title);
		views.add(view);
	}

	public abstract void SetViewContent(int position, String title, View view);

	// 重新填充所有页面
	public void SetAllContent() {
		for (int i = 0; i < views.size(); i++)
			SetViewContent(i, titles.get(i), views.get(i));
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return titles.get(position);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = views.get(position);
		// The stored view is attached as it is, not rebuilt, so its content survives paging away
		// and back.
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
