/*
 * Static helpers that read PnApplication.appContext, the SDK preferences through PrefsUtils, and
 * SdkManager's init values. Most return "", 0, false or null instead of throwing when appContext
 * is missing or a lookup fails. getString and getLocalizedString resolve translated text first
 * from preferences and then from string resources.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.Locale;
import java.util.UUID;

import app.sdk.core.SdkManager;
import app.webview.BaseFragment;
import sdk.application.PnApplication;

/**
 * App and device helpers: assets, translated strings, login state, process exit and the
 * parameters sent to the pages.
 */
public class ActivityUtils {

    private static final String TAG = "PnSDK ActivityUtils";

    /** True when the app is debuggable; false while appContext is missing. */
    public static boolean isDebugMode() {
        // Checked first because Logger calls this on every debug line, which may come before the
        // application sets appContext.
        Context context = PnApplication.appContext;
        if (context == null) {
            return false;
        }
        ApplicationInfo info = context.getApplicationInfo();
        return info != null && (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /** The UTF-8 text of an asset, or "" on any error. */
    public static String readAssetText(String path) {
        if (PnApplication.appContext == null) {
            return "";
        }
        InputStream in = null;
        try {
            in = PnApplication.appContext.getAssets().open(path);
            // Copies in 4096-byte chunks until read returns -1, so an asset of any size is read
            // whole.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            // Decodes only after all bytes are gathered, so a multi-byte character split across
            // two chunks still decodes correctly.
            return out.toString("UTF-8");
        } catch (Exception e) {
            Logger.error(TAG, "readAssetText " + path + " failed: " + e);
            return "";
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /** True for the text of a JSON object or array. */
    public static boolean isJson(String text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        // Trimming lets leading whitespace pass, and the first character then picks the parser;
        // for example, " [1,2]" parses as an array.
        String s = text.trim();
        try {
            if (s.startsWith("{")) {
                new JSONObject(s);
                return true;
            }
            if (s.startsWith("[")) {
                new JSONArray(s);
                return true;
            }
        } catch (Exception ignored) {
        }
        // Reached for text starting with anything else, such as a bare number or "true", and for
        // text that fails to parse.
        return false;
    }

    /**
     * The translation saved by the pages under "translateContent", else the string resource of
     * that name, else the key itself.
     */
    public static String getString(String key) {
        if (key == null) {
            return "";
        }
        try {
            // The saved value is read whatever type it was stored as and turned into text. Text
            // that is not a JSON object lands in the catch, and the resource lookup below still
            // runs.
            Object saved = PrefsUtils.get("translateContent", null);
            if (saved != null) {
                JSONObject json = new JSONObject(String.valueOf(saved));
                // isNull is true for both a missing key and a JSON null, so either one falls
                // through to the string resource.
                if (!json.isNull(key)) {
                    return json.optString(key, key);
                }
            }
        } catch (Exception e) {
            Logger.error(TAG, "translateContent is not a JSON object: " + e);
        }
        // A non-zero id means appContext was set, since ResourceLookup returns 0 without it.
        int id = ResourceLookup.getIdentifier(key, "string");
        if (id != 0) {
            return PnApplication.appContext.getString(id);
        }
        return key;
    }

    /** getString(key) formatted with args; the unformatted text if formatting fails. */
    public static String getLocalizedString(String key, String[] args) {
        String template = getString(key);
        try {
            // The cast spreads the array as separate format arguments. For example, template
            // "Error %s" with args {"42"} gives "Error 42", while a template that needs more
            // arguments than given throws and is returned as is.
            return String.format(template, (Object[]) args);
        } catch (Exception e) {
            Logger.error(TAG, "getLocalizedString " + key + " failed: " + e);
            return template;
        }
    }

    public static String getAntiAddictionState() {
        return PrefsUtils.getString("antiaddiction", "");
    }

    public static boolean needsAntiAddictionCheck() {
        // Any non-empty saved value, whatever it says, means the check is needed.
        return !TextUtils.isEmpty(getAntiAddictionState());
    }

    public static void exitProcess(Activity activity) {
        // The application gets its exit call first and then the process is killed, so no code
        // after this call runs.
        PnApplication.exitApp();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /** Records url as the fragment's current page. */
    public static void attachUrl(BaseFragment fragment, String url) {
        if (fragment != null) {
            fragment.notifyPageStarted(url);
        }
    }

    /** The Activity behind the view's context, or null. */
    public static Activity findActivity(View view) {
        if (view == null) {
            return null;
        }
        Context context = view.getContext();
        // Unwraps base contexts until it finds an Activity. A chain that ends in a context which
        // is not a ContextWrapper, such as the application's base, gives null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    public static void beforeLogin(Activity activity) {
        PrefsUtils.put("loginType", null);
    }

    public static void beforeAuthLogin() {
        // Removing identifier and uid makes ActivityUtil.isLoggedIn false until new values are
        // saved.
        PrefsUtils.put("identifier", null);
        PrefsUtils.put("uid", null);
    }

    public static String getAppId() {
        return SdkManager.getAppId();
    }

    public static String getAppKey() {
        return SdkManager.getAppKey();
    }

    public static String getChannel() {
        return SdkManager.getChannel();
    }

    public static String getLanguageId() {
        return SdkManager.getLangId();
    }

    /** A UUID made on first use and kept in preferences. */
    public static synchronized String getGuid() {
        // Synchronized so two first calls cannot each generate an id. While appContext is null
        // nothing is saved, so each call returns a new UUID.
        String guid = PrefsUtils.getString("guid", "");
        if (TextUtils.isEmpty(guid)) {
            guid = UUID.randomUUID().toString();
            PrefsUtils.putString("guid", guid);
        }
        return guid;
    }

    public static String getBundleId() {
        return PnApplication.appContext == null ? "" : PnApplication.appContext.getPackageName();
    }

    public static String getDisplayName() {
        try {
            Context context = PnApplication.appContext;
            // The label comes from the manifest; any failure, including a null appContext, gives
            // "".
            return String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
        } catch (Exception e) {
            return "";
        }
    }

    public static String getVersionName() {
        PackageInfo info = packageInfo(0);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static long getVersionCode() {
        PackageInfo info = packageInfo(0);
        if (info == null) {
            return 0;
        }
        // From Android P the long code carries versionCodeMajor in its upper 32 bits; older
        // devices have only the int field.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? info.getLongVersionCode() : info.versionCode;
    }

    public static String getOs() {
        return "android";
    }

    public static String getDev() {
        return isDebugMode() ? "1" : "0";
    }

    public static String getDeviceId() {
        try {
            String id = Settings.Secure.getString(PnApplication.appContext.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            return id == null ? "" : id;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getSystemLanguage() {
        return Locale.getDefault().toLanguageTag();
    }

    public static String getFcmToken() {
        return PrefsUtils.getString("firebaseToken", "");
    }

    public static boolean getFcmEnabled() {
        return prefsBoolean("fcmEnabled");
    }

    /** Base64 (NO_WRAP) SHA-1 of the first signing certificate, or "" on any error. */
    public static String getHashKey() {
        try {
            // A null info, a null signatures array or an empty one throws inside the try and gives
            // "".
            PackageInfo info = packageInfo(PackageManager.GET_SIGNATURES);
            Signature[] signatures = info.signatures;
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            md.update(signatures[0].toByteArray());
            // NO_WRAP keeps the result on one line: the 20 digest bytes become 28 Base64
            // characters.
            return Base64.encodeToString(md.digest(), Base64.NO_WRAP);
        } catch (Exception e) {
            Logger.error(TAG, "getHashKey failed: " + e);
            return "";
        }
    }

    public static String getOaid() {
        return PrefsUtils.getString("oaid", "");
    }

    public static String getFbl() {
        return PrefsUtils.getString("fbl", "");
    }

    public static String getOneToken() {
        return PrefsUtils.getString("oneToken", "");
    }

    public static boolean isSupportATAuth() {
        return prefsBoolean("supportATAuth");
    }

    private static boolean prefsBoolean(String key) {
        Object value = PrefsUtils.get(key, null);
        // Accepts a real Boolean or any value whose text is "true" in any case, such as the String
        // "TRUE". Anything else, or a missing key, is false.
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        return value != null && Boolean.parseBoolean(String.valueOf(value));
    }

    private static PackageInfo packageInfo(int flags) {
        try {
            Context context = PnApplication.appContext;
            // Any failure, including a null appContext or a package that is not found, gives null;
            // callers treat null as unknown.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), flags);
        } catch (Exception e) {
            return null;
        }
    }
}
