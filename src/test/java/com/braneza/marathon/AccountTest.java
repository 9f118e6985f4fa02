/*
 * Drives the account screens end to end under Robolectric, against a local server that AppHost
 * starts before each test and stops after it. Each test sets up state through the UI or UserModel
 * and clicks views by id. It then checks the latest toast, the activity on top, SESSION's sid and
 * uid, and the user_info shared preferences. Before asserting on anything that depends on a server
 * reply, the tests wait with host.until on a condition or with host.rest. The helpers at the end
 * type and click, pick security questions, fill forms, and answer gallery, camera and crop
 * requests with generated PNG files.
 */
package com.braneza.marathon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.TextView;

import com.braneza.marathon.user.acitvity.BasicInfoActivity;
import com.braneza.marathon.user.acitvity.ChangeGenderActivity;
import com.braneza.marathon.user.acitvity.UpdateNicknameActivity;
import com.braneza.marathon.user.acitvity.UpdatePasswordActivity;
import com.braneza.marathon.user.acitvity.UserFindPasswordActivity;
import com.braneza.marathon.user.acitvity.UserLoginActivity;
import com.braneza.marathon.user.acitvity.UserRegisterActivity;
import com.braneza.marathon.user.model.UserModel;

import framework.foundation.WebViewActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Sign in, register, find password, basic info and session expiry, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * An eleven-digit name that passes the register form's phone-or-email check, as the later
     * register cases show.
     */
    private static final String NAME = "13800000001";
    private AppHost host;

    @Before
    public void setUp() {
        // A new server for each test, so an account registered in one test does not exist in the
        // next.
        host = new AppHost().startServer();
    }

    @After
    public void tearDown() throws Exception {
        host.stop();
    }

    @Test
    public void signInStoresTheSessionAndCloses() throws Exception {
        register(NAME, "abcdef", 0, "北京");
        // The spaces around the password are trimmed before it is checked or sent; otherwise this
        // sign-in would not succeed.
        Activity login = login(NAME, " abcdef ");
        host.until(login::isFinishing);
        SharedPreferences prefs = prefs();
        assertTrue(prefs.getBoolean("isLogin", false));
        // Signing in also turns push on, stored as 1.
        assertEquals(1, prefs.getInt("push", 0));
        assertTrue(SESSION.getInstance().sid.length() > 0);
        assertEquals(SESSION.getInstance().sid, prefs.getString("sid", ""));
        assertEquals(SESSION.getInstance().uid, prefs.getString("uid", ""));
        // The stored user JSON is the profile of the account that just signed in.
        assertEquals(NAME, new JSONObject(prefs.getString("user", "")).getString("username"));
    }

    @Test
    public void signInChecksItsFieldsAndShowsTheServersError() throws Exception {
        register(NAME, "abcdef", 0, "北京");
        login("", "");
        // These checks run on the screen itself and show a toast at once, so the test reads it
        // without waiting.
        assertEquals("请输入登录名", ShadowToast.getTextOfLatestToast());
        login(NAME, "");
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        login(NAME, " 12345 ");
        // " 12345 " trims to 5 characters, one under the 6 minimum.
        assertEquals("密码长度为6-18位", ShadowToast.getTextOfLatestToast());
        Activity login = login(NAME, "654321");
        // Only this well-formed attempt goes to the server, so it is the only one that needs
        // host.rest.
        host.rest();
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        // A failed sign-in leaves the session empty.
        assertEquals("", SESSION.getInstance().sid);
    }

    @Test
    public void registerFromTheLoginScreenThenSignIn() throws Exception {
        Activity login = host.start(new Intent(app(), UserLoginActivity.class));
        click(login, R.id.user_login_register_new);
        // host.rest returns the activity now on top, here the register screen opened by the link.
        Activity register = host.rest();
        assertTrue(register instanceof UserRegisterActivity);
        fillRegister(register, "runner@example.com", "跑步达人", "abcdef", "abcdef", 3, "上海");
        click(register, R.id.user_register_confirm);
        host.until(register::isFinishing);
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        // Registering closes the register screen and returns to the login screen without signing
        // in.
        assertEquals(login, host.top());
        assertEquals("", SESSION.getInstance().sid);

        type(login, R.id.user_login_username, "runner@example.com");
        type(login, R.id.user_login_password, "abcdef");
        click(login, R.id.user_login_btn);
        host.until(login::isFinishing);
        // Signing in with the email account stores the nickname given at registration.
        assertEquals("跑步达人", new JSONObject(prefs().getString("user", "")).getString("nickname"));
    }

    @Test
    public void registerChecksEachFieldTheAgreementAndTakenNames() throws Exception {
        register(NAME, "abcdef", 0, "北京");
        Activity r = host.start(new Intent(app(), UserRegisterActivity.class));
        // Each row holds name, nickname, password, confirmation and the expected toast. The rows
        // follow the form's validation order, each one fixing the previous error. The question is
        // never picked, so the last row stops there.
        String[][] cases = {
                {"", "跑步达人", "abcdef", "abcdef", "请输入登录名"},
                {"runner@example", "跑步达人", "abcdef", "abcdef", "请输入正确的手机号或者邮箱"},
                {NAME, "", "abcdef", "abcdef", "请输入昵称"},
                {NAME, "跑步达", "abcdef", "abcdef", "昵称长度为4-32位"},
                {NAME, "跑步达人", "", "abcdef", "请输入密码"},
                {NAME, "跑步达人", "12345", "12345", "密码长度为6-18位"},
                {NAME, "跑步达人", "abcdef", "", "请输入确认密码"},
                {NAME, "跑步达人", "abcdef", "abcdeg", "两次密码输入不一致"},
                {NAME, "跑步达人", "abcdef", "abcdef", "请选择密码问题"}};
        for (String[] c : cases) {
            // -1 leaves the question unpicked, and the answer field is cleared for every row.
            fillRegister(r, c[0], c[1], c[2], c[3], -1, "");
            click(r, R.id.user_register_confirm);
            assertEquals(c[0], c[4], ShadowToast.getTextOfLatestToast());
        }
        fillRegister(r, NAME, "跑步达人", "abcdef", "abcdef", 0, "");
        click(r, R.id.user_register_confirm);
        // Once a question is picked, the empty answer is the next error.
        assertEquals("请填写问题答案", ShadowToast.getTextOfLatestToast());

        type(r, R.id.user_register_answer, "北京");
        // The agreement box starts ticked: this click unticks it, and the click further down ticks
        // it again.
        click(r, R.id.user_register_protocol_select);
        click(r, R.id.user_register_confirm);
        assertEquals("未同意《益跑网服务使用协议》", ShadowToast.getTextOfLatestToast());
        click(r, R.id.user_register_lawyer);
        Activity page = host.rest();
        assertTrue(page instanceof WebViewActivity);
        // The agreement link opens a web page whose URL ends in lawyer.aspx.
        assertTrue(page.getIntent().getStringExtra("weburl").endsWith("/lawyer.aspx"));
        page.finish();

        click(r, R.id.user_register_protocol_select);
        click(r, R.id.user_register_confirm);
        host.rest();
        // With every field valid, the server refuses NAME because this test registered it earlier.
        assertEquals("该用户名已被注册", ShadowToast.getTextOfLatestToast());
        assertFalse(r.isFinishing());
    }

    @Test
    public void findPasswordResetsItTo123456() throws Exception {
        // Question 2 with the answer 小明 is what the find-password form has to repeat.
        register(NAME, "abcdef", 2, "小明");
        Activity login = host.start(new Intent(app(), UserLoginActivity.class));
        click(login, R.id.user_login_find_password);
        Activity find = host.rest();
        assertTrue(find instanceof UserFindPasswordActivity);
        type(find, R.id.user_find_password_username, NAME);
        pickQuestion(find, R.id.user_find_password_problem, 2);
        type(find, R.id.user_find_password_answer, "小明");
        click(find, R.id.user_find_password_commit);
        host.until(find::isFinishing);
        // A successful reset sets the password to 123456, which the following sign-in uses.
        assertEquals("密码重置成功为123456", ShadowToast.getTextOfLatestToast());

        login = login(NAME, "123456");
        host.until(login::isFinishing);
    }

    @Test
    public void findPasswordChecksItsFieldsAndAWrongAnswer() throws Exception {
        register(NAME, "abcdef", 2, "小明");
        Activity find = host.start(new Intent(app(), UserFindPasswordActivity.class));
        click(find, R.id.user_find_password_commit);
        assertEquals("请输入登录名", ShadowToast.getTextOfLatestToast());
        type(find, R.id.user_find_password_username, NAME);
        click(find, R.id.user_find_password_commit);
        assertEquals("请选择密码问题", ShadowToast.getTextOfLatestToast());
        // Question 1 differs from the registered question 2, so the server rejects the otherwise
        // correct answer.
        pickQuestion(find, R.id.user_find_password_problem, 1);
        click(find, R.id.user_find_password_commit);
        assertEquals("请输入问题答案", ShadowToast.getTextOfLatestToast());
        type(find, R.id.user_find_password_answer, "小明");
        click(find, R.id.user_find_password_commit);
        host.rest();
        assertEquals("用户名、密保问题或答案不正确", ShadowToast.getTextOfLatestToast());
        assertFalse(find.isFinishing());
        Activity login = login(NAME, "123456");   // the password was not reset
        host.rest();
        assertFalse(login.isFinishing());
    }

    @Test
    public void basicInfoShowsTheUserAndEditsEachField() throws Exception {
        host.start(new Intent(app(), BasicInfoActivity.class)).finish();   // no profile stored yet: it opens
        host.rest();
        host.signIn(NAME);
        Activity info = host.start(new Intent(app(), BasicInfoActivity.class));
        assertEquals("跑友" + NAME, text(info, R.id.basic_info_nickname));
        assertEquals("保密", text(info, R.id.basic_info_gender));
        assertEquals("未设置", text(info, R.id.basic_info_height));
        // Each row holds the row to click, the value view, the field title in the editor, the
        // typed text, the shown text with its unit, and the key in the stored user JSON.
        Object[][] rows = {
                {R.id.basic_info_nickname_view, R.id.basic_info_nickname, "昵称", "新的昵称", "新的昵称", "nickname"},
                {R.id.basic_info_height_view, R.id.basic_info_height, "身高", "175", "175cm", "height"},
                {R.id.basic_info_weight_view, R.id.basic_info_weight, "体重", "62.5", "62.5kg", "weight"},
                {R.id.basic_info_bust_view, R.id.basic_info_bust, "胸围", "90", "90cm", "bust"},
                {R.id.basic_info_waist_view, R.id.basic_info_waist, "腰围", "75", "75cm", "waist"},
                {R.id.basic_info_hipline_view, R.id.basic_info_hipline, "臀围", "92", "92cm", "hips"},
                {R.id.basic_info_foot_long_view, R.id.basic_info_foot_long, "脚长", "26", "26cm", "foot_length"},
                {R.id.basic_info_foot_weight_view, R.id.basic_info_foot_weight, "脚宽", "10", "10cm", "foot_width"}};
        for (Object[] row : rows) {
            click(info, (Integer) row[0]);
            Activity edit = host.rest();
            // All eight fields share one edit screen, told apart by its title.
            assertTrue(edit instanceof UpdateNicknameActivity);
            assertEquals("修改" + row[2], text(edit, R.id.top_view_title));
            type(edit, R.id.update_nickname_text, (String) row[3]);
            click(edit, R.id.update_nickname_save);
            host.until(edit::isFinishing);
            // When the editor closes, the info screen is back on top showing the new value.
            assertEquals(info, host.rest());
            assertEquals(row[4], text(info, (Integer) row[1]));
            // The stored value is the typed text, without the unit.
            assertEquals(row[3], new JSONObject(prefs().getString("user", "")).getString((String) row[5]));
        }
        click(info, R.id.basic_info_nickname_view);
        // Reopening the nickname editor fills in the current value.
        assertEquals("新的昵称", text(host.rest(), R.id.update_nickname_text));
    }

    @Test
    public void profileEditChecksNicknameLengthAndNumbers() throws Exception {
        host.signIn(NAME);
        Activity edit = host.start(new Intent(app(), UpdateNicknameActivity.class)
                .putExtra(UpdateNicknameActivity._TITLE, "昵称").putExtra(UpdateNicknameActivity._TYPE, UpdateNicknameActivity._CHANGE_NICKNAME_TYPE));
        // " 跑友 " is 2 characters after trimming, under the 4-character minimum. Untrimmed it would
        // be 4 and would pass.
        type(edit, R.id.update_nickname_text, " 跑友 ");
        click(edit, R.id.update_nickname_save);
        assertEquals("昵称长度为4-32位", ShadowToast.getTextOfLatestToast());
        edit = host.start(new Intent(app(), UpdateNicknameActivity.class)
                .putExtra(UpdateNicknameActivity._TITLE, "体重").putExtra(UpdateNicknameActivity._TYPE, UpdateNicknameActivity._CHANGE_WEIGHT_TYPE));
        // The unit suffix means the weight is not a number.
        type(edit, R.id.update_nickname_text, "62kg");
        click(edit, R.id.update_nickname_save);
        assertEquals("请输入正确的数字", ShadowToast.getTextOfLatestToast());
        // The bad weight is rejected before anything is sent, so the editor stays open.
        host.rest();
        assertFalse(edit.isFinishing());
    }

    @Test
    public void genderChangeIsStoredAndShown() throws Exception {
        host.signIn(NAME);
        Activity info = host.start(new Intent(app(), BasicInfoActivity.class));
        click(info, R.id.basic_info_gender_view);
        Activity gender = host.rest();
        assertTrue(gender instanceof ChangeGenderActivity);
        click(gender, R.id.change_gender_female);
        // Choosing female is stored as gender 2 in the profile.
        click(gender, R.id.profile_change_confirm);
        host.until(gender::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals(info, host.rest());
        assertEquals("女", text(info, R.id.basic_info_gender));
        assertEquals(2, new JSONObject(prefs().getString("user", "")).getInt("gender"));
    }

    @Test
    public void avatarFromTheGalleryOrTheCameraIsCroppedScaledAndUploaded() throws Exception {
        host.signIn(NAME);
        Activity info = host.start(new Intent(app(), BasicInfoActivity.class));
        // The avatar source is picked in a dialog; the gallery option starts a pick activity for a
        // result.
        IntentForResult pick = chooseAvatar(info, R.id.avatar_album);
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        File photo = picture(new File(app().getCacheDir(), "gallery.png"), 1200, 900);
        shadowOf(info).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // The crop request is made on the picked file itself.
        assertEquals(Uri.fromFile(photo), cropAndUpload(info).getData());

        IntentForResult capture = chooseAvatar(info, R.id.avatar_photograph);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        // The camera is told where to write its shot. The test writes a picture there, then
        // returns RESULT_OK with no data.
        Uri shot = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        picture(new File(shot.getPath()), 900, 1200);
        shadowOf(info).receiveResult(capture.intent, Activity.RESULT_OK, null);
        assertEquals(shot, shadowOf(info).getNextStartedActivityForResult().intent.getData());   // the shot is cropped next
    }

    @Test
    public void passwordChangeThenSignInWithTheNewOne() throws Exception {
        host.signIn(NAME);
        Activity info = host.start(new Intent(app(), BasicInfoActivity.class));
        click(info, R.id.basic_info_password);
        Activity change = host.rest();
        assertTrue(change instanceof UpdatePasswordActivity);
        // After host.signIn, 123456 is accepted as NAME's old password, while 654321 is rejected
        // in the next test.
        fillPassword(change, "123456", "abcdef", "abcdef");
        host.until(change::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        Activity login = login(NAME, "abcdef");
        host.until(login::isFinishing);
    }

    @Test
    public void passwordChangeChecksItsFieldsAndTheOldPassword() throws Exception {
        host.signIn(NAME);
        Activity change = host.start(new Intent(app(), UpdatePasswordActivity.class));
        // Each row holds old, new and repeated password and the expected toast, in validation
        // order.
        String[][] cases = {{"", "abcdef", "abcdef", "请输入原密码"}, {"12345", "abcdef", "abcdef", "密码长度为6-18位"},
                {"123456", "", "", "请输入新密码"}, {"123456", "abcde", "abcde", "密码长度为6-18位"},
                {"123456", "abcdef", "abcdeg", "两次密码输入不一致"}};
        for (String[] c : cases) {
            fillPassword(change, c[0], c[1], c[2]);
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
        }
        // Only a well-formed request with a wrong old password reaches the server, hence
        // host.rest.
        fillPassword(change, "654321", "abcdef", "abcdef");
        host.rest();
        assertEquals("原密码不正确", ShadowToast.getTextOfLatestToast());
        assertFalse(change.isFinishing());
    }

    @Test
    public void anExpiredSessionOpensSignInAndClearsIt() throws Exception {
        host.signIn(NAME);
        Activity info = host.start(new Intent(app(), BasicInfoActivity.class));
        host.server.stop();
        host.startServer();   // a fresh server knows no session: the stored sid has expired
        click(info, R.id.basic_info_gender_view);
        Activity gender = host.rest();
        click(gender, R.id.change_gender_male);
        click(gender, R.id.profile_change_confirm);
        // The gender change is the first request to carry the old sid.
        host.until(() -> host.top() instanceof UserLoginActivity);
        assertEquals("授权过期，请重新登录", ShadowToast.getTextOfLatestToast());
        assertEquals("", SESSION.getInstance().sid);
        assertEquals("", SESSION.getInstance().uid);
        assertFalse(prefs().getBoolean("isLogin", true));
        // The null defaults are not what comes back, so expiry leaves these keys stored as empty
        // strings instead of removing them.
        assertEquals("", prefs().getString("user", null));
        assertEquals("", prefs().getString("sid", null));
    }

    // ---------------------------------------------------------------- helpers

    private static android.app.Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static SharedPreferences prefs() {
        // Mode 0 is private: the same file where the app keeps the session and profile.
        return app().getSharedPreferences("user_info", 0);
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Registers through the app's UserModel, without signing in. */
    private void register(String name, String password, int question, String answer) throws Exception {
        UserModel model = new UserModel(app());
        model.signup(name, password, "跑友" + name, question, answer);
        // Waits until the model's sendingmessageList is empty, which is taken to mean the signup
        // request has finished.
        host.until(() -> model.sendingmessageList.isEmpty());
    }

    private Activity login(String name, String password) throws Exception {
        // Reuses the login screen if it is already on top, so repeated calls type into the same
        // screen.
        Activity login = host.top() instanceof UserLoginActivity ? host.top() : host.start(new Intent(app(), UserLoginActivity.class));
        type(login, R.id.user_login_username, name);
        type(login, R.id.user_login_password, password);
        click(login, R.id.user_login_btn);
        return login;
    }

    private static void pickQuestion(Activity a, int id, int index) {
        click(a, id);
        // Clicks the item in the latest question dialog, then checks the field shows that entry of
        // password_problem.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
        assertEquals(a.getResources().getStringArray(R.array.password_problem)[index], text(a, id));
    }

    /** Fills the form; a question index below 0 leaves the question as it is. */
    private static void fillRegister(Activity r, String name, String nickname, String password, String confirm, int question, String answer) {
        type(r, R.id.user_register_username, name);
        type(r, R.id.user_register_nickname, nickname);
        type(r, R.id.user_register_password, password);
        type(r, R.id.user_register_password_confirm, confirm);
        type(r, R.id.user_register_answer, answer);
        if (question >= 0) pickQuestion(r, R.id.user_register_password_problem, question);
    }

    private static void fillPassword(Activity a, String old, String password, String repeat) {
        type(a, R.id.update_password_old, old);
        type(a, R.id.update_password_new, password);
        type(a, R.id.update_password_repeat, repeat);
        click(a, R.id.update_password_save);
    }

    private static IntentForResult chooseAvatar(Activity info, int choice) {
        click(info, R.id.basic_info_update_head);
        // The avatar options are views inside the latest dialog.
        ShadowDialog.getLatestDialog().findViewById(choice).performClick();
        return shadowOf(info).getNextStartedActivityForResult();
    }

    /**
     * Answers the crop request with a cropped picture where it asked for it, waits for the upload
     * and checks the stored avatar is the picture scaled to 400 px. Returns the crop request.
     */
    private Intent cropAndUpload(Activity info) throws Exception {
        // The current thumb URL, kept so the wait below can tell when an upload has replaced it.
        String before = new JSONObject(prefs().getString("user", "")).getJSONObject("avatar").getString("thumb");
        IntentForResult crop = shadowOf(info).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        Uri output = crop.intent.getParcelableExtra("output");
        // The app reads the crop from the output it asked for, so the test writes a 1000 × 1000
        // picture there.
        picture(new File(output.getPath()), 1000, 1000);
        shadowOf(info).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
        // The thumb URL changes once the upload has finished and the stored profile has been
        // updated.
        host.until(() -> !thumb().equals(before));
        // Downloads the uploaded image to check its size: the 1000 px crop should come back as 400
        // px.
        try (InputStream in = new URL(thumb()).openStream()) {
            BufferedImage uploaded = ImageIO.read(in);
            assertEquals(400, uploaded.getWidth());
            assertEquals(400, uploaded.getHeight());
        }
        return crop.intent;
    }

    private static String thumb() {
        try {
            return new JSONObject(prefs().getString("user", "")).getJSONObject("avatar").getString("thumb");
        } catch (Exception e) {
            // Rethrown unchecked, so thumb can be called inside the until lambda without declaring
            // checked exceptions.
            throw new AssertionError(e);
        }
    }

    private static File picture(File file, int width, int height) throws Exception {
        // Creates any missing parent folders, such as the directory of the camera's output file.
        file.getParentFile().mkdirs();
        // An all-black RGB image; only its size matters here.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }
}
