/*
 * Static helpers shared by the platform bridges: each takes the caller's JSON text and a
 * CradleDelegate, pulls out the named fields and hands them to the matching Cradle static call.
 * Results never come back as return values except for the synchronous getters; they reach the
 * caller only through the delegate, which the Unity and Cocos bridges build so that it forwards to
 * C# or C++. No state is kept here, so calls can be made in any order the Cradle API itself
 * allows.
 */
package jp.elvevio.cradle.bridge;

import jp.elvevio.cradle.conf.Mode;
import jp.elvevio.cradle.core.Cradle;
import jp.elvevio.cradle.core.model.ActionInfo;
import jp.elvevio.cradle.core.model.PurchaseInfo;
import jp.elvevio.cradle.core.model.SubscriptionInfo;
import jp.elvevio.cradle.core.util.AppUtil;
import jp.elvevio.cradle.core.util.JsonUtil;
import jp.elvevio.cradle.delegate.CradleDelegate;

import org.json.JSONObject;

/**
 * {@link Cradle} を各プラットフォームから使うための Bridge の共通処理。
 */
public class CradleBridge
{
    /**
     * json形式のパラメータは以下の形式
     * 
     * <pre>
     * {
     *     "autoGenerateUuid":true              // (boolean)		UUID自動生成するかどうか
     * }
     * </pre>
     */
    public static void createUser(String json, CradleDelegate delegate)
    {
        JSONObject jsonObject = JsonUtil.toJsonObject(json);

        // Only the autoGenerateUuid key is read; any other keys in the JSON are ignored.
        boolean autoGenerateUuid = JsonUtil.getBooleanOrFalse(jsonObject, "autoGenerateUuid");

        Cradle.createUser(autoGenerateUuid, delegate);
    }

    /**
     * Googleアカウントでユーザーを作成する
     */
    public static void createUserByGoogleAccount(CradleDelegate delegate)
    {
        Cradle.createUserByGoogleAccount(delegate);
    }

    /**
     * json形式のパラメータは以下の形式
     * 
     * <pre>
     * {
     *     "uuid":"xxxx-xxxx-xxxx"  // (String)	ユーザーのUUID
     * }
     * </pre>
     */
    public static void createUserWithUuid(final String json, final CradleDelegate delegate)
    {
        JSONObject jsonObject = JsonUtil.toJsonObject(json);

        // Only the uuid key is read, e.g. {"uuid":"xxxx-xxxx-xxxx"} passes the text xxxx-xxxx-xxxx
        // to Cradle.
        String uuid = JsonUtil.getStringOrNull(jsonObject, "uuid"); // UUID

        Cradle.createUserWithUuid(uuid, delegate);
    }

    /**
     * SDK を初期化する。
     * 
     * @param appKey アプリケーションの鍵
     * @param mode モード
     */
    public static void initialize(String appKey, int mode)
    {
        // The plain int from the native or managed side is turned into a Mode here, so the set of
        // accepted numbers is whatever Mode.fromValue handles.
        Cradle.initialize(appKey, Mode.fromValue(mode));
    }

    /**
     * ユーザー作成が成功しているかのチェックを行う。
     * 
     * @return このユーザーが作成済みの場合に true を返す。
     */
    public static boolean isUserCreated()
    {
        return Cradle.isUserCreated();
    }

    /**
     * ユーザーごとのIDを返す。
     * 
     * @return ユーザーの ID。
     */
    public static String getSeuid()
    {
        // The Cradle value is passed through AppUtil.toStringOrEmpty so the bridge hands the
        // caller a String.
        return AppUtil.toStringOrEmpty(Cradle.getSeuid());
    }

    /**
     * Googleアカウントのユーザーの場合のユーザーIDを返す
     * 
     * @return ユーザーID。
     */
    public static String getSeuidByGoogleAccount()
    {
        return AppUtil.toStringOrEmpty(Cradle.getSeuidByGoogleAccount());
    }

    /**
     * サーバーにアクセスログを送信する。
     */
    public static void sendAccessLog(CradleDelegate delegate)
    {
        Cradle.sendAccessLog(delegate);
    }

    /**
     * <p>
     * 以下を渡すこと
     * {"fileName":"abcd.m4v"}
     * 
     * <pre>
     * fileName : 再生する動画のファイル名
     * </pre>
     * 
     * </p>
     */
    public static void playMovieWithFileName(String json, CradleDelegate delegate)
    {
        JSONObject jsonObj = JsonUtil.toJsonObject(json);
        
        // For {"fileName":"abcd.m4v"} the string abcd.m4v is passed as the file name.
        String fileName = JsonUtil.getStringOrNull(jsonObj, "fileName");
        
        Cradle.playMovieWithFileName(fileName, delegate);
    }
    
    
    /**
     * Same steps as playMovieWithFileName but reads the filePath key, e.g.
     * {"filePath":"path/to/xyz.m4v"} passes path/to/xyz.m4v.
     */
    public static void playMovieWithFilePath(String json, CradleDelegate delegate)
    {
        JSONObject jsonObj = JsonUtil.toJsonObject(json);

        String filePath = JsonUtil.getStringOrNull(jsonObj, "filePath");

        Cradle.playMovieWithFilePath(filePath, delegate);
    }

    /**
     * json形式のパラメータは以下の形式
     * 
     * <pre>
     * {
     *     "path":"api/abcdabcd"                // (String)	リクエストのパス
     * }
     * </pre>
     */
    public static void sendGetRequest(final String json, final CradleDelegate delegate)
    {
        JSONObject jsonObj = JsonUtil.toJsonObject(json);

        // The path value becomes the request URI, e.g. {"path":"api/abcdabcd"} sends a GET to
        // api/abcdabcd.
        String uri = JsonUtil.getStringOrNull(jsonObj, "path");

        Cradle.sendGetRequest(uri, delegate);
    }

    /**
     * json形式のパラメータは以下の形式
     * 
     * <pre>
     * {
     *     "path":"api/abcdabcd"                    // (String)	リクエストのパス
     *     "body":"{json_string: json}"             // (String)	jsonデータ
     * }
     * </pre>
     */
    public static void sendPostRequest(final String json, final CradleDelegate delegate)
    {
        JSONObject jsonObj = JsonUtil.toJsonObject(json);

        String uri = JsonUtil.getStringOrNull(jsonObj, "path");
        // The body is read as a string field, so a caller sends JSON inside a string, e.g.
        // {"path":"api/x","body":"{\"k\":1}"} passes the text {"k":1}.
        String body = JsonUtil.getStringOrNull(jsonObj, "body");

        Cradle.sendPostRequest(uri, body, delegate);
    }

    /**
     * プレイログを送信する。
     * 
     * @param json プレイログの情報
     */
    public static void sendPlayLog(final String json, final CradleDelegate delegate)
    {
        // Here the whole JSON text goes to ActionInfo.parse, so its field layout is set by that
        // model class rather than by this bridge.
        Cradle.sendPlayLog(ActionInfo.parse(json), delegate);
    }

    /**
     * 購入を登録する。
     * 
     * @param json 購入情報
     */
    public static void purchase(final String json, final CradleDelegate delegate)
    {
        // The whole JSON text is parsed by PurchaseInfo, which defines the expected keys.
        Cradle.purchase(PurchaseInfo.parse(json), delegate);
    }

    /**
     * サブスクリプションを登録する。
     * 
     * @param json サブスクリプション情報
     */
    public static void registerSubscription(String json, CradleDelegate delegate)
    {
        // The whole JSON text is parsed by SubscriptionInfo, which defines the expected keys.
        Cradle.registerSubscription(SubscriptionInfo.parse(json), delegate);
    }

    /**
     * サブスクリプションを解除する。
     */
    public static void unregisterSubscription(CradleDelegate delegate)
    {
        // Takes no JSON, so the jsonParameters the Unity bridge receives for this call are not
        // forwarded.
        Cradle.unregisterSubscription(delegate);
    }

    /**
     * サブスクリプション状況を取得する。
     */
    public static void getSubscriptionStatus(CradleDelegate delegate)
    {
        // Takes no JSON; the status result arrives only through the delegate callback.
        Cradle.getSubscriptionStatus(delegate);
    }
}
