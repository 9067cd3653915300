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
    private final GameActivity activity = start(null);

    private static GameActivity start(String link) {
        return Robolectric.buildActivity(GameActivity.class, new Intent(Intent.ACTION_VIEW, link == null ? null : Uri.parse(link))).setup().get();
    }

    /** The answers of the commands, each followed by a comma. */
    private static String cmd(String... commands) throws IOException {
        String answers = "";
        for (String command : commands) answers += JsBridge.handleCommand(command) + ",";
        return answers;
    }

    private static String logged(String tag) {
        StringBuilder text = new StringBuilder();
        ShadowLog.getLogsForTag(tag).forEach(item -> text.append(item.msg).append('\n'));
        return text.toString();
    }

    /** The script line that hands value to callback key. */
    private static String js(int key, String value) {
        return JsBridge.buildCallScript(key) + value + "')\n";
    }

    /** Plays the person at the screen that the last command opened. */
    private Intent answer(int resultCode, Intent data) {
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(started, resultCode, data);
        return started;
    }

    /** Also the start: -Dtest=JsBridgeTest#start -Dcommand=... prints that command's answer. */
    @Test
    public void start() throws IOException {
        System.out.println(JsBridge.handleCommand(System.getProperty("command", "getPackageName")));
        assertTrue(JsBridge.matches("getBattery", 202));
        assertEquals("window.AppsCode.onTakePhoto('", JsBridge.buildCallScript(102));
        assertEquals(",,", cmd("noSuchCommand,1", ""));
    }

    @Test
    public void deviceAnswers() throws IOException {
        activity.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 874).putExtra("scale", 1000));
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2");
        assertEquals("0,87," + Build.SERIAL + ",a1b2,org.game.cocos,1,,hi,0,", cmd("isDebug", "getBattery", "getIMEI", "getDeviceID",
                "getPackageName", "getVersionCode", "copyTextToClipboard,hi", "getTextFromClipboard", "getNetworkOperatorMCC"));
        activity.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        shadowOf(activity.getSystemService(TelephonyManager.class)).setNetworkOperator("310260");
        assertEquals("1,310,,", cmd("isDebug", "getNetworkOperatorMCC", "vibrator"));
        assertEquals(300, shadowOf(activity.getSystemService(Vibrator.class)).getMilliseconds());
    }

    @Test
    public void photoAsksForTheCameraThenSendsThePath() throws IOException {
        cmd("getPhoto");
        assertEquals("android.permission.CAMERA", shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(activity.getApplication()).grantPermissions("android.permission.CAMERA");
        cmd("getPhoto");
        assertEquals("org.game.cocos.provider", ((Uri) answer(RESULT_OK, null).getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getAuthority());
        assertTrue(logged("JS").matches("window.AppsCode.onTakePhoto\\('/.*/takephoto/JPEG_\\d{8}_\\d{6}\\.jpg'\\)\n"));
    }

    @Test
    public void albumSendsThePickedPath() throws IOException {
        for (String picked : new String[] {"file:///sdcard/a.png", "content://com.google.android.apps.photos.content/1/b.png", null}) {
            cmd("getImage");
            answer(picked == null ? RESULT_CANCELED : RESULT_OK, new Intent().setData(picked == null ? null : Uri.parse(picked)));
        }
        assertEquals(js(101, "/sdcard/a.png") + js(101, "b.png"), logged("JS"));
    }

    @Test
    public void windowSettings() throws IOException {
        cmd("setOrientation,LANDSCAPE", "setKeepScreenOn,TRUE");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
        assertEquals(128, activity.getWindow().getAttributes().flags & 128);
        cmd("setOrientation,PORTRAIT", "setKeepScreenOn,no");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, activity.getRequestedOrientation());
        assertEquals(0, activity.getWindow().getAttributes().flags & 128);
    }

    @Test
    public void textShares() throws IOException {
        cmd("shareToPhoneText,Tell,hi there");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals("hi there", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        ResolveInfo chat = new ResolveInfo();
        chat.activityInfo = new ActivityInfo();
        chat.activityInfo.packageName = "com.chat";
        assertEquals("0,", cmd("shareTextToPackage,com.chat,hi"));
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain").setPackage("com.chat"), chat);
        assertEquals("1,", cmd("shareTextToPackage,com.chat,hi"));
    }

    @Test
    public void initSdkSendsAttributionAndFetchesIds() throws Exception {
        SdkManager.getInstance().conversionData = "";
        assertEquals(",,", cmd("startConnectGooglePlay", "getGoogleAdID") + logged("JS"));
        start("https://game.example/open");
        cmd("initSDK", "startConnectGooglePlay", "setCUID,player7");
        assertEquals(js(109, "{\\\"link\\\":\\\"https:\\\\/\\\\/game.example\\\\/open\\\"}") + js(108, "{\\\"af_status\\\":\\\"Organic\\\"}"), logged("JS"));
        assertEquals("customer user id player7\n", logged("AppsFlyer"));
        for (int i = 0; i < 500 && cmd("getGoogleAdID").equals(","); i++) Thread.sleep(10);
        assertTrue(cmd("getAFID", "getLogInstanceID", "getGoogleAdID").matches("\\d+-\\d+,\\p{XDigit}{32},[-\\p{XDigit}]{36},"));
    }

    @Test
    public void firebaseEvents() throws IOException {
        cmd("fireBaseLogSignUp,mail", "fireBaseLogLogin,google", "fireBaseLogUnlockAchievement,a2", "fireBaseLogPurchase,USD,1.5,t1,store,c1,i1,sword",
                "fireBaseLogRefund,USD,2,t2,store,c2,i2", "fireBaseLogEarnVirtualCurrency,gold,10,quest", "fireBaseLogSpendVirtualCurrency,sword,gold,3",
                "fireBaseLogEvent,plain", "fireBaseLogEvent,level,{\"n\":4}");
        for (String part : ("sign_up Bundle[{method=mail}];login Bundle[{method=google}];achievement_id=a2;item_name=sword;value=1.5;"
                + "transaction_id=t2;source=quest;spend_virtual_currency;value=3.0;plain Bundle[{}];level Bundle[{n=4.0}]").split(";")) {
            assertTrue(part, logged("FirebaseAnalytics").contains(part));
        }
    }

    @Test
    public void dynamicLinkGoesOutAndComesBack() throws IOException {
        cmd("createDynamicLink,https://game.example/invite?u=7,https://game.page.link,org.game.cocos,3");
        String link = "https://game.page.link/?link=https%3A%2F%2Fgame.example%2Finvite%3Fu%3D7&apn=org.game.cocos&amv=3";
        start(link);
        cmd("getDynamicLink");
        assertEquals(js(110, link) + js(111, "https://game.example/invite?u=7"), logged("JS"));
    }

    @Test
    public void googleSignInRemembersTheAccount() throws IOException {
        cmd("signInByGoogle");
        answer(RESULT_CANCELED, null);
        cmd("signInByGoogle");
        answer(RESULT_OK, new Intent().putExtra("id", "g1"));
        cmd("signInByGoogle");
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals(js(107, "g1") + js(107, "g1"), logged("JS"));
    }

    @Test
    public void installReferrerIsOrganic() throws IOException {
        cmd("getAFOrganic");
        assertEquals(js(106, "utm_source=google-play&utm_medium=organic"), logged("JS"));
    }
}
