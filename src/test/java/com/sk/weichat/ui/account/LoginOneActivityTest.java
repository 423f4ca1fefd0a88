/*
 * Drives the login screen under Robolectric through the app's launcher intent and checks what it
 * shows and where it navigates. It covers the area-code prefix, taken from saved preferences or
 * from a located country, and the phone field. It also covers the SMS button, which needs both a
 * number and an accepted agreement, the country picker result, the two agreement links, a
 * server-address change and the QQ login result. Each test reopens the screen with open(), so
 * preferences written earlier in a test are read by the next instance. tap() and explicit looper
 * idling run posted main-thread work before assertions, and build() checks a recorded intent's
 * target before starting that screen.
 */
package com.sk.weichat.ui.account;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.ListView;
import android.widget.TextView;

import com.sk.weichat.AppTestBase;
import com.sk.weichat.MyApplication;
import com.sk.weichat.R;
import com.sk.weichat.ui.base.CoreManager;
import com.sk.weichat.ui.me.SetConfigActivity;
import com.sk.weichat.ui.tool.PrivacyWebViewActivity;
import com.sk.weichat.util.PreferenceUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class LoginOneActivityTest extends AppTestBase {

    /**
     * Starts whatever activity the package's launcher intent names and runs it through setup(),
     * that is create, start and resume; the cast fails the test if the launcher is not the login
     * screen.
     */
    private LoginOneActivity open() throws Exception {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> c = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        return (LoginOneActivity) Robolectric.buildActivity(c, launch).setup().get();
    }

    /**
     * Asserting the intent's component first turns a wrong navigation target into an equality
     * failure that names both classes, instead of a confusing failure later.
     */
    private static <T extends Activity> T build(Class<T> c, Intent i) {
        assertEquals(c.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(c, i).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Idling the main looper after the click runs anything the handler posted, so callers can
     * assert the resulting state right away.
     */
    private static void tap(Activity a, int id) {
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The enabled state is checked both through clickability and through the GradientDrawable fill
     * colour, the first constant being the enabled colour and the second the disabled one, so the
     * two must change together.
     */
    private static void assertSms(Activity a, boolean on) {
        TextView sms = a.findViewById(R.id.login_sms);
        assertEquals(on, sms.isClickable());
        assertEquals(on ? 0xFF0085FF : 0xFFCCCCCC, ((GradientDrawable) sms.getBackground()).getColor().getDefaultColor());
    }

    /**
     * With nothing saved the prefix is +86 and the field is empty. After saving areCode 44 and a
     * phone number, a fresh instance shows +44 and the number, and the SMS button is already
     * enabled, which means the agreement starts accepted.
     */
    @Test
    public void launcherOpensLoginWithAreaCodeSavedPhoneAndProtocol() throws Exception {
        assertTrue(app instanceof MyApplication);
        LoginOneActivity a = open();
        assertEquals("+86", text(a, R.id.tv_prefix));
        assertEquals("", text(a, R.id.phone_numer_edit));
        String p = text(a, R.id.tv_user_protocol);
        assertTrue(p.contains(a.getString(R.string.login_user_protocol)) && p.contains(a.getString(R.string.login_privacy_protocol)));
        PreferenceUtils.putInt(app, "areCode", 44);
        PreferenceUtils.putString(app, "phone", "7700900003");
        a = open();
        assertEquals("+44", text(a, R.id.tv_prefix));
        assertEquals("7700900003", text(a, R.id.phone_numer_edit));
        assertSms(a, true);
    }

    /**
     * Walks the two conditions in turn. A number alone enables the button while the agreement is
     * accepted, and unticking disables it even when the number changes. Re-ticking restores it,
     * clearing the field disables it, and toggling the agreement off and on with an empty field
     * leaves it disabled.
     */
    @Test
    public void phoneAndProtocolEnableSmsButtonAndClearEmptiesField() throws Exception {
        LoginOneActivity a = open();
        TextView phone = a.findViewById(R.id.phone_numer_edit);
        assertSms(a, false);
        phone.setText("13800000001");
        assertSms(a, true);
        tap(a, R.id.iv_login_protocol);
        assertSms(a, false);
        phone.setText("13800000002");
        assertSms(a, false);
        tap(a, R.id.iv_login_protocol);
        assertSms(a, true);
        tap(a, R.id.clear_enter);
        assertEquals("", text(a, R.id.phone_numer_edit));
        assertSms(a, false);
        tap(a, R.id.iv_login_protocol);
        tap(a, R.id.iv_login_protocol);
        assertSms(a, false);
    }

    /**
     * Tapping the prefix must start the picker for result with request code 11123, and the picker
     * answers with result code 110. Its United Kingdom result puts +44 on the login screen, while
     * a later cancelled result with no data leaves +44 in place.
     */
    @Test
    public void pickedCountryCodeComesBackToTheScreen() throws Exception {
        LoginOneActivity a = open();
        tap(a, R.id.tv_prefix);
        IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(11123, r.requestCode);
        SelectPrefixActivity s = build(SelectPrefixActivity.class, r.intent);
        ListView list = s.findViewById(R.id.list_view);
        int uk = 0;
        // Scans rows by label until one starts with "United Kingdom"; if no row matches, getItem
        // runs past the end and the test errors.
        while (!list.getAdapter().getItem(uk).toString().startsWith("United Kingdom")) {
            uk++;
        }
        list.performItemClick(null, uk, uk);
        assertTrue(s.isFinishing());
        assertEquals(110, shadowOf(s).getResultCode());
        shadowOf(a).receiveResult(r.intent, 110, shadowOf(s).getResultIntent());
        assertEquals("+44", text(a, R.id.tv_prefix));
        shadowOf(a).receiveResult(r.intent, Activity.RESULT_CANCELED, null);
        assertEquals("+44", text(a, R.id.tv_prefix));
    }

    /** The helper makes its own Geocoder, which Robolectric's ShadowGeocoder (per instance) cannot feed. */
    @Implements(Geocoder.class)
    public static class UkGeocoder {
        /**
         * Returns the same single United Kingdom address whatever coordinates or maximum count are
         * asked for, so any location lookup resolves to that country.
         */
        @Implementation
        protected List<Address> getFromLocation(double lat, double lon, int max) {
            Address uk = new Address(Locale.UK);
            uk.setCountryName("United Kingdom");
            return Collections.singletonList(uk);
        }
    }

    /**
     * A last-known GPS fix plus the fake geocoder lets the screen derive +44 when no area code is
     * saved. After saving areCode 1, a new instance shows +1. A fresh location request then moves
     * the first instance from +44 to +1 as well, so a saved code wins over the located country.
     */
    @Test
    @Config(shadows = UkGeocoder.class)
    public void locatedCountryGivesAreaCodeUnlessOneIsSaved() throws Exception {
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(51.5);
        l.setLongitude(-0.12);
        l.setTime(1);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
        LoginOneActivity a = open();
        // The lookup result reaches the view through the main looper, so the looper must be idled
        // before the prefix is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("+44", text(a, R.id.tv_prefix));
        PreferenceUtils.putInt(app, "areCode", 1);
        LoginOneActivity b = open();
        assertEquals("+1", text(b, R.id.tv_prefix));
        MyApplication.getInstance().getBdLocationHelper().requestLocation();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("+1", text(a, R.id.tv_prefix));
    }

    /**
     * The agreement text must carry exactly two clickable spans. Sorting them by start offset
     * pairs the first with the agreement page and the second with the privacy page in the pages
     * array.
     */
    @Test
    public void agreementLinksOpenConfigPagesWithLanguage() throws Exception {
        LoginOneActivity a = open();
        TextView tv = a.findViewById(R.id.tv_user_protocol);
        Spanned s = (Spanned) tv.getText();
        ClickableSpan[] spans = s.getSpans(0, s.length(), ClickableSpan.class);
        assertEquals(2, spans.length);
        String[] pages = {"pages/agreement.html", "pages/privacy.html"};
        Arrays.sort(spans, Comparator.comparingInt(s::getSpanStart));
        for (int i = 0; i < 2; i++) {
            spans[i].onClick(tv);
            PrivacyWebViewActivity w = build(PrivacyWebViewActivity.class, shadowOf(a).getNextStartedActivity());
            // Each link opens the web screen on the mock server's base URL plus the page path and
            // a language query from the default locale, so an English default gives
            // "?language=en".
            assertEquals(server.getUrl() + pages[i] + "?language=" + Locale.getDefault().getLanguage(),
                    shadowOf((android.webkit.WebView) w.findViewById(R.id.web_view)).getLastLoadedUrl());
            // Advances the main looper clock two seconds so delayed work posted during the click
            // runs before the next span is clicked.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        }
    }

    /**
     * The title's right button opens the config screen prefilled with the current server URL.
     * Saving a new address finishes the login screen and starts a fresh one with exactly NEW_TASK
     * and CLEAR_TASK. The config then derives the privacy URL from the new base: an address typed
     * without a trailing slash still yields the base plus "/pages/privacy.html".
     */
    @Test
    public void newServerAddressClosesLoginAndIsUsed() throws Exception {
        LoginOneActivity a = open();
        tap(a, R.id.tv_title_right);
        SetConfigActivity c = build(SetConfigActivity.class, shadowOf(a).getNextStartedActivity());
        assertEquals(server.getUrl(), text(c, R.id.et_server));
        ((TextView) c.findViewById(R.id.et_server)).setText("http://127.0.0.1:9");
        tap(c, R.id.btn_save);
        assertTrue(a.isFinishing());
        Intent login = shadowOf(c).getNextStartedActivity();
        assertEquals(LoginOneActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, login.getFlags());
        assertEquals("http://127.0.0.1:9/pages/privacy.html", CoreManager.getInstance(app).getConfig().privacyPolicyUrl);
    }

    /**
     * Feeds results for request code 11101 straight to the activity. A cancel shows the cancel
     * toast and logs nobody in. An OK carrying a key_response JSON with an openid logs in user
     * 10100 through the mock server; that happens off the main thread, hence waitFor.
     */
    @Test
    public void qqResultLogsBoundUserInOrShowsCancel() throws Exception {
        LoginOneActivity a = open();
        Intent qq = new Intent("qq.login");
        a.startActivityForResult(qq, 11101);
        shadowOf(a).receiveResult(qq, Activity.RESULT_CANCELED, null);
        assertEquals(a.getString(R.string.qq_login_cancel), ShadowToast.getTextOfLatestToast());
        assertNull(CoreManager.getInstance(app).getSelf());
        a.startActivityForResult(qq, 11101);
        shadowOf(a).receiveResult(qq, Activity.RESULT_OK, new Intent().putExtra("key_response", "{\"openid\":\"QQ-OPENID-ALICE\"}"));
        waitFor(() -> CoreManager.getInstance(app).getSelf() != null);
        assertEquals("10100", CoreManager.getInstance(app).getSelf().getUserId());
        Intent next;
        // Started intents are recorded in order, including the two implicit "qq.login" ones from
        // startActivityForResult, which have no component. The empty loop skips those until the
        // first explicit one, which must be the data-download screen; if none is left,
        // getNextStartedActivity returns null and the test errors.
        while ((next = shadowOf(a).getNextStartedActivity()).getComponent() == null) {
        }
        assertEquals(DataDownloadActivity.class.getName(), next.getComponent().getClassName());
    }
}
