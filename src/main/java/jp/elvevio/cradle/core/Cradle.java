/*
 * Static entry points of the SDK. Many methods wrap their arguments in a call object and run it
 * through execute, which first checks that initialize and setActivity have been called. The UUID
 * lookups go to UuidManager directly instead. onRequestPermissionsResult and onActivityResult
 * complete the requests held in the permission and activity-result registries. Stored identifiers
 * are read back from PreferenceStore.
 */
package jp.elvevio.cradle.core;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.util.HashMap;

import jp.elvevio.cradle.conf.CradleError;
import jp.elvevio.cradle.conf.IdType;
import jp.elvevio.cradle.conf.Mode;
import jp.elvevio.cradle.core.model.ActionInfo;
import jp.elvevio.cradle.core.model.PurchaseInfo;
import jp.elvevio.cradle.core.model.SubscriptionInfo;
import jp.elvevio.cradle.core.util.AppUtil;
import jp.elvevio.cradle.delegate.CradleDelegate;

/**
 * Cradleが提供するサーバーAPIを呼び出すクラスです。
 */
public final class Cradle {

    private Cradle() {
    }

    /**
     * ユーザ作成。
     */
    public static void createUser(CradleDelegate delegate) {
        // Passes autoGenerate false to CreateUserCall, which forwards it to UuidManager as
        // autoGenerateUuid.
        createUser(false, delegate);
    }

    /**
     * ユーザ作成。
     * @param autoGenerate ユーザ作成ローカルストレージにID情報が存在しない場合に自動でIDを発行するか。
     */
    public static void createUser(boolean autoGenerate, CradleDelegate delegate) {

        // CreateUserCall extends ApiCall, not PreconditionedCall, so it runs without an existing
        // seuid.
        new CreateUserCall(delegate, autoGenerate).execute();

    }

    /**
     * ユーザ作成。
     * @param uuid ユーザのID
     */
    public static void createUserWithUuid(String uuid, CradleDelegate delegate) {

        new CreateUserWithUuidCall(delegate, uuid).execute();

    }

    /**
     * サブスクリプションの状態を取得する。
     */
    public static void getSubscriptionStatus(CradleDelegate delegate) {

        new SubscriptionStatusCall(delegate).execute();

    }

    /**
     * ユーザIDの取得。
     */
    public static void getUuid(HashMap options, CradleDelegate delegate){

       // Goes straight to UuidManager with no initialization or activity check; options is a raw
       // map whose keys UuidManager reads.
       UuidManager.fetchUuid(options, delegate);

    }

    /**
     * SDKの初期化
     * @param appKey Cradle初期化時に発行するAppKey
     */
    public static void initialize(String appKey, Mode mode) {

        CradleSession.getInstance().init(appKey, mode);

    }

    /**
     * ユーザ作成済みかを返す。
     */
    public static boolean isUserCreated() {

        return UuidManager.hasSeuid();

    }

    /**
     * パーミッション要求の結果を受け取る。
     */
    public static void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

        // take removes the entry, so each code completes at most once; codes never registered here
        // return null and are ignored.
        PermissionRequest request = PermissionRequestRegistry.getInstance().take(requestCode);

        if(request == null) return;

        // Only the first permission decides the outcome; an empty grantResults counts as denied.
        if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

            request.getCallback().onGranted();

        } else {

            request.getCallback().onDenied();

        }

    }

    /**
     * Completes a pending Google account request. RESULT_OK with data hashes the returned account
     * name to MD5, stores it as the UUID and reports a JSON body. RESULT_OK without data reports
     * cancel_choose_account. RESULT_CANCELED either requests a new UUID when autoGenerate is set
     * or reports the same error. Any other result code ends with no callback.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {

        ActivityResultRegistry registry = ActivityResultRegistry.getInstance();

        ActivityResultEntry entry = registry.take(requestCode);

        if(entry == null) return;

        PendingUuidRequest record = entry.getRecord();

        if(record == null) return;

        if(resultCode == Activity.RESULT_OK) {

            if(data != null) { // 認証が成功しGoogleアカウントの情報が取得できている。

                String authAccount = data.getStringExtra("authAccount");


                // Stays empty if hashing fails, which the emptiness check below turns into an
                // error.
                String md5 = "";

                try {

                    // NoSuchAlgorithmException from the constructor and any failure in md5Hex are
                    // swallowed here; for example, a missing authAccount extra gives null, and
                    // hashing null throws.
                    Md5Hasher genMD5 = new Md5Hasher("MD5");

                    md5 = genMD5.md5Hex(authAccount);


                } catch (Exception e) {

                    // Ignore

                }


                if (TextUtils.isEmpty(md5)) {

                    record.delegate.onError(CradleError.CANNOT_ACCESS_GOOGLE_ACCOUNT_ERROR, "");

                    return;

                } else {

                    // ユーザIDをストアに保存する
                    PreferenceStore store = PreferenceStore.getInstance();

                    // The UUID is committed before the JSON is built, so it stays saved even when
                    // createUuidJson fails.
                    store.putString(IdType.UUID, md5);

                    store.commit();

                    String uuidJson = UuidManager.createUuidJson(md5);

                    if (TextUtils.isEmpty(uuidJson)) {

                        String err = String.format("createUuidJson is failed.uuid=%s", md5);

                        record.delegate.onError(CradleError.UNEXPECTED_CLIENT_ERROR, err);
                        return;

                    } else {

                        // The success body is built locally as UTF-8 bytes; no server request is
                        // made on this path.
                        byte[] body = AppUtil.getUtf8Bytes(uuidJson);

                        record.delegate.onSuccess(body);

                        return;

                    }


                }
                
            } else {

                // RESULT_OK with no intent is reported with the same message as a cancel.
                record.delegate.onError(CradleError.CANNOT_ACCESS_GOOGLE_ACCOUNT_ERROR,
                        "cancel_choose_account");
            }
            
        } else if(resultCode == Activity.RESULT_CANCELED) {

            // autoGenerate comes from the pending request; when it is set, a cancel falls back to
            // UuidManager issuing a new UUID.
            if(record.autoGenerate) {

                UuidManager.requestNewUuid(record.delegate);

            } else {

                record.delegate.onError(CradleError.CANNOT_ACCESS_GOOGLE_ACCOUNT_ERROR,
                        "cancel_choose_account");

            }

        }

    }

    /**
     * ユーザが作成済みならサーバから取得したシーユーアイディーを取得しない場合はnullを返す。
     * @return サーバから取得したシーユーアイディー。
     */
    public static String getSeuid() {

        // Reads the SEUID slot, which SeuidDelegate writes when it is created with IdType.SEUID.
        return PreferenceStore.getInstance().getString(IdType.SEUID);

    }

    /**
     * ユーザが作成済みならサーバから取得したシーユーアイディーを取得しない場合はnullを返す。
     * @return サーバから取得したシーユーアイディー。
     */
    public static String getSeuidByGoogleAccount() {

        return PreferenceStore.getInstance().getString(IdType.SEUIDGA);
    }

    /**
     * Googleアカウントからuuid(ID)を発行/取得する。
     */
    public static void createUserByGoogleAccount(CradleDelegate delegate) {

        // Both flags are false, unlike createUser, which sets reUseUuid true; there is no
        // precondition check here.
        HashMap options = new HashMap();

        options.put("autoGenerateUuid", false);

        options.put("reUseUuid", false);

        // GaUuidCallback sits between the result and the caller's delegate.
        UuidManager.fetchUuid(options, new GaUuidCallback(delegate));


    }

    /**
     * コンテンツを指定して再生します。
     * @param fileName コンテンツ名
     */
    public static void playMovieWithFileName(String fileName, CradleDelegate delegate) {

        // PlayMovieCall extends ApiCall, so playback needs no created user.
        new PlayMovieCall(delegate, fileName).execute();

    }

    /**
     * コンテンツを指定して再生します。
     * @param filePath コンテンツのパス
     */
    public static void playMovieWithFilePath(String filePath, CradleDelegate delegate) {

        throw new RuntimeException("Cradle#playMovieWithFilePath is not unsupported");

    }

    /**
     * 購入の詳細をCradleに送信します。
     */
    public static void purchase(PurchaseInfo purchase, CradleDelegate delegate) {

        new PurchaseCall(delegate, purchase).execute();

    }

    /**
     * 指定したURLにGETで通信を行い、レスポンスを返します。
     */
    public static void sendGetRequest(String url, CradleDelegate delegate) {

        // SendGetRequestCall checks only initialization and activity, so a URL can be fetched
        // before any user exists.
        new SendGetRequestCall(delegate, url).execute();

    }

    /**
     * 再生・アクションログを送信します。
     */
    public static void sendPlayLog(ActionInfo action, CradleDelegate delegate) {

        new SendPlayLogCall(delegate, action).execute();

    }

    /**
     * 指定したURLにPOSTで通信を行い、レスポンスを返します。
     */
    public static void sendPostRequest(String url, String body, CradleDelegate delegate) {

        new SendPostRequestCall(delegate, url, body).execute();

    }

    public static void setActivity(Activity activity) {

        // Each call run through ApiCall.execute fails its check until the session holds a non-null
        // activity.
        CradleSession.getInstance().setActivity(activity);

    }

    /**
     * アプリ内定期購入登録を行います。
     */
    public static void registerSubscription(SubscriptionInfo subscription, CradleDelegate delegate) {

        // RegisterSubscriptionCall extends PreconditionedCall, so it fails with
        // USER_NOT_CREATED_ERROR until a seuid is stored.
        new RegisterSubscriptionCall(delegate, subscription).execute();

    }

    /**
     * アプリ内定期購入解除を行います。
     */
    public static void unregisterSubscription(CradleDelegate delegate) {

        new UnregisterSubscriptionCall(delegate).execute();

    }

    /**
     * アクセスログを送信します。
     */
    public static void sendAccessLog(CradleDelegate delegate) {

        new AccessLogCall(delegate).execute();

    }

}
