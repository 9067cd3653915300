package app.analytics;

import static android.app.Activity.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.*;
import android.net.Uri;
import android.os.*;
import android.provider.*;
import android.telephony.TelephonyManager;

import java.io.IOException;

import org.game.cocos.GameActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class JsBridgeTest {

    private final GameActivity activity = start(new Intent());

    private static GameActivity start(Intent intent) {
        return Robolectric.buildActivity(GameActivity.class, intent).setup().get();
    }

    private static String cmd(String command) throws IOException {
        return JsBridge.handleCommand(command);
    }

    /** What was written to the Android log under tag, a line a message. */
    private static String logged(String tag) {
        StringBuilder text = new StringBuilder();
        ShadowLog.getLogsForTag(tag).forEach(item -> text.append(item.msg).append('\n'));
        return text.toString();
    }

    private static String scripts() {
        return logged("Cocos2dxJavascript");
    }

    /** The script line that hands value to callback key. */
    private static String js(int key, String value) {
        return JsBridge.buildCallScript(key) + value + "')\n";
    }

    /** Plays the person at the screen that the last command opened; gives back that screen's intent. */
    private Intent answer(int resultCode, Intent data) {
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(started, resultCode, data);
        return started;
    }

    @Test
    public void startFillsTheTable() throws IOException {
        assertTrue(JsBridge.matches("getBattery", 202));
        assertEquals("window.AppsCode.onTakePhoto('", JsBridge.buildCallScript(102));
        assertEquals("", cmd("noSuchCommand,1") + cmd(""));
    }

    @Test
    public void deviceAnswers() throws IOException {
        assertEquals("0", cmd("isDebug"));
        activity.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        assertEquals("1", cmd("isDebug"));
        activity.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 874).putExtra("scale", 1000));
        assertEquals("87", cmd("getBattery"));
        assertEquals(Build.SERIAL, cmd("getIMEI"));
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2");
        assertEquals("a1b2", cmd("getDeviceID"));
        assertEquals("org.game.cocos", cmd("getPackageName"));
        assertEquals("1", cmd("getVersionCode"));
        assertEquals("0", cmd("getNetworkOperatorMCC"));
        shadowOf(activity.getSystemService(TelephonyManager.class)).setNetworkOperator("310260");
        assertEquals("310", cmd("getNetworkOperatorMCC"));
        cmd("copyTextToClipboard,hello");
        assertEquals("hello", cmd("getTextFromClipboard"));
        cmd("vibrator");
        assertEquals(300, shadowOf(activity.getSystemService(Vibrator.class)).getMilliseconds());
    }

    @Test
    public void photoAsksForTheCameraThenSendsThePath() throws IOException {
        cmd("getPhoto");
        assertEquals("android.permission.CAMERA", shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(activity.getApplication()).grantPermissions("android.permission.CAMERA");
        cmd("getPhoto");
        Intent camera = answer(RESULT_OK, null);
        assertEquals("org.game.cocos.provider", ((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getAuthority());
        assertTrue(scripts().matches("window.AppsCode.onTakePhoto\\('/.*/takephoto/JPEG_\\d{8}_\\d{6}\\.jpg'\\)\n"));
    }

    @Test
    public void albumSendsThePickedPath() throws IOException {
        cmd("getImage");
        answer(RESULT_OK, new Intent().setData(Uri.parse("file:///sdcard/a.png")));
        cmd("getImage");
        answer(RESULT_OK, new Intent().setData(Uri.parse("content://com.google.android.apps.photos.content/1/b.png")));
        cmd("getImage");
        answer(RESULT_CANCELED, null);
        assertEquals(js(101, "/sdcard/a.png") + js(101, "b.png"), scripts());
    }

    @Test
    public void windowSettings() throws IOException {
        cmd("setOrientation,LANDSCAPE");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
        cmd("setOrientation,PORTRAIT");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, activity.getRequestedOrientation());
        cmd("setKeepScreenOn,TRUE");
        assertEquals(128, activity.getWindow().getAttributes().flags & 128);
        cmd("setKeepScreenOn,no");
        assertEquals(0, activity.getWindow().getAttributes().flags & 128);
    }

    @Test
    public void textShares() throws IOException {
        cmd("shareToPhoneText,Tell,hi there");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals("hi there", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("0", cmd("shareTextToPackage,com.chat,hi"));
        ResolveInfo chat = new ResolveInfo();
        chat.activityInfo = new ActivityInfo();
        chat.activityInfo.packageName = "com.chat";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain").setPackage("com.chat"), chat);
        assertEquals("1", cmd("shareTextToPackage,com.chat,hi"));
    }

    private void facebookLogin(int resultCode, Intent data) throws IOException {
        cmd("facebookLogin");
        assertEquals("[public_profile, email]", answer(resultCode, data).getStringExtra("permissions"));
    }

    @Test
    public void facebookLoginSendsTokenCancelOrError() throws IOException {
        facebookLogin(RESULT_OK, new Intent().putExtra("token", "tok1"));
        facebookLogin(RESULT_CANCELED, null);
        facebookLogin(RESULT_OK, new Intent());
        assertEquals(js(103, "tok1") + js(103, "facebooklogin-cancel") + js(103, "facebooklogin-error"), scripts());
    }

    @Test
    public void facebookUserInfoUntilLogout() throws IOException {
        facebookLogin(RESULT_OK, new Intent().putExtra("token", "t").putExtra("name", "Ann").putExtra("email", "a@b.c"));
        cmd("facebookSetUserInfo");
        cmd("facebookLogout");
        cmd("facebookSetUserInfo");
        assertTrue(scripts().endsWith(js(104, "{\\\"name\\\":\\\"Ann\\\"}")));
    }

    @Test
    public void facebookSharesLinkOrPhoto() throws IOException {
        cmd("facebookShare,{\"shareType\":\"link\",\"shareUrl\":\"https://game.example/a\"}");
        assertEquals("https://game.example/a", answer(RESULT_OK, null).getDataString());
        cmd("facebookShare,{\"shareType\":\"photo\",\"imgPath\":\"/sdcard/p.png\"}");
        assertEquals("file:///sdcard/p.png", answer(RESULT_CANCELED, null).getDataString());
        assertEquals("window.AppsCode.onFacebookShare()\n", scripts());
    }

    /** Runs each command and expects each part in what was logged under tag. */
    private static void expectLogged(String tag, String commands, String parts) throws IOException {
        for (String command : commands.split(";")) {
            cmd(command);
        }
        for (String part : parts.split(";")) {
            assertTrue(part, logged(tag).contains(part));
        }
    }

    @Test
    public void facebookAppEvents() throws IOException {
        expectLogged("AppEventsLogger", "facebookLogPurchase,5,USD;facebookLogSubscribeEvent,o1,EUR,3;facebookLogUnlockAchievementEvent,a1;"
                + "facebookLogActivatedAppEvent,d1;facebookLogSpendCreditsEvent,c1,i1,t1,4;facebookLogAchieveLevelEvent,9;"
                + "facebookNewLogger,e1;facebookNewIntLoggrt,e2,6;facebookNewJsonLoggrt,e3,{\"k\":2}",
                "purchase 5 USD;Subscribe 3.0;fb_order_id=o1;fb_currency=EUR;fb_description=a1;fb_description=d1;"
                + "fb_mobile_spent_credits 4.0;fb_content_type=t1;fb_level=9;e1 null;e2 6.0 null;e3 Bundle[{k=2.0}]");
    }

    @Test
    public void initSdkFetchesIdsAndConversionData() throws Exception {
        SdkManager.getInstance().conversionData = "";
        cmd("startConnectGooglePlay");
        assertEquals("", cmd("getGoogleAdID") + scripts());
        start(new Intent(Intent.ACTION_VIEW, Uri.parse("https://game.example/open")));
        cmd("initSDK");
        cmd("startConnectGooglePlay");
        assertEquals(js(109, "{\\\"link\\\":\\\"https:\\\\/\\\\/game.example\\\\/open\\\"}") + js(108, "{\\\"af_status\\\":\\\"Organic\\\"}"), scripts());
        assertEquals(32, cmd("getLogInstanceID").replace("-", "").length());
        for (int i = 0; i < 100 && cmd("getGoogleAdID").isEmpty(); i++) {
            Thread.sleep(10);
        }
        assertEquals(36, cmd("getGoogleAdID").length());
        assertEquals(cmd("getAFID"), cmd("getAFID"));
        cmd("setCUID,player7");
        assertEquals("customer user id player7\n", logged("AppsFlyer"));
    }

    @Test
    public void firebaseEvents() throws IOException {
        expectLogged("FirebaseAnalytics", "fireBaseLogSignUp,mail;fireBaseLogLogin,google;fireBaseLogUnlockAchievement,a2;"
                + "fireBaseLogPurchase,USD,1.5,t1,store,c1,i1,sword;fireBaseLogRefund,USD,2,t2,store,c2,i2;fireBaseLogEarnVirtualCurrency,gold,10,quest;"
                + "fireBaseLogSpendVirtualCurrency,sword,gold,3;fireBaseLogEvent,plain;fireBaseLogEvent,level,{\"n\":4}",
                "sign_up Bundle[{method=mail}];login Bundle[{method=google}];achievement_id=a2;purchase;item_name=sword;value=1.5;"
                + "refund;transaction_id=t2;earn_virtual_currency;source=quest;spend_virtual_currency;value=3.0;plain Bundle[{}];level Bundle[{n=4.0}]");
    }

    @Test
    public void dynamicLinkGoesOutAndComesBack() throws IOException {
        cmd("createDynamicLink,https://game.example/invite?u=7,https://game.page.link,org.game.cocos,3");
        String link = "https://game.page.link/?link=https%3A%2F%2Fgame.example%2Finvite%3Fu%3D7&apn=org.game.cocos&amv=3";
        assertEquals(js(110, link), scripts());
        start(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        cmd("getDynamicLink");
        assertTrue(scripts().endsWith(js(111, "https://game.example/invite?u=7")));
    }

    @Test
    public void googleSignInRemembersTheAccount() throws IOException {
        cmd("signInByGoogle");
        answer(RESULT_CANCELED, null);
        cmd("signInByGoogle");
        answer(RESULT_OK, new Intent().putExtra("id", "g1"));
        cmd("signInByGoogle");
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals(js(107, "g1") + js(107, "g1"), scripts());
    }

    @Test
    public void installReferrerIsOrganic() throws IOException {
        cmd("getAFOrganic");
        assertEquals(js(106, "utm_source=google-play&utm_medium=organic"), scripts());
    }
}
