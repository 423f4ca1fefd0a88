/*
 * Drives the login screens end to end against the StubServer. LoginOneActivity leads to the
 * password, SMS code, register and reset screens. A test knows a login succeeded when a
 * DataDownloadActivity has been started and CoreManager's self has the expected nickname.
 * Activities are built by Robolectric from the intents the app starts, and text is typed into
 * fields found by id. Clicks go through tap(), which idles the main looper before and after the
 * click. Server answers come back on OkHttp threads, so toasts and started screens are awaited
 * with waitFor.
 */
package com.sk.weichat.ui.account;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.sk.weichat.AppTestBase;
import com.sk.weichat.R;
import com.sk.weichat.bean.User;
import com.sk.weichat.db.dao.FriendDao;
import com.sk.weichat.db.dao.RoomMemberDao;
import com.sk.weichat.helper.PrivacySettingHelper;
import com.sk.weichat.ui.base.CoreManager;
import com.sk.weichat.util.PreferenceUtils;
import com.xuan.xuanhttplibrary.okhttp.HttpUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

import okhttp3.OkHttpClient;

public class LoginFlowTest extends AppTestBase {
    /**
     * Phones of two accounts in the data file. 13900000000 and 13900000005 are numbers the tests
     * expect to be unregistered.
     */
    private static final String ALICE = "13800000001", BOB = "13800000002";
    private static final int PHONE = R.id.phone_numer_edit;
    /**
     * The LoginOneActivity of the current test, kept so a test can deliver results to it and check
     * that it finished.
     */
    private LoginOneActivity one;
    /**
     * The intent that opened the password screen; it is needed to pass that screen's result back
     * to one.
     */
    private Intent request;

    @Test
    public void smsCodeLogsInAliceAndRefusalsShow() throws Exception {
        View v = root(one());
        // An unknown number gets the server's refusal as a toast and starts no screen.
        type(v, PHONE, "13900000000");
        tap(v, R.id.login_sms);
        toast("This phone number is not registered");
        assertNull(shadowOf(app).getNextStartedActivity());
        type(v, PHONE, ALICE);
        tap(v, R.id.login_sms);
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        // The code is read from the server's record for area code 86 and this phone.
        String code = server.lastSmsCode("86", ALICE);
        assertNotNull(code);
        LoginAuthCodeActivity auth = open(shadowOf(app).getNextStartedActivity());
        v = root(auth);
        // A wrong code must be refused before the real code logs in.
        type(v, R.id.auth_code_edit, "x");
        tap(v, R.id.login_btn);
        toast("Wrong verification code");
        type(v, R.id.auth_code_edit, code);
        tap(v, R.id.login_btn);
        loggedIn(auth, "Alice");
    }

    @Test
    public void phonePasswordTipsLoginKeepsUserAndDownloadsData() throws Exception {
        // This test sets ANDROID_ID before logging in, unlike the two approval tests, and its
        // login goes through with no approval wait.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "dev-alice");
        LoginPasswordActivity lpa = pwdScreen("");
        View p = page(lpa, 0);
        // Each incomplete form gets its own tip: both fields empty, account empty, or password
        // empty. A wrong password gets the server's message.
        submit(p, PHONE, "", "");
        toast(app.getString(R.string.please_input_account_and_password));
        submit(p, PHONE, "", "x");
        toast(app.getString(R.string.please_input_account));
        submit(p, PHONE, ALICE, "");
        toast(app.getString(R.string.input_pass_word));
        submit(p, PHONE, ALICE, "bad");
        toast("Wrong password");
        submit(p, PHONE, ALICE, "alice123");
        DataDownloadActivity dd = open(loggedIn(lpa, "Alice"));
        // A new ContextWrapper whose getApplicationContext returns the wrapper itself is passed in
        // place of app, and the self read through it must still be user 10100.
        User self = CoreManager.getInstance(new ContextWrapper(app) {
            public Context getApplicationContext() {
                return this;
            }
        }).getSelf();
        assertEquals("10100", self.getUserId());
        // After login the privacy setting reads -1, and preferences "phone" and "areCode" hold the
        // phone and 86.
        assertEquals(-1, PrivacySettingHelper.getPrivacySettings(app).getShowLastLoginTime());
        assertEquals(ALICE, PreferenceUtils.getString(app, "phone"));
        assertEquals(86, PreferenceUtils.getInt(app, "areCode", 0));
        // The download screen finishes by itself. Only after that are the friend remark, the room
        // flag of jid-secret and a room member's role checked in the local database.
        waitFor(dd::isFinishing);
        assertEquals("Bobby", FriendDao.getInstance().getFriend("10100", "10101").getRemarkName());
        assertEquals(1, FriendDao.getInstance().getFriend("10100", "jid-secret").getRoomFlag());
        assertEquals(3, RoomMemberDao.getInstance().getSingleRoomMember("room-1", "10102").getRole());
        // Both login screens finish once the download screen is reached.
        assertTrue(lpa.isFinishing() && one.isFinishing());
    }

    @Test
    public void newDeviceWaitsForApprovalThenLogsIn() throws Exception {
        // No ANDROID_ID is set here, and the login waits with the tip_need_auth_login dialog until
        // the server approves.
        LoginPasswordActivity lpa = pwdScreen(ALICE);
        submit(page(lpa, 0), PHONE, ALICE, "alice123");
        waitFor(this::waiting);
        poll(); // the first poll (101988) answered
        assertTrue(waiting());
        // While the dialog waits, no screen is started.
        assertNull(shadowOf(app).peekNextStartedActivity());
        // Approves the first pending key. Idling 3 seconds lets the next poll go out, and that
        // poll completes the login.
        server.approve(server.pendingAuthKeys().get(0));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        loggedIn(lpa, "Alice");
    }

    @Test
    public void unapprovedDeviceStopsWaitingAfterTenPolls() throws Exception {
        LoginPasswordActivity lpa = pwdScreen(ALICE);
        submit(page(lpa, 0), PHONE, ALICE, "alice123");
        waitFor(this::waiting);
        // Nine polls leave the dialog showing; the tenth ends the wait without logging in.
        for (int i = 0; i < 9; i++) {
            poll();
            assertTrue(waiting());
        }
        poll();
        assertFalse(waiting());
        assertNull(shadowOf(app).peekNextStartedActivity());
    }

    @Test
    public void userNamePageLogsInBob() throws Exception {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "dev-bob");
        LoginPasswordActivity lpa = pwdScreen("");
        View v = root(lpa);
        // The user-name tab moves the pager to page 1 and swaps the tab colours: _111111 for the
        // chosen tab, _999999 for the other.
        tap(v, R.id.user_name_login);
        assertEquals(1, ((ViewPager) v.findViewById(R.id.viewPagerMain)).getCurrentItem());
        assertEquals(app.getColor(R.color._111111), ((TextView) v.findViewById(R.id.user_name_login)).getCurrentTextColor());
        assertEquals(app.getColor(R.color._999999), ((TextView) v.findViewById(R.id.phone_login)).getCurrentTextColor());
        // Page 1 has its own account field, user_name_edit, and uses the same password and submit
        // ids as page 0.
        submit(page(lpa, 1), R.id.user_name_edit, "bob", "bob123");
        loggedIn(lpa, "Bob");
    }

    @Test
    public void backAndSmsLoginHandTypedPhoneToCaller() throws Exception {
        // Runs twice. With id 0 the screen is left by back, and with R.id.sms_login by that
        // button. Either way the phone typed there ("1390", or "139" plus the id) must come back
        // into LoginOneActivity's field.
        for (int id : new int[]{0, R.id.sms_login}) {
            LoginPasswordActivity lpa = pwdScreen(ALICE);
            View p = page(lpa, 0);
            type(p, PHONE, "139" + id);
            if (id == 0) {
                lpa.onBackPressed();
            } else {
                tap(p, id);
            }
            assertTrue(lpa.isFinishing());
            // receiveResult hands the finished screen's result code and intent to one, as the
            // answer to request.
            shadowOf(one).receiveResult(request, shadowOf(lpa).getResultCode(), shadowOf(lpa).getResultIntent());
            assertEquals("139" + id, ((EditText) one.findViewById(PHONE)).getText().toString());
        }
    }

    @Test
    public void registerNewPhoneLogsInAndSamePhoneIsRefused() throws Exception {
        LoginPasswordActivity lpa = pwdScreen("");
        tap(root(lpa), R.id.tv_new_sign);
        RegisterLoginActivity reg = open(shadowOf(app).getNextStartedActivity());
        View v = root(reg);
        type(v, R.id.phone_edit, "13900000005");
        type(v, R.id.user_name_edit, "dave");
        type(v, R.id.password_edit, "dave123");
        type(v, R.id.nickname_edit, "Dave");
        tap(v, R.id.register_btn);
        // The first registration logs in. Pressing register again with the same phone is then
        // refused.
        loggedIn(reg, "Dave");
        tap(v, R.id.register_btn);
        toast("This phone number is already registered");
    }

    @Test
    public void resetPasswordByCodeChangesIt() throws Exception {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "dev-bob");
        LoginPasswordActivity lpa = pwdScreen(BOB);
        View p = page(lpa, 0);
        tap(p, R.id.forget_password);
        ResetPasswordActivity rp = open(shadowOf(app).getNextStartedActivity());
        View v = root(rp);
        tap(v, R.id.send_code_btn);
        // The send is detected on the server side, by its record of the last code for this phone.
        waitFor(() -> server.lastSmsCode("86", BOB) != null);
        type(v, R.id.code_edit, "x");
        type(v, R.id.password_edit, "bob456");
        tap(v, R.id.submit_btn);
        toast("Wrong verification code");
        type(v, R.id.code_edit, server.lastSmsCode("86", BOB));
        tap(v, R.id.submit_btn);
        // The reset screen finishing marks success. After it the old password bob123 is refused
        // and bob456 logs in.
        waitFor(rp::isFinishing);
        submit(p, PHONE, BOB, "bob123");
        toast("Wrong password");
        submit(p, PHONE, BOB, "bob456");
        loggedIn(lpa, "Bob");
    }

    /**
     * Opens a new LoginOneActivity, types the phone (which may be empty) and taps phone_login. The
     * intent it starts is kept in request and built into the password screen.
     */
    private LoginPasswordActivity pwdScreen(String phone) throws Exception {
        View v = root(one());
        type(v, PHONE, phone);
        tap(v, R.id.phone_login);
        return open(request = shadowOf(app).getNextStartedActivity());
    }

    /**
     * Lets the next approval poll go out and its answer arrive.
     */
    private void poll() throws Exception {
        // Idling 3 seconds of main-looper time fires the scheduled poll. The shared client is read
        // through reflection on HttpUtils' private sClient field, and the test waits until its
        // dispatcher has no running call. A last idle then runs the answer that was posted.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        Field f = HttpUtils.class.getDeclaredField("sClient");
        f.setAccessible(true);
        OkHttpClient client = (OkHttpClient) f.get(null);
        waitFor(() -> client.dispatcher().runningCallsCount() == 0);
        shadowOf(getMainLooper()).idle();
    }

    private LoginOneActivity one() {
        // setupActivity brings the activity to the resumed state. Clearing the started activities
        // drops anything started during setup, so later checks see only new starts.
        one = Robolectric.setupActivity(LoginOneActivity.class);
        shadowOf(app).clearNextStartedActivities();
        return one;
    }

    private boolean waiting() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Waiting means the latest dialog is showing with the tip_need_auth_login text; the cast
        // expects that dialog to be a ProgressDialog.
        return d != null && d.isShowing()
                && app.getString(R.string.tip_need_auth_login).equals(shadowOf((ProgressDialog) d).getMessage().toString());
    }

    private Intent loggedIn(Activity a, String nickName) {
        // getNextStartedActivity removes the intent it returns, so each start is checked once. The
        // nickname shows which account logged in.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent i = shadowOf(app).getNextStartedActivity();
        assertEquals(DataDownloadActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(nickName, CoreManager.getInstance(app).getSelf().getNickName());
        return i;
    }

    @SuppressWarnings("unchecked")
    private <T extends Activity> T open(Intent i) throws Exception {
        // The activity class comes from the intent's component, and the activity is built with
        // that intent so its extras reach onCreate.
        return Robolectric.buildActivity((Class<T>) Class.forName(i.getComponent().getClassName()), i).setup().get();
    }

    private View root(Activity a) {
        return a.getWindow().getDecorView();
    }

    private View page(LoginPasswordActivity a, int i) {
        // Pages are the attached fragments in order; the tests use index 0 for the phone page and
        // 1 for the user-name page.
        return a.getSupportFragmentManager().getFragments().get(i).getView();
    }

    private void type(View v, int id, String text) {
        ((EditText) v.findViewById(id)).setText(text);
    }

    private void tap(View v, int id) {
        // Two seconds of idle before the click let any delayed or time-based work run first. The
        // idle after it runs what the click posted.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        v.findViewById(id).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private void submit(View page, int id, String account, String password) {
        type(page, id, account);
        type(page, R.id.password_edit, password);
        tap(page, R.id.login_submit);
    }

    private void toast(String text) {
        // Waits up to 10 seconds for the latest toast to have exactly this text. An earlier toast
        // with the same text, if it is still the latest, also passes.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }
}
