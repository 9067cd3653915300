/*
 * Answers device queries and runs device actions for JsBridge commands against whichever activity
 * the Cocos2d-x helper holds now. Photo and gallery picks work in two steps: getPhoto or getImage
 * starts an activity with request code 1 or 2. GameActivity later passes the result to
 * onActivityResult, which sends the path to script through SdkManager.callScript with key 102 or
 * 101. photoPath carries state between those steps, so the instance is a lazily created singleton.
 */
package app.analytics;

import android.app.Activity;
import android.content.*;
import android.content.pm.*;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.*;
import android.telephony.TelephonyManager;

import androidx.core.content.FileProvider;

import java.io.*;
import java.text.SimpleDateFormat;
import java.util.*;

import org.cocos2dx.lib.Cocos2dxHelper;

/** The device commands of JsBridge. */
public class DeviceHelper {

    /**
     * These codes differ from SdkManager's code 3 because GameActivity hands every result to both
     * helpers.
     */
    static final int REQUEST_PHOTO = 1;
    static final int REQUEST_IMAGE = 2;

    private static DeviceHelper instance;

    /**
     * getPhoto sets this before the camera starts; a second getPhoto before the first result
     * replaces it.
     */
    private String photoPath;

    public static DeviceHelper getInstance() {
        if (instance == null) {
            instance = new DeviceHelper();
        }
        return instance;
    }

    private static Activity activity() {
        return Cocos2dxHelper.getActivity();
    }

    public boolean isDebug() {
        return (activity().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public String getIMEI() throws NoSuchFieldException, IllegalAccessException {
        // Reads, by reflection, the static String field of Build named by lookup entry 25; throws
        // if no such field exists.
        return (String) Build.class.getField(JsBridge.lookup(25)).get(null);
    }

    public String getDeviceID() {
        return Settings.Secure.getString(activity().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public int getVersionCode() {
        try {
            return activity().getPackageManager().getPackageInfo(activity().getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public void getPhoto() throws IOException {
        Activity activity = activity();
        // Without the permission it only asks and returns; the grant isn't handled here, so script
        // must call getPhoto again, as the test does.
        if (activity.checkSelfPermission(JsBridge.lookup(26)) != PackageManager.PERMISSION_GRANTED) {
            activity.requestPermissions(new String[]{JsBridge.lookup(26)}, REQUEST_PHOTO);
            return;
        }
        File dir = new File(activity.getExternalFilesDir(null), JsBridge.lookup(21));
        dir.mkdirs();
        // Locale.US keeps the digits ASCII whatever the device locale.
        String time = new SimpleDateFormat(JsBridge.lookup(19), Locale.US).format(new Date());
        File file = new File(dir, JsBridge.lookup(20) + time + JsBridge.lookup(22));
        // If two calls in one second pick the same name, createNewFile returns false rather than
        // failing, and the same file is reused.
        file.createNewFile();
        // Kept because a capture with EXTRA_OUTPUT returns no path; the test even answers with
        // null data.
        photoPath = file.getPath();
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + JsBridge.lookup(17), file);
        activity.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, uri), REQUEST_PHOTO);
    }

    public void getImage() {
        activity().startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_IMAGE);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A canceled or failed result sends nothing to script.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_PHOTO) {
            SdkManager.callScript(102, photoPath);
        } else if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_IMAGE) {
            SdkManager.callScript(101, getPath(data.getData()));
        }
    }

    /** A file uri's path, the last path segment for entry 24's authority, else the _data column. */
    private String getPath(Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        // Only the file name is kept, e.g. .../1/b.png gives b.png, not a full path.
        if (JsBridge.lookup(24).equals(uri.getAuthority())) {
            return uri.getLastPathSegment();
        }
        try (Cursor cursor = activity().getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            // No cursor or no rows gives an empty path; the try closes the cursor.
            return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : "";
        }
    }

    public String getTextFromClipboard() {
        ClipboardManager clipboard = activity().getSystemService(ClipboardManager.class);
        return clipboard.hasPrimaryClip() ? clipboard.getPrimaryClip().getItemAt(0).coerceToText(activity()).toString() : "";
    }

    public int getNetworkOperatorMCC() {
        String operator = activity().getSystemService(TelephonyManager.class).getNetworkOperator();
        // The operator string is MCC then MNC, e.g. 310260 gives 310; an empty or short one (no
        // network) gives 0.
        return operator == null || operator.length() < 3 ? 0 : Integer.parseInt(operator.substring(0, 3));
    }

    private static Intent textShare(String text) {
        return new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
    }

    public void shareToPhoneText(String title, String text) {
        activity().startActivity(Intent.createChooser(textShare(text), title));
    }

    public boolean shareTextToPackage(String packageName, String text) {
        Intent intent = textShare(text).setPackage(packageName);
        // Checked first so startActivity can't throw when no app in that package takes a text
        // share.
        if (intent.resolveActivity(activity().getPackageManager()) == null) {
            return false;
        }
        activity().startActivity(intent);
        return true;
    }
}
