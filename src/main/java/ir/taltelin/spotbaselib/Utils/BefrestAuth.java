/*
 * Builds and caches auth tokens for publish, subscribe and channel-status paths, signing them with
 * an API key, a shared key and a UID read from default SharedPreferences. getInstance lazily
 * creates one shared instance, and the keys live in static fields. Each generate method first
 * returns its cached token if that token was signed for the same argument and the current user's
 * id equals the numeric argument. Otherwise, while the keys still hold their "key" defaults, it
 * re-reads preferences and returns null. When the keys are set, it signs the path, caches the
 * token and returns it.
 */
package ir.taltelin.spotbaselib.Utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Base64;

import ir.taltelin.spotbaselib.Managers.Tools.SettingsManager;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class BefrestAuth {

    private SharedPreferences sharedPreferences = null;
    /**
     * These are static, so every caller sees the values loaded by the latest getKey call.
     */
    private static String API_KEY = "";
    private static String SHARED_KEY = "";
    private static String UID = "";
    private static BefrestAuth befrestAuth;
    private String publishAuth = "";
    private String subscriptionAuth = "";
    private String channelStatusAuth = "";
    /**
     * What each cached token was signed for: the user key, and for subscriptions also the channel.
     */
    private String publishAuthFor = "";
    private String subscriptionAuthFor = "";
    private String channelStatusAuthFor = "";

    private BefrestAuth(Context context) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        getKey();
    }

    /**
     * Only the context from the first call is used to reach preferences, and later contexts are
     * ignored.
     */
    public static BefrestAuth getInstance(Context context) {
        if (befrestAuth == null) {
            befrestAuth = new BefrestAuth(context);
        }
        return befrestAuth;
    }

    /**
     * The defaults "key" and "0" stand for unset values, and the generate methods test for "key"
     * before they sign.
     */
    private void getKey() {
        API_KEY = sharedPreferences.getString("Befrest_API_KEY", "key");
        SHARED_KEY = sharedPreferences.getString("Befrest_SHARED_KEY", "key");
        UID = sharedPreferences.getString("Befrest_UID", "0");
    }

    public String generatePublishAuth(String userKey) {
        // The cached token is reused only when it was signed for this userKey and the current
        // user's id equals userKey. A non-numeric userKey throws NumberFormatException here.
        if (publishAuth != null && !publishAuth.equals("") && userKey.equals(publishAuthFor) && SettingsManager.getCurrentUser().getId() == Integer.parseInt(userKey))
            return publishAuth;
        // Preferences are re-read so that a later call can succeed once the keys are stored, but
        // this call still returns null and caches nothing.
        if (API_KEY.equals("key") || SHARED_KEY.equals("key") || UID.equals("")) {
            getKey();
            return null;
        }
        // The signed path has the form "/xapi/1/publish/<UID>/<userKey>", and the record of what
        // it was signed for is kept next to it for the cache check above.
        this.publishAuth = generateAuthToken(String.format("/xapi/1/publish/%s/%s", UID, userKey), API_KEY, SHARED_KEY);
        this.publishAuthFor = userKey;
        // generateAuthToken returns null on any exception, and a null token fails the cache check
        // on the next call, which then signs again.
        if(publishAuth!= null && !publishAuth.equals("")) {
            return publishAuth;
        } else {
            return null;
        }
    }

    public String generateSubscriptionAuth(String userKey, String channelName) {
        // A cached token is returned only for the user key and channel it was signed for.
        if (subscriptionAuth != null && !subscriptionAuth.equals("") && (userKey + "/" + channelName).equals(subscriptionAuthFor) && SettingsManager.getCurrentUser().getId() == Integer.parseInt(userKey))
            return subscriptionAuth;
        if (API_KEY.equals("key") || SHARED_KEY.equals("key") || UID.equals("")) {
            getKey();
            return null;
        }
        // The subscribe path also includes the channel, so a cached token is reused only for the
        // same user and channel pair.
        this.subscriptionAuth = generateAuthToken(String.format("/xapi/1/subscribe/%s/%s/%s", UID, userKey, channelName), API_KEY, SHARED_KEY);
        this.subscriptionAuthFor = userKey + "/" + channelName;
        if(subscriptionAuth!= null && !subscriptionAuth.equals("")) {
            return subscriptionAuth;
        } else {
            return null;
        }
    }

    public String generateChannelStatusAuth(String channel) {

        // The channel must parse as an integer for the cache check, because it is compared with
        // the current user's id.
        if (channelStatusAuth != null && !channelStatusAuth.equals("") && channel.equals(channelStatusAuthFor) && SettingsManager.getCurrentUser().getId() == Integer.parseInt(channel))
            return channelStatusAuth;
        if (API_KEY.equals("key") || SHARED_KEY.equals("key") || UID.equals("")) {
            getKey();
            return null;
        }
        this.channelStatusAuth = generateAuthToken(String.format("/xapi/1/channel-status/%s/%s", UID, channel), API_KEY, SHARED_KEY);
        this.channelStatusAuthFor = channel;
        if(channelStatusAuth!= null && !channelStatusAuth.equals("")) {
            return channelStatusAuth;
        } else {
            return null;
        }
    }

    /**
     * Signs in two MD5 rounds, first over "apiKey,path" and then over "sharedKey,<first result>",
     * encoding each digest with the URL-safe form below. Each 16-byte digest gives 24 Base64
     * characters ending in "==", so every token is 22 characters long.
     */
    private String generateAuthToken(String path, String apiKey, String sharedKey) {
        String toEncode = String.format("%s,%s", apiKey, path);
        try {
            String digestedEncodedPath = base64Encode(md5(toEncode));
            toEncode = String.format("%s,%s", sharedKey, digestedEncodedPath);
            return base64Encode(md5(toEncode));
        } catch (Exception e) {
            return null;
        }
    }

    private byte[] md5(String s) throws NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance("MD5");
        // getBytes uses the platform default charset, so paths with non-ASCII text hash by that
        // encoding.
        digest.update(s.getBytes());
        return digest.digest();
    }

    private String base64Encode(byte[] data) {
        String base64 = new String(Base64.encodeToString(data, Base64.NO_WRAP));
        // Switches to the URL-safe alphabet by mapping '+' to '-' and '/' to '_', and drops the
        // '=' padding.
        base64 = base64.replaceAll("\\+", "-").
                replaceAll("=", "").
                replaceAll("/", "_");

        return base64;
    }

    public static String getUID() {
        return UID;
    }
}
