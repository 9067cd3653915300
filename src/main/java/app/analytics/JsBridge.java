/*
 * Routes comma-separated commands from the game's script side to native device helpers and SDK
 * calls, and builds script callback strings that carry results back. registerStrings fills a
 * static table keyed "short_<n>_go". lookup and matches turn a number into its entry, so
 * registerStrings must run before handleCommand; otherwise every lookup returns null and no branch
 * matches. handleCommand splits the command, compares its first field against entries 201 to 247
 * in turn, runs the matching branch and returns a result string, or "" when the branch has none.
 * buildCallScript and escapeJsString together compose script calls such as the conversion-data
 * callback.
 */
package app.analytics;

import android.content.pm.ActivityInfo;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.game.cocos.GameActivity;

/**
 * All members are static, so the string table is shared by every caller in the process and filled
 * once for all of them.
 */
public class JsBridge {

    /**
     * Keys follow "short_" + number + "_go": 0 to 30 hold general values, 100 to 111 hold callback
     * prefixes, 201 to 247 hold command names matched by handleCommand, and 901 to 902 hold paths.
     */
    private static HashMap<String, String> strings = new HashMap<>();

    private static HashMap<String, String> cache = new HashMap<>();

    /**
     * Compares a command name with table entry index; a missing entry makes lookup return null,
     * and equals(null) gives false rather than throwing, while a null key throws
     * NullPointerException.
     */
    public static boolean matches(String key, int index) {
        return key.equals(lookup(index));
    }

    public static void prepare() {
    }

    public static void registerStrings() {
        prepare();

        strings.put("short_0_go", "SHA");
        strings.put("short_1_go", "public_profile");
        strings.put("short_2_go", "email");
        strings.put("short_3_go", "picture");
        strings.put("short_4_go", "data");
        strings.put("short_5_go", "icon");
        strings.put("short_6_go", "url");
        strings.put("short_7_go", "dsad");
        strings.put("short_8_go", "sad");
        strings.put("short_9_go", "naxame");
        strings.put("short_10_go", "id");
        strings.put("short_11_go", "name");
        strings.put("short_12_go", "shareType");
        strings.put("short_13_go", "shareUrl");
        strings.put("short_14_go", "imgPath");
        strings.put("short_15_go", "MD5");
        strings.put("short_16_go", "UTF-8");
        strings.put("short_17_go", ".provider");
        strings.put("short_18_go", "Abnormal memory!");
        strings.put("short_19_go", "yyyyMMdd_HHmmss");
        strings.put("short_20_go", "JPEG_");
        strings.put("short_21_go", "takephoto");
        strings.put("short_22_go", ".jpg");
        strings.put("short_23_go", "android.permission.WRITE_EXTERNAL_STORAGE");
        strings.put("short_24_go", "com.google.android.apps.photos.content");
        strings.put("short_25_go", "SERIAL");
        strings.put("short_26_go", "android.permission.CAMERA");
        strings.put("short_27_go", "fields");
        strings.put("short_28_go", "id,name,picture");
        strings.put("short_29_go", "facebooklogin-cancel");
        strings.put("short_30_go", "facebooklogin-error");
        strings.put("short_100_go", "window.AppsCode.");
        strings.put("short_101_go", "onPickAlbum('");
        strings.put("short_102_go", "onTakePhoto('");
        strings.put("short_103_go", "onFacebookLogin('");
        strings.put("short_104_go", "onFacebookUserInfo('");
        strings.put("short_105_go", "onFacebookShare()");
        strings.put("short_106_go", "onGoogleReferrerGetArgs('");
        strings.put("short_107_go", "onGooglePlaySignInResult('");
        strings.put("short_108_go", "onAppsFlyerConversionDataSuccess('");
        strings.put("short_109_go", "onAppsFlyeronAppOpenAttribution('");
        strings.put("short_110_go", "onCreateDynamicLink('");
        strings.put("short_111_go", "onGetDynamicLink('");
        strings.put("short_201_go", "isDebug");
        strings.put("short_202_go", "getBattery");
        strings.put("short_203_go", "vibrator");
        strings.put("short_204_go", "getIMEI");
        strings.put("short_205_go", "getDeviceID");
        strings.put("short_206_go", "getPackageName");
        strings.put("short_207_go", "getVersionCode");
        strings.put("short_208_go", "getPhoto");
        strings.put("short_209_go", "getImage");
        strings.put("short_210_go", "copyTextToClipboard");
        strings.put("short_211_go", "getTextFromClipboard");
        strings.put("short_212_go", "setOrientation");
        strings.put("short_213_go", "setKeepScreenOn");
        strings.put("short_214_go", "getNetworkOperatorMCC");
        strings.put("short_215_go", "facebookLogin");
        strings.put("short_216_go", "facebookLogout");
        strings.put("short_217_go", "facebookSetUserInfo");
        strings.put("short_218_go", "facebookShare");
        strings.put("short_219_go", "facebookLogPurchase");
        strings.put("short_220_go", "facebookLogSubscribeEvent");
        strings.put("short_221_go", "facebookLogUnlockAchievementEvent");
        strings.put("short_222_go", "facebookLogActivatedAppEvent");
        strings.put("short_223_go", "facebookLogSpendCreditsEvent");
        strings.put("short_224_go", "facebookLogAchieveLevelEvent");
        strings.put("short_225_go", "facebookNewLogger");
        strings.put("short_226_go", "facebookNewIntLoggrt");
        strings.put("short_227_go", "facebookNewJsonLoggrt");
        strings.put("short_228_go", "shareToPhoneText");
        strings.put("short_229_go", "shareTextToPackage");
        strings.put("short_230_go", "setCUID");
        strings.put("short_231_go", "getAFID");
        strings.put("short_232_go", "initSDK");
        strings.put("short_233_go", "startConnectGooglePlay");
        strings.put("short_234_go", "fireBaseLogSignUp");
        strings.put("short_235_go", "fireBaseLogLogin");
        strings.put("short_236_go", "fireBaseLogUnlockAchievement");
        strings.put("short_237_go", "fireBaseLogPurchase");
        strings.put("short_238_go", "fireBaseLogRefund");
        strings.put("short_239_go", "fireBaseLogEarnVirtualCurrency");
        strings.put("short_240_go", "fireBaseLogSpendVirtualCurrency");
        strings.put("short_241_go", "fireBaseLogEvent");
        strings.put("short_242_go", "createDynamicLink");
        strings.put("short_243_go", "getDynamicLink");
        strings.put("short_244_go", "signInByGoogle");
        strings.put("short_245_go", "getAFOrganic");
        strings.put("short_246_go", "getGoogleAdID");
        strings.put("short_247_go", "getLogInstanceID");
        strings.put("short_901_go", "/remoteAssets");
        strings.put("short_902_go", "/ob_version.txt");

    }

    /**
     * Builds the map key from the number, e.g. 203 gives "short_203_go" and so "vibrator"; numbers
     * with no entry, such as 31, give null.
     */
    public static String lookup(int key) {
        String name = "short_" + Integer.toString(key) + "_go";
        return strings.get(name);
    }

    /**
     * Joins the entry for 100 ("window.AppsCode.") with the entry for key, e.g. 108 gives
     * "window.AppsCode.onAppsFlyerConversionDataSuccess('"; callers must append the argument and
     * "')". An unknown key is concatenated as the text "null".
     */
    public static String buildCallScript(int key) {
        String fullFn = "short_100_go";
        String funcName = "short_" + Integer.toString(key) + "_go";
        return strings.get(fullFn) + strings.get(funcName);
    }

    static String escapeJsString(String value) {
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '\\') {
                sb.append("\\\\");
            } else if (c == '\'') {
                sb.append("\\'");
            } else if (c == '"') {
                sb.append("\\\"");
            } else if (c < 0x20 || c == 0x2028 || c == 0x2029 || c == '<' || c == '>') {
                sb.append(String.format(Locale.ROOT, "\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Expects "name,arg1,arg2,..."; arguments cannot contain commas except for the share command.
     * Too few fields throw ArrayIndexOutOfBoundsException, and bad numbers throw
     * NumberFormatException; both reach the caller.
     */
    public static String handleCommand(String command) throws IOException{

        // split drops trailing empty fields, so "copyTextToClipboard," has length 1 and list[1]
        // throws; a command of only commas gives an empty array and list[0] throws.
        String[] list = command.split(",");

        if (matches(list[0], 201)) {
            if(DeviceHelper.getInstance().isDebug()){
                return "1";
            }else{
                return "0";
            }
        } else if (matches(list[0], 202)) {
            // Scales the level to a whole percentage; the cast truncates, so 0.579 becomes 57.9
            // and then "57".
            return ((int) (Cocos2dxHelper.getBatteryLevel() * 100f)) + "";
        } else if (matches(list[0], 203)) {
            Cocos2dxHelper.vibrate(0.3f);
        } else if (matches(list[0], 204)) {
            // Reflection failures while reading the IMEI are printed and the branch falls back to
            // "".
            try {
                return DeviceHelper.getInstance().getIMEI();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
            return "";
        } else if (matches(list[0], 205)) {
            return DeviceHelper.getInstance().getDeviceID();
        } else if (matches(list[0], 206)) {
            return Cocos2dxHelper.getPackageName();
        } else if (matches(list[0], 207)) {
            return DeviceHelper.getInstance().getVersionCode() + "";
        } else if (matches(list[0], 208)) {
            // An IOException here is printed and swallowed, so this branch ends with the shared ""
            // result rather than propagating.
            try {
                DeviceHelper.getInstance().getPhoto();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (matches(list[0], 209)) {
            DeviceHelper.getInstance().getImage();
        } else if (matches(list[0], 210)) {
            Cocos2dxHelper.copyTextToClipboard(list[1]);
        } else if (matches(list[0], 211)) {
            return DeviceHelper.getInstance().getTextFromClipboard();
        } else if (matches(list[0], 212)) {
            // The local must be final for the anonymous Runnable to capture it; the orientation
            // change is posted to the UI thread, and any value other than exactly "PORTRAIT" or
            // "LANDSCAPE" (case-sensitive) is ignored.
            final String orientation = list[1];
            Cocos2dxHelper.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (orientation.equals("PORTRAIT")) {
                        Cocos2dxHelper.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                    } else if (orientation.equals("LANDSCAPE")) {
                        Cocos2dxHelper.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                    }
                }
            });
        } else if (matches(list[0], 213)) {
            // parseBoolean gives true only for "true" in any letter case; any other text,
            // including "1", turns keep-screen-on off.
            Cocos2dxHelper.setKeepScreenOn(Boolean.parseBoolean(list[1]));
        } else if (matches(list[0], 214)) {
            return DeviceHelper.getInstance().getNetworkOperatorMCC() + "";
        }else if (matches(list[0], 215)) {
            SdkManager.getInstance().facebookLogin();
        } else if (matches(list[0], 216)) {
            SdkManager.getInstance().clearUserSession();
        } else if (matches(list[0], 217)) {
            SdkManager.getInstance().setFacebookUserInfo();
        } else if (matches(list[0], 218)) {
            // Passes everything after the first comma so the share payload may itself contain
            // commas: "facebookShare,a,b" passes "a,b". Without a comma, indexOf gives -1 and the
            // whole command is passed.
            SdkManager.getInstance().facebookShare(command.substring(command.indexOf(",") + 1));
        } else if (matches(list[0], 219)) {
            // The first argument must parse as an int or NumberFormatException escapes.
            SdkManager.getInstance().logPurchase(Integer.parseInt(list[1]), list[2]);
        } else if (matches(list[0], 220)) {
            SdkManager.getInstance().logSubscribeEvent(list[1], list[2], Integer.parseInt(list[3]));
        } else if (matches(list[0], 221)) {
            SdkManager.getInstance().logAchievementUnlocked(list[1]);
        } else if (matches(list[0], 222)) {
            SdkManager.getInstance().logActivatedAppEvent(list[1]);
        } else if (matches(list[0], 223)) {
            // Both text arguments are required; a missing second field throws before sharing.
            SdkManager.getInstance().logSpendCreditsEvent(list[1], list[2], list[3], Integer.parseInt(list[4]));
        } else if (matches(list[0], 224)) {
            SdkManager.getInstance().logLevelAchieved(list[1]);
        } else if (matches(list[0], 225)) {
            SdkManager.getInstance().logCustomEvent(list[1]);
        } else if (matches(list[0], 226)) {
            SdkManager.getInstance().logEventWithValue(list[1], Integer.parseInt(list[2]));
        } else if (matches(list[0], 227)) {
            SdkManager.getInstance().logFacebookEventWithJson(list[1], list[2]);
        } else if (matches(list[0], 228)) {
            String val1 = list[1];
            String val2 = list[2];
            DeviceHelper.getInstance().shareToPhoneText(val1, val2);
        } else if (matches(list[0], 229)) {
            String val1 = list[1];
            String val2 = list[2];
            // Reports the boolean outcome as "1" or "0" for the script side.
            if (DeviceHelper.getInstance().shareTextToPackage(val1, val2))
                return "1";
            return "0";
        } else if (matches(list[0], 230)) {
            String val1 = list[1];
            SdkManager.getInstance().setUserId(val1);
        } else if (matches(list[0], 231)) {
            return SdkManager.getInstance().getAppsFlyerUid();
        } else if (matches(list[0], 232)) {
            GameActivity.initSdk();
        } else if (matches(list[0], 233)) {
            // Only fires when the conversion data holds more than one character. The data is
            // escaped and wrapped as window.AppsCode.onAppsFlyerConversionDataSuccess('...'), then
            // handed to evaluateJs instead of being returned, so this command itself still returns
            // "".
            if(SdkManager.getInstance().conversionData.length()>1) {
                SdkManager.evaluateJs(buildCallScript(108) + escapeJsString(String.valueOf(SdkManager.getInstance().conversionData)) + "')");
            }
        }else if (matches(list[0], 234)) {
            SdkManager.getInstance().logSignUp(list[1]);
        }else if (matches(list[0], 235)) {
            SdkManager.getInstance().logLoginEvent(list[1]);
        }else if (matches(list[0], 236)) {
            SdkManager.getInstance().logUnlockAchievement(list[1]);
        }else if (matches(list[0], 237)) {
            // Needs eight fields in all; the second argument must parse as a double, e.g. "9.99".
            SdkManager.getInstance().logPurchaseDetails(list[1], Double.parseDouble(list[2]), list[3], list[4], list[5], list[6], list[7]);
        }else if (matches(list[0], 238)) {
            SdkManager.getInstance().logRefund(list[1], Double.parseDouble(list[2]), list[3], list[4], list[5], list[6]);
        }else if (matches(list[0], 239)) {
            SdkManager.getInstance().logEarnVirtualCurrency(list[1], Double.parseDouble(list[2]), list[3]);
        }else if (matches(list[0], 240)) {
            SdkManager.getInstance().logSpendVirtualCurrency(list[1], list[2], Double.parseDouble(list[3]));
        }else if (matches(list[0], 241)) {
            // The JSON argument is optional: "fireBaseLogEvent,level_up" logs with an empty JSON
            // string.
            if(list.length>2) {
                SdkManager.getInstance().logFirebaseEventWithJson(list[1], list[2]);
            }else{
                SdkManager.getInstance().logFirebaseEventWithJson(list[1], "");
            }
        }else if (matches(list[0], 242)) {
            // The fifth field must parse as an int.
            SdkManager.getInstance().createDynamicLink(list[1], list[2], list[3], Integer.parseInt(list[4]));
        }else if (matches(list[0], 243)) {
            SdkManager.getInstance().handleAppLinkIntent();
        }else if (matches(list[0], 244)) {
            // Tries a silent sign-in first and starts the interactive flow only when that returns
            // false.
            if(!SdkManager.getInstance().trySilentGoogleSignIn())
                SdkManager.getInstance().startGoogleSignIn();
        }else if (matches(list[0], 245)) {
            SdkManager.getInstance().startInstallReferrer();
        }else if (matches(list[0], 246)) {
            // Returns the stored advertising id field as it stands; no lookup is started here.
            return SdkManager.getInstance().advertisingId;
        }else if (matches(list[0], 247)) {
            return SdkManager.getInstance().appInstanceId;
        }
        // Branches that do not return a value, and names that match no entry, all end here with an
        // empty string.
        return "";
    }

}
