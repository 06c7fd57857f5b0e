/*
 * Feeds a ViewPager from two parallel lists, building a fresh FIT_XY ImageView for each page as it
 * is shown and wiring a tap to open the page's link with an ACTION_VIEW intent.
 */
package com.torlefen.data;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * Pager adapter of images, one ImageView a page; a page with a link opens it when tapped.
 */
public class ImageAdapter extends PagerAdapter {
	Context context;
	ArrayList<Drawable> images = new ArrayList<Drawable>();
	/**
	 * Holds one link per image at the same index; an empty string means the page has no link.
	 */
	ArrayList<String> hrefs = new ArrayList<String>();

	public ImageAdapter(Context _context) {
		context = _context;
	}

	public void AddImage(Drawable draw) {
		AddImage(draw, "");
	}

	public void AddImage(Drawable draw, String href) {
		images.add(draw);
		hrefs.add(href);
	}

	@Override
	public int getCount() {
		return images.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The object handed back by instantiateItem is the ImageView itself, so identity is the
		// match.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView view = new ImageView(context);
		view.setScaleType(ImageView.ScaleType.FIT_XY);
		view.setImageDrawable(images.get(position));
		final String href = hrefs.get(position);
		// Null or empty links get no click listener, so such pages ignore taps.
		if (href != null && href.length() > 0) {
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(href)));
				}
			});
		}
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
