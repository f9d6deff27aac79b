/*
 * Ends the splash when the movie finishes: it closes the activity held by the view's callback,
 * then posts OnSplashMovieEnd with an empty JSON payload.
 */
package jp.elvevio.cradle.core.ui;

import android.media.MediaPlayer;

import jp.elvevio.cradle.core.CradleEvent;
import jp.elvevio.cradle.core.EventType;
import jp.elvevio.cradle.core.EventBus;

import org.json.JSONObject;

class SplashMovieCompletionListener implements MediaPlayer.OnCompletionListener {
	final SplashMovieView movieView;

	@Override
	public void onCompletion(MediaPlayer mp) {
		// This cast needs the view's callback to be a SplashMovieFinisher.
		SplashMovieFinisher finisher = (SplashMovieFinisher)movieView.callback;
		finisher.activity.finish();
		EventBus.getInstance().dispatch(new CradleEvent(EventType.OnSplashMovieEnd, new JSONObject()));
	}

	SplashMovieCompletionListener(SplashMovieView movieView) {
		this.movieView = movieView;
	}
}
