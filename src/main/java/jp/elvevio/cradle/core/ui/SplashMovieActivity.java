/*
 * Plays a splash movie from the app's assets and shows the app version over it. The movie's file
 * name comes from the launching intent's "fileName" extra. The movie view gets a finisher that
 * holds this activity, so the view's completion listener can close it when playback ends.
 */
package jp.elvevio.cradle.core.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.elvevio.cradle.core.util.AppUtil;

public class SplashMovieActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		/** Intentから動画ファイル名を取り出す */
		Intent intent = getIntent();
		String fileName = intent.getStringExtra("fileName");

		/** レイアウト取得 */
		setContentView(getResources().getIdentifier("splash_movie_activity", "layout", getPackageName()));
		// Ids are looked up by name at runtime, so the layout must define splashRoot as a
		// RelativeLayout and versionTextView as a TextView.
		RelativeLayout layout = (RelativeLayout)findViewById(getResources().getIdentifier("splashRoot", "id", getPackageName()));

		/** splash movie viewを追加 */
		SplashMovieView movieView = new SplashMovieView(this);
		movieView.setFileName(fileName);
		SplashMovieFinisher finisher = new SplashMovieFinisher(this);
		movieView.setCallback(finisher);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		movieView.setLayoutParams(lp);
		// Index 0 puts the movie first among splashRoot's children, so it is drawn beneath the
		// version text.
		layout.addView(movieView, 0);

		/** バージョン文字列を表示 */
		TextView tv = (TextView)this.findViewById(getResources().getIdentifier("versionTextView", "id", getPackageName()));
		// The version is read through the activity held by CradleSession, not through this one,
		// for example "Ver. 1.2.3".
		tv.setText(String.format("Ver. %s", AppUtil.getAppVersion()));
	}
}
