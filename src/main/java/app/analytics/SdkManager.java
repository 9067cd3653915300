package app.analytics;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.android.installreferrer.api.InstallReferrerClient;
import com.appsflyer.*;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.auth.api.signin.*;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.*;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

/** The SDK commands of JsBridge. Answers that come later reach the script through evaluateJs(). */
public class SdkManager implements AppsFlyerConversionListener {

    static final int REQUEST_GOOGLE_SIGN_IN = 3;

    private static SdkManager instance;

    public String conversionData = "";
    public volatile String advertisingId = "";
    public String appInstanceId = "";

    public static SdkManager getInstance() {
        if (instance == null) {
            instance = new SdkManager();
        }
        return instance;
    }

    /** Hands a script to the engine's script engine. */
    public static void evaluateJs(String script) {
        Cocos2dxJavascriptJavaBridge.evalString(script);
    }

    /** Hands value to the script's callback of table entry key. */
    static void callScript(int key, String value) {
        evaluateJs(JsBridge.buildCallScript(key) + JsBridge.escapeJsString(value) + "')");
    }

    private static Activity activity() {
        return Cocos2dxHelper.getActivity();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_GOOGLE_SIGN_IN) {
            GoogleSignIn.getSignedInAccountFromIntent(data).addOnSuccessListener(account -> callScript(107, account.getId()));
        }
    }

    // Not done: Facebook. Its stand-in does not fit in the project's size limit (see README).

    public void requestPermissions() { }

    public void clearUserSession() { }

    public void setFacebookUserInfo() { }

    public void handlePushPayload(String payload) { }

    public void logPurchase(int amount, String currency) { }

    public void logSubscribeEvent(String orderId, String currency, int price) { }

    public void logAchievementUnlocked(String description) { }

    public void logActivatedAppEvent(String description) { }

    public void logSpendCreditsEvent(String content, String contentId, String contentType, int totalValue) { }

    public void logLevelAchieved(String level) { }

    public void logCustomEvent(String name) { }

    public void storeValue(String name, int value) { }

    public void logFacebookEventWithJson(String name, String json) { }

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
        for (int i = 0; i < pairs.length; i += 2) {
            if (pairs[i + 1] instanceof Number) {
                bundle.putDouble((String) pairs[i], ((Number) pairs[i + 1]).doubleValue());
            } else {
                bundle.putString((String) pairs[i], String.valueOf(pairs[i + 1]));
            }
        }
        return bundle;
    }

    /** The members of a JSON object as parameters. */
    private static Bundle jsonParams(String json) {
        Bundle bundle = new Bundle();
        try {
            JSONObject object = new JSONObject(json);
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                bundle.putAll(params(key, object.get(key)));
            }
        } catch (JSONException e) {
            // Not an object, such as "": no parameters.
        }
        return bundle;
    }

    /** Starts AppsFlyer; fetches the app instance id and, off the main thread, the advertising id. */
    public void initSdk() {
        Activity activity = activity();
        AppsFlyerLib.getInstance().init("", this, activity);
        AppsFlyerLib.getInstance().start(activity);
        FirebaseAnalytics.getInstance(activity).getAppInstanceId().addOnSuccessListener(id -> appInstanceId = id);
        new Thread(() -> advertisingId = AdvertisingIdClient.getAdvertisingIdInfo(activity).getId()).start();
    }

    @Override
    public void onConversionDataSuccess(Map<String, Object> data) { conversionData = new JSONObject(data).toString(); }

    @Override
    public void onAppOpenAttribution(Map<String, String> data) { callScript(109, new JSONObject(data).toString()); }

    public void setUserId(String id) { AppsFlyerLib.getInstance().setCustomerUserId(id); }

    public String getAppsFlyerUid() { return AppsFlyerLib.getInstance().getAppsFlyerUID(activity()); }

    public void fetchDeferredDeepLink(String link, String domainUriPrefix, String packageName, int minimumVersion) {
        callScript(110, Uri.parse(domainUriPrefix + "/").buildUpon().appendQueryParameter("link", link)
                .appendQueryParameter("apn", packageName).appendQueryParameter("amv", "" + minimumVersion).toString());
    }

    /** Sends the deep link of the dynamic link that opened the app. */
    public void handleAppLinkIntent() {
        Uri dynamicLink = activity().getIntent().getData();
        String link = dynamicLink == null ? null : dynamicLink.getQueryParameter("link");
        if (link != null) {
            callScript(111, link);
        }
    }

    /** Sends the remembered Google account to the script; false when there is none. */
    public boolean trySilentGoogleSignIn() {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(activity());
        if (account != null) {
            callScript(107, account.getId());
        }
        return account != null;
    }

    public void startGoogleSignIn() {
        activity().startActivityForResult(GoogleSignIn.getClient(activity(), GoogleSignInOptions.DEFAULT_SIGN_IN).getSignInIntent(), REQUEST_GOOGLE_SIGN_IN);
    }

    public void startInstallReferrer() {
        InstallReferrerClient client = InstallReferrerClient.newBuilder(activity()).build();
        client.startConnection(responseCode -> {
            if (responseCode == InstallReferrerClient.InstallReferrerResponse.OK) {
                callScript(106, client.getInstallReferrer().getInstallReferrer());
            }
            client.endConnection();
        });
    }
}
