/*
 * Tests of the profile-detail screen and the password screen, each driven through the UI and
 * checked against what the server reports back. The long test logs in a new member and opens the
 * details from the me tab's avatar. It then changes the avatar through a gallery result, the
 * signature through ModifySignature, the phone through FirstLoginActivity in change mode, and the
 * password through ChangePwdActivity. Each step checks both the screen and a fresh read from
 * stored(). The steps share one session and run in order: the final login check uses the phone
 * changed earlier. The second test runs a table of bad inputs through changePwd and checks the
 * toast for each.
 */
package com.melnevan.ramcharity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.melnevan.ramcharity.ImageGallery.GalleryActivity;
import com.melnevan.ramcharity.utils.PrefsUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.Random;

import javax.imageio.ImageIO;

import appservice.AppService;

public class MyDetailInfoTest extends MeTest {

    /** My details as the stand-in keeps them. */
    static JSONObject stored() {
        // Calls the server's findByPrimaryKey action with the current MainActivity.user_ak and
        // parses the JSON text held in its result field; each call reads again, so a condition
        // polled by until() sees the newest values.
        return JSON.parseObject(api("ptuser/findByPrimaryKey.action", "ak", MainActivity.user_ak).getString("result"));
    }

    /**
     * Fills old, new and repeated password in that order, then taps the button labelled with the
     * confirm text; it does not wait, so callers check a toast or isFinishing afterwards.
     */
    static void changePwd(ChangePwdActivity pwd, String old, String neu, String again) {
        type(pwd, R.id.moreOldPwd, old);
        type(pwd, R.id.newPwd, neu);
        type(pwd, R.id.ensureNewPwd, again);
        withText(pwd, "确认修改").performClick();
    }

    @Test
    public void avatarSignaturePhoneAndPasswordChange() throws Exception { // J28
        // A member made for this test, since its phone and password are changed below.
        String phone = newUser();
        MainActivity main = login(phone, "123456");
        meTab(main).findViewById(R.id.my_avatar).performClick();
        MyDetailInfoActivity detail = follow(main, MyDetailInfoActivity.class);
        View screen = detail.getWindow().getDecorView();
        // Waits until the screen shows this member's phone before acting on it.
        until(() -> text(screen, R.id.txt_my_detail_phone).equals(phone));

        // the avatar: the picture picked in the gallery is uploaded and saved as the portrait
        click(detail, R.id.img_my_detail_avatar);
        Intent pick = waitForStart(detail, GalleryActivity.class);
        File png = new File(detail.getCacheDir(), "avatar.png");
        // A 6x4 RGB PNG gives real image bytes, which the download below compares byte for byte.
        ImageIO.write(new BufferedImage(6, 4, BufferedImage.TYPE_INT_RGB), "png", png);
        // The gallery's answer is handed back with the picked file's path under the uri extra.
        shadowOf(detail).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("uri", png.getPath()));
        // The upload counts as done once the stored portrait path starts with /upload/.
        until(() -> stored().getString("portrait").startsWith("/upload/"));
        // The portrait is fetched from host plus /imgService plus the stored path, so this proves
        // the server kept the file unchanged.
        assertArrayEquals(Files.readAllBytes(png.toPath()), new URL(host + "/imgService" + stored().getString("portrait")).openStream().readAllBytes());
        assertNotNull(((ImageView) screen.findViewById(R.id.img_my_detail_avatar)).getDrawable());
        // a file that is no picture is sent as it is; the avatar shown stays
        String portrait = stored().getString("portrait");
        File note = new File(detail.getCacheDir(), "note.png");
        Files.write(note.toPath(), "no picture".getBytes("UTF-8"));
        ShadowBitmapFactory.setAllowInvalidImageData(false); // it decodes to nothing, as on a device
        click(detail, R.id.img_my_detail_avatar);
        shadowOf(detail).receiveResult(waitForStart(detail, GalleryActivity.class), Activity.RESULT_OK, new Intent().putExtra("uri", note.getPath()));
        // The stored portrait still changes for bytes that decode to no image, and settle() lets
        // the UI finish before the shown avatar is checked.
        until(() -> !stored().getString("portrait").equals(portrait));
        settle();
        assertNotNull(((ImageView) screen.findViewById(R.id.img_my_detail_avatar)).getDrawable());

        // the signature
        click(detail, R.id.rl_my_detail_signature);
        Intent sign = waitForStart(detail, ModifySignature.class);
        // Before any signature is set, the old signature handed to the editor is the default
        // string.
        assertEquals(detail.getString(R.string.default_signature), sign.getStringExtra("oldSignature"));
        ModifySignature modify = launch(ModifySignature.class, sign);
        type(modify, R.id.edt_signature, "积少成多");
        withText(modify, "保存").performClick();
        until(modify::isFinishing);
        // The editor's result code and intent are delivered to the detail screen by hand, for the
        // request it was started with.
        shadowOf(detail).receiveResult(sign, shadowOf(modify).getResultCode(), shadowOf(modify).getResultIntent());
        assertEquals("积少成多", text(screen, R.id.txt_my_detail_signature));
        assertEquals("积少成多", stored().getString("signature"));

        // the phone: FirstLoginActivity changes it, logs in again and hands the new one back
        click(detail, R.id.rl_my_detail_phone);
        Intent change = waitForStart(detail, FirstLoginActivity.class);
        assertEquals("change", change.getStringExtra("type"));
        FirstLoginActivity first = launch(FirstLoginActivity.class, change);
        // 10000000 + nextInt(90000000) lies in 10000000..99999999, always eight digits, so the
        // number has eleven, e.g. 136 followed by 12345678.
        String newPhone = "136" + (10000000 + new Random().nextInt(90000000));
        type(first, R.id.edt_user_phone, newPhone);
        click(first, R.id.count_down);
        // The verification code is read from AppService once one has been issued for the new
        // number.
        until(() -> AppService.lastVerifyCode(newPhone) != null);
        type(first, R.id.edt_user_verify, AppService.lastVerifyCode(newPhone));
        type(first, R.id.edt_pwd, "123456");
        // Kept so the failed attempt can be shown to leave the session's ak unchanged.
        String ak = MainActivity.user_ak;
        offline(() -> click(first, R.id.btn_register)); // the network fails: the member stays logged in
        until(() -> first.getString(R.string.login_fail).equals(popupText(R.id.dialog_body)));
        popup(R.id.dialog_body).performClick();
        waitFor(() -> shownPopup(R.id.dialog_body) == null);
        assertEquals(ak, MainActivity.user_ak);
        // The same form is sent again with the network up, and this time it succeeds.
        click(first, R.id.btn_register);
        popup(R.id.dialog_body).performClick(); // the success popup
        until(first::isFinishing);
        // The change flow finishes with RESULT_OK and starts nothing, so control returns to the
        // detail screen.
        assertNull(nextStarted(first));
        assertEquals(Activity.RESULT_OK, shadowOf(first).getResultCode());
        shadowOf(detail).receiveResult(change, Activity.RESULT_OK, shadowOf(first).getResultIntent());
        assertEquals(newPhone, text(screen, R.id.txt_my_detail_phone));
        assertEquals(newPhone, stored().getString("phone"));
        // The new phone must reach the screen, the server record and the saved login name.
        assertEquals(newPhone, PrefsUtils.getLoginedName());

        // the password
        click(detail, R.id.rl_my_detail_modify_pwd);
        ChangePwdActivity pwd = follow(detail, ChangePwdActivity.class);
        changePwd(pwd, "123456", "654321", "654321");
        until(pwd::isFinishing);
        // Toast and saved password are joined so one assertion checks both.
        assertEquals("密码已修改 654321", ShadowToast.getTextOfLatestToast() + " " + PrefsUtils.getLoginedPwd());
        // Logging in with the new phone and the new password must answer state 2.
        assertEquals(2, api("login/userLogin.action", "phone", newPhone, "pwd", "654321").getIntValue("state"));
    }

    @Test
    public void passwordChecksRefuseBadInput() {
        MainActivity main = login(newUser(), "123456");
        ChangePwdActivity pwd = launch(ChangePwdActivity.class, new Intent(main, ChangePwdActivity.class));
        // Each case is old, new, repeat and the expected toast: empty old, mismatched repeat,
        // wrong old, new equal to old, and a three-character new password outside 4-20.
        String[][] cases = { { "", "654321", "654321", "原密码不能为空" }, { "123456", "654321", "654320", "请检查新密码" },
                { "123450", "654321", "654321", "原密码输入错误" }, { "123456", "123456", "123456", "新密码不能与原密码相同" },
                { "123456", "654", "654", "密码长度应为4-20" } };
        // One screen serves every case, so each refusal must leave the form open for the next.
        for (String[] c : cases) {
            changePwd(pwd, c[0], c[1], c[2]);
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
        }
        // No case may close the screen or change the saved password.
        assertFalse(pwd.isFinishing());
        assertEquals("123456", PrefsUtils.getLoginedPwd());
    }
}
