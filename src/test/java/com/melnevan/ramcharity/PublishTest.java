/*
 * Tests of publishing an activity or a welfare item. publishFromTab fills the form field by field
 * and uses refused before each step to see the missing field named in order. It then publishes
 * once offline and once online and checks that the new item heads the tab's refreshed list. Other
 * tests cover who is offered publishing, the rules between start, end and sign-up times, and
 * picking an address from the map centre or a place search. pickTime calls the picker callbacks
 * directly, and returnResult carries a finished child screen's result back to its parent.
 */
package com.melnevan.ramcharity;

import static com.melnevan.ramcharity.ActivityListTest.pullDown;
import static com.melnevan.ramcharity.ActivityListTest.tabList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.SupportMapFragment;
import com.baidu.mapapi.model.LatLng;
import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.melnevan.ramcharity.ImageGallery.GalleryActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;

import javax.imageio.ImageIO;

public class PublishTest extends AppTest {

    @Test
    public void publishFromActivitiesTabIsListedThere() throws Exception { // J16
        publishFromTab(login("13800000001", "123456"), 0, "2", "江边植树");
    }

    @Test
    public void publishFromWelfareTabIsListedThere() throws Exception { // J16
        // Tab 2 publishes type 3, whose banner title is start_fuli.
        publishFromTab(login("13800000001", "123456"), 2, "3", "会员茶话会");
    }

    @Test
    public void publishIsOfferedFromPower30() {
        MainActivity main = login("13800000003", "123456");
        tabList(main, 0);
        // This member is not offered publishing: the tab's publish text stays invisible.
        assertEquals(View.INVISIBLE, tabView(main, 0).findViewById(R.id.banner_right_text).getVisibility());
    }

    @Test
    public void timesFollowTheirRules() {
        MainActivity main = login("13800000002", "123456");
        tabList(main, 0);
        PublishActivity p = openPublish(main, 0, "2");
        // Day 1 at 9:00 becomes 2028-05-01 09:00:00, since pickTime always picks in May 2028.
        pickTime(p, R.id.rl_publish_start_time, 1, 9, 0); // the sign-up deadline follows the start
        assertEquals("2028-05-01 09:00:00 2028-05-01 09:00:00", times(p, R.id.txt_publish_start_time, R.id.txt_publish_signup_time));
        pickTime(p, R.id.rl_publish_end_time, 1, 9, 0); // not after the start
        assertEquals(p.getString(R.string.end_time_should_earlier_than_start_time), popupText(R.id.dialog_body));
        tap(R.id.bt_confirm);
        // A refused end time is left empty.
        assertEquals("", text(p, R.id.txt_publish_end_time));
        pickTime(p, R.id.rl_publish_end_time, 1, 12, 0);
        pickTime(p, R.id.rl_publish_signup_time, 1, 10, 0); // not before the start
        assertEquals(p.getString(R.string.sign_up_time_should_earlier_than_start_time), popupText(R.id.dialog_body));
        tap(R.id.bt_confirm);
        // The refused sign-up time keeps its earlier 09:00 value.
        assertEquals("2028-05-01 12:00:00 2028-05-01 09:00:00", times(p, R.id.txt_publish_end_time, R.id.txt_publish_signup_time));
        pickTime(p, R.id.rl_publish_signup_time, 1, 8, 0);
        assertEquals("2028-05-01 08:00:00", text(p, R.id.txt_publish_signup_time));
        pickTime(p, R.id.rl_publish_start_time, 2, 13, 0); // a start after the end clears the end
        // The cleared end time is empty, hence the leading space.
        assertEquals(" 2028-05-02 13:00:00", times(p, R.id.txt_publish_end_time, R.id.txt_publish_signup_time));
    }

    @Test
    public void pickAddressFromMapCentreOrPlaceSearch() { // J17
        MainActivity main = login("13800000002", "123456");
        tabList(main, 0);
        PublishActivity publish = openPublish(main, 0, "2");
        click(publish, R.id.rl_publish_location);
        Intent where = waitForStart(publish, PickAddrActivity.class);
        PickAddrActivity pick = launch(PickAddrActivity.class, where);
        BaiduMap map = ((SupportMapFragment) pick.getSupportFragmentManager().findFragmentById(R.id.map)).getBaiduMap();
        click(pick, R.id.btn_confirm); // no address yet: the map centre's
        waitFor(() -> text(pick, R.id.edt_addr_detail).length() > 0);
        // The address found for the map's default centre.
        assertEquals("浙江省杭州市滨江区江南大道100号", text(pick, R.id.edt_addr_detail));

        // where no place is found, the confirm is undone: no loading left up, nothing left to overwrite a later pick
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the first confirm's loading is gone
        type(pick, R.id.edt_addr_detail, "");
        // Centring at 0,0 gives a point for which no place is found.
        map.setMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(0, 0)));
        click(pick, R.id.btn_confirm);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(pick.getString(R.string.sorry_can_not_find_result), ShadowToast.getTextOfLatestToast());
        // The loading popup must be gone after the failed confirm.
        assertNotEquals(pick.getString(R.string.xlistview_header_hint_loading), popupText(R.id.txt_popup_progress_hint));

        click(pick, R.id.txt_search_window);
        Intent search = waitForStart(pick, POISearchActivity.class);
        POISearchActivity poi = launch(POISearchActivity.class, search);
        click(poi, R.id.banner_right_text);
        // Searching with no keyword is refused with a prompt.
        assertEquals(poi.getString(R.string.pls_input_search_location), popupText(R.id.dialog_body));
        tap(R.id.bt_confirm);
        type(poi, R.id.top_banner_search_keywords, "图书馆");
        click(poi, R.id.banner_right_text);
        ListView places = (ListView) poi.findViewById(R.id.lv_poi_list);
        waitFor(() -> texts(places, R.id.txt_poi_name).size() == 1);
        assertEquals("[浙江省杭州市滨江区江汉路15号]", texts(places, R.id.txt_poi_detail_addr).toString());
        clickRow(places, R.id.txt_poi_name, "滨江区图书馆");
        returnResult(pick, search, poi);
        // The chosen place moves the map to zoom 18 centred on it.
        waitFor(() -> map.getMapStatus().zoom == 18);
        assertEquals(30.2102, map.getMapStatus().target.latitude, 1e-9);
        assertEquals("浙江省杭州市滨江区江汉路15号滨江区图书馆", text(pick, R.id.edt_addr_detail));

        click(pick, R.id.btn_confirm);
        waitFor(() -> pick.isFinishing());
        Intent result = shadowOf(pick).getResultIntent();
        // The result splits the zone into province and city and carries the longitude as a double.
        assertEquals("浙江省 杭州市 120.2095", result.getStringExtra("targetZone") + " " + result.getDoubleExtra("targetLng", 0));
        returnResult(publish, where, pick);
        assertEquals("浙江省杭州市滨江区江汉路15号滨江区图书馆", text(publish, R.id.txt_publish_location));
    }

    /**
     * Fills the publish form of a tab field by field, publishing first each time to see the missing
     * field refused with its message; publishes, then pulls the tab's list: the new item comes first.
     */
    static void publishFromTab(MainActivity main, int tab, String type, String title) throws Exception {
        ListView list = tabList(main, tab);
        // The rank choices offered later come from MainActivity.mAuthDutyList, so it must be
        // loaded first.
        waitFor(() -> MainActivity.mAuthDutyList != null);
        PublishActivity p = openPublish(main, tab, type);
        // With nothing filled, the first refusal is the protocol agreement.
        refused(p, R.string.pls_read_and_agree_protocol);
        click(p, R.id.fuwutiaokuan);
        Intent terms = waitForStart(p, ProtocolWebActivity.class);
        ProtocolWebActivity protocol = launch(ProtocolWebActivity.class, terms);
        click(protocol, R.id.banner_right_text); // agree
        returnResult(p, terms, protocol);
        assertTrue(((CheckBox) p.findViewById(R.id.tiaokuancheckbox)).isChecked());

        refused(p, R.string.pls_wait_upload_pic);
        File png = File.createTempFile("cover", ".png");
        // 1600x1200 shown as 200x150 means each side was divided by 8.
        ImageIO.write(new BufferedImage(1600, 1200, BufferedImage.TYPE_INT_RGB), "png", png); // a camera photo
        click(p, R.id.rl_publish_face);
        Intent gallery = waitForStart(p, GalleryActivity.class);
        // The first upload runs offline and must fail, so the same file is picked again online.
        offline(() -> shadowOf(p).receiveResult(gallery, Activity.RESULT_OK, new Intent().putExtra("uri", png.getPath())));
        until(() -> p.getString(R.string.server_failed).equals(ShadowToast.getTextOfLatestToast())); // its upload failed
        click(p, R.id.rl_publish_face);
        shadowOf(p).receiveResult(waitForStart(p, GalleryActivity.class), Activity.RESULT_OK, new Intent().putExtra("uri", png.getPath()));
        Bitmap cover = ((BitmapDrawable) ((ImageView) p.findViewById(R.id.img_publish_icon)).getDrawable()).getBitmap();
        assertEquals("200x150", cover.getWidth() + "x" + cover.getHeight()); // sampled down for the 80 dp icon
        waitFor(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));

        refused(p, R.string.pls_input_title);
        edit(p, R.id.rl_publish_title, R.id.edt_popup_edittext, title, R.id.btn_confirm_popup_edittext);
        refused(p, R.string.pls_input_content);
        edit(p, R.id.rl_publish_content, R.id.edt_popup_edittext, "<p>" + title + "</p>", R.id.btn_confirm_popup_edittext);
        refused(p, R.string.pls_input_num_limit);
        // The number limit uses its own checked editor and confirm button.
        edit(p, R.id.rl_publish_num_limit, R.id.edt_popup_edit_check, "20", R.id.btn_confirm_popup_edit_check);
        assertEquals(title + " 20人", text(p, R.id.txt_publish_title) + " " + text(p, R.id.txt_publish_num_limit));
        refused(p, R.string.pls_input_start_time);
        pickTime(p, R.id.rl_publish_start_time, 1, 9, 0);
        refused(p, R.string.pls_input_end_time);
        pickTime(p, R.id.rl_publish_end_time, 1, 12, 0);
        // Sign-up at 8:00 before the 9:00 start is accepted, so no refusal follows it.
        pickTime(p, R.id.rl_publish_signup_time, 1, 8, 0);

        refused(p, R.string.pls_input_location);
        click(p, R.id.rl_publish_location);
        Intent where = waitForStart(p, PickAddrActivity.class);
        PickAddrActivity pick = launch(PickAddrActivity.class, where);
        click(pick, R.id.btn_confirm); // the map centre's address, then confirmed
        waitFor(() -> text(pick, R.id.edt_addr_detail).length() > 0);
        // The second confirm, with an address filled in, finishes the picker.
        click(pick, R.id.btn_confirm);
        returnResult(p, where, pick);
        assertEquals(text(pick, R.id.edt_addr_detail), text(p, R.id.txt_publish_location));

        refused(p, R.string.pls_choose_auth);
        click(p, R.id.rl_publish_auth_limit);
        ListView ranks = (ListView) shownPopup(R.id.lv_auth).findViewById(R.id.lv_auth);
        // Position 1 of the rank list is the one shown as 普通会员.
        ranks.performItemClick(ranks.getAdapter().getView(1, null, ranks), 1, 1);
        popupButton(R.id.bt_confirm);
        assertEquals("普通会员", text(p, R.id.txt_publish_auth_limit));

        offline(() -> { // the network fails: the member is told
            click(p, R.id.banner_right_text);
            popupButton(R.id.bt_confirm);
        });
        // The offline publish ends with the server_failed popup, which is dismissed before
        // retrying.
        until(() -> p.getString(R.string.server_failed).equals(popupText(R.id.dialog_body)));
        tap(R.id.bt_confirm);
        click(p, R.id.banner_right_text);
        popupButton(R.id.bt_confirm);
        waitFor(() -> "发布成功".equals(popupText(R.id.dialog_body)));
        shownPopup(R.id.dialog_body).performClick();
        // Dismissing the success popup finishes the publish screen.
        assertTrue(p.isFinishing());
        pullDown(list);
        // The start time 2028-05-01 09:00:00 is listed as 05-01 09:00.
        assertEquals(title + " 浙江省 杭州市 05-01 09:00", texts(list, R.id.txt_title).get(0) + " "
                + texts(list, R.id.txt_location).get(0) + " " + texts(list, R.id.txt_start_time).get(0));
    }

    /** Taps the tab's "publish" text and opens the PublishActivity it starts. */
    static PublishActivity openPublish(MainActivity main, int tab, String type) {
        tabView(main, tab).findViewById(R.id.banner_right_text).performClick();
        Intent intent = waitForStart(main, PublishActivity.class);
        assertEquals(type, intent.getStringExtra("type"));
        PublishActivity p = launch(PublishActivity.class, intent);
        assertEquals(p.getString(type.equals("3") ? R.string.start_fuli : R.string.activity_publish), text(p, R.id.banner_title));
        return p;
    }

    /** Publishing now is refused with message. */
    static void refused(PublishActivity p, int message) {
        // Each refusal passes a confirm popup, then a message popup that is dismissed, leaving the
        // form ready for the next step.
        click(p, R.id.banner_right_text);
        assertEquals(p.getString(R.string.pls_confirm_publish), popupText(R.id.dialog_body));
        popupButton(R.id.bt_confirm);
        assertEquals(p.getString(message), popupText(R.id.dialog_body));
        tap(R.id.bt_confirm);
    }

    /** Taps a row, types in the in-page editor it opens and confirms. */
    static void edit(PublishActivity p, int row, int editor, String text, int confirm) {
        click(p, row);
        type(p, editor, text);
        click(p, confirm);
    }

    /** Taps a time row and picks a day of May 2028 in the date picker, then the time, as the pickers hand them over. */
    static void pickTime(PublishActivity p, int row, int day, int hour, int minute) {
        click(p, row);
        // Lets the date picker fragment show before it is looked up by tag.
        shadowOf(Looper.getMainLooper()).idle();
        // Month 4 is May because the picker counts months from zero.
        p.onDateSet((DatePickerDialog) p.getSupportFragmentManager().findFragmentByTag(PublishActivity.DATEPICKER_TAG), 2028, 4, day);
        shadowOf(Looper.getMainLooper()).idle();
        // Setting the date must open the time picker.
        assertTrue(p.getSupportFragmentManager().findFragmentByTag(PublishActivity.TIMEPICKER_TAG) != null);
        p.onTimeSet(null, hour, minute);
        // Both pickers are dismissed and the looper idled so none is left over the form for the
        // next pick.
        p.datePickerDialog.dismiss();
        p.timePickerDialog.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String times(PublishActivity p, int first, int second) {
        return text(p, first) + " " + text(p, second);
    }

    /** Hands the result that a finished with back to p, for the request p started with intent. */
    static void returnResult(Activity p, Intent intent, Activity a) {
        // The child must already have finished, so its result code and intent are final.
        assertTrue(a.isFinishing());
        shadowOf(p).receiveResult(intent, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
    }
}
