/*
 * Sends HTTP requests to the cradle server and reports the outcome to a CradleDelegate. get and
 * postBody check the path and the network on the calling thread, reporting failures through
 * onError at once. They then build an https URL from the session's environment host and start a
 * new loader through the activity's LoaderManager. The loader calls execute in the background,
 * which returns either the response bytes or error JSON, and the matching callbacks class chooses
 * onSuccess or onError.
 */
package jp.elvevio.cradle.core.request;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Random;

import jp.elvevio.cradle.conf.ClientInfo;
import jp.elvevio.cradle.conf.CradleError;
import jp.elvevio.cradle.core.CradleSession;
import jp.elvevio.cradle.core.util.AppUtil;
import jp.elvevio.cradle.delegate.CradleDelegate;

/**
 * cradle apiへのリクエストを送信します.
 */
public final class CradleRequest {

    /**
     * 何もユーザーが指定しなかった場合のリクエストをします.
     */
    public static void get(final String path, final CradleDelegate delegate) {
        get(path, new QueryParams(), delegate);
    }

    /**
     * GETリクエストをcradleサーバーに投げます.
     */
    public static void get(final String path, final QueryParams params, final CradleDelegate delegate) {

        final Activity activity = CradleSession.getInstance().getActivity();

        if (TextUtils.isEmpty(path)) {
            delegate.onError(CradleError.ILLEGAL_ARGUMENT_ERROR, "path is required.");
            return;
        }

        if (isNetworkUnavailable(activity)) {
            delegate.onError(CradleError.NETWORK_ERROR, "");
            return;
        }

        // The query part is appended even when params is empty, so a call with no parameters
        // yields host, slash, path and a trailing question mark; a path with a leading slash gives
        // a double slash after the host.
        final String url = String.format("https://%s/%s?%s", CradleSession.getInstance().getEnvironment().getHost(), path, params.toString());
        final LoaderManager lm = activity.getLoaderManager();
        // A fresh random id per call gives each request its own loader. forceLoad is needed
        // because AsyncTaskLoader does not run loadInBackground by itself when neither loader
        // overrides onStartLoading.
        lm.initLoader(new Random().nextInt(Integer.MAX_VALUE), null,
                new GetLoaderCallbacks(activity, url, delegate)).forceLoad();
    }

    /**
     * postリクエスト(本文あり)を送信します.
     */
    public static void postBody(final String path, final String body, final CradleDelegate delegate) {

        final Activity activity = CradleSession.getInstance().getActivity();

        if (TextUtils.isEmpty(path)) {
            delegate.onError(CradleError.ILLEGAL_ARGUMENT_ERROR, "path is required.");
            return;
        }

        if (isNetworkUnavailable(activity)) {
            delegate.onError(CradleError.NETWORK_ERROR, "");
            return;
        }

        final String url = String.format("https://%s/%s", CradleSession.getInstance().getEnvironment().getHost(), path);

        final LoaderManager lm = activity.getLoaderManager();
        lm.initLoader(new Random().nextInt(Integer.MAX_VALUE), null,
                new PostLoaderCallbacks(activity, url, body, delegate)).forceLoad();
    }

    /**
     * POSTリクエストをcradleサーバーに投げます.
     */
    public static void post(final String path, final QueryParams params, final CradleDelegate delegate) {
        // The params become a form-encoded body such as a=1&b=x%20y instead of a query string;
        // empty params give an empty body, which execute skips writing.
        postBody(path, params.toString(), delegate);
    }

    /**
     * 端末がネットワークに接続されているかチェックします.
     */
    private static boolean isNetworkUnavailable(final Activity activity) {
        final ConnectivityManager cm =
                (ConnectivityManager)activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo ni = cm.getActiveNetworkInfo();
        // True when there is no active network or it is not connected.
        return !(ni != null && ni.isConnected());
    }

    /**
     * HttpURLConnectionを開いて,HTTPリクエストを実行します.
     * 失敗時はエラー内容のJSONを返します.
     */
    static byte[] execute(HttpMethod method, String path, String body) {
        HttpURLConnection con = null;
        try {
            final URL url = new URL(path);
            con = (HttpURLConnection)url.openConnection();
            con.setRequestProperty("x-cradle-user-agent", ClientInfo.userAgent);
            // The session timeout bounds both connecting and each read, in milliseconds; expiry
            // surfaces as SocketTimeoutException.
            con.setReadTimeout(CradleSession.getInstance().getTimeout());
            con.setConnectTimeout(CradleSession.getInstance().getTimeout());
            if (HttpMethod.POST == method) {
                con.setDoInput(true);
                con.setDoOutput(true);
            }
            con.setRequestMethod(method.name());
            // GET passes an empty body, so it never touches the output stream; closing the
            // PrintStream closes the connection's stream and ends the body before the response is
            // read.
            if (!TextUtils.isEmpty(body)) {
                final OutputStream outputStream = con.getOutputStream();
                final PrintStream printStream = new PrintStream(outputStream);
                printStream.print(body);
                printStream.close();
            }
            con.connect();
            // HttpURLConnection throws IOException here for status codes of 400 and above, which
            // the IOException branch reports with the status.
            return AppUtil.readAllBytes(con.getInputStream());
        } catch (MalformedURLException e) {
            return AppUtil.toErrorJsonBytes(CradleError.UNEXPECTED_CLIENT_ERROR, e.getMessage());
        } catch (SocketTimeoutException e) {
            return AppUtil.toErrorJsonBytes(CradleError.NETWORK_ERROR, "http request is timeout");
        } catch (IOException e) {
            try {
                // For example, a 503 reply gives statusCode=503; if the status itself cannot be
                // read, the original exception's message is used.
                return AppUtil.toErrorJsonBytes(CradleError.INTERNAL_SERVER_ERROR, "statusCode=" + con.getResponseCode());
            } catch (IOException e1) {
                return AppUtil.toErrorJsonBytes(CradleError.UNEXPECTED_CLIENT_ERROR, e.getMessage());
            } catch (Throwable t) {
                return AppUtil.toErrorJsonBytes(CradleError.UNEXPECTED_CLIENT_ERROR, t.getMessage());
            }
        } catch (Throwable t) {
            return AppUtil.toErrorJsonBytes(CradleError.UNEXPECTED_CLIENT_ERROR, t.getMessage());
        }
    }
}
