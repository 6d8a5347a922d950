package com.melnevan.ramcharity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.baidu.mapapi.model.LatLng;
import com.melnevan.ramcharity.utils.PrefsUtils;
import com.melnevan.ramcharity.utils.Utils;

import org.junit.Test;

import java.lang.reflect.Field;
import java.time.Duration;

import appservice.AppService;

/** J6: MyLocationService's fixes reach MainActivity with province and city, and are uploaded. */
public class LocationTest extends AppTest {

    /** The stand-in's stored row of the user with this phone. */
    static JSONObject user(String phone) {
        try {
            Field db = AppService.class.getDeclaredField("db");
            db.setAccessible(true);
            for (Object u : ((JSONObject) db.get(null)).getJSONArray("users"))
                if (phone.equals(((JSONObject) u).getString("phone")))
                    return (JSONObject) u;
            return null;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    @Test
    public void fixIsGeocodedKeptByMainAndUploaded() {
        System.setProperty("ramcharity.lat", "30.2801"); // bd09ll, near 张会长's stored place
        System.setProperty("ramcharity.lng", "120.1666");
        try {
            login("13800000001", "123456");
            // The first fix goes out before its reverse geocode answers; the next one, a scan span later, has the names.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
            waitFor(() -> "杭州市".equals(MainActivity.myCity));
            assertEquals(30.2801, MainActivity.myBDPoint.latitude, 1e-9);
            assertEquals(120.1666, MainActivity.myBDPoint.longitude, 1e-9);
            assertEquals("浙江省", MainActivity.myProvince);
            assertEquals("杭州市", MainActivity.myCity);
            assertEquals("浙江省", PrefsUtils.get("province", null));
            assertEquals("杭州市", PrefsUtils.get("city", null));

            MainActivity.locationService.handler.sendEmptyMessage(1); // the upload thread's 15 s tick
            final LatLng wgs = Utils.BaiduToWgs84(new LatLng(30.2801, 120.1666));
            waitFor(() -> ("" + wgs.latitude).equals(user("13800000001").getString("lat")));
            assertEquals("" + wgs.latitude, user("13800000001").getString("lat"));
            assertEquals("" + wgs.longitude, user("13800000001").getString("lon"));
        } finally {
            System.clearProperty("ramcharity.lat");
            System.clearProperty("ramcharity.lng");
        }
    }
}
