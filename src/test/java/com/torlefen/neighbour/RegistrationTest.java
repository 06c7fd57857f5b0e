/*
 * Drives the registration screen that an unknown device reaches from login, then the selection
 * screen that a device with several regions reaches. Registration refuses a short mobile and
 * starts a countdown on the code button while the server prints the SMS code. It rejects a wrong
 * code and, with the right one, stores name, mobile and the region list. Selection reloads its
 * project spinner when the region changes and stores the chosen region, project and server
 * address.
 */
package com.torlefen.neighbour;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.torlefen.data.SJson;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Registration with an SMS code, then the region and project selection. */
public class RegistrationTest extends AppTestBase {
    static void type(RegActivity reg, int id, String text) {
        ((EditText) reg.findViewById(id)).setText(text);
    }

    @Test
    public void registrationChecksMobileCountsDownAndSavesTheProfile() throws Exception {
        setDevice("NB-NEW-0003");
        RegActivity reg = follow(start(LoginActivity.class, null));
        Button getCode = reg.findViewById(R.id.getIdCode);
        type(reg, R.id.login_sjh, "1390000999");
        // Ten digits are refused with a toast before any countdown starts.
        getCode.performClick();
        waitFor(() -> "手机号码必须是11位!".equals(ShadowToast.getTextOfLatestToast()));

        String mobile = "13900009999";
        type(reg, R.id.login_sjh, mobile);
        getCode.performClick();
        getCode.performClick(); // a tap before the button is disabled starts no second countdown
        long tapped = System.currentTimeMillis();
        // The label must read 还剩 followed by a count in the fifties, with the button disabled.
        waitFor(() -> !getCode.isEnabled() && getCode.getText().toString().matches("还剩5\\d秒"));
        waitFor(() -> StubServer.smsCode(mobile) != null);
        waitFor(() -> System.currentTimeMillis() - tapped > 2500);
        // A second countdown running at once would drain count twice as fast, so after 2.5 seconds
        // it would fall below 56.
        assertTrue("count " + reg.count, reg.count >= 56);
        String code = StubServer.smsCode(mobile);

        type(reg, R.id.login_yhm, "王小二");
        type(reg, R.id.login_sfz, "110102199901010011");
        // Picks a code that cannot be the real one: 654321 if the real code is 123456, else
        // 123456.
        type(reg, R.id.login_rzm, code.equals("123456") ? "654321" : "123456");
        reg.findViewById(R.id.login).performClick();
        waitFor(() -> "验证码错误!".equals(ShadowToast.getTextOfLatestToast()));
        // A wrong code leaves the screen open.
        assertFalse(reg.isFinishing());

        type(reg, R.id.login_rzm, code);
        reg.findViewById(R.id.login).performClick();
        waitFor(reg::isFinishing);
        assertEquals("王小二", settings().getString("用户名", ""));
        assertEquals(mobile, settings().getString("手机号", ""));
        SJson regions = new SJson();
        regions.Parse(settings().getString("区域列表", ""));
        assertEquals(2, regions.ArrayLength());
    }

    @Test
    public void selectionSavesRegionProjectAndServer() throws Exception {
        setDevice("NB-DEVICE-0002");
        SelectActivity select = follow(start(LoginActivity.class, null));
        Spinner regions = select.findViewById(R.id.user_dq);
        Spinner projects = select.findViewById(R.id.user_zsjd);
        waitFor(() -> projects.getAdapter() != null);
        assertEquals(2, regions.getAdapter().getCount());
        assertEquals(2, projects.getAdapter().getCount());

        regions.setSelection(1);
        // Region 1 has one project and region 0 has two; the spinner's count changes only after
        // the projects reload.
        waitFor(() -> projects.getAdapter().getCount() == 1);
        regions.setSelection(0);
        waitFor(() -> projects.getAdapter().getCount() == 2);
        projects.setSelection(1);
        select.findViewById(R.id.login).performClick();
        // Position 0 of regions is stored as 1 and position 1 of projects as 2, so the stored
        // values are not the spinner positions.
        assertEquals(1, settings().getInt("当前区域", 0));
        assertEquals(2, settings().getInt("当前项目", 0));
        assertEquals("http://127.0.0.1:8088/", settings().getString("服务器地址", ""));
    }
}
