package jp.elvevio.cradle.bridge;

import android.app.Activity;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import jp.elvevio.cradle.conf.CradleError;
import jp.elvevio.cradle.core.Cradle;
import jp.elvevio.cradle.core.CradleSession;
import jp.elvevio.cradle.core.util.AppUtil;
import jp.elvevio.cradle.delegate.CradleDelegate;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * {@link Cradle} を Unity から使うための Bridge。
 * <p>
 * 結果は UnitySendMessage で C# 側に通知される。
 * </p>
 */
public class UnityPlatformBridge
{
    /**
     * UnitySendMessage の GameObject 指定文字列。
     */
    private static final String UNITY_CALLBACK_TARGET_OBJECT_NAME = "CradleObserver";

    /**
     * ユーザーを作成する（自動UUID生成）。
     * 
     * @param callId コールバック用のID
     * @param jsonParameters ユーザを作るための情報
     * 
     * @see CradleBridge#createUser(String, jp.elvevio.cradle.delegate.CradleDelegate)
     */
    public static void createUser(String callId, String jsonParameters)
    {
        // Each call gets its own delegate bound to callId, so C# can match each asynchronous reply
        // to the request that caused it.
        CradleDelegate delegate = getDelegate(callId);

        CradleBridge.createUser(jsonParameters, delegate);
    }

    /**
     * Google アカウントでユーザーを作成する。
     * 
     * @param callId コールバック用のID
     * @param jsonParameters ユーザを作るための情報
     * 
     * @see CradleBridge#createUserByGoogleAccount(jp.elvevio.cradle.delegate.CradleDelegate)
     */
    public static void createUserByGoogleAccount(String callId, String jsonParameters)
    {
        CradleDelegate delegate = getDelegate(callId);

        CradleBridge.createUserByGoogleAccount(delegate);
    }

    /**
     * ユーザーを作成する（UUID指定）。
     * 
     * @param callId コールバック用のID
     * @param jsonParameters ユーザを作るための情報
     * 
     * @see CradleBridge#createUserWithUuid(String,jp.elvevio.cradle.delegate.CradleDelegate)
     */
    public static void createUserWithUuid(String callId, String jsonParameters)
    {
        CradleDelegate delegate = getDelegate(callId);

        CradleBridge.createUserWithUuid(jsonParameters, delegate);
    }

    /**
     * SDK を初期化し、Unity の現在の Activity を設定する。
     * 
     * @param appKey App Key
     * @param mode モード
     * @see CradleBridge#initialize(String, int)
     */
    public static void initialize(String appKey, int mode)
    {
        // The SDK is initialized before the Activity lookup, so initialization still happens even
        // if the Unity lookup below fails.
        CradleBridge.initialize(appKey, mode);

        try
        {
            // UnityPlayer is looked up by reflection, so this class loads without the Unity
            // library on the classpath. Any failure goes to the catch below, and setActivity is
            // then skipped.
            Class<?> unityPlayerClass = Class.forName("com.unity3d.player.UnityPlayer");

            Field field = unityPlayerClass.getDeclaredField("currentActivity");

            // currentActivity is a static field, so get is called with null. getDeclaredField does
            // not make the field accessible, so the read works only while the field is public.
            Activity activity = (Activity) field.get(null);

            // Activity を指定する。
            CradleSession.getInstance().setActivity(activity);
        }
        catch (Throwable e)
        {
        }
    }

    /**
     * ユーザー作成が成功しているかのチェックを行う。
     * 
     * @return true: 作成完了状態
     * @see CradleBridge#isUserCreated()
     */
    public static boolean isUserCreated()
    {
        return Cradle.isUserCreated();
    }

    /**
     * ユーザーの一意性識別子を取得する。
     * 
     * @return ユーザーの一意性識別子
     * @see Cradle#getSeuid()
     */
    public static String getSeuid()
    {
        return AppUtil.toStringOrEmpty(Cradle.getSeuid());
    }

    /**
     * Google アカウントユーザーの一意性識別子を取得する。
     * 
     * @return ユーザーの一意性識別子
     * @see Cradle#getSeuidByGoogleAccount()
     */
    public static String getSeuidByGoogleAccount()
    {
        return AppUtil.toStringOrEmpty(Cradle.getSeuidByGoogleAccount());
    }

    /**
     * サーバーにアクセスログを送信する。
     * 
     * @param callId コールバック用のID
     * @param jsonParameters 使用されない
     * @see CradleBridge#sendAccessLog(jp.elvevio.cradle.delegate.CradleDelegate)
     */
    public static void sendAccessLog(String callId, String jsonParameters)
    {
        CradleDelegate delegate = getDelegate(callId);

        CradleBridge.sendAccessLog(delegate);
    }

    /**
     * 動画を再生する（ファイル名指定）。
     * 
     * @param callId コールバック用のID
     * @param jsonParameters 動画再生のための指定情報
     * @see CradleBridge#playMovieWithFileName(String, CradleDelegate)
     */
    public static void playMovieWithFileName(String callId, String jsonParameters)
    {
        CradleDelegate delegate = getDelegate(callId);

        CradleBridge.playMovieWithFileName(jsonParameters, delegate);
    }
    
    /**
     * 動画を再生する（パス指定）。
     * 
     * @param callId コールバック用のID
     * @param jsonParameters 動画再生のための指定情報
     * @see CradleBridge#playMovieWithFilePath(String, CradleDelegate)
     */
    public static void playMovieWithFilePath(String callId, String jsonParameters)
    {
        CradleDelegate delegate = getDelegate(callId);

        CradleBridge.playMovieWithFilePath(jsonParameters, delegate);
    }

    /**
     * サーバーに対し GET リクエストを送信する。
     * 
     * @param callId コールバック用のID
     * @param jsonParameters URIなどの情報
     * @see CradleBridge#sendGetRequest(java.lang.String, jp.elvevio.cradle.delegate.CradleDelegate)
     */
    public static void sendGetRequest(String callId, String jsonParameters)
    {
        CradleDelegate delegate = getDelegate(callId);

        CradleBridge.sendGetRequest(jsonParameters, delegate);
    }

    /**
     * サーバーに対し POST リクエストを送信する。
     * 
     * @param callId コールバック用のID
     * @param jsonParameters URIなどの情報
     * @see CradleBridge#sendPostRequest(java.lang.String, jp.elvevio.cradle.delegate.CradleDelegate)
     */
    public static void sendPostRequest(String callId, String jsonParameters)
    {
        CradleDelegate delegate = getDelegate(callId);

        CradleBridge.sendPostRequest(jsonParameters, delegate);
    }

    /**
     * サーバーに対して引数のログをプレイログとして送信する。
     * 
     * @param callId コールバック用のID
     * @param jsonParameters プレイログの情報
     * @see CradleBridge#sendPlayLog(java.lang.String, jp.elvevio.cradle.delegate.CradleDelegate)
     */
    public static void sendPlayLog(String callId, String jsonParameters)
    {
        CradleDelegate delegate = getDelegate(callId);

        CradleBridge.sendPlayLog(jsonParameters, delegate);
    }

    /**
     * 購入を登録する
     * 
     * @param callId コールバック用のID
     * @param jsonParameters 購入情報
     * @see CradleBridge#purchase(java.lang.String, jp.elvevio.cradle.delegate.CradleDelegate)
     */
    public static void purchase(String callId, String jsonParameters)
    {
        CradleDelegate delegate = getDelegate(callId);

        CradleBridge.purchase(jsonParameters, delegate);
    }

    /**
     * サブスクリプションを登録する。<br>
     * 
     * @param callId コールバック用のID
     * @param jsonParameters サブスクリプション情報
     * @see CradleBridge#registerSubscription(String, CradleDelegate)
     */
    public static void registerSubscription(String callId, String jsonParameters)
    {
        CradleDelegate delegate = getDelegate(callId);

        CradleBridge.registerSubscription(jsonParameters, delegate);
    }

    /**
     * サブスクリプション解除
     * 
     * @param callId コールバック用のID
     * @param jsonParameters サブスクリプション解除情報
     * @see CradleBridge#unregisterSubscription(CradleDelegate)
     */
    public static void unregisterSubscription(String callId, String jsonParameters)
    {
        CradleDelegate delegate = getDelegate(callId);

        CradleBridge.unregisterSubscription(delegate);
    }
    
    /**
     * サブスクリプション状況取得
     *
     * @param callId コールバック用のID
     * @param jsonParameters 使用されない
     * @see CradleBridge#getSubscriptionStatus(CradleDelegate)
     */
    public static void getSubscriptionStatus(String callId, String jsonParameters)
    {
        CradleDelegate delegate = getDelegate(callId);
        
        CradleBridge.getSubscriptionStatus(delegate);
    }

    /**
     * 結果を UnitySendMessage で C# 側に通知する delegate を返す。
     * 
     * @param callId コールバック用のID
     * @return 呼び出される C# 側のコールバックを持つ delegate
     */
    private static CradleDelegate getDelegate(final String callId)
    {
        // The delegate captures callId, and every reply carries that callId.
        return new CradleDelegate()
        {
            /** {@inheritDoc} */
            public void onSuccess(final byte[] response)
            {
                // C# receives {"callId": ..., "response": ...} and must parse exactly these keys.
                JSONObject jsonObject = new JSONObject();
                try
                {
                    // The keys are constants and the values are strings, so put has no reason to
                    // throw here. The catch only meets the checked-exception rule.
                    jsonObject.put("callId", callId);
                    jsonObject.put("response", AppUtil.toUtf8String(response));
                }
                catch (JSONException e)
                {
                }

                // Unlike the Cocos bridge, there is no thread switch. UnitySendMessage is called
                // on whichever thread delivered the result.
                invokeSendMessage(UNITY_CALLBACK_TARGET_OBJECT_NAME, "OnSuccess", jsonObject.toString());
            }

            /** {@inheritDoc} */
            public void onError(final CradleError error, final String errorMessage)
            {
                JSONObject jsonObject = new JSONObject();
                try
                {
                    jsonObject.put("callId", callId);
                    // The error is the enum constant name, so C# code that compares error strings
                    // depends on the CradleError constant names.
                    jsonObject.put("error", error.name());
                    // org.json drops a key when its value is null, so a null errorMessage produces
                    // a payload with no "detail" key.
                    jsonObject.put("detail", errorMessage);
                }
                catch (JSONException e)
                {
                }

                // "OnSuccess"/"OnError" must match method names on the C# GameObject named by
                // UNITY_CALLBACK_TARGET_OBJECT_NAME.
                invokeSendMessage(UNITY_CALLBACK_TARGET_OBJECT_NAME, "OnError", jsonObject.toString());
            }
        };
    }

    /**
     * C# 側の callback メソッドを Json 形式の文字列を引数として呼び出す。
     * 
     * @param gameObjectName C# 上の GameObject 名
     * @param methodName C# 上のメソッド名
     * @param json 引数となる Json 形式文字列
     */
    static void invokeSendMessage(String gameObjectName, String methodName, String json)
    {
        // Every Throwable is caught, so this method never throws back into the code that delivered
        // the result.
        try
        {
            Class<?> unityPlayerClass = Class.forName("com.unity3d.player.UnityPlayer");
            // The lookup requires the exact signature (String, String, String). The method is
            // static, so it is invoked with a null receiver.
            Method sendMessageMethod = unityPlayerClass.getMethod("UnitySendMessage", String.class, String.class, String.class);
            sendMessageMethod.invoke(null, gameObjectName, methodName, json);
        }
        catch (Throwable e)
        {
        }
    }
}
