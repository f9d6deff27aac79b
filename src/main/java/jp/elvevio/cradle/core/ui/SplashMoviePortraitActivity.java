package jp.elvevio.cradle.core.ui;

/**
 * 縦画面モード用のアクティビティ
 */
public class SplashMoviePortraitActivity extends SplashMovieActivity {

}
