/*
 * Login screen that runs a device-based login and sends the user to the next screen. onCreate
 * warns when there is no network, builds the GuestService result handler and the update manager.
 * Each onResume starts the notice service and, on a background thread, checks for an app update;
 * login runs only when none is found. A JSON login reply is saved to the "Setting" preferences,
 * and the handler opens selection or the main screen depending on the stored and returned region
 * and project. Any other reply opens registration. The update callback drives a progress dialog,
 * install, retry and closing the screen.
 */
package com.torlefen.neighbour;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.torlefen.base.Convert;
import com.torlefen.data.DataTypeConv;
import com.torlefen.data.SJson;
import com.torlefen.service.GuestService;
import com.torlefen.ui.DialogHelper;
import com.torlefen.update.UpdateManager;

public class LoginActivity extends Activity {
    GuestService gs;
    String DeviceUniqueId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // The device id is the only login credential sent, and it is also used to register the
        // chosen project.
        DeviceUniqueId = Convert.deviceId(this);
        // This only shows a dialog whose button closes the screen; setup and the login attempt in
        // onResume still go ahead.
        if (!Convert.isNetConnected(this)) {
            new AlertDialog.Builder(this).setTitle("错误").setMessage("网络没有连接，请先连接网络后再使用！")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }).show();
        }
        gs = new GuestService() {
            @Override
            protected void InvokeResult(String function, Object resultData) {
                if (function.equals("Login")) {
                    Intent intent = new Intent();
                    String result = (String) resultData;
                    // Only a reply starting with '{' is read as account data. An empty reply or
                    // any other text goes to registration.
                    if (result.length() > 0 && result.charAt(0) == '{') {
                        SJson json = new SJson();
                        json.Parse(result);
                        SJson regionJson = json.NameAt("区域列表");
                        String regionList = regionJson.toString();
                        SharedPreferences settings = getSharedPreferences("Setting", MODE_PRIVATE);
                        // 0 is the default for both stored ids and means nothing has been chosen
                        // yet.
                        int regionID = settings.getInt("当前区域", 0);
                        int prjID = settings.getInt("当前项目", 0);
                        SharedPreferences.Editor editor = settings.edit();
                        editor.putString("用户名", json.NameAt("用户名").toString());
                        editor.putString("手机号", json.NameAt("手机号").toString());
                        editor.putString("身份证", json.NameAt("身份证").toString());
                        editor.putString("设备号", json.NameAt("设备号").toString());
                        editor.putString("区域列表", regionList);
                        //已经选过区域和项目
                        if (regionID != 0 && prjID != 0) {
                            intent.setClass(LoginActivity.this, MainActivity.class);
                            //记下地址
                            for (int i = 0; i < regionJson.ArrayLength(); i++) {
                                SJson subSJson = regionJson.get(i);
                                if (DataTypeConv.ToInt(subSJson.NameAt("ID").toString()) == regionID) {
                                    String httpUrl = subSJson.NameAt("服务器地址").toString();
                                    editor.putString("服务器地址", httpUrl);
                                    break;
                                }
                            }
                        } else {//未选过区域和项目
                            // Takes the first region, so the region list is expected to have at
                            // least one entry.
                            SJson subSJson = regionJson.get(0);
                            SJson prjSJson = subSJson.NameAt("项目列表");
                            //区域和项目都只有一个
                            if (regionJson.ArrayLength() > 1 || prjSJson.ArrayLength() > 1) {
                                intent.setClass(LoginActivity.this, SelectActivity.class);
                            } else {
                                regionID = DataTypeConv.ToInt(subSJson.NameAt("ID").toString());
                                editor.putInt("当前区域", regionID);
                                editor.putString("服务器地址", subSJson.NameAt("服务器地址").toString());
                                // With no projects, the region is saved but the project stays
                                // unset and the server is not told of a current project.
                                if (prjSJson.ArrayLength() == 1) {
                                    prjID = DataTypeConv.ToInt(prjSJson.get(0).NameAt("ID").toString());
                                    editor.putInt("当前项目", prjID);
                                    gs.SetCurrentProjectID(DeviceUniqueId, regionID, prjID);
                                }
                                intent.setClass(LoginActivity.this, MainActivity.class);
                            }
                        }
                        // commit writes synchronously before the screen closes. The registration
                        // branch neither commits nor finishes.
                        editor.commit();
                        finish();
                    } else {
                        intent.setClass(LoginActivity.this, RegActivity.class);
                    }
                    // Both branches start the chosen target, whether it is the main screen,
                    // selection or registration.
                    startActivity(intent);
                } else if (function.equals("Error")) {
                    // A login error shows the message with a single exit button that closes this
                    // screen.
                    DialogHelper.Alert(LoginActivity.this, "登录错误", resultData.toString(), "退出",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            });
                }
            }
        };

        // updateMan must exist before onResume, which uses it on the background thread.
        updateMan = new UpdateManager(this, "Neighbour", appUpdateCb);
    }

    @Override
    protected void onResume() {
        try {
            // The notice service class is loaded by name at run time. If it is absent, the error
            // is printed and startup continues.
            Intent intent = new Intent(this, Class.forName("com.torlefen.notice.SailingNoticeSrv"));
            startService(intent);// 启动后台服务
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        super.onResume();
        (new Thread(new Runnable() {
            @Override
            public void run() {
                if (!updateMan.checkUpdate())
                    gs.Login(DeviceUniqueId);
            }
        })).start();
    }

    private UpdateManager updateMan;
    private ProgressDialog updateProgressDialog;

    UpdateManager.UpdateCallback appUpdateCb = new UpdateManager.UpdateCallback() {
        @Override
        public void downloadProgressChanged(int percent) {
            // Progress is applied only while the dialog is on screen; otherwise the percent value
            // is dropped.
            if (updateProgressDialog != null && updateProgressDialog.isShowing()) {
                updateProgressDialog.setProgress(percent);
            }

        }

        @Override
        public void downloadCompleted(Boolean sucess, CharSequence errorMsg) {
            if (updateProgressDialog != null && updateProgressDialog.isShowing()) {
                updateProgressDialog.dismiss();
            }
            // A completed download is installed through update(). A failed one asks whether to
            // download again or to leave.
            if (sucess) {
                updateMan.update();
            } else {
                DialogHelper.Confirm(LoginActivity.this, R.string.dialog_error_title, R.string.dialog_downfailed_msg,
                        R.string.dialog_downfailed_btndown, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                updateMan.downloadPackage();
                            }
                        }, R.string.dialog_downfailed_btnnext, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Like declining the update, this closes the app screen.
                                finish();
                            }
                        });
            }
        }

        @Override
        public void downloadCanceled() {
            // Cancelling a download closes the screen without logging in.
            finish();
        }

        public void checkUpdateCompleted(Boolean hasUpdate, CharSequence updateInfo) {
            // With no update, nothing happens here. The message joins the first text, the update
            // info and the second text in that order.
            if (hasUpdate) {
                DialogHelper.Confirm(LoginActivity.this, getText(R.string.dialog_update_title),
                        getText(R.string.dialog_update_msg).toString() + updateInfo
                                + getText(R.string.dialog_update_msg2).toString(),
                        getText(R.string.dialog_update_btnupdate), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // A new horizontal dialog running from 0 to 100 matches the
                                // percent values passed to downloadProgressChanged.
                                updateProgressDialog = new ProgressDialog(LoginActivity.this);
                                updateProgressDialog.setMessage(getText(R.string.dialog_downloading_msg));
                                updateProgressDialog.setIndeterminate(false);
                                updateProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                                updateProgressDialog.setMax(100);
                                updateProgressDialog.setProgress(0);
                                updateProgressDialog.show();
                                updateMan.downloadPackage();
                            }
                        }, getText(R.string.dialog_update_btnnext), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        });
            }
        }
    };
}
