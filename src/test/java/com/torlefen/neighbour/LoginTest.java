package com.torlefen.neighbour;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LoginTest extends AppTestBase {
    @Test
    public void registeredDeviceGoesHomeWithSettingsSaved() throws Exception {
        MainActivity main = home();
        assertEquals(2, settings().getInt("当前区域", 0));
        assertEquals(3, settings().getInt("当前项目", 0));
        assertEquals("http://127.0.0.1:8088/", settings().getString("服务器地址", ""));
        assertTrue(main.regionLists.ArrayLength() == 1);
    }
}
