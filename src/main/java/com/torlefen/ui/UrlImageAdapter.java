/*
 * Shows a pager of images downloaded from a web server by md5. ParseNetFile and AddUrlImage fill
 * the image list. instantiateItem adds one page per image and starts a thread to fetch its bitmap.
 * Each thread queues its result in the shared ViewImages list and signals the handler. The handler
 * drains that list on the adapter's creating thread, hiding pages that got no bitmap and passing
 * the rest to the subclass's showImage.
 */
package com.torlefen.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torlefen.base.Convert;
import com.torlefen.data.SailingImage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

abstract public class UrlImageAdapter extends PagerAdapter {
	Context context = null;
	protected ArrayList<SailingImage> images = new ArrayList<SailingImage>();
	// Filled by the loader threads and drained on the UI thread, so each call is synchronized.
	List<SetImage> ViewImages = Collections.synchronizedList(new ArrayList<SetImage>());
	protected String httpUrl = "";

	Handler handler = null;

	public UrlImageAdapter(Context _context, String HttpUrl) {
		context = _context;
		httpUrl = HttpUrl;
		// Built without a looper argument, the handler runs on the constructing thread, which
		// needs a looper. One message drains every queued result, so it can cover several finished
		// downloads.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				while (ViewImages.size() > 0) {
					SetImage si = ViewImages.remove(0);
					if (si.bmp == null) {
						si.view.setVisibility(View.INVISIBLE);
					} else {
						showImage(si);
					}
				}
			}
		};
	}

	public void ParseNetFile(String files) {
		// Entries are separated by semicolons, and only entries that SailingImage.parse accepts
		// are kept.
		String[] fs = files.split(";");
		for (int i = 0; i < fs.length; i++) {
			SailingImage si = new SailingImage();
			if (si.parse(fs[i]))
				images.add(si);
		}
	}

	public void AddUrlImage(String imgStr) {
		SailingImage si = new SailingImage();
		// Unlike ParseNetFile, the parse result is ignored and the image is added either way.
		si.parse(imgStr);
		images.add(si);
	}

	@Override
	public int getCount() {
		return images.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	protected abstract int getInflateID(int position, SailingImage si);

	@SuppressLint("NewApi")
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		final SailingImage image = images.get(position);
		final int inflateID = getInflateID(position, image);
		View view;
		// A layout ID of 0 yields a blank plain View instead of an inflated layout.
		if (inflateID == 0)
			view = new View(context);
		else {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(inflateID, null);
		}
		view.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		container.addView(view);
		final String md5 = image.md5;

		final View img = view;
		// Load the bitmap off the UI thread; the handler applies it afterwards.
		new Thread(new Runnable() {
			public void run() {
				try {
					// The view's current width is passed as both size arguments to
					// Convert.BitMapFromWeb.
					int width = img.getWidth();
					ViewImages.add(new SetImage(img, Convert.BitMapFromWeb(
							context, httpUrl + "download.axd?md5=" + md5, md5,
							width, width)));
				} catch (Exception e) {
					// Any failure queues a null bitmap, which the handler turns into a hidden
					// page.
					ViewImages.add(new SetImage(img, null));
				}
				handler.sendEmptyMessage(0);
			}
		}).start();

		return view;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewGroup) container).removeView((View) object);

	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
		super.destroyItem(container, position, object);
	}

	abstract protected void showImage(SetImage si);

	/**
	 * Pairs a page view with its loaded bitmap, where null marks a failed load.
	 */
	protected class SetImage {
		public View view;
		public Bitmap bmp;

		public SetImage(View _view, Bitmap _bmp) {
			view = _view;
			bmp = _bmp;
		}
	}
}
