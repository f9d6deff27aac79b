/*
 * Posts a SplashMovieStarter to the main looper, so playback starts on the UI thread whatever
 * thread made the call.
 */
package jp.elvevio.cradle.core;

import android.os.Handler;
import android.os.Looper;

import jp.elvevio.cradle.delegate.CradleDelegate;

final class PlayMovieCall extends ApiCall {

    final String movieFileName;

    PlayMovieCall(CradleDelegate delegate, String movieFileName) {
        super(delegate);
        this.movieFileName = movieFileName;
    }

    @Override
    void perform() {

        // perform returns once this is posted, so anything SplashMovieStarter throws later is
        // outside ApiCall.execute's catch.
        Handler handler = new Handler(Looper.getMainLooper());

        handler.post(
                new SplashMovieStarter(movieFileName, delegate)
        );
    }

}
