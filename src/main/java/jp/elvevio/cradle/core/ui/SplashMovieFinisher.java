/*
 * Carries the splash activity so the completion listener can finish it.
 */
package jp.elvevio.cradle.core.ui;

class SplashMovieFinisher implements SplashMovieCallback {
	final SplashMovieActivity activity;

	SplashMovieFinisher(SplashMovieActivity activity) {
		this.activity = activity;
	}

}
