/*
 * Runs the home screen: a rotating banner, six buttons that each open another screen, the current
 * project's signing totals and a notice list. onInit builds one MassService, and its InvokeResult
 * callback routes each reply by function name: it fills the signing fields, binds the notice list,
 * or advances the banner. onResume asks for notices and starts a timer that sends banner turns and
 * signing-rate requests through that same service. onPause cancels the timer. The signing label is
 * set once in onInit from regionLists, by matching regionID and prjID.
 */
package com.torlefen.neighbour;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.torlefen.data.DataTypeConv;
import com.torlefen.data.SJson;
import com.torlefen.service.MassService;
import com.torlefen.ui.SJsonAdapter;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends PageActivity {
	/**
	 * Created in onInit and used by onResume and its timer task.
	 */
	MassService massService;
	/**
	 * onResume replaces it with a new Timer each time, because a cancelled Timer cannot schedule
	 * tasks again.
	 */
	Timer timer;
	/**
	 * Stays null until the end of onInit, yet the NoticeList reply dereferences it.
	 */
	SJsonAdapter noticeAd = null;
	@SuppressLint({
			"SetJavaScriptEnabled", "HandlerLeak"
	}) @Override
	protected void onInit(Bundle savedInstanceState) {
		setContentView(R.layout.activity_main);
		SetAdPage(R.id.pager, 0.3f, new int[] {
				R.drawable.banner01, R.drawable.banner02, R.drawable.banner03
		});
		InitButton();

		massService = new MassService(httpUrl + "MobileService/mobile.asmx") {
			
			@Override
			protected void InvokeResult(String function, Object resultData) {
				if (function.equals("GetSigningRate")) {
					String result = resultData.toString();
					String strZcs = "";
					String strYqy = "";
					String strQyl = "";
					if (result.length() > 0) {
						SJson json = new SJson();
						json.Parse(result);
						if (json.getErrorMessage().length() == 0) {
							// Each count adds two household categories. For example, totals of 150
							// and 50 with 40 and 10 signed give zcs 200 and yqy 50, and a rate
							// value of 25.0 before DataTypeConv.ToString formats it.
							int zcs = DataTypeConv.ToInt(json.NameAt("居民总产数").toString()) + DataTypeConv.ToInt(json.NameAt("居非混总产数").toString());
							int yqy = DataTypeConv.ToInt(json.NameAt("居民已签约").toString()) + DataTypeConv.ToInt(json.NameAt("居非混已签约").toString());
							// An empty reply, a parse error or a zero total leaves all three
							// strings empty, which clears the fields; this check also keeps the
							// division off zero.
							if (zcs > 0) {								
								strZcs = Integer.toString(zcs);
								strYqy =  Integer.toString(yqy);
								strQyl = DataTypeConv.ToString(1.0 * yqy * 100 / zcs);
							}
						}
					}
					((TextView) findViewById(R.id.qy_zzs)).setText(strZcs);
					((TextView) findViewById(R.id.qy_qyzs)).setText(strYqy);
					((TextView) findViewById(R.id.qy_qyl)).setText(strQyl);
				}
				else if (function.equals("NoticeList")) {
					String result = resultData.toString();
					if (result.length() > 0) {
						SJson json = new SJson();
						json.Parse(result);
						// Feeds the parsed reply to the single adapter built at the end of onInit,
						// then binds that adapter to the list.
						noticeAd.set(MainActivity.this, json);
						((ListView) findViewById(R.id.noticelist)).setAdapter(noticeAd);
					}
				}
				else {
					// Any other message (e.g. "turnPage") advances the banner pager, wrapping around
					ViewPager mViewPager = (ViewPager) findViewById(R.id.pager);
					if (mViewPager != null) {
						int count = mViewPager.getAdapter().getCount();
						int i = mViewPager.getCurrentItem() + 1;
						// Wraps past the last page: with 3 banners, page 2 moves on to page 0.
						if (i == count) i = 0;
						mViewPager.setCurrentItem(i, true);
					}
				}
			}
		};
		// The outer loop stops at the first region whose ID matches, even if none of its projects
		// match; in that case the label keeps its layout text.
		for (int i = 0 ; i < regionLists.ArrayLength(); i++ ) {
			SJson subSJson = regionLists.get(i);
			if (DataTypeConv.ToInt(subSJson.NameAt("ID").toString()) == regionID) {
				SJson prjList = subSJson.NameAt("项目列表");				
				for (int j = 0; j < prjList.ArrayLength(); j++) {
					SJson prjJson = prjList.get(j);
					if (DataTypeConv.ToInt(prjJson.NameAt("ID").toString()) == prjID) {					
						((TextView) findViewById(R.id.qy_label)).setText(prjJson.NameAt("项目名称").toString() + "签约情况");						
						break;
					}
				}
				break;
			}			
		}
		// Each notice row shows the notice title and its publish date, formatted with an explicit
		// yyyy/MM/dd pattern.
		noticeAd = new SJsonAdapter() {
			@Override
			protected int getInflateID(int id, SJson r) {
				return R.layout.list_notice;
			}

			@Override
			protected String defaultColumn(int id) {
				return "ID";
			}
			
			@Override
			protected void FillContent(int id, View q, ViewGroup gr, SJson r) {
				TextView tv = (TextView)q.findViewById(R.id.notice_title);
				tv.setText(r.NameAt("通知").toString());
				Date pdate = DataTypeConv.ToDateTime(r.NameAt("发布日期").toString());
				tv = (TextView) q.findViewById(R.id.notice_date);
				tv.setText(FormatDate(pdate, "yyyy/MM/dd"));
			}
		};		
	}	
	
	/**
	 * Each click starts its screen with an explicit Intent and leaves this activity on the back
	 * stack.
	 */
	private void InitButton() {
		((Button) findViewById(R.id.btn1)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MainActivity.this, JDDTActivity.class);
				startActivity(intent);
			}
		});
		((Button) findViewById(R.id.btn2)).setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MainActivity.this, ZccxActivity.class);
				startActivity(intent);
			}
		});
		((Button) findViewById(R.id.btn3)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MainActivity.this, GzrypjActivity.class);
				startActivity(intent);
			}
		});
		((Button) findViewById(R.id.btn4)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MainActivity.this, FyxxActivity.class);
				startActivity(intent);
			}
		});
		((Button) findViewById(R.id.btn5)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MainActivity.this, BckcsActivity.class);
				startActivity(intent);
			}
		});
		((Button) findViewById(R.id.btn6)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MainActivity.this, CjwtActivity.class);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Notices are requested once per resume, not on each timer tick.
		massService.NoticeList(prjID);		
		timer = new Timer();
		// Turns the banner page every tick and refreshes the signing rate every 12th tick
		TimerTask task = new TimerTask() {
			// Starts at 0, so the first tick also requests the signing rate, and that tick runs at
			// once.
			int count = 0;
			@Override
			public void run() {				
				massService.SendMessage("turnPage", 1);
				if (count % 12 == 0)
					massService.GetSigningRate(prjID);
				count++;
			}
		};
		// Runs with no initial delay and then every 10 000 ms, so with the 12-tick rule the
		// signing rate refreshes every 120 s.
		timer.schedule(task, 0, 1000 * 10);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops the banner turns and signing requests while paused; onResume builds a fresh timer.
		timer.cancel();
	}
	
	
}
