/*
 * Drives ActivityDetailActivity through whole user flows under Robolectric, then checks what the
 * screen shows or what a tap starts. Every test opens its detail through openDetail, which logs
 * in, taps the named row in the first tab's list and waits until title and state button are
 * loaded. The helpers for taps, text reads, popups, waits and started intents are inherited from
 * AppTest. Expected names, counts and button labels depend on which account opens which activity.
 * MainActivity's static myBDPoint and user_ak are read or set along the way.
 */
package com.melnevan.ramcharity;

import static com.melnevan.ramcharity.ActivityListTest.tabList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.baidu.navisdk.BaiduNaviManager;
import com.melnevan.ramcharity.http.HomeClient;
import com.melnevan.ramcharity.navigation.BNavigatorActivity;
import com.melnevan.ramcharity.utils.Utils;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import cn.sharesdk.onekeyshare.OnekeyShare;

public class ActivityDetailTest extends AppTest {

    @Test
    public void detailShowsHeaderTimesCountsAvatarsAndComments() { // J9
        ActivityDetailActivity d = openDetail("13800000003", "敬老院探访");
        // Read in this order and joined with "|", so the expected string lists holder, sign-up,
        // start, end, address, joined count, limit, comment count and state in turn.
        int[] ids = { R.id.txt_activity_detail_holder_name, R.id.txt_activity_detail_signup_time, R.id.txt_activity_detail_start_time,
                R.id.txt_activity_detail_end_time, R.id.txt_activity_detail_addr, R.id.txt_num_join_person, R.id.txt_limit,
                R.id.txt_comment_num, R.id.btn_state };
        String shown = "";
        for (int id : ids) {
            shown += text(d, id) + "|";
        }
        assertEquals("李理事|10月08日 18:00|10月10日 09:00|10月10日 16:00|宁波市海曙区敬老院|2|人数不限|1|已结束|", shown);
        // Avatars load after the detail, hence the wait; a joined count of 2 shows two avatar
        // slots and leaves the third GONE.
        waitFor(() -> d.findViewById(R.id.img_comment_list_avatar_2).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, d.findViewById(R.id.img_comment_list_avatar_3).getVisibility());
        ListView comments = (ListView) d.findViewById(R.id.lv_activity_detail_comment);
        waitFor(() -> texts(comments, R.id.txt_comment_content).size() == 1);
        assertEquals("[老人们很开心] [张会长] [浙江省 宁波市]", texts(comments, R.id.txt_comment_content) + " "
                + texts(comments, R.id.txt_comment_user) + " " + texts(comments, R.id.txt_comment_site));
        // The footer hint sits inside the comment list; tapping it requests a load, and the hint
        // going back to its idle text shows the load ended with the row count still 1.
        comments.findViewById(R.id.xlistview_footer_hint_textview).performClick(); // more: there is none
        waitFor(() -> text(d, R.id.xlistview_footer_hint_textview).equals("查看更多"));
        assertEquals(1, texts(comments, R.id.txt_comment_content).size());
    }

    @Test
    public void joinAfterConfirmTurnsButtonToSignIn() { // J10
        ActivityDetailActivity d = openDetail("13800000001", "理事会年会");
        View avatars = d.findViewById(R.id.rl_activity_detail_recent_avatar);
        waitFor(() -> avatars.getVisibility() == View.GONE); // nobody has joined yet
        assertEquals("我要参加 0", text(d, R.id.btn_state) + " " + text(d, R.id.txt_num_join_person));
        // The state button asks for confirmation first; nothing is sent until bt_confirm is
        // tapped.
        click(d, R.id.btn_state);
        assertEquals(d.getString(R.string.pls_confirm_join), popupText(R.id.dialog_body));
        popupButton(R.id.bt_confirm);
        waitFor(() -> text(d, R.id.btn_state).equals("我要签到"));
        assertEquals("报名成功", popupText(R.id.dialog_body));
        // Joining also shows the comment box.
        assertEquals(View.VISIBLE, d.findViewById(R.id.rl_popup_edit_check).getVisibility());
        // The joined count and avatar row are checked only after the pause and resume has reloaded
        // the detail.
        pauseAndResume(d); // back from another screen: reloaded
        waitFor(() -> text(d, R.id.txt_num_join_person).equals("1") && avatars.getVisibility() == View.VISIBLE);
        assertEquals("我要签到 1", text(d, R.id.btn_state) + " " + text(d, R.id.txt_num_join_person));
        assertEquals(View.VISIBLE, avatars.getVisibility());
    }

    @Test
    public void signInWaitsForALocationFix() { // J11
        ActivityDetailActivity d = openDetail("13800000002", "西湖净滩行动");
        assertEquals("我要签到", text(d, R.id.btn_state));
        // Clears the shared static fix, so the first sign-in has no location to use; other tests
        // read this static too.
        MainActivity.myBDPoint = null;
        click(d, R.id.btn_state);
        popupButton(R.id.bt_confirm);
        // Without a fix the sign-in is refused with a toast and the label stays unchanged.
        assertEquals(d.getString(R.string.pls_wait_latlon), ShadowToast.getTextOfLatestToast());
        assertEquals("我要签到", text(d, R.id.btn_state));

        // Moves main-looper time 16 seconds on without real waiting, so posted work due in that
        // span runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16)); // the next fix
        click(d, R.id.btn_state);
        popupButton(R.id.bt_confirm);
        waitFor(() -> text(d, R.id.btn_state).equals("已签到"));
        assertEquals("签到成功", popupText(R.id.dialog_body));
        click(d, R.id.rl_activity_detail_recent_avatar);
        PartnerListActivity partners = follow(d, PartnerListActivity.class);
        ListView list = (ListView) partners.findViewById(R.id.lv_partner_list);
        waitFor(() -> texts(list, R.id.txt_partner_user).contains("李理事"));
        // Reads the signed column at the index of the user's name, so both text lists must follow
        // the same row order.
        assertEquals("已签到", texts(list, R.id.txt_partner_signed).get(texts(list, R.id.txt_partner_user).indexOf("李理事")));
    }

    @Test
    public void commentPublicOrAnonymousAndEmptyRefused() { // J12
        ActivityDetailActivity d = openDetail("13800000002", "西湖净滩行动");
        ListView comments = (ListView) d.findViewById(R.id.lv_activity_detail_comment);
        // This account has joined the activity, as in the sign-in test, so the comment box shows.
        assertEquals(View.VISIBLE, d.findViewById(R.id.rl_popup_edit_check).getVisibility());
        // An empty send brings up a popup instead of posting; tapping bt_confirm closes it.
        click(d, R.id.btn_confirm_popup_edit_check);
        assertEquals(d.getString(R.string.no_empty_conment), popupText(R.id.dialog_body));
        tap(R.id.bt_confirm);
        String[] sent = { "记得带水", "我不留名" };
        String[] by = { "李理事", d.getString(R.string.comment_anonymity) };
        for (int i = 0; i < 2; i++) {
            if (i == 1) {
                click(d, R.id.chk_nolimitation_popup_edit_check); // anonymous
            }
            type(d, R.id.edt_popup_edit_check, sent[i]);
            click(d, R.id.btn_confirm_popup_edit_check);
            String s = sent[i];
            // Copied into s because the lambda needs an effectively final value.
            waitFor(() -> texts(comments, R.id.txt_comment_content).contains(s));
            // A successful post empties the edit box.
            assertEquals("", text(d, R.id.edt_popup_edit_check));
            // Index 0 is checked, so the newest comment must be listed first.
            assertEquals(s + " " + by[i], texts(comments, R.id.txt_comment_content).get(0) + " " + texts(comments, R.id.txt_comment_user).get(0));
        }
    }

    @Test
    public void shareGoesToEachPlatform() { // J13
        ActivityDetailActivity d = openDetail("13800000003", "西湖净滩行动");
        // Rows pair with platforms by index; cancel is paired with SinaWeibo, the row before it,
        // because getLastShown then still returns that earlier share.
        int[] rows = { R.id.rl_weixin, R.id.rl_weixin_penyou, R.id.rl_duanxin, R.id.rl_sina_weibo, R.id.bt_cancle };
        String[] platforms = { "Wechat", "WechatMoments", "ShortMessage", "SinaWeibo", "SinaWeibo" }; // cancel shares nothing
        for (int i = 0; i < rows.length; i++) {
            // Reopened on each pass because every row tap closes the menu, as the next assertion
            // checks.
            click(d, R.id.banner_right_text);
            View menu = shownPopup(rows[i]);
            click(menu, rows[i]);
            assertFalse(menu.isShown());
            OnekeyShare shared = OnekeyShare.getLastShown();
            assertEquals(platforms[i], shared.getPlatform());
            assertTrue(shared.getText(), shared.getText().contains("「西湖净滩行动」"));
            // The two WeChat rows carry title and url apart; the other rows end their text with
            // the url.
            if (i < 2) {
                assertEquals("西湖净滩行动（活动分享）" + HomeClient.shareUrl + "1", shared.getTitle() + shared.getUrl());
            } else {
                assertTrue(shared.getText().endsWith("\n" + HomeClient.shareUrl + "1"));
            }
        }
    }

    @Test
    public void participantsShowSignedStateAndOpenPersonInfo() { // J14
        ActivityDetailActivity d = openDetail("13800000003", "西湖净滩行动");
        click(d, R.id.rl_activity_detail_recent_avatar);
        PartnerListActivity partners = follow(d, PartnerListActivity.class);
        ListView list = (ListView) partners.findViewById(R.id.lv_partner_list);
        waitFor(() -> texts(list, R.id.txt_partner_user).contains("王会员"));
        assertEquals("未签到", texts(list, R.id.txt_partner_signed).get(texts(list, R.id.txt_partner_user).indexOf("王会员")));
        clickRow(list, R.id.txt_partner_user, "王会员");
        Intent person = waitForStart(partners, PersonInfoActivity.class);
        // Tapping a participant passes userId and type as string extras.
        assertEquals("3 1", person.getStringExtra("userId") + " " + person.getStringExtra("type"));
    }

    @Test
    public void mapShowsBothMarkersRouteSatelliteAndNavigates() { // J15
        ActivityDetailActivity d = openDetail("13800000003", "西湖净滩行动");
        // The expected start point is the same static fix the map screen reads.
        waitFor(() -> MainActivity.myBDPoint != null);
        LatLng me = MainActivity.myBDPoint;
        // The activity's WGS-84 point converted with Utils.wgs84ToMars; the test expects the place
        // marker there.
        LatLng place = Utils.wgs84ToMars(new LatLng(30.2590, 120.1500));
        click(d, R.id.rl_activity_detail_addr);
        AddrMapActivity map = follow(d, AddrMapActivity.class);
        BaiduMap baiduMap = ((MapView) map.findViewById(R.id.mapView_addr)).getMap();
        waitFor(() -> baiduMap.getOverlays().size() == 4); // the two markers, then the route's start and end
        LatLng[] expected = { place, me, me, place };
        for (int i = 0; i < 4; i++) {
            // Only latitudes are compared, within 1e-9.
            assertEquals(expected[i].latitude, ((Marker) baiduMap.getOverlays().get(i)).getPosition().latitude, 1e-9);
        }
        // Each tap on qiehuan switches the map type, satellite first and then back to normal.
        click(map, R.id.qiehuan);
        assertEquals(BaiduMap.MAP_TYPE_SATELLITE, baiduMap.getMapType());
        click(map, R.id.qiehuan);
        assertEquals(BaiduMap.MAP_TYPE_NORMAL, baiduMap.getMapType());

        // Navigation starts from the banner's right text, from the user's fix to the place.
        click(map, R.id.banner_right_text);
        Intent nav = waitForStart(map, BNavigatorActivity.class);
        assertEquals(me.latitude, nav.getDoubleExtra(BaiduNaviManager.KEY_START_LAT, 0), 1e-9);
        assertEquals(place.longitude, nav.getDoubleExtra(BaiduNaviManager.KEY_END_LNG, 0), 1e-9);
        // The captured intent is launched on its own to check the route text names both ends.
        String route = text(launch(BNavigatorActivity.class, nav), R.id.txt_navigator_route);
        assertTrue(route, route.contains("我的位置") && route.contains("活动地点"));
    }

    /** A detail opened from another (through a message or a person's history) keeps to its own activity. */
    @Test
    public void aSecondDetailLeavesTheFirstItsActivityAndOrganizer() throws Exception {
        ActivityDetailActivity first = openDetail("13800000003", "敬老院探访"); // by 李理事
        ActivityDetailActivity second = detailAfterALostNetwork(ActivityDetailActivity.class, "1");
        waitFor(() -> text(second, R.id.txt_activity_detail_holder_name).equals("张会长"));
        // Once the second detail shows another organizer, the first must still open its own
        // organizer and participants, with userId and ActivityId both "2".
        click(first, R.id.img_activity_detail_header_avatar);
        assertEquals("2", waitForStart(first, PersonInfoActivity.class).getStringExtra("userId"));
        click(first, R.id.rl_activity_detail_recent_avatar);
        assertEquals("2", waitForStart(first, PartnerListActivity.class).getStringExtra("ActivityId"));
    }

    @Test
    public void joinButtonIsClosedAfterTheSignUpDeadline() throws Exception {
        // Logs in first because the save request below sends MainActivity.user_ak.
        login("13800000001", "123456");
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // One day is 24 * 60 * 60 * 1000 = 86400000 milliseconds.
        long now = System.currentTimeMillis(), day = 86400000L;
        // Sign-up closed a day ago while the start is 30 days ahead, so only the deadline can
        // close the button.
        String[] kv = { "type", "2", "activityName", "报名已截止的活动", "content", "<p>迟到</p>", "activityImg", "/a/1.png",
                "startTime", f.format(new Date(now + 30 * day)), "endTime", f.format(new Date(now + 31 * day)),
                "applyEndTime", f.format(new Date(now - day)), "addr", "杭州市滨江区", "lat", "30.2", "lon", "120.2" };
        // Builds a URL-encoded form body: ak first, then each key and value pair of kv.
        String body = "ak=" + MainActivity.user_ak;
        for (int i = 0; i < kv.length; i += 2) {
            body += "&" + kv[i] + "=" + URLEncoder.encode(kv[i + 1], "UTF-8");
        }
        HttpURLConnection c = (HttpURLConnection) new URL(host + "/appservice/activity/saveActivity.action").openConnection();
        c.setDoOutput(true); // the seed has no such activity: one is saved straight to the stand-in
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        c.getOutputStream().write(body.getBytes("UTF-8"));
        // The save is taken as done when the reply contains "state":2.
        assertTrue(new String(c.getInputStream().readAllBytes(), "UTF-8").contains("\"state\":2"));

        ActivityDetailActivity d = openDetail("13800000003", "报名已截止的活动");
        assertEquals("报名已截止", text(d, R.id.btn_state));
        // performClick returns false when no click listener ran, so the closed button has none
        // attached.
        assertFalse(d.findViewById(R.id.btn_state).performClick());
    }

    /** Logs in as phone, opens the activities tab and taps the activity named name; waits for its detail. */
    static ActivityDetailActivity openDetail(String phone, String name) {
        MainActivity main = login(phone, "123456");
        // tabList comes from ActivityListTest; tab 0 lists the activities.
        ListView list = tabList(main, 0);
        waitFor(() -> texts(list, R.id.txt_title).contains(name));
        clickRow(list, R.id.txt_title, name);
        ActivityDetailActivity d = follow(main, ActivityDetailActivity.class);
        // Waits for both title and state button, so tests read the other fields only after the
        // detail has loaded.
        waitFor(() -> text(d, R.id.txt_activity_detail_title).equals(name) && d.findViewById(R.id.btn_state).getVisibility() == View.VISIBLE);
        return d;
    }
}
