/*
 * Runnable that subscribes a one-shot SplashMovieEndHandler to the OnSplashMovieEnd event. It then
 * launches the splash-movie activity that matches the current screen orientation, passing the file
 * name as the "fileName" extra. The subscription is added before the activity starts, so the end
 * event cannot arrive with no listener registered.
 */
package jp.elvevio.cradle.core;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

import java.util.ArrayList;
import java.util.List;

import jp.elvevio.cradle.core.ui.SplashMovieLandscapeActivity;
import jp.elvevio.cradle.core.ui.SplashMoviePortraitActivity;
import jp.elvevio.cradle.delegate.CradleDelegate;

final class SplashMovieStarter implements Runnable {
	final String fileName;
	final CradleDelegate delegate;

	SplashMovieStarter(String fileName, CradleDelegate delegate) {
		this.fileName = fileName;
		this.delegate = delegate;
	}

	@Override
	public void run() {
		// Notify the delegate once when the splash movie ends
		EventBus eventBus = EventBus.getInstance();
		// Writes into the bus's subscriber map directly and creates the list the first time this
		// event type is used.
		List<Subscription> list = eventBus.subscribers.get(EventType.OnSplashMovieEnd);
		if (list == null) {
			list = new ArrayList<>();
			eventBus.subscribers.put(EventType.OnSplashMovieEnd, list);
		}
		list.add(new Subscription(eventBus, new SplashMovieEndHandler(delegate), Lifetime.Once, null));

		Activity activity = CradleSession.getInstance().getActivity();

		Intent intent;
		// Only landscape picks the landscape activity; portrait, square and undefined orientations
		// all go to the portrait one.
		if (Configuration.ORIENTATION_LANDSCAPE == activity.getResources().getConfiguration().orientation) {
			intent = new Intent(activity, SplashMovieLandscapeActivity.class);
		} else {
			intent = new Intent(activity, SplashMoviePortraitActivity.class);
		}

		intent.putExtra("fileName", fileName);
		activity.startActivity(intent);

		//Animation's resource to unchange when starting Activity.
		activity.overridePendingTransition(0, 0);
	}
}
