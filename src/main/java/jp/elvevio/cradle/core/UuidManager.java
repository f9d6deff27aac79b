/*
 * Resolves a user id for the SDK and reports it to a CradleDelegate as a JSON body {"uuid": ...}.
 * fetchUuid first returns a stored UUID when reUseUuid is set. Otherwise it chooses by API level
 * between the account picker (26+), a permission request followed by hashing (23 to 25) and
 * hashing directly (older). When autoGenerate is set and the account is unavailable, it falls back
 * to the server's gen/uuid endpoint. postUuid and registerUuid send an id to users/add/2, and
 * hasSeuid checks whether an SEUID preference is stored.
 */
package jp.elvevio.cradle.core;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;

import java.util.HashMap;

import jp.elvevio.cradle.conf.CradleError;
import jp.elvevio.cradle.conf.IdType;
import jp.elvevio.cradle.core.request.CradleRequest;
import jp.elvevio.cradle.core.request.QueryParams;
import jp.elvevio.cradle.core.util.AppUtil;
import jp.elvevio.cradle.delegate.CradleDelegate;

import org.json.JSONException;
import org.json.JSONObject;

final class UuidManager {
    /**
     * Options are unboxed as Boolean: a present key with a non-Boolean value throws
     * ClassCastException, and a null value throws NullPointerException.
     */
    public static void fetchUuid(HashMap map, CradleDelegate cradleDelegate) {
        String json;
        String autoGenerateKey = "autoGenerateUuid";
        String reUseKey = "reUseUuid";
        // reUseUuid ends the flow with the stored UUID; an empty stored value falls through to the
        // account lookup below.
        if (map.containsKey(reUseKey) && ((Boolean) map.get(reUseKey)).booleanValue()) {
            String storedUuid = PreferenceStore.getInstance().getString(IdType.UUID);
            if (!TextUtils.isEmpty(storedUuid)) {
                json = createUuidJson(storedUuid);
                if (TextUtils.isEmpty(json)) {
                    cradleDelegate.onError(CradleError.UNEXPECTED_CLIENT_ERROR, "createUuidJson is failed.uuid=" + storedUuid);
                } else {
                    cradleDelegate.onSuccess(AppUtil.getUtf8Bytes(json));
                }
                return;
            }
        }
        boolean autoGenerate = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String[] permissions = new String[]{"android.permission.GET_ACCOUNTS"};
            if (map.containsKey(autoGenerateKey)) {
                autoGenerate = ((Boolean) map.get(autoGenerateKey)).booleanValue();
            }
            // With autoGenerate on and no permission yet, no dialog is shown and the server id is
            // requested at once.
            if (autoGenerate && !AppUtil.hasPermission("android.permission.GET_ACCOUNTS", CradleSession.getInstance().getActivity().getApplicationContext())) {
                requestNewUuid(cradleDelegate);
            } else if (!autoGenerate || CradleSession.getInstance().getActivity().getPackageManager().getLaunchIntentForPackage("jp.elvevio.egg.lalaclub") != null) {
                // The chosen account arrives through the activity result with request code 100
                ActivityResultRegistry.getInstance().register(100, new PendingUuidRequest(cradleDelegate, autoGenerate));
                // Registration comes first because requestAccountPermission may call onGranted
                // synchronously, and onGranted then opens the picker.
                requestAccountPermission(CradleSession.getInstance().getActivity(), PermissionRequestRegistry.getInstance().register(permissions, new AccountChooserCallback(autoGenerate, cradleDelegate)));
            } else {
                // Reached only with autoGenerate on, the permission held, and no launch intent for
                // the named package; the server id is used instead.
                requestNewUuid(cradleDelegate);
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] permissions = new String[]{"android.permission.GET_ACCOUNTS"};
            // autoGenerate set to true without the permission goes to requestNewUuid; false,
            // absent, or an already held permission asks for it and is handled by
            // AccountPermissionCallback.
            if (!map.containsKey(autoGenerateKey) || !((Boolean) map.get(autoGenerateKey)).booleanValue() || AppUtil.hasPermission("android.permission.GET_ACCOUNTS", CradleSession.getInstance().getActivity().getApplicationContext())) {
                requestAccountPermission(CradleSession.getInstance().getActivity(), PermissionRequestRegistry.getInstance().register(permissions, new AccountPermissionCallback(cradleDelegate, map.containsKey(autoGenerateKey) && ((Boolean) map.get(autoGenerateKey)).booleanValue())));
            } else {
                requestNewUuid(cradleDelegate);
            }
        } else if (!map.containsKey(autoGenerateKey) || !((Boolean) map.get(autoGenerateKey)).booleanValue() || AppUtil.hasPermission("android.permission.GET_ACCOUNTS", CradleSession.getInstance().getActivity().getApplicationContext())) {
            // Below API 23 permissions are granted at install time, so the account is read here
            // directly, with no request or callback.
            String accountHash = getAccountHash();
            if (TextUtils.isEmpty(accountHash)) {
                // autoGenerate is still false here because only the API 26 branch assigns it.
                if (map.containsKey(autoGenerateKey) && ((Boolean) map.get(autoGenerateKey)).booleanValue()) {
                    autoGenerate = true;
                }
                if (autoGenerate) {
                    // The delegate receives the gen/uuid response without the DelegateWrapper used
                    // by requestNewUuid.
                    CradleRequest.get("gen/uuid", cradleDelegate);
                    return;
                } else {
                    cradleDelegate.onError(CradleError.CANNOT_ACCESS_GOOGLE_ACCOUNT_ERROR, "permission denied");
                    return;
                }
            }
            json = createUuidJson(accountHash);
            if (TextUtils.isEmpty(json)) {
                cradleDelegate.onError(CradleError.UNEXPECTED_CLIENT_ERROR, "createUuidJson is failed.uuid=" + accountHash);
            } else {
                cradleDelegate.onSuccess(AppUtil.getUtf8Bytes(json));
            }
        } else {
            // Pre-23 with autoGenerate set and the permission missing falls back to the server id.
            requestNewUuid(cradleDelegate);
        }
    }

    static void requestNewUuid(CradleDelegate cradleDelegate) {
        // DelegateWrapper forwards the response unchanged to the caller's delegate.
        CradleRequest.get("gen/uuid", new DelegateWrapper(cradleDelegate));
    }

    private static void requestAccountPermission(Activity activity, PermissionRequest permissionRequest) {
        // Callers reach this only on API 23+, where Activity.requestPermissions exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // A held permission calls onGranted synchronously with no dialog.
            if (ActivityCompat.checkSelfPermission(activity, "android.permission.GET_ACCOUNTS") == PackageManager.PERMISSION_GRANTED) {
                permissionRequest.getCallback().onGranted();
            } else {
                // The result comes back under the request code that
                // PermissionRequestRegistry.register assigned, which links it to the registered
                // callback.
                activity.requestPermissions(permissionRequest.getPermissions(), permissionRequest.getRequestCode());
            }
        }
    }

    // MD5 hash of the first Google account name, or null without permission or account
    static String getAccountHash() {
        Activity activity = CradleSession.getInstance().getActivity();
        if (ActivityCompat.checkSelfPermission(activity, "android.permission.GET_ACCOUNTS") != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        // Only the first account of type com.google is used; with several, the order
        // AccountManager returns decides which one.
        Account[] accountsByType = AccountManager.get(activity).getAccountsByType("com.google");
        try {
            if (accountsByType.length >= 1) {
                return new Md5Hasher("MD5").md5Hex(accountsByType[0].name);
            }
            return null;
        } catch (Exception e) {
            // Hashing failures are rethrown unchecked, so callers such as
            // AccountPermissionCallback.onGranted get an exception rather than null.
            throw new RuntimeException(e);
        }
    }

    /**
     * Example: "abc" becomes {"uuid":"abc"}. Returns null only if put throws; callers treat a null
     * or empty result as UNEXPECTED_CLIENT_ERROR.
     */
    static String createUuidJson(String uuid) {
        JSONObject json = new JSONObject();
        try {
            json.put("uuid", uuid);
            return json.toString();
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * A null or empty uuid fails fast with ILLEGAL_ARGUMENT_ERROR. Otherwise users/add/2 is called
     * with udid=uuid plus app info, and SeuidDelegate receives the id type, store flag and uuid to
     * handle the response.
     */
    static void postUuid(String uuid, CradleDelegate cradleDelegate, boolean storeUuid, IdType idType) {
        if (TextUtils.isEmpty(uuid)) {
            cradleDelegate.onError(CradleError.ILLEGAL_ARGUMENT_ERROR, "uuid is required.");
        } else {
            CradleRequest.get("users/add/2", new QueryParams().add("udid", uuid).withAppInfo(), new SeuidDelegate(idType, storeUuid, uuid, cradleDelegate));
        }
    }

    static boolean hasSeuid() {
        // True once a non-empty SEUID string has been committed to the preferences.
        return !TextUtils.isEmpty(PreferenceStore.getInstance().getString(IdType.SEUID));
    }

    static void registerUuid(String uuid, CradleDelegate cradleDelegate) {
        // Registers without storing, unlike SeuidCallback, which passes true for the same SEUID
        // type.
        postUuid(uuid, cradleDelegate, false, IdType.SEUID);
    }
}
