/*
 * Checks for, downloads and installs a newer build of the app from the update folder on the
 * service URL. checkUpdate compares the text file's first line with the installed versionCode,
 * downloadPackage streams the package into the app's files directory on its own thread, and update
 * hands that file to the installer, so it belongs after a successful download. Every callback goes
 * through the Handler, so it runs on the thread that created the manager.
 */
package com.torlefen.update;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;

import com.torlefen.neighbour.BuildConfig;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 应用的更新: update/<appName>.txt 的第一行是最新的versionCode, 其余是更新说明;
 * update/<appName>.apk 是安装包
 */
public class UpdateManager {

	public interface UpdateCallback {
		void downloadProgressChanged(int percent);

		void downloadCompleted(Boolean sucess, CharSequence errorMsg);

		void downloadCanceled();

		void checkUpdateCompleted(Boolean hasUpdate, CharSequence updateInfo);
	}

	private Context context;
	private String appName;
	private UpdateCallback callback;
	private Handler handler = new Handler(); // 回调在创建者(主)线程上执行
	private File apkFile;

	public UpdateManager(Context context, String appName, UpdateCallback callback) {
		this.context = context;
		this.appName = appName;
		this.callback = callback;
		// The package path depends only on appName, so each download overwrites the last one.
		apkFile = new File(context.getFilesDir(), appName + ".apk");
	}

	/**
	 * Runs off the main thread; a check that fails counts as no update.
	 */
	public boolean checkUpdate() {
		boolean hasUpdate = false;
		StringBuilder info = new StringBuilder();
		try {
			InputStream in = new URL(BuildConfig.SERVICE_URL + "update/" + appName + ".txt").openStream();
			BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
			// An empty file makes readLine return null and trim throw, which the catch turns into
			// no update, as it does a non-numeric line.
			int newest = Integer.parseInt(reader.readLine().trim());
			for (String line; (line = reader.readLine()) != null;)
				info.append(line).append('\n');
			reader.close();
			int installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
			hasUpdate = newest > installed;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Final copies let the posted Runnable read the outcome; the callback and the return value
		// give the same answer.
		final boolean result = hasUpdate;
		final String text = info.toString().trim();
		handler.post(new Runnable() {
			@Override
			public void run() {
				callback.checkUpdateCompleted(result, text);
			}
		});
		return hasUpdate;
	}

	public void downloadPackage() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(BuildConfig.SERVICE_URL + "update/"
							+ appName + ".apk").openConnection();
					// getContentLength is -1 when the length is unknown, and then no progress is
					// reported.
					int length = conn.getContentLength();
					InputStream in = conn.getInputStream();
					FileOutputStream out = new FileOutputStream(apkFile);
					byte[] buffer = new byte[8192];
					int count = 0;
					for (int n; (n = in.read(buffer)) > 0;) {
						out.write(buffer, 0, n);
						count += n;
						if (length > 0)
							progress(count * 100 / length);
					}
					out.close();
					in.close();
					apkFile.setReadable(true, false); // the installer reads it from the app's files
					completed(true, null);
				} catch (Exception e) {
					// The exception text goes to downloadCompleted as the error message.
					completed(false, e.toString());
				}
			}
		}).start();
	}

	private void progress(final int percent) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				callback.downloadProgressChanged(percent);
			}
		});
	}

	private void completed(final boolean sucess, final CharSequence errorMsg) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				callback.downloadCompleted(sucess, errorMsg);
			}
		});
	}

	// 启动安装程序
	public void update() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
