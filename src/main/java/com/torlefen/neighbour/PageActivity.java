/*
 * Base activity for the app's pages: it loads the saved settings, sends messages from worker
 * threads to the main thread, draws downloaded images onto views and fills banner pagers. onCreate
 * creates the Handler, reads the device id and settings, then calls the subclass's onInit. Worker
 * threads call SendMessage, and the main-thread Handler passes each bundle key to InvokeResult,
 * which subclasses may extend. The image and banner workers hand their results over through
 * _ViewImages and _AdPages. The "ShowImage" and "ShowADPage" messages then apply those results on
 * the main thread.
 */
package com.torlefen.neighbour;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.torlefen.base.Convert;
import com.torlefen.data.DataTypeConv;
import com.torlefen.data.ImageAdapter;
import com.torlefen.data.SJson;
import com.torlefen.data.SailingImage;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;

import org.apache.http.util.EncodingUtils;

/*
 * 功能说明:
 * 	各页面的基类, 负责读取设置、消息传递、图像和广告页的显示
 * 
 */
public abstract class PageActivity extends Activity {

	/** ============== 本页面使用的关键参数 ============== */
	
	protected String DeviceUniqueId = ""; // 当前设备的唯一参数
	protected int regionID = 0; // 当前所关注区域的ID
	protected int prjID = 0; // 当前所关注小区的ID
	protected String httpUrl = ""; // 服务器地址
	protected String userName = ""; // 用户名
	protected String mobile = ""; // 手机号
	protected String address = ""; // 联系地址
	protected String code = ""; // 身份证号
	protected String cqqkId = ""; // 当前产权情况的ID

	protected SJson regionLists = null; // RegionList字符串的Json格式
	protected SJson prjDetail = null; // 小区详细信息的Json格式

	/**
	 * The order matters: the Handler must exist before onInit so subclasses can send messages from
	 * it, and settings must be loaded first because onInit reads fields such as httpUrl.
	 */
	@Override
	@SuppressLint("HandlerLeak")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		/** 创建自定义的Handler用于接收线程内的调用 **/
		
		_handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Every key in the bundle is dispatched in turn, though SendMessage only ever puts
				// one key in a bundle.
				Bundle b = msg.getData();
				if (b != null) {
					Set<String> data = b.keySet();
					for (String function : data) {
						InvokeResult(function, b.get(function));
					}
				}
			}
		};

		/** 取得当前设备的编号 **/
		
		DeviceUniqueId = Convert.deviceId(this);

		/** 读取用户设置, 服务器地址等 **/
		
		ReloadConfig();

		/** 调用用户的代码 **/
		
		onInit(savedInstanceState);
		
		/** 对返回键进行赋值 **/
		
		ImageButton ib = (ImageButton) findViewById(R.id.back);
		// The back button is looked up after onInit because the subclass sets the content view
		// there; before that findViewById finds nothing.
		if (ib != null) {
			ib.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					PageActivity.this.finish();
				}
			});
		}
	}

	/** ============== 综合的参数读取模块 ============== */
	
	protected void ReloadConfig() {
		/** 读取用户设置, 服务器地址等 **/

		SharedPreferences settings = getSharedPreferences("Setting",
				Context.MODE_PRIVATE);
		// Missing keys fall back to 0 or "", so a fresh install starts with no region, no project
		// and an empty server address.
		regionID = settings.getInt("当前区域", 0);
		prjID = settings.getInt("当前项目", 0);
		httpUrl = settings.getString("服务器地址", "");
		userName = settings.getString("用户名", "");
		mobile = settings.getString("手机号", "");
		code = settings.getString("身份证", "");
		address = settings.getString("联系地址", "");
		cqqkId = settings.getString("产权情况ID", "");

		/** 取得当前的区域列表中项目的详细信息 **/

		regionLists = new SJson();
		// An empty or missing region list parses to a value whose ArrayLength is expected to be 0,
		// so the search below finds nothing and prjID ends as 0.
		regionLists.Parse(settings.getString("区域列表", ""));
		prjDetail = null;
		// Only the first region whose ID matches is searched. If no project matches, prjDetail is
		// left at that region's last project. If the region has no projects, prjDetail stays null.
		for (int i = 0; i < regionLists.ArrayLength(); i++) {
			SJson region = regionLists.get(i);
			if (DataTypeConv.ToInt(region.NameAt("ID").toString()) == regionID) {
				SJson prjs = region.NameAt("项目列表");
				for (int j = 0; j < prjs.ArrayLength(); j++) {
					prjDetail = prjs.get(j);
					if (DataTypeConv.ToInt(prjDetail.NameAt("ID").toString()) == prjID)
						break;
				}
				break;
			}
		}
		// prjID is rewritten from the project actually chosen. With regionID 3 and a stale prjID 9
		// not in region 3, prjID becomes the last project's ID.
		prjID = (prjDetail == null) ? 0 : DataTypeConv.ToInt(prjDetail
				.NameAt("ID").toString());
	}

	/**
	 * Called once from onCreate after the settings are loaded; subclasses set their content view
	 * here.
	 */
	protected abstract void onInit(Bundle savedInstanceState);

	/** ============== Messages传递模块 ============== */

	// 通过Handler把线程内的消息转到主线程的InvokeResult处理
	private Handler _handler = null;

	/**
	 * Returns true when the name was handled here and false otherwise, so an override can try its
	 * own names first and then fall back to this one.
	 */
	protected boolean InvokeResult(String function, Object resultData) {
		if (function.equals("ShowImage")) {
			ShowImage(this);
			return true;
		} else if (function.equals("ShowADPage")) {
			int id = (Integer) resultData;
			ViewPager mViewPager = (ViewPager) findViewById(id);
			ViewGroup.LayoutParams lp = mViewPager.getLayoutParams();
			// The pager is stretched to the full display width before the page heights are derived
			// from that width.
			lp.width = getWindowManager().getDefaultDisplay().getWidth();
			ImageAdapter mImageAdapter = new ImageAdapter(this);
			ArrayList<ADPage> pages = _AdPages;
			for (int i = 0; i < pages.size(); i++) {
				ADPage ap = pages.get(i);
				// Height keeps each image's aspect ratio at full screen width, e.g. width 720 with
				// a 360x180 image gives 360; the tallest page wins. SetAdPage adds no drawable
				// with a minimum width of 0.
				int h = lp.width * ap.draw.getMinimumHeight()
						/ ap.draw.getMinimumWidth();
				// lp.height keeps its layout value unless a page needs more, so it is only ever
				// raised.
				if (h > lp.height)
					lp.height = h;
				mImageAdapter.AddImage(ap.draw, ap.href);
			}
			mViewPager.setLayoutParams(lp);
			mViewPager.setAdapter(mImageAdapter);
			return true;
		} else if (function.equals("turnPage")) {
			int id = (Integer) resultData;
			ViewPager mViewPager = (ViewPager) findViewById(id);
			if (mViewPager != null && mViewPager.getAdapter() != null) {
				int count = mViewPager.getAdapter().getCount();
				// Advances one page and wraps: with 3 pages and page 2 showing, page becomes 3,
				// equals count, and goes back to 0.
				int page = mViewPager.getCurrentItem() + 1;
				if (page == count)
					page = 0;
				mViewPager.setCurrentItem(page, true);
			}
			return true;
		} else {
			return false;
		}
	}

	// 传递一个字符串命令给用户线程
	public void SendMessage(String key, String value) {
		// _handler is only assigned in onCreate, so this must not be called before it.
		Message msg = new Message();
		Bundle b = new Bundle();
		b.putString(key, value);
		msg.setData(b);
		_handler.sendMessage(msg);
	}

	// 传递一个整形命令给用户线程
	public void SendMessage(String key, int value) {
		Message msg = new Message();
		Bundle b = new Bundle();
		b.putInt(key, value);
		msg.setData(b);
		_handler.sendMessage(msg);
	}

	public String readFile(String FileName) {
		String result = "";
		try (FileInputStream inStream = this.openFileInput(FileName)) {
			// The buffer is sized from available() and filled by one read. A missing file or an IO
			// error leaves the result as "".
			byte[] buffer = new byte[inStream.available()];
			inStream.read(buffer);
			result = EncodingUtils.getString(buffer, "UTF-8");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Overwrites the file; returns false when the save failed.
	 */
	public boolean saveFile(String FileName, String value) {
		try (FileOutputStream fos = this.openFileOutput(FileName,
					Context.MODE_PRIVATE)) {
			// openFileOutput in MODE_PRIVATE replaces any earlier contents of the file.
			fos.write(value.getBytes("UTF-8"));
			fos.flush();
			return true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	/** ============== 格式化日期模块 ============== */

	protected String FormatDate(Date value) {
		return FormatDate(value, "yyyy/MM/dd HH:mm");
	}

	protected String FormatDate(Date value, String defFormat) {
		String format;
		Date now = new Date();
		// A difference of 0, 1, 2, -1 or -2 days gets a relative day word plus hour and minute;
		// any other difference uses defFormat.
		long days = DataTypeConv.DateDiff(DataTypeConv.DatePart.Day, value, now);
		switch ((int) days) {
		case 0:
			format = "今日 HH:mm";
			break;
		case 1:
			format = "昨天 HH:mm";
			break;
		case 2:
			format = "前天 HH:mm";
			break;
		case -1:
			format = "明日 HH:mm";
			break;
		case -2:
			format = "后日 HH:mm";
			break;
		default:
			format = defFormat;
		}
		return DataTypeConv.ToString(value, format);
	}

	protected SailingImage ImageDetail(String value) {
		SailingImage image = new SailingImage();
		// Expects "name,url,md5,length", e.g. "a.jpg,u,abc,1024". Missing trailing fields keep the
		// SailingImage defaults, and a length that does not parse becomes -1.
		String[] vals = value.split(",");
		if (vals.length > 0) {
			image.originFileName = vals[0];
		}
		if (vals.length > 1) {
			image.url = vals[1];
		}
		if (vals.length > 2) {
			image.md5 = vals[2];
		}
		if (vals.length > 3) {
			image.length = DataTypeConv.ToInt(vals[3], -1);
		}
		return image;
	}

	/** ============== HTML标签模块 ============== */

	// 设置文字，并将短标记[h1][h2]等转化为HTML标记
	public void setText(TextView text, String formatStr) {
		// Spaces become &nbsp; before the tags are inserted, so the HTML tags added below keep
		// their own spaces. [h3] is dropped, giving normal size text.
		formatStr = formatStr.replace(" ", "&nbsp;");
		formatStr = formatStr.replace("[h1]", "<big><big>");
		formatStr = formatStr.replace("[/h1]", "</big></big>");
		formatStr = formatStr.replace("[h2]", "<big>");
		formatStr = formatStr.replace("[/h2]", "</big>");
		formatStr = formatStr.replace("[h3]", "");
		formatStr = formatStr.replace("[/h3]", "");
		formatStr = formatStr.replace("[h4]", "<small>");
		formatStr = formatStr.replace("[/h4]", "</small>");
		formatStr = formatStr.replace("[p]", "<p>");
		formatStr = formatStr.replace("[/p]", "</p>");
		formatStr = formatStr.replace("[i]", "<i>");
		formatStr = formatStr.replace("[/i]", "</i>");
		formatStr = formatStr.replace("[b]", "<b>");
		formatStr = formatStr.replace("[/b]", "</b>");
		formatStr = formatStr.replace("[center]", "<center>");
		formatStr = formatStr.replace("[/center]", "</center>");
		formatStr = formatStr.replace("[u]", "<u>");
		formatStr = formatStr.replace("[/u]", "</u>");
		// Newlines are turned into breaks last, because Html.fromHtml would otherwise collapse
		// them into spaces.
		formatStr = formatStr.replace("\n", "<br />");
		text.setText(Html.fromHtml(formatStr));
	}

	/** ============== Html的图像绘制模块 ============== */

	// 刷新和自动压缩图像
	public void AddRefushImage(final View view, final String md5, int autofit,
			int maxWidth) {
		// A negative maxWidth is taken from the view now, on the calling thread, so the view
		// should already be laid out; 0 is passed through as it is.
		if (maxWidth < 0)
			maxWidth = view.getWidth(); // 未指定宽度时使用控件当前的宽度

		final int fwidth = maxWidth;
		final int fheight = 0;
		new Thread(new Runnable() {
			@Override
			public void run() {
				Bitmap bmp = null;
				try {
					// Any download exception is swallowed and leaves bmp null, so nothing is
					// queued and the view is left unchanged.
					bmp = Convert.BitMapFromWeb(PageActivity.this, httpUrl
							+ "download.axd?md5=" + md5, md5, fwidth, fheight);
				} catch (Exception e) {
				}
				if (bmp != null) {
					// The list is touched from both the worker threads and the main thread, so
					// the search and the add below hold its lock.
					synchronized (_ViewImages) {
						int i = 0;
						for (; i < _ViewImages.size(); i++) {
							SetImage si = _ViewImages.get(i);
							if (si.view == view) {
								si.bmp = bmp;
								break;
							}
						}
						// A new entry is queued and drawn only when no entry for this view exists
						// yet; otherwise the pending entry's bitmap is just replaced.
						if (i == _ViewImages.size()) {
							SetImage si = new SetImage(view, bmp, autofit, fwidth,
									fheight);
							_ViewImages.add(si);
							SendMessage("ShowImage", 1);
						}
					}
				}
			}
		}).start();
	}

	// 等待绘制到界面上的图像队列
	protected List<SetImage> _ViewImages = Collections.synchronizedList(new ArrayList<SetImage>());
	/**
	 * An entry waiting in _ViewImages. fit chooses how the view is resized in ShowImage, and width
	 * or height above 0 overrides the view's own size.
	 */
	protected class SetImage {
		public View view;
		public Bitmap bmp;
		public int fit;
		public int width;
		public int height;
		public SetImage(View _view, Bitmap _bmp, int _fit, int _width, int _height) {
			view = _view;
			bmp = _bmp;
			fit = _fit;
			width = _width;
			height = _height;
		}
	}

	// 更新多个图像绘制到界面上
	@SuppressLint("NewApi")
	public void ShowImage(Context context) {
		// Drains the whole queue on the main thread. Entries added while it runs are taken in the
		// same pass.
		while (_ViewImages.size() > 0) {
			SetImage si = _ViewImages.remove(0);
			if (si.bmp == null)
				si.view.setVisibility(View.INVISIBLE);
			else {
				// Views that are not measured yet (width 0) or entries with fit 0 keep their
				// layout size and just get the bitmap as background.
				if (si.fit > 0 && si.view.getWidth() > 0) {
					int w = si.bmp.getWidth();
					int h = si.bmp.getHeight();
					ViewGroup.LayoutParams lp = si.view.getLayoutParams();
					// With fit 1 the width is fixed and the height follows the ratio: a 400x200
					// bitmap with width 300 gives height 150. Any other positive fit fixes the
					// height and derives the width.
					if (si.fit == 1) {
						lp.width = (si.width > 0) ? si.width : si.view.getWidth();
						lp.height = lp.width * h / w;
					} else {
						lp.height = (si.height > 0) ? si.height : si.view.getHeight();
						lp.width = lp.height * w / h;
					}
					si.view.setLayoutParams(lp);
				}
				si.view.setBackground(new BitmapDrawable(
						context.getResources(), si.bmp));
			}
		}
	}

	/** ============== 浮动广告页的绘制模块 ============== */

	protected volatile ArrayList<ADPage> _AdPages = new ArrayList<ADPage>();

	protected class ADPage {
		public Drawable draw;
		public String href;
		public ADPage(Drawable _draw, String _href) {
			draw = _draw;
			href = _href;
		}
	}

	// 设置新的广告Page和资源文件
	protected void SetAdPage(final int id, final SJson adJson) {
		// The list is cleared on the calling thread; the worker fills a list of its own and hands
		// it over whole, and it is shown only after "ShowADPage" arrives.
		_AdPages.clear();
		try {
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Index table for built-in banners; a number in the image field selects one of
					// these six by position.
					int[] adImgs = { R.drawable.banner01,
										R.drawable.banner02,
										R.drawable.banner03,
										R.drawable.topimg01,
										R.drawable.topimg02,
										R.drawable.topimg03 };
					Resources res = getResources();
					ArrayList<ADPage> pages = new ArrayList<ADPage>();
					// Each entry gives an image field and a link field. All downloads and resource
					// loads run on this worker thread, off the main thread.
					for (int i = 0; i < adJson.ArrayLength(); i++) {
						SJson imgJson = adJson.get(i);
						String md5 = imgJson.NameAt("图像").toString();
						String href = imgJson.NameAt("链接").toString();
						if (href == null)
							href = "";
						Drawable dr = null;
						// A value that parses as a number picks a built-in banner by index;
						// anything else is treated as an md5 and downloaded. Numbers past the
						// table and failed downloads are skipped.
						int imgIndex = DataTypeConv.ToInt(md5, -1);
						if (imgIndex < 0) {
							Bitmap bmp = Convert.BitMapFromWeb(
									PageActivity.this, httpUrl
											+ "download.axd?md5=" + md5, md5, 0,
									0);
							if (bmp != null)
								dr = new BitmapDrawable(res, bmp);
						} else if (imgIndex < adImgs.length) {
							dr = res.getDrawable(adImgs[imgIndex]);
						}
						if (dr != null) {
							pages.add(new ADPage(dr, href));
						}
					}
					// If nothing could be loaded, including an empty adJson, all six built-in
					// images are shown with empty links.
					if (pages.size() == 0) {
						for (int i = 0; i < adImgs.length; i++) {
							Drawable dr = res.getDrawable(adImgs[i]);
							pages.add(new ADPage(dr, ""));
						}
					}
					_AdPages = pages;
					SendMessage("ShowADPage", id);
				}
			}).start();
		} catch (Exception e) {
		}
	}

	// 按指定的宽高比例设置广告页的高度并加载资源图像
	protected void SetAdPage(int id, float whScale, int[] images) {
		ViewPager mViewPager = (ViewPager) findViewById(id);
		ViewGroup.LayoutParams lp = mViewPager.getLayoutParams();
		// The height is the display width times whScale, e.g. 720 * 0.5 rounds to 360. The images
		// get no links.
		int width = getWindowManager().getDefaultDisplay().getWidth();
		lp.height = Math.round(width * whScale);
		mViewPager.setLayoutParams(lp);

		ImageAdapter mImageAdapter = new ImageAdapter(this);
		Resources res =  getResources();
		for (int i = 0; i < images.length; i++) {
			mImageAdapter.AddImage(res.getDrawable(images[i]));
		}
		mViewPager.setAdapter(mImageAdapter);
	}
}
