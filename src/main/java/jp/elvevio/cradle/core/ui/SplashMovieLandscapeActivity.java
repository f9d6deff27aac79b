package jp.elvevio.cradle.core.ui;

/**
 * 横画面モード用のアクティビティ
 */
public class SplashMovieLandscapeActivity extends SplashMovieActivity {

}
