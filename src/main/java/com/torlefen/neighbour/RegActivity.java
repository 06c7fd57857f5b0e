/*
 * Registers a user in two steps: the code button checks that the phone number has 11 characters,
 * asks the service for a login code and starts a countdown on that button, and the login button
 * checks name, phone and code lengths before calling Register. All service results and local
 * messages return through the InvokeResult override in onCreate, chosen by function name.
 * "LoginCodeStart" and "SetButtonText" only change the two buttons. Any other name closes the
 * progress dialog, then either stores the registration JSON in the "Setting" preferences and
 * closes the activity, or shows the text as a toast.
 */
package com.torlefen.neighbour;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.torlefen.base.Convert;
import com.torlefen.data.SJson;
import com.torlefen.service.GuestService;

import java.util.Timer;
import java.util.TimerTask;

public class RegActivity extends Activity {

	/**
	 * Service whose SendMessage and request methods all report back to the InvokeResult override
	 * below.
	 */
	GuestService gs;
	Handler handler;
    /**
     * Dialog opened by the login button; null when none is showing, so closing it twice does
     * nothing.
     */
    private ProgressDialog pd = null;
	public String DeviceUniqueId = "";
	/**
	 * Seconds left in the countdown; set by StartDS and decremented by each timer tick.
	 */
	int count = 0;
	/**
	 * Non-null only while a countdown runs; the last tick sets it to null so a later StartDS can
	 * start again.
	 */
	Timer timer = null;
	@SuppressLint("HandlerLeak")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Sent with Register and stored back under "设备号" from the reply.
		DeviceUniqueId = Convert.deviceId(this);
		setContentView(R.layout.activity_reg);

		gs = new GuestService() {
			@Override
			protected void InvokeResult(String function, Object resultData) {
				if(function.equals("LoginCodeStart")){
					// Keeping the code button disabled blocks further code requests until the
					// countdown's empty text re-enables it.
					findViewById(R.id.getIdCode).setEnabled(false);
					((Button) findViewById(R.id.login)).setEnabled(true);
				} else if(function.equals("SetButtonText")){
					String result = (String) resultData;
					Button btn = (Button) findViewById(R.id.getIdCode);
					// The empty text comes from the last countdown tick and restores the label and
					// the button.
					if(resultData == ""){
						btn.setText(R.string.login_hqyzm);
						btn.setEnabled(true);
					}else{
						btn.setText(result);
					}
				} else {
			        // Validation messages from the login button ("Error" or "") land here too, so
			        // a failed check still closes the dialog it opened.
			        if (pd != null) {
			        	pd.cancel();
			        	pd = null;
			        }

			        if(function.equals("Register")){
				        String result = resultData.toString();
					    // A reply starting with '{' is taken as the registered user's JSON; any
					    // other reply is shown as an error text.
					    if(result.length() > 0 && result.charAt(0) == '{'){
					    	Toast toast = Toast.makeText(RegActivity.this, "注册成功!", Toast.LENGTH_LONG);
							toast.show();
							SharedPreferences settings = getSharedPreferences("Setting", MODE_PRIVATE); 
			                SharedPreferences.Editor editor = settings.edit(); //获取编辑器
							SJson json = new SJson();
							json.Parse(result);
			                // Later screens read these keys; SelectActivity builds its lists from
			                // "区域列表".
			                editor.putString("用户名", json.NameAt("用户名").toString());
			                editor.putString("手机号", json.NameAt("手机号").toString());
			                editor.putString("身份证", json.NameAt("身份证").toString());
			                editor.putString("设备号", json.NameAt("设备号").toString());
			                editor.putString("区域列表", json.NameAt("区域列表").toString());
		        			editor.commit(); 
		        			finish();
						} else {
							Toast toast = Toast.makeText(RegActivity.this, resultData.toString(), Toast.LENGTH_LONG);
							toast.show();
						}
				    }else
				    {
				    	Toast toast = Toast.makeText(RegActivity.this, resultData.toString(), Toast.LENGTH_LONG);
						toast.show();
					}
				}
			}
		};
		
		((Button) findViewById(R.id.getIdCode)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The check and request run on a new thread; the outcome reaches the UI only
				// through gs.SendMessage.
				new Thread(new Runnable(){
					public void run() {
						EditText text = (EditText)findViewById(R.id.login_sjh);
						String mobile = text.getText().toString();
				
						// Only the length is checked, so 11 characters of any kind pass.
						if(mobile.length() != 11){
				        	gs.SendMessage("", "手机号码必须是11位!");
						}
						else{
				        	// The code button is disabled before the request is sent, and StartDS
				        	// starts no second countdown for a tap that came before that.
				        	gs.SendMessage("LoginCodeStart", 1);
				        	StartDS();
							gs.LoginCode(mobile);
						}
					}
				}).start();
			}
		});
		((Button) findViewById(R.id.login)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {			
				// The dialog opens before validation; every failing branch below sends a message
				// whose handling closes it.
				pd = ProgressDialog.show(RegActivity.this, "注册", "正在进行注册验证…");
				EditText text = (EditText)findViewById(R.id.login_yhm);
				String userName = text.getText().toString();
				if(userName.length() == 0  ){
		        	gs.SendMessage("Error", "用户名必须填写!");					
				} else if(userName.length() > 30 ){
		        	gs.SendMessage("Error", "用户名应该小于30个字符!");					
				} else {
					text = (EditText)findViewById(R.id.login_sjh);
					String mobile = text.getText().toString();
					if(mobile.length() != 11  ){
			        	gs.SendMessage("", "手机号码必须是11位!");					
					} else {
						text = (EditText)findViewById(R.id.login_rzm);
						String loginCode = text.getText().toString();
						if(loginCode.length() != 6 ){
				        	gs.SendMessage("", "认证码是短信发送的6位数字!");					
						} else {
							text = (EditText)findViewById(R.id.login_sfz);
							String code = text.getText().toString();
							// The value from login_sfz goes to Register as the last argument,
							// after the device ID and user name.
							gs.Register(mobile,loginCode,DeviceUniqueId,userName,code);
						}
					}
				}
			}
		});
	    
	}

	/**
	 * The first tick runs at once and shows "还剩60秒". Later ticks come every second down to "还剩2秒".
	 * The tick that brings count to 0 sends "" and stops the timer, about 59 seconds after the
	 * start. While a countdown runs, another call does nothing.
	 */
	private synchronized void StartDS() {
		if (timer != null)
			return;
		count = 60;
		timer = new Timer();
		
		TimerTask task = new TimerTask() {
	        @Override
	        public void run() {// 此方法在子线程内运行;
	    		String Text = "还剩" + String.valueOf(count) + "秒"; 
	    		count--;
				if(count == 0){
					Text = "";
					// The task, the timer and the reference are all dropped, so no tick follows
					// the one that sends "".
					cancel();
					timer.cancel();
					timer.purge();
					timer = null;

				}
	    		gs.SendMessage("SetButtonText", Text); 
	        }
	     };
	     // No delay, then one tick every 1000 ms.
	     timer.schedule(task, 0, 1000);
	}
}
