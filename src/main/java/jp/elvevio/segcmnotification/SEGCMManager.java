/*
 * A process-wide singleton holds the host app's settings: registration URL, UserInfo, icon names,
 * and the update-current and debug flags. Each setter writes its field and commits it to the
 * default SharedPreferences. The getters fall back to preferences, so settings survive process
 * restarts and reach the FCM service and notification taps. Every preference access needs the
 * application context stored by init, so init or initIfNeeded must run first. It also fetches the
 * FCM token for registration. It reports opened notifications and keeps ids that failed in
 * preferences to retry.
 */
package jp.elvevio.segcmnotification;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.io.IOException;
import java.io.Serializable;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import jp.elvevio.segcmnotification.utils.DEBUG;
import jp.elvevio.segcmnotification.utils.JSONfunction;
import jp.elvevio.segcmnotification.utils.ObjectSerializer;

import org.json.JSONException;
import org.json.JSONObject;

public class SEGCMManager {

    /**
     * This is the application context, not the caller's, so holding it statically keeps no
     * activity alive.
     */
    private static Context mContext;
    private static SEGCMManager sInstance;
    /** Held while a report reads, sends and saves the stored unsent ids. */
    private static final Object sUnsentIdsLock = new Object();
    private String mAPITokenUrl;
    private UserInfo mUserInfo;
    private String mNotificationIconName;
    /**
     * It starts empty rather than null, because setIconName and getSmallIconDrawableId test it
     * with isEmpty.
     */
    private String mNotificationSmallIconName = "";
    private boolean mIsDebug;
    private boolean mIsUpdateCurrent;

    private SEGCMManager() {
        // true matches the default getIsUpdateCurrent uses when nothing is stored.
        this.mIsUpdateCurrent = true;
    }

    /**
     * synchronized so that first calls made at the same time from the service and the main thread
     * still create one instance.
     */
    public static synchronized SEGCMManager getInstance() {
        if (sInstance == null) {
            sInstance = new SEGCMManager();
        }
        return sInstance;
    }

    public SEGCMManager init(Context context) {
        mContext = context.getApplicationContext();
        // While the singleton is live, sInstance is this object, which allows chained setters.
        return sInstance;
    }
    public void initIfNeeded(Context context) {
        // Only the first context is kept; later calls change nothing until onDestroy clears it.
        if (mContext == null) init(context);
    }

    public SEGCMManager setAPITokenUrl(String apiTokenUrl) {

        mAPITokenUrl = apiTokenUrl;

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(Consts.PREF_KEY_API_TOKEN_URL, apiTokenUrl);
        // commit writes to disk synchronously on the calling thread, unlike apply.
        editor.commit();

        return sInstance;
    }

    public SEGCMManager setUserInfo(UserInfo userInfo) {

        mUserInfo = userInfo;

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor editor = preferences.edit();

        try {
            // If serialization fails, the stored value stays as before while the field already
            // holds the new object.
            editor.putString(Consts.PREF_KEY_USER_INFO, ObjectSerializer.serialize(userInfo));
        } catch (IOException e) {
            DEBUG.LOG.e(e.toString());
        }

        editor.commit();

        return sInstance;
    }

    public SEGCMManager setIconName(String iconName) {

        mNotificationIconName = iconName;

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(Consts.PREF_KEY_ICON_NAME, iconName);
        editor.commit();

        // The small icon follows the icon name only while no small name is set in this instance.
        // For example, setSmallIconName("b") then setIconName("a") keeps "b", while
        // setIconName("a") alone gives "a" for both.
        if (mNotificationSmallIconName.isEmpty()) {
            mNotificationSmallIconName = mNotificationIconName;
        }

        return sInstance;
    }

    public SEGCMManager setSmallIconName(String smallIconName) {

        mNotificationSmallIconName = smallIconName;

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(Consts.PREF_KEY_SMALL_ICON_NAME, smallIconName);
        editor.commit();

        return sInstance;
    }

    public SEGCMManager setIsUpdateCurrent(boolean isUpdateCurrent) {
        mIsUpdateCurrent = isUpdateCurrent;

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(Consts.PREF_KEY_IS_UPDATE_CURRENT, isUpdateCurrent);
        editor.commit();

        return sInstance;
    }

    public SEGCMManager setIsDebug(boolean isDebug) {
        mIsDebug = isDebug;

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(Consts.PREF_KEY_IS_DEBUG, isDebug);
        editor.commit();

        return sInstance;
    }

    public String getAPIToken() {

        if (mAPITokenUrl != null) {
            return mAPITokenUrl;
        }

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        // An empty string is cached too, so later calls do not read preferences again.
        mAPITokenUrl = preferences.getString(Consts.PREF_KEY_API_TOKEN_URL, "");

        return mAPITokenUrl;
    }

    public UserInfo getUserInfo() {

        if (mUserInfo != null) {
            return mUserInfo;
        }

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);

        try {
            // When nothing is stored, the fallback is a serialized empty set. Any failure is
            // logged and leaves the field null, so callers must handle null.
            mUserInfo = (UserInfo) ObjectSerializer.deserialize(preferences.getString(Consts.PREF_KEY_USER_INFO, ObjectSerializer.serialize(new HashSet<Integer>())));
        } catch (IOException e) {
            DEBUG.LOG.e(e.toString());
        } catch (Exception e) {
            DEBUG.LOG.e(e.toString());
        }

        return mUserInfo;
    }

    /**
     * The field starts unset, so a new instance reads the stored name, or "icon" if none was
     * stored.
     */
    public String getIconName() {

        if (mNotificationIconName != null) {
            return mNotificationIconName;
        }

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        mNotificationIconName = preferences.getString(Consts.PREF_KEY_ICON_NAME, "icon");

        return mNotificationIconName;
    }

    /**
     * Looks up the drawable by name in the host app's resources. It gives 0 when no drawable has
     * that name. A name stored in an earlier process still applies.
     */
    public int getIconDrawableId() {

        PackageManager packageManager = mContext.getPackageManager();
        String packageName = mContext.getPackageName();

        int drawableId = 0;
        try {
            Resources resources = packageManager.getResourcesForApplication(packageName);
            drawableId = resources.getIdentifier(getIconName(), "drawable", packageName);
        } catch (PackageManager.NameNotFoundException e) {
            DEBUG.LOG.e(e.toString());
        }

        return drawableId;
    }

    /**
     * Without a small icon name in this instance, the stored one is used, or else the icon name.
     */
    public int getSmallIconDrawableId() {

        String smallIconName = mNotificationSmallIconName;
        if (smallIconName.isEmpty()) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
            smallIconName = preferences.getString(Consts.PREF_KEY_SMALL_ICON_NAME, getIconName());
        }

        PackageManager packageManager = mContext.getPackageManager();
        String packageName = mContext.getPackageName();

        int drawableId = 0;
        try {
            Resources resources = packageManager.getResourcesForApplication(packageName);
            drawableId = resources.getIdentifier(smallIconName, "drawable", packageName);
        } catch (PackageManager.NameNotFoundException e) {
            DEBUG.LOG.e(e.toString());
        }

        return drawableId;
    }

    public boolean getIsUpdateCurrent() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        // Unlike the string getters, this re-reads preferences on every call, so a value committed
        // elsewhere is seen at once.
        mIsUpdateCurrent = preferences.getBoolean(Consts.PREF_KEY_IS_UPDATE_CURRENT, true);
        return mIsUpdateCurrent;
    }

    public boolean getIsDebug() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        // Defaults to true, so debug mode and the dev domain stay on until false is stored.
        mIsDebug = preferences.getBoolean(Consts.PREF_KEY_IS_DEBUG, true);
        return mIsDebug;
    }

    public void register() {

        // Without init there is no context, so it returns silently.
        if (mContext == null) return;

        FirebaseInstanceId
                .getInstance()
                .getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(Task<InstanceIdResult> task) {
                        // A token obtained here goes to the same post as onNewToken; a failure is
                        // only logged.
                        if (task.isSuccessful() && task.getResult() != null) {
                            String token = task.getResult().getToken();
                            DEBUG.LOG.d("get FCM token:" + token);
                            SEGCMBaseIntentService.postRegistrationId(token);
                        } else{
                            DEBUG.LOG.d("failed to get FCM token");
                        }
                    }
                });
    }

    /**
     * Runs on its own thread because callAPILogNotification makes a blocking network request. The
     * new id joins the stored unsent set and every pending id is retried. For example, with {5, 7}
     * stored, opening 9 tries 5, 7 and 9; if only 7 fails, {7} is saved. Being a set, a repeated
     * id is sent only once. Reports run one after another, so none loses another's ids.
     */
    public void reportNotificationOpened(final int messageId) {

        // mainthreadで流れるのは望ましくない。
        new Thread(new Runnable() {

            @Override
            public void run() {

                synchronized (sUnsentIdsLock) {
                    Set<Integer> unsentIds = getUnsentIds();
                    unsentIds.add(messageId);

                    Iterator<Integer> iterator = unsentIds.iterator();
                    while (iterator.hasNext()) {

                        int id = iterator.next();
                        if (callAPILogNotification(id)) {

                            // Removing through the iterator is required, since removing from the
                            // set inside this loop would throw ConcurrentModificationException.
                            iterator.remove();
                        }
                    }

                    // This saves even when every id succeeded, storing an empty set.
                    saveUnsentIds(unsentIds);
                }
            }
        }).start();
    }



    private boolean callAPILogNotification(int messageId) {

        // It refreshes the field, which is null when no UserInfo was ever stored.
        mUserInfo = getUserInfo();
        if (mUserInfo == null) {

            DEBUG.LOG.i("callAPILogNotification, user info is null");
            return false;
        }

        // For example, id 9 and application 3 give
        // "...log/notification?msg_id=9&application=3&device_name=…&app_version=…&". The trailing
        // "&" lets one more parameter be appended below.
        String url = Consts.getAPILogNotification() +
                "?" + Consts.API_PARAM_KEY_MESSAGE_ID + "=" + String.valueOf(messageId) +
                "&" + Consts.API_PARAM_KEY_APPLICATION_NO + "=" + mUserInfo.getApplicationNo() +
                "&" + Consts.API_PARAM_KEY_DEVICE_NAME + "=" + Uri.encode(mUserInfo.getDeviceName()) +
                "&" + Consts.API_PARAM_KEY_APPLICATION_VERSION + "=" + Uri.encode(mUserInfo.getApplicationVersion()) +
                "&";
        // The seuid is preferred; exactly one of seuid and user_id is sent.
        if (mUserInfo.getSeUid() != null) {
            url = url.concat(Consts.API_PARAM_KEY_SEUID + "=" + Uri.encode(mUserInfo.getSeUid()));
        }
        else {
            url = url.concat(Consts.API_PARAM_KEY_USER_ID + "=" + Uri.encode(mUserInfo.getUserId()));
        }

        JSONObject json = JSONfunction.getJSONfromURL(url);
        // A null result counts as a failure, so the id stays stored for the next retry.
        if (json == null) {

            DEBUG.LOG.i("json is null. url=" + url);
            return false;
        }

        try {

            // getBoolean throws JSONException when "status" is missing or not a boolean, which
            // also counts as failure.
            boolean status = json.getBoolean("status");

            DEBUG.LOG.i("callAPILogNotification :" + status);
            if (status) return true;
        }
        catch (JSONException e) {

            DEBUG.LOG.e("callAPILogNotification Error " + e.toString());
        }

        return false;
    }

    private Set<Integer> getUnsentIds() {

        Set<Integer> ids = new HashSet<Integer>();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        try {
            // On IOException the empty set created above is returned, so earlier unsent ids are
            // not retried in this run.
            ids = (Set<Integer>) ObjectSerializer.deserialize(preferences.getString(Consts.PREF_KEY_UNSENT_IDS, ObjectSerializer.serialize(new HashSet<Integer>())));
        } catch (IOException e) {
            DEBUG.LOG.e(e.toString());
        }

        return ids;
    }

    private void saveUnsentIds(Set<Integer> ids) {

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor editor = preferences.edit();
        try {
            // If serialization fails, the previous stored set stays, so ids already sent would be
            // sent again later.
            editor.putString(Consts.PREF_KEY_UNSENT_IDS, ObjectSerializer.serialize((Serializable) ids));
        } catch (IOException e) {
            DEBUG.LOG.e(e.toString());
        }

        editor.commit();
    }

    /**
     * After this, getInstance builds a fresh instance, which needs init or initIfNeeded again
     * before use.
     */
    public void onDestroy() {

        mContext = null;

        mAPITokenUrl = null;
        mUserInfo = null;
        mNotificationIconName = null;
        mNotificationSmallIconName = null;

        sInstance = null;
    }
}
