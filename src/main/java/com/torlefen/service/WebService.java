/*
 * Each Invoke call starts its own thread, posts the arguments as a URL-encoded form to the base
 * URL plus the method name, reads the text of the XML reply's root element and hands it through a
 * Handler to InvokeResult on the thread that built the service. Results and failures share one
 * path: a Bundle whose single key is the method name, or "Error".
 */
package com.torlefen.service;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

/*
 * 功能说明:
 * 	ASP.NET WebService的调用基类, 每个方法在自己的线程内以表单POST调用,
 * 	结果通过Handler交给主线程的InvokeResult处理
 */
public abstract class WebService {

	private String _url;
	private Handler _handler;

	@SuppressLint("HandlerLeak")
	public WebService(String url) {
		_url = url;
		// Made on the creating (main) thread, so InvokeResult runs there.
		_handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Bundle b = msg.getData();
				if (b != null) {
					Set<String> data = b.keySet();
					// Each message from SendMessage carries one key, so InvokeResult runs once per
					// message.
					for (String function : data) {
						InvokeResult(function, b.get(function));
					}
				}
			}
		};
	}

	protected abstract void InvokeResult(String function, Object resultData);

	// 传递一个字符串命令给主线程
	public void SendMessage(String key, String value) {
		Message msg = new Message();
		Bundle b = new Bundle();
		b.putString(key, value);
		msg.setData(b);
		_handler.sendMessage(msg);
	}

	// 传递一个整形命令给主线程
	public void SendMessage(String key, int value) {
		Message msg = new Message();
		Bundle b = new Bundle();
		b.putInt(key, value);
		msg.setData(b);
		_handler.sendMessage(msg);
	}

	/**
	 * Posts the arguments (name, value, name, value…) to url/method on a thread of its own; the
	 * reply's text comes back under the method's name, a failure under "Error".
	 */
	protected void Invoke(final String method, final Object... args) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					StringBuilder form = new StringBuilder();
					// Stepping two at a time with i + 1 < length drops a trailing name without a
					// value; ("prjID", 3, "code", "x y") becomes prjID=3&code=x+y, with only the
					// values encoded.
					for (int i = 0; i + 1 < args.length; i += 2) {
						if (i > 0)
							form.append('&');
						form.append(args[i]).append('=')
								.append(URLEncoder.encode(String.valueOf(args[i + 1]), "UTF-8"));
					}
					HttpURLConnection conn = (HttpURLConnection) new URL(_url + "/" + method).openConnection();
					conn.setDoOutput(true);
					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
					OutputStream os = conn.getOutputStream();
					os.write(form.toString().getBytes("UTF-8"));
					os.close();
					// A non-200 status is thrown so that it reaches the subclass as an "Error"
					// result.
					if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
						throw new IOException(method + ": HTTP " + conn.getResponseCode());
					// The reply is <string xmlns="http://tempuri.org/">TEXT</string>
					String text = DocumentBuilderFactory.newInstance().newDocumentBuilder()
							.parse(conn.getInputStream()).getDocumentElement().getTextContent();
					conn.disconnect();
					SendMessage(method, text);
				} catch (Exception e) {
					SendMessage("Error", e.toString());
				}
			}
		}).start();
	}
}
