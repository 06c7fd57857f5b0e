/*
 * Fills the screen from the user's stored name, mobile and ID number, checks a new ID number's
 * length on save, and asks the project server for the matching household; the reply is written to
 * the private "Setting" preferences and reported in a toast.
 */
package com.torlefen.neighbour;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.torlefen.data.SJson;
import com.torlefen.service.MassService;

/**
 * 用户中心: shows the user's name and mobile and takes the ID number, which finds the user's
 * household (产权情况) in the current project.
 */
public class YhzxActivity extends PageActivity {
	MassService ms = null;

	@Override
	protected void onInit(Bundle savedInstanceState) {
		setContentView(R.layout.activity_yhzx);
		((TextView) findViewById(R.id.user_name)).setText(userName);
		((TextView) findViewById(R.id.user_mobile)).setText(mobile);
		((EditText) findViewById(R.id.user_code)).setText(code);

		ms = new MassService(httpUrl + "MobileService/mobile.asmx") {
			@Override
			protected void InvokeResult(String function, Object resultData) {
				// Every reply lands here, including an "Error" one from a failed call, which skips
				// the branch below and only shows its text.
				String result = resultData.toString();
				if (function.equals("GetCqqk")) {
					SharedPreferences.Editor editor = getSharedPreferences("Setting", MODE_PRIVATE).edit();
					// The ID number is saved whatever the server answers.
					editor.putString("身份证", code);
					// Any reply other than a JSON object means the ID number holds no household here.
					if (result.length() > 0 && result.charAt(0) == '{') {
						SJson json = new SJson();
						json.Parse(result);
						editor.putString("产权情况ID", json.NameAt("产权情况ID").toString());
						editor.putString("联系地址", json.NameAt("联系地址").toString());
						result = "保存成功!";
					} else {
						// Clearing the household ID keeps a previous one from outliving a changed
						// ID number.
						editor.putString("产权情况ID", "");
						result = "本项目中没有该身份证号的被征收户!";
					}
					editor.commit();
				}
				Toast.makeText(YhzxActivity.this, result, Toast.LENGTH_LONG).show();
			}
		};

		findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String value = ((EditText) findViewById(R.id.user_code)).getText().toString();
				if (value.length() != 15 && value.length() != 18) {
					Toast.makeText(YhzxActivity.this, "身份证号码必须是15位或18位!", Toast.LENGTH_LONG).show();
					return;
				}
				// code is updated before the call so the reply handler saves the number that was
				// sent.
				code = value;
				ms.GetCqqk(prjID, code);
			}
		});
	}
}
