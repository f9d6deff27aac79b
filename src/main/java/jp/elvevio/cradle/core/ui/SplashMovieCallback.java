package jp.elvevio.cradle.core.ui;

/**
 * スプラッシュ動画終了時にコールバックするインタフェース
 *
 */
public interface SplashMovieCallback {

}
