/*
 * Keeps the most recently created instance in a static field, so the static launchUrl can open a
 * URL in an external viewer without being handed a Context.
 */
package jp.elvevio.lib;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public class BrowserLauncherActivity
extends Activity
{
	private static Activity me;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
	    super.onCreate(savedInstanceState);

		me = this;
	}

	public static void launchUrl(String url)
	{
		System.out.print("launchUrl: ");
		System.out.println(url);
	    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
	    // An instance must already have been created; if no activity handles the VIEW intent,
	    // startActivity throws ActivityNotFoundException.
	    me.startActivity(intent);
	}

	private static native void nativeSetPaths(String apkPath);

    @Override
    protected void onResume()
    {
        super.onResume();
        
    }
    
    @Override
    protected void onPause()
    {
        super.onPause();
    }
}
