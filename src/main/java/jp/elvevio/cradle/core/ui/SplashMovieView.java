/*
 * Plays an asset movie on a SurfaceView once its surface exists, scaled to cover the display. On
 * surface creation it opens and prepares a MediaPlayer synchronously, resizes itself, attaches
 * listeners and starts playback; the completion listener then ends the splash through the
 * callback. Any failure instead finishes the activity and posts OnSplashMovieEnd carrying the
 * error text, and the player is released when the surface is destroyed.
 */
package jp.elvevio.cradle.core.ui;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import java.util.Collections;

import jp.elvevio.cradle.core.CradleEvent;
import jp.elvevio.cradle.core.EventBus;
import jp.elvevio.cradle.core.EventType;

import org.json.JSONObject;

public class SplashMovieView extends SurfaceView implements SurfaceHolder.Callback {

	/** サーフェスホルダ */
	private SurfaceHolder holder;
	/** 再生する動画ファイル名 */
	private String fileName;
	/** メディアプレイヤ */
	private MediaPlayer player;
	/** 親アクティビティ */
	private Activity activity;
	/** 終了時等に呼び出されるコールバック */
	SplashMovieCallback callback;

	/**
	 * Playback can only begin in surfaceCreated, so setFileName and setCallback must be called
	 * before the view is attached.
	 */
	public SplashMovieView(Activity context) {
		super(context);

		holder = getHolder();
		holder.addCallback(this);

		activity = context;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public void setCallback(SplashMovieCallback callback) {
		this.callback = callback;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			player = new MediaPlayer();

			AssetFileDescriptor afd = getContext().getAssets().openFd(fileName);

			player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			afd.close();
			player.prepare();

			int w = player.getVideoWidth();
			int h = player.getVideoHeight();
			int cw = activity.getWindowManager().getDefaultDisplay().getWidth();
			int ch = activity.getWindowManager().getDefaultDisplay().getHeight();

			ViewGroup.LayoutParams lp = this.getLayoutParams();
			// This is cover scaling: the width is set to the display width, and if the resulting
			// height falls short of the display, the height is pinned to the display and the width
			// widened, with equal negative margins to crop both sides. A 1280x720 movie on a
			// 1080x1920 display gives aspect 0.5625 and height 607, so the width becomes 3413, the
			// height 1920, xm -1166 and ym 0.
			float aspect = ((float)h) / ((float)w);

			lp.width = cw;
			lp.height = (int)(lp.width * aspect);
			if (lp.height < ch) {
				lp.width = (int)(ch / aspect);
				lp.height = ch;
				int xm = ((lp.width - cw) * -1) / 2;
				int ym = ((lp.height - ch) * -1) / 2;
				((ViewGroup.MarginLayoutParams)lp).setMargins(xm, ym, xm, ym);
			}

			this.setLayoutParams(lp);

			player.setDisplay(getHolder());
			player.setOnPreparedListener(new SplashMoviePreparedListener(this));
			player.setOnCompletionListener(new SplashMovieCompletionListener(this));
			// The player is prepared above, so playback starts here.
			player.start();
		} catch (Exception ex) {
			// A movie that can't be opened or played ends the splash with an error for the delegate.
			activity.finish();
			EventBus.getInstance().dispatch(new CradleEvent(EventType.OnSplashMovieEnd, new JSONObject(Collections.singletonMap("error", "e=" + ex))));
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (player != null) {
			player.release();
		}
	}
}
