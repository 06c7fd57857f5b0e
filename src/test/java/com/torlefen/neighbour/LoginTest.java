/*
 * Covers what LoginActivity does with the device id it is given. A registered device with one
 * project lands on home with region, project, server address and user name stored in settings. An
 * unknown device goes to registration, and one with several regions goes to selection. With the
 * server process stopped, login shows an error dialog. With the installed versionCode forced to 0,
 * the update dialog appears: accepting downloads the package and starts the installer, declining
 * closes. Tests that stop the server restart it in finally so later tests can still reach it.
 */
package com.torlefen.neighbour;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;

import com.torlefen.data.SJson;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/** Login by device after the update check, and the app update. */
public class LoginTest extends AppTestBase {
    @Test
    public void registeredDeviceWithOneProjectGoesHomeWithSettingsSaved() throws Exception {
        MainActivity main = home();
        // These values come from the registered device's entry on the server: region 2, project 3
        // and port 8088 on loopback.
        assertEquals(2, settings().getInt("当前区域", 0));
        assertEquals(3, settings().getInt("当前项目", 0));
        assertEquals("http://127.0.0.1:8088/", settings().getString("服务器地址", ""));
        assertEquals("张三", settings().getString("用户名", ""));
        assertEquals(3, main.prjID);
    }

    @Test
    public void unknownDeviceGoesToRegistrationAndSeveralRegionsToSelection() throws Exception {
        setDevice("NB-UNKNOWN");
        // follow returns the activity the login started, so the class check tells which branch the
        // device took.
        assertTrue(follow(start(LoginActivity.class, null)) instanceof RegActivity);
        setDevice("NB-DEVICE-0002");
        assertTrue(follow(start(LoginActivity.class, null)) instanceof SelectActivity);
        SJson regions = new SJson();
        // The region list is stored in settings as JSON text; this device has two regions in it.
        regions.Parse(settings().getString("区域列表", ""));
        assertEquals(2, regions.ArrayLength());
    }

    @Test
    public void stoppedServerShowsLoginError() throws Exception {
        // StubServer.process is static and shared, so the finally block must restart the server
        // for the tests that follow.
        StubServer.stop();
        try {
            setDevice(DEVICE);
            Activity login = start(LoginActivity.class, null);
            waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("登录错误", shadowOf(alert).getTitle());
            // Only a fragment is checked; the message carries the connection exception's text.
            assertTrue(shadowOf(alert).getMessage().toString().contains("Connection refused"));
            // Pressing the positive button on the error must finish the login activity.
            alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            waitFor(login::isFinishing);
        } finally {
            StubServer.start();
        }
    }

    /** Makes the installed version older than the stub's newest; the update dialog shows. */
    static LoginActivity startOutdated() {
        shadowOf(context().getPackageManager()).getInternalMutablePackageInfo(context().getPackageName()).versionCode = 0;
        setDevice(DEVICE);
        LoginActivity login = start(LoginActivity.class, null);
        // Returns once any alert dialog exists, so callers read the latest dialog as the update
        // prompt.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return login;
    }

    @Test
    public void newerVersionDownloadsAndStartsTheInstaller() throws Exception {
        LoginActivity login = startOutdated();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String text = new String(new URL("http://127.0.0.1:8088/update/Neighbour.txt").openStream().readAllBytes(),
                StandardCharsets.UTF_8);
        assertEquals("发现新版本", shadowOf(dialog).getTitle());
        // The server's version file is read directly; all text after its first line, trimmed, must
        // appear in the dialog message.
        assertTrue(shadowOf(dialog).getMessage().toString().contains(text.substring(text.indexOf('\n') + 1).trim()));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        Intent[] installer = new Intent[1];
        // The one-element array lets the lambda keep the intent it finds, since a lambda cannot
        // assign a local variable.
        waitFor(() -> (installer[0] = shadowOf(login).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, installer[0].getAction());
        assertEquals("application/vnd.android.package-archive", installer[0].getType());
        // Compares the file the installer intent points to with stubs/update/Neighbour.apk, both
        // read as bytes and turned into strings.
        assertEquals(new String(Files.readAllBytes(Paths.get("stubs/update/Neighbour.apk"))),
                new String(Files.readAllBytes(new File(installer[0].getData().getPath()).toPath())));
        // The newest dialog is the download progress dialog, which must stand at 100 once the
        // installer has started.
        assertEquals(100, ((ProgressDialog) ShadowDialog.getLatestDialog()).getProgress());
    }

    @Test
    public void nextTimeClosesAndAFailedDownloadOffersARetry() throws Exception {
        LoginActivity login = startOutdated();
        // The negative button declines the update and finishes the login.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitFor(login::isFinishing);

        // A second outdated start gives a fresh update dialog to accept while the server is down.
        startOutdated();
        StubServer.stop();
        try {
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // Accepting with the server stopped makes the download fail; the wait passes once the
            // newest alert has the error title, and its message then offers a retry.
            waitFor(() -> "错误".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
            assertEquals("下载更新失败，是否重试？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        } finally {
            StubServer.start();
        }
    }
}
