package jp.elvevio.cradle.bridge;

import jp.elvevio.cradle.conf.CradleError;
import jp.elvevio.cradle.conf.Mode;
import jp.elvevio.cradle.core.Cradle;
import jp.elvevio.cradle.core.model.ActionInfo;
import jp.elvevio.cradle.core.model.PurchaseInfo;
import jp.elvevio.cradle.core.model.SubscriptionInfo;
import jp.elvevio.cradle.core.util.AppUtil;
import jp.elvevio.cradle.delegate.CradleDelegate;

/**
 * {@link Cradle} を C++ から使うための Bridge。
 * <p>
 * 結果は native の {@link #onSuccess(String)} / {@link #onError(String, String)} で C++ 側に通知される。
 */
public class CocosPlatformBridge
{
    /** C++のdelegateへのポインタ */
    public long delegatePointer = 0;

    /**
     * コンストラクタ。
     */
    public CocosPlatformBridge()
    {
    }

    /**
     * SDK を初期化する。
     * 
     * @param appKey アプリケーションの鍵
     * @param mode モード
     */
    public void initialize(String appKey, int mode)
    {
        // The C++ side passes the mode as a plain int; Mode.fromValue turns it into the Mode enum
        // before Cradle sees it.
        Cradle.initialize(appKey, Mode.fromValue(mode));
    }

    /**
     * デバイスにユーザーを作成する。
     * <p>
     * json形式のパラメータは以下の形式
     * </p>
     * 
     * <pre>
     * {
     *     "autoGenerateUuid":true              // (boolean)		UUID自動生成するかどうか
     * }
     * </pre>
     * 
     * @param json デバイスにユーザーを作成するための情報
     */
    public void createUser(final String json)
    {
        // delegateインスタンスを作成
        CradleDelegate delegate = getDelegate();

        // JSON情報に基づきユーザーを作成
        CradleBridge.createUser(json, delegate);
    }

    /**
     * UUID指定する場合 ※UUID直接指定のAPI<br>
     * json形式のパラメータは以下の形式
     * 
     * <pre>
     * {
     *     "uuid":"xxxx-xxxx-xxxx"  // (String)	ユーザーのUUID
     * }
     * </pre>
     * 
     * @param json デバイスにユーザーを作成するための情報
     */
    public void createUserWithUuid(String json)
    {
        // delegateインスタンスを作成
        CradleDelegate delegate = getDelegate();

        // JSON情報に基づきユーザーを作成
        CradleBridge.createUserWithUuid(json, delegate);
    }

    /**
     * ユーザー作成が成功しているかのチェックを行う。<br>
     * <ul>
     * <li>true: 作成(SUCCESS)</li>
     * <li>false: 未作成(FAIL)</li>
     * </ul>
     * 
     * @return 作成済みかどうか
     */
    public boolean isUserCreated()
    {
        return Cradle.isUserCreated();
    }

    /**
     * ユーザーごとのIDを返す。
     * 
     * @return ユーザーID。
     */
    public String getSeuid()
    {
        // The ID is passed through AppUtil.toStringOrEmpty before it is handed back across JNI as
        // a String.
        return AppUtil.toStringOrEmpty(Cradle.getSeuid());
    }

    /**
     * サーバーにアクセスログを送信する。
     * <p>
     * json形式のパラメータは以下の形式
     * 
     * <pre>
     * 空を渡すこと
     * </pre>
     * 
     * </p>
     */
    public void sendAccessLog(String json)
    {
        // delegateインスタンスを作成
        CradleDelegate delegate = getDelegate();

        Cradle.sendAccessLog(delegate);
    }

    /**
     * 動画等を再生する。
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
    public void playMovieWithFileName(String json)
    {
        // delegateインスタンスを作成
        CradleDelegate delegate = getDelegate();

        CradleBridge.playMovieWithFileName(json, delegate);
    }

    /**
     * 動画等を再生する。
     * <p>
     * 以下を渡すこと
     * {"filePath":"path/to/xyz.m4v"}
     * 
     * <pre>
     * filePath : 再生する動画のパス
     * </pre>
     * 
     * </p>
     */
    public void playMovieWithFilePath(String json)
    {
        // delegateインスタンスを作成
        CradleDelegate delegate = getDelegate();

        CradleBridge.playMovieWithFilePath(json, delegate);
    }

    /**
     * サーバーに対しGETリクエストを送信する。<br>
     * json形式のパラメータは以下の形式
     * 
     * <pre>
     * {
     *     "path":"api/abcdabcd"                // (String)	リクエストのパス
     * }
     * </pre>
     * 
     * @param json サーバーに対し、GETリクエストを送信するための情報
     */
    public void sendGetRequest(final String json)
    {
        // delegateインスタンスを作成
        CradleDelegate delegate = getDelegate();

        // JSON情報に基づきGETリクエストを送信
        CradleBridge.sendGetRequest(json, delegate);
    }

    /**
     * サーバーに対しPOSTリクエストを送信する。<br>
     * json形式のパラメータは以下の形式
     * 
     * <pre>
     * {
     *     "path":"api/abcdabcd"                    // (String)	リクエストのパス
     *     "body":"{json_string: json}"             // (String)	jsonデータ
     * }
     * </pre>
     * 
     * @param json サーバーに対し、POSTリクエストを送信するための情報
     */
    public void sendPostRequest(final String json)
    {
        // delegateインスタンスを作成
        CradleDelegate delegate = getDelegate();

        // JSON情報に基づきPOSTリクエストを送信
        CradleBridge.sendPostRequest(json, delegate);
    }

    /**
     * サーバーに対して引数のログをプレイログとして送信する。
     * 
     * @param json プレイログの情報
     */
    public void sendPlayLog(final String json)
    {
        // delegateインスタンスを作成
        CradleDelegate delegate = getDelegate();

        // The JSON text is parsed into ActionInfo here, on the calling thread, before Cradle
        // starts the request.
        Cradle.sendPlayLog(ActionInfo.parse(json), delegate);
    }

    /**
     * 購入を登録する
     * 
     * @param json 購入情報
     */
    public void purchase(final String json)
    {
        // delegateインスタンスを作成
        CradleDelegate delegate = getDelegate();

        Cradle.purchase(PurchaseInfo.parse(json), delegate);
    }

    /**
     * サブスクリプション登録
     * 
     * @param json サブスクリプション情報
     */
    public void registerSubscription(final String json)
    {
        // delegateインスタンスを作成
        CradleDelegate delegate = getDelegate();

        Cradle.registerSubscription(SubscriptionInfo.parse(json), delegate);
    }

    /**
     * サブスクリプション解除<br>
     * <p>
     * json形式のパラメータは以下の形式
     * 
     * <pre>
     * { }
     * </pre>
     * 
     * </p>
     */
    public void unregisterSubscription(final String json)
    {
        // delegateインスタンスを作成
        CradleDelegate delegate = getDelegate();
        Cradle.unregisterSubscription(delegate);
    }

    /**
     * サブスクリプション状況取得<br>
     * <p>
     * json形式のパラメータは以下の形式
     * 
     * <pre>
     * { }
     * </pre>
     * 
     * </p>
     */
    public void getSubscriptionStatus(final String json)
    {
        // delegateインスタンスを作成
        CradleDelegate delegate = getDelegate();

        Cradle.getSubscriptionStatus(delegate);
    }

    /**
     * Java のメソッドを JNI 経由で呼び出すための delegate を返す。
     * <p>
     * 返された delegator から、各種コールバックは C 側の delegate のコールバックを実行することになる。
     * </p>
     * 
     * @return CradleDelegate のインスタンス
     */
    private CradleDelegate getDelegate()
    {
        // A fresh delegate is built for every call, but each one points back to this bridge
        // instance, so results from all requests arrive at the same native onSuccess/onError.
        // Nothing here tells the C++ side which request a result belongs to.
        return new CradleDelegate()
        {
            @Override
            public void onSuccess(final byte[] response)
            {
                // The result is posted with AppUtil.runOnGlThread, so the native callback runs on
                // the GL thread and not on the thread that delivered the result.
                AppUtil.runOnGlThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // The response bytes are decoded as UTF-8 inside run(), so the conversion
                        // happens on the GL thread.
                        CocosPlatformBridge.this.onSuccess(AppUtil.toUtf8String(response));
                    }
                });
            }

            @Override
            public void onError(final CradleError error, final String errorMessage)
            {
                AppUtil.runOnGlThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // The error is sent as the enum constant name. Renaming a CradleError
                        // constant changes the string the C++ side receives.
                        CocosPlatformBridge.this.onError(error.name(), errorMessage);
                    }
                });
            }
        };
    }

    // C++ 側で実装されるコールバック
    final native void onError(String error, String errorMessage);

    /**
     * These methods are implemented in C++. JNI binds them by package, class and method name, so
     * renaming or moving this class or these methods breaks the native link.
     */
    final native void onSuccess(String response);
}
