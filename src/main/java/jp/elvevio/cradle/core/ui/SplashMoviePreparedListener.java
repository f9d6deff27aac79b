/*
 * Starts playback once the player reports that it is prepared; the view argument is not stored.
 */
package jp.elvevio.cradle.core.ui;

import android.media.MediaPlayer;

class SplashMoviePreparedListener implements MediaPlayer.OnPreparedListener {
	SplashMoviePreparedListener(SplashMovieView movieView) {
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		mp.start();
	}
}
