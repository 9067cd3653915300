/*
 * Robolectric tests that drive JsBridge.handleCommand with comma-separated command strings against
 * a real GameActivity. They check the answers, the intents started, and what the stubs wrote to
 * the log under tags such as JS, FirebaseAnalytics and AppEventsLogger. Each test gets a new
 * activity from the field. start(link) launches another activity whose intent carries the link,
 * and its onCreate makes it the engine's current one. answer feeds results back through
 * GameActivity to both helpers. js rebuilds a script call without escaping, so expected values are
 * written already escaped.
 */
package app.analytics;

import static android.app.Activity.*;
import static android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.*;
import android.net.Uri;
import android.os.*;
import android.provider.*;
import android.telephony.TelephonyManager;
import java.util.stream.Collectors;
import org.game.cocos.GameActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class JsBridgeTest {
    private final GameActivity activity = start(null);

    private static GameActivity start(String link) {
        // setup() runs create, start and resume, so onCreate registers the strings; a null link
        // gives an intent without data.
        return Robolectric.buildActivity(GameActivity.class, new Intent(Intent.ACTION_VIEW, link == null ? null : Uri.parse(link))).setup().get();
    }

    private static String cmd(String... commands) throws Exception {
        String answers = "";
        // Each answer gets a trailing comma, even an empty one: two empty answers give ",,".
        for (String command : commands) answers += JsBridge.handleCommand(command) + ",";
        return answers;
    }

    private static String logged(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg + "\n").collect(Collectors.joining());
    }

    private static String js(int key, String value) {
        return JsBridge.buildCallScript(key) + value + "')\n";
    }

    private Intent answer(int resultCode, Intent data) {
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Answers the latest activity started for a result, which reaches both helpers'
        // onActivityResult; returns the started intent for checks.
        shadowOf(activity).receiveResult(started, resultCode, data);
        return started;
    }

    /** Also the start (see README). */
    @Test
    public void start() throws Exception {
        // Runs the command named by the system property command, getPackageName by default, and
        // prints its answer.
        System.out.println(JsBridge.handleCommand(System.getProperty("command", "getPackageName")));
        assertEquals(",,", cmd("noSuchCommand,1", ""));
    }

    @Test
    public void deviceAnswers() throws Exception {
        // Level 874 of scale 1000 is 0.874, which the expected answer shows as 87.
        activity.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 874).putExtra("scale", 1000));
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2");
        assertEquals("0,87," + Build.SERIAL + ",a1b2,org.game.cocos,1,,hi,0,", cmd("isDebug", "getBattery", "getIMEI", "getDeviceID",
                "getPackageName", "getVersionCode", "copyTextToClipboard,hi", "getTextFromClipboard", "getNetworkOperatorMCC"));
        // Flips the bit in the ApplicationInfo the helper reads, so isDebug now answers 1.
        activity.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        // MCC and MNC together; the first three digits give 310.
        shadowOf(activity.getSystemService(TelephonyManager.class)).setNetworkOperator("310260");
        assertEquals("1,310,,", cmd("isDebug", "getNetworkOperatorMCC", "vibrator"));
        // Cocos2dxHelper.vibrate multiplies seconds by 1000, so 300 ms means a duration of 0.3.
        assertEquals(300, shadowOf(activity.getSystemService(Vibrator.class)).getMilliseconds());
    }

    @Test
    public void photoAsksForTheCameraThenSendsThePath() throws Exception {
        // The first call only requests the permission; the second, after the grant, starts the
        // camera.
        cmd("getPhoto");
        assertEquals("android.permission.CAMERA", shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(activity.getApplication()).grantPermissions("android.permission.CAMERA");
        cmd("getPhoto");
        // Answers with null data, since the photo path comes from photoPath.
        assertEquals("org.game.cocos.provider", ((Uri) answer(RESULT_OK, null).getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getAuthority());
        assertTrue(logged("JS").matches("window.AppsCode.onTakePhoto\\('/.*/takephoto/JPEG_\\d{8}_\\d{6}\\.jpg'\\)\n"));
    }

    @Test
    public void albumSendsThePickedPath() throws Exception {
        // A file uri, a content uri whose last segment is kept, and a cancel that sends nothing:
        // two script calls in all.
        for (String picked : new String[] {"file:///sdcard/a.png", "content://com.google.android.apps.photos.content/1/b.png", null}) {
            cmd("getImage");
            answer(picked == null ? RESULT_CANCELED : RESULT_OK, new Intent().setData(picked == null ? null : Uri.parse(picked)));
        }
        assertEquals(js(101, "/sdcard/a.png") + js(101, "b.png"), logged("JS"));
    }

    @Test
    public void windowSettings() throws Exception {
        cmd("setOrientation,LANDSCAPE", "setKeepScreenOn,TRUE");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
        // Masks out the keep-screen-on bit from the window's flags.
        assertEquals(FLAG_KEEP_SCREEN_ON, activity.getWindow().getAttributes().flags & FLAG_KEEP_SCREEN_ON);
        cmd("setOrientation,PORTRAIT");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, activity.getRequestedOrientation());
    }

    @Test
    public void textShares() throws Exception {
        cmd("shareToPhoneText,Tell,hi there");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals("hi there", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        // Answers 0 before any app in com.chat resolves the share, and 1 after the matching
        // ResolveInfo is added.
        assertEquals("0,", cmd("shareTextToPackage,com.chat,hi"));
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain").setPackage("com.chat"),
                ShadowResolveInfo.newResolveInfo("Chat", "com.chat"));
        assertEquals("1,", cmd("shareTextToPackage,com.chat,hi"));
    }

    @Test
    public void initSdkSendsAttributionAndFetchesIds() throws Exception {
        // Before initSDK both commands answer empty and nothing reaches script.
        assertEquals(",,", cmd("startConnectGooglePlay", "getGoogleAdID") + logged("JS"));
        // The relaunched activity carries the link that the AppsFlyer stub reports as app-open
        // attribution.
        start("https://game.example/open");
        cmd("initSDK", "startConnectGooglePlay", "setCUID,player7");
        // 109 is sent during start, before 108 with the conversion data.
        assertEquals(js(109, "{\\\"link\\\":\\\"https:\\\\/\\\\/game.example\\\\/open\\\"}") + js(108, "{\\\"af_status\\\":\\\"Organic\\\"}"), logged("JS"));
        assertEquals("customer user id player7\n", logged("AppsFlyer"));
        // Waits up to 5 s for the advertising ID thread.
        for (int i = 0; i < 500 && cmd("getGoogleAdID").equals(","); i++) Thread.sleep(10);
        // Expected shapes: the AppsFlyer stub's millis-nanos UID, Firebase's 32 hex digits, and a
        // 36-character UUID.
        assertTrue(cmd("getAFID", "getLogInstanceID", "getGoogleAdID").matches("\\d+-\\d+,\\p{XDigit}{32},[-\\p{XDigit}]{36},"));
    }

    @Test
    public void firebaseEvents() throws Exception {
        cmd("fireBaseLogSignUp,mail", "fireBaseLogLogin,google", "fireBaseLogUnlockAchievement,a2", "fireBaseLogPurchase,USD,1.5,t1,store,c1,i1,sword",
                "fireBaseLogRefund,USD,2,t2,store,c2,i2", "fireBaseLogEarnVirtualCurrency,gold,10,quest", "fireBaseLogSpendVirtualCurrency,sword,gold,3",
                "fireBaseLogEvent,plain", "fireBaseLogEvent,level,{\"n\":4}");
        // Checks substrings, not the whole log; value=3.0 shows that an int passed through params
        // comes out as a double.
        for (String part : ("sign_up Bundle[{method=mail}];login Bundle[{method=google}];achievement_id=a2;item_name=sword;value=1.5;"
                + "transaction_id=t2;source=quest;spend_virtual_currency;value=3.0;plain Bundle[{}];level Bundle[{n=4.0}]").split(";")) {
            assertTrue(part, logged("FirebaseAnalytics").contains(part));
        }
    }

    @Test
    public void facebookEvents() throws Exception {
        cmd("facebookLogPurchase,5,USD", "facebookLogSubscribeEvent,o1,EUR,3", "facebookLogUnlockAchievementEvent,a1", "facebookLogActivatedAppEvent,hi",
                "facebookLogSpendCreditsEvent,c,c1,gem,9", "facebookLogAchieveLevelEvent,4", "facebookNewLogger,quit", "facebookNewIntLoggrt,coins,7",
                "facebookNewJsonLoggrt,win,{\"n\":2}");
        // The match is exact, so each Bundle's key order must match how Bundle prints it; the
        // level stays the string 4.
        assertEquals("fb_mobile_purchase 5.0 Bundle[{fb_currency=USD}]\nSubscribe 3.0 Bundle[{fb_currency=EUR, fb_order_id=o1}]\n"
                + "fb_mobile_achievement_unlocked Bundle[{fb_description=a1}]\nfb_mobile_activate_app Bundle[{fb_description=hi}]\n"
                + "fb_mobile_spent_credits 9.0 Bundle[{fb_content=c, fb_content_type=gem, fb_content_id=c1}]\nfb_mobile_level_achieved Bundle[{fb_level=4}]\n"
                + "quit null\ncoins 7.0 null\nwin Bundle[{n=2.0}]\n", logged("AppEventsLogger"));
    }

    @Test
    public void dynamicLinkGoesOutAndComesBack() throws Exception {
        cmd("createDynamicLink,https://game.example/invite?u=7,https://game.page.link,org.game.cocos,3");
        String link = "https://game.page.link/?link=https%3A%2F%2Fgame.example%2Finvite%3Fu%3D7&apn=org.game.cocos&amv=3";
        // Relaunching with the built link lets getDynamicLink read and decode its link parameter.
        start(link);
        cmd("getDynamicLink");
        assertEquals(js(110, link) + js(111, "https://game.example/invite?u=7"), logged("JS"));
    }

    @Test
    public void googleSignInRemembersTheAccount() throws Exception {
        cmd("signInByGoogle");
        answer(RESULT_OK, new Intent().putExtra("id", "g1"));
        cmd("signInByGoogle");
        // The sign-in stub remembered g1, so the second command starts no activity yet sends 107
        // again.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals(js(107, "g1") + js(107, "g1"), logged("JS"));
    }

    @Test
    public void installReferrerIsOrganic() throws Exception {
        cmd("getAFOrganic");
        assertEquals(js(106, "utm_source=google-play&utm_medium=organic"), logged("JS"));
    }
}
