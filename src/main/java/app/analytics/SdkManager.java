package app.analytics;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.android.installreferrer.api.InstallReferrerClient;
import com.appsflyer.*;
import com.facebook.*;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.*;
import com.facebook.share.Sharer;
import com.facebook.share.model.*;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.auth.api.signin.*;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;

import java.io.File;
import java.math.BigDecimal;
import java.util.*;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

/** The SDK commands of JsBridge. Later answers reach the script through evaluateJs(). */
public class SdkManager implements FacebookCallback<LoginResult>, AppsFlyerConversionListener {

    static final int REQUEST_GOOGLE_SIGN_IN = 3;

    private static SdkManager instance;

    /** The AppsFlyer conversion data as JSON text. */
    public String conversionData = "";
    public volatile String advertisingId = "";
    public String appInstanceId = "";

    private final CallbackManager callbackManager = CallbackManager.Factory.create();

    public static SdkManager getInstance() {
        if (instance == null) {
            instance = new SdkManager();
            LoginManager.getInstance().registerCallback(instance.callbackManager, instance);
        }
        return instance;
    }

    /** Hands a script to the engine's script engine. */
    public static void evaluateJs(String script) { Cocos2dxJavascriptJavaBridge.evalString(script); }

    private static void callScript(int key, String value) { evaluateJs(JsBridge.buildCallScript(key) + JsBridge.escapeJsString(value) + "')"); }

    private static Activity activity() { return Cocos2dxHelper.getActivity(); }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        callbackManager.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_GOOGLE_SIGN_IN) {
            GoogleSignIn.getSignedInAccountFromIntent(data).addOnSuccessListener(account -> callScript(107, account.getId()));
        }
    }

    // Facebook

    public void requestPermissions() { LoginManager.getInstance().logInWithReadPermissions(activity(), Arrays.asList(JsBridge.lookup(1), JsBridge.lookup(2))); }

    @Override
    public void onSuccess(LoginResult result) { callScript(103, result.getAccessToken().getToken()); }

    @Override
    public void onCancel() { callScript(103, JsBridge.lookup(29)); }

    @Override
    public void onError(FacebookException error) { callScript(103, JsBridge.lookup(30)); }

    public void clearUserSession() { LoginManager.getInstance().logOut(); }

    public void setFacebookUserInfo() {
        GraphRequest request = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(), (object, response) -> {
            if (object != null) {
                callScript(104, object.toString());
            }
        });
        request.setParameters(params(JsBridge.lookup(27), JsBridge.lookup(28)));
        request.executeAsync();
    }

    /** Shares the link, or for the type "photo" the image, that the JSON payload names. */
    public void handlePushPayload(String payload) {
        JSONObject json = jsonObject(payload);
        ShareDialog dialog = new ShareDialog(activity());
        dialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                evaluateJs(JsBridge.buildCallScript(105));
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException error) {
            }
        });
        Uri image = Uri.fromFile(new File(json.optString(JsBridge.lookup(14))));
        dialog.show("photo".equals(json.optString(JsBridge.lookup(12)))
                ? new SharePhotoContent.Builder().addPhoto(new SharePhoto.Builder().setImageUrl(image).build()).build()
                : new ShareLinkContent.Builder().setContentUrl(Uri.parse(json.optString(JsBridge.lookup(13)))).build());
    }

    private static AppEventsLogger logger() { return AppEventsLogger.newLogger(activity()); }

    public void logPurchase(int amount, String currency) { logger().logPurchase(BigDecimal.valueOf(amount), Currency.getInstance(currency)); }

    public void logSubscribeEvent(String orderId, String currency, int price) { logger().logEvent("Subscribe", price, params("fb_order_id", orderId, "fb_currency", currency)); }

    public void logAchievementUnlocked(String description) { logger().logEvent("fb_mobile_achievement_unlocked", params("fb_description", description)); }

    public void logActivatedAppEvent(String description) { logger().logEvent("fb_mobile_activate_app", params("fb_description", description)); }

    public void logSpendCreditsEvent(String content, String contentId, String contentType, int totalValue) { logger().logEvent("fb_mobile_spent_credits", totalValue, params("fb_content", content, "fb_content_id", contentId, "fb_content_type", contentType)); }

    public void logLevelAchieved(String level) { logger().logEvent("fb_mobile_level_achieved", params("fb_level", level)); }

    public void logCustomEvent(String name) { logger().logEvent(name); }

    public void storeValue(String name, int value) { logger().logEvent(name, value, null); }

    public void logFacebookEventWithJson(String name, String json) { logger().logEvent(name, jsonParams(json)); }

    /** Pairs of name and value: numbers go in as doubles, the rest as text. */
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

    /** The JSON object in the text; an empty one for "" or for text that is not one. */
    private static JSONObject jsonObject(String json) {
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    private static Bundle jsonParams(String json) {
        Bundle bundle = new Bundle();
        JSONObject object = jsonObject(json);
        for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
            String key = keys.next();
            bundle.putAll(params(key, object.opt(key)));
        }
        return bundle;
    }

    // AppsFlyer, Firebase and Google

    /** Starts AppsFlyer; fetches the Firebase app instance id and, off the main thread, the advertising id. */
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

    public void logEarnVirtualCurrency(String currencyName, double value, String source) { logFirebase("earn_virtual_currency", params("virtual_currency_name", currencyName, "value", value, "source", source)); }

    public void logSpendVirtualCurrency(String itemName, String currencyName, double value) { logFirebase("spend_virtual_currency", params("item_name", itemName, "virtual_currency_name", currencyName, "value", value)); }

    public void logFirebaseEventWithJson(String name, String json) { logFirebase(name, jsonParams(json)); }

    /** Sends the long dynamic link of the deep link to the script. */
    public void fetchDeferredDeepLink(String link, String domainUriPrefix, String packageName, int minimumVersion) {
        callScript(110, Uri.parse(domainUriPrefix + "/").buildUpon().appendQueryParameter("link", link)
                .appendQueryParameter("apn", packageName).appendQueryParameter("amv", "" + minimumVersion).toString());
    }

    /** Sends the deep link of the dynamic link that opened the app to the script. */
    public void handleAppLinkIntent() { FirebaseDynamicLinks.getInstance().getDynamicLink(activity().getIntent()).addOnSuccessListener(data -> callScript(111, data.getLink().toString())); }

    /** Sends the remembered Google account to the script; false when there is none. */
    public boolean trySilentGoogleSignIn() {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(activity());
        if (account != null) {
            callScript(107, account.getId());
        }
        return account != null;
    }

    public void startGoogleSignIn() { activity().startActivityForResult(GoogleSignIn.getClient(activity(), GoogleSignInOptions.DEFAULT_SIGN_IN).getSignInIntent(), REQUEST_GOOGLE_SIGN_IN); }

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
