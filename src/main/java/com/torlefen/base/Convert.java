/*
 * Small static helpers that read the device's Android ID, test for an active network connection,
 * turn density-independent pixels into pixels, and fetch a web image into the cache directory
 * before decoding and optionally scaling it.
 */
package com.torlefen.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

/**
 * 设备、网络、尺寸和网络图像的转换工具
 */
public class Convert {

	// 当前设备的唯一编号
	public static String deviceId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static boolean isNetConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// getActiveNetworkInfo is null when no network is active, which counts as not connected.
		return info != null && info.isConnected();
	}

	public static int dip2px(Context context, float dpValue) {
		// Adding 0.5 before the cast rounds to nearest: 11dp at density 1.5 gives 16.5 + 0.5 = 17.
		return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * Downloads the image once into the cache under its md5 and decodes it from there. width > 0
	 * with height 0 keeps the ratio, 0 and 0 keep the size. Any failure gives null.
	 */
	public static Bitmap BitMapFromWeb(Context context, String url, String md5, int width, int height) {
		try {
			File file = new File(context.getCacheDir(), md5);
			if (!file.exists()) {
				// Bytes go to a .tmp file and are renamed only after the whole body is written, so
				// a download that throws leaves nothing under the md5 name and the next call tries
				// again.
				File tmp = new File(context.getCacheDir(), md5 + ".tmp");
				InputStream in = new URL(url).openStream();
				FileOutputStream out = new FileOutputStream(tmp);
				byte[] buffer = new byte[8192];
				for (int n; (n = in.read(buffer)) > 0;)
					out.write(buffer, 0, n);
				out.close();
				in.close();
				tmp.renameTo(file);
			}
			Bitmap bmp = BitmapFactory.decodeFile(file.getPath());
			if (bmp == null || width <= 0)
				return bmp;
			if (height <= 0)
				height = bmp.getHeight() * width / bmp.getWidth();
			return Bitmap.createScaledBitmap(bmp, width, height, true);
		} catch (Exception e) {
			return null;
		}
	}
}
