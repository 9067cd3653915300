/*
 * Carries script commands to AppsFlyer, Firebase, Facebook app events, Google sign-in and the Play
 * install referrer, and sends their asynchronous answers back into JavaScript. Every answer goes
 * through callScript, which joins JsBridge's call prefix for a key (101 to 111), the escaped value
 * and a closing quote and parenthesis, then evaluates the script in the engine. initSdk must run
 * before conversionData, appInstanceId and advertisingId fill. Facebook and Firebase events share
 * params and jsonParams to build their Bundles. Google sign-in results reach onActivityResult
 * through GameActivity.
 */
package app.analytics;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.android.installreferrer.api.InstallReferrerClient;
import com.appsflyer.*;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.auth.api.signin.*;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.*;

import org.cocos2dx.lib.*;
import org.json.*;

/** The SDK commands of JsBridge. */
public class SdkManager implements AppsFlyerConversionListener {

    /**
     * This differs from DeviceHelper's 1 and 2 because GameActivity gives every result to both
     * classes.
     */
    static final int REQUEST_GOOGLE_SIGN_IN = 3;

    private static SdkManager instance;

    public String conversionData = "";
    /**
     * A background thread in initSdk writes this while others read it, hence volatile; all three
     * fields hold "" until their callbacks run.
     */
    public volatile String advertisingId = "";
    public String appInstanceId = "";

    public static SdkManager getInstance() {
        if (instance == null) {
            instance = new SdkManager();
        }
        return instance;
    }

    public static void evaluateJs(String script) {
        Cocos2dxJavascriptJavaBridge.evalString(script);
    }

    static void callScript(int key, String value) {
        // escapeJsString guards the quoted argument, so JSON such as {"link":...} arrives as
        // {\"link\":...} in the script.
        evaluateJs(JsBridge.buildCallScript(key) + JsBridge.escapeJsString(value) + "')");
    }

    private static Activity activity() {
        return Cocos2dxHelper.getActivity();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_GOOGLE_SIGN_IN) {
            // resultCode isn't checked; only a task that yields an account sends key 107, so a
            // failed sign-in sends nothing.
            GoogleSignIn.getSignedInAccountFromIntent(data).addOnSuccessListener(account -> callScript(107, account.getId()));
        }
    }

    // Not done, see README: Facebook login, logout, user info and share.

    public void facebookLogin() { }

    public void clearUserSession() { }

    public void setFacebookUserInfo() { }

    public void facebookShare(String payload) { }

    /**
     * Each event gets a new logger, bound to the current activity.
     */
    private static AppEventsLogger facebook() { return AppEventsLogger.newLogger(activity()); }

    /**
     * The int amount becomes a double event value: 5 logs as 5.0.
     */
    public void logPurchase(int amount, String currency) { facebook().logEvent("fb_mobile_purchase", amount, params("fb_currency", currency)); }

    public void logSubscribeEvent(String orderId, String currency, int price) {
        facebook().logEvent("Subscribe", price, params("fb_order_id", orderId, "fb_currency", currency));
    }

    public void logAchievementUnlocked(String description) { facebook().logEvent("fb_mobile_achievement_unlocked", params("fb_description", description)); }

    public void logActivatedAppEvent(String description) { facebook().logEvent("fb_mobile_activate_app", params("fb_description", description)); }

    public void logSpendCreditsEvent(String content, String contentId, String contentType, int totalValue) {
        facebook().logEvent("fb_mobile_spent_credits", totalValue, params("fb_content", content, "fb_content_id", contentId, "fb_content_type", contentType));
    }

    public void logLevelAchieved(String level) { facebook().logEvent("fb_mobile_level_achieved", params("fb_level", level)); }

    /**
     * With null parameters the event carries only its name.
     */
    public void logCustomEvent(String name) { facebook().logEvent(name, null); }

    public void logEventWithValue(String name, int value) { facebook().logEvent(name, value, null); }

    public void logFacebookEventWithJson(String name, String json) { facebook().logEvent(name, jsonParams(json)); }

    private static void logFirebase(String event, Bundle params) { FirebaseAnalytics.getInstance(activity()).logEvent(event, params); }

    public void logSignUp(String method) { logFirebase("sign_up", params("method", method)); }

    public void logLoginEvent(String method) { logFirebase("login", params("method", method)); }

    public void logUnlockAchievement(String achievementId) { logFirebase("unlock_achievement", params("achievement_id", achievementId)); }

    public void logPurchaseDetails(String currency, double value, String transactionId, String affiliation, String coupon, String itemId, String itemName) {
        logFirebase("purchase", params("currency", currency, "value", value, "transaction_id", transactionId, "affiliation", affiliation,
                "coupon", coupon, "item_id", itemId, "item_name", itemName));
    }

    public void logRefund(String currency, double value, String transactionId, String affiliation, String coupon, String itemId) {
        logFirebase("refund", params("currency", currency, "value", value, "transaction_id", transactionId, "affiliation", affiliation,
                "coupon", coupon, "item_id", itemId));
    }

    public void logEarnVirtualCurrency(String currencyName, double value, String source) {
        logFirebase("earn_virtual_currency", params("virtual_currency_name", currencyName, "value", value, "source", source));
    }

    public void logSpendVirtualCurrency(String itemName, String currencyName, double value) {
        logFirebase("spend_virtual_currency", params("item_name", itemName, "virtual_currency_name", currencyName, "value", value));
    }

    public void logFirebaseEventWithJson(String name, String json) { logFirebase(name, jsonParams(json)); }

    /** Pairs of name and value; numbers go in as doubles. */
    private static Bundle params(Object... pairs) {
        Bundle bundle = new Bundle();
        // Expects an even count, each String key followed by its value; an odd count throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < pairs.length; i += 2) {
            // Every Number becomes a double, so JSON {"n":4} logs n=4.0. All else goes through
            // String.valueOf, so a level passed as "4" stays fb_level=4 and null becomes the text
            // null.
            if (pairs[i + 1] instanceof Number) {
                bundle.putDouble((String) pairs[i], ((Number) pairs[i + 1]).doubleValue());
            } else {
                bundle.putString((String) pairs[i], String.valueOf(pairs[i + 1]));
            }
        }
        return bundle;
    }

    private static Bundle jsonParams(String json) {
        Bundle bundle = new Bundle();
        try {
            JSONObject object = new JSONObject(json);
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                // Each key goes through params alone, so JSON numbers turn into doubles and nested
                // objects into their JSON text.
                bundle.putAll(params(key, object.get(key)));
            }
        } catch (JSONException e) {
            // Not an object, such as "": no parameters.
        }
        return bundle;
    }

    public void initSdk() {
        Activity activity = activity();
        // init registers this listener before start, which reports conversion data and app-open
        // attribution to it.
        AppsFlyerLib.getInstance().init("", this, activity);
        AppsFlyerLib.getInstance().start(activity);
        FirebaseAnalytics.getInstance(activity).getAppInstanceId().addOnSuccessListener(id -> appInstanceId = id);
        // getAdvertisingIdInfo blocks, so it runs off the calling thread; the test polls for up to
        // 5 s (500 × 10 ms) before the field fills.
        new Thread(() -> advertisingId = AdvertisingIdClient.getAdvertisingIdInfo(activity).getId()).start();
    }

    @Override
    public void onConversionDataSuccess(Map<String, Object> data) { conversionData = new JSONObject(data).toString(); }

    @Override
    public void onAppOpenAttribution(Map<String, String> data) { callScript(109, new JSONObject(data).toString()); }

    public void setUserId(String id) { AppsFlyerLib.getInstance().setCustomerUserId(id); }

    public String getAppsFlyerUid() { return AppsFlyerLib.getInstance().getAppsFlyerUID(activity()); }

    public void createDynamicLink(String link, String domainUriPrefix, String packageName, int minimumVersion) {
        callScript(110, Uri.parse(domainUriPrefix + "/").buildUpon().appendQueryParameter("link", link)
                .appendQueryParameter("apn", packageName).appendQueryParameter("amv", "" + minimumVersion).toString());
    }

    public void handleAppLinkIntent() {
        Uri dynamicLink = activity().getIntent().getData();
        String link = dynamicLink == null ? null : dynamicLink.getQueryParameter("link");
        if (link != null) {
            callScript(111, link);
        }
    }

    public boolean trySilentGoogleSignIn() {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(activity());
        if (account != null) {
            callScript(107, account.getId());
        }
        // True means key 107 already went out from the cached account; false leaves sign-in to
        // startGoogleSignIn.
        return account != null;
    }

    public void startGoogleSignIn() {
        // The account comes back through onActivityResult with code 3.
        activity().startActivityForResult(GoogleSignIn.getClient(activity(), GoogleSignInOptions.DEFAULT_SIGN_IN).getSignInIntent(), REQUEST_GOOGLE_SIGN_IN);
    }

    public void startInstallReferrer() {
        InstallReferrerClient client = InstallReferrerClient.newBuilder(activity()).build();
        client.startConnection(responseCode -> {
            if (responseCode == InstallReferrerClient.InstallReferrerResponse.OK) {
                callScript(106, client.getInstallReferrer().getInstallReferrer());
            }
            // Ends the connection whatever the response; only OK sends the referrer with key 106.
            client.endConnection();
        });
    }
}
