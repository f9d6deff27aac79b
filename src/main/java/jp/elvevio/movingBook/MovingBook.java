/*
 * Connects a native Cocos2d-x reading app to Android by hosting it in an activity, loading the
 * native library and exposing static entry points that use the single live instance `me`.
 * Purchases and restores are tracked in static strings and in SharedPreferences as comma-separated
 * id lists, and outcomes go back to native code through `runOnGLThread` callbacks. A WebView
 * overlay in a RelativeLayout handles links, clipboard commands and app launches, and other
 * helpers report device, storage and memory state. `onCreate` must run before any static method,
 * because they read `me`, `prefs`, `edit` and `relative`, which it sets.
 */
package jp.elvevio.movingBook;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import jp.elvevio.cradle.conf.CradleError;
import jp.elvevio.cradle.conf.Mode;
import jp.elvevio.cradle.core.Cradle;
import jp.elvevio.cradle.core.util.JsonUtil;
import jp.elvevio.cradle.delegate.CradleDelegate;
import jp.elvevio.lib.DictationManager;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

/**
 * The static fields hold both the running activity and all purchase state, so this class keeps one
 * shared state for the whole process rather than one per instance.
 */
public class MovingBook extends BillingActivity {

    // load
    static {
    	// The library loads in the static initializer, so it is in place before any native method
    	// below is called.
    	System.loadLibrary("movingbook");
    }

    // constant
    public static final String ACCOUNT = "YOUR_SENDER_ID";

    /**
     * Preference key for the comma-separated ids of owned books, such as "18,20"; `onCreate` sets
     * it to empty when the key is missing.
     */
    private static final String BOOKIDS = "bookids";
    /**
     * Preference key for the comma-separated ids of owned packs, kept in the same format as the
     * book list.
     */
    private static final String PACKIDS = "packids";
    /**
     * Preference key for the subscription product currently being bought; `requestPurchasing` sets
     * it and `onCreate` clears it on every launch.
     */
    private static final String CURRENTSUBSIDS = "surrentsubsids";
    /**
     * Subscription ids stored under this key stay index-aligned with the tokens under TOKEN, so
     * the nth token belongs to the nth id.
     */
    private static final String SUBSIDS = "subsids";
    private static final String TOKEN = "substoken";
    /**
     * Request code that `onRequestPermissionsResult` treats as this activity's own; any other code
     * is passed to Cradle.
     */
    private static final int REQUEST_PERMISSION = 1;
    private static final String TAG = "MovingBook";

    private static final int DIALOG_CANNOT_CONNECT_ID = 1;
    private static final int DIALOG_BILLING_NOT_SUPPORTED_ID = 2;
    private static final int DIALOG_SUBSCRIPTIONS_NOT_SUPPORTED_ID = 3;

    // member
	private static boolean restoring = false;
	/**
	 * Stays true until the current WebView has been attached to `relative`; `onPageFinished`
	 * attaches it only while this is true, and `closeWebView` removes it from the layout only when
	 * this is false.
	 */
	private static boolean firstShowBrowser = true;
	/**
	 * Set in `onCreate` before `migrateLegacyFolderIfNeeded` reads it as the migration target.
	 */
	private static String filesDirectory = null;
	private final MediaPlayer mediaplayer = null;
	/**
	 * Book ids found during a restore that are not yet saved, comma-joined; `saveBookId` flushes
	 * them to preferences and clears this field.
	 */
	private static String newBookIds = "";
    private static String newPackIds = "";
    /**
     * The single product of the purchase in progress; `requestPurchasing` sets it and
     * `saveProductId` consumes it.
     */
    private static String newProductId = "";
	/**
	 * Full product ids collected during a restore; this comma-joined string is the one passed to
	 * `nativeRestoringResult`.
	 */
	private static String newProductIds = "";
	/**
	 * Subscriptions still waiting for `doneRegistSubscription`; `checkRestoring` reports nothing
	 * while this list is non-empty.
	 */
	private static List<String> restoringSubscriptionIds = new ArrayList<String>();
	private static String appVersion;
	/**
	 * Returned by `getUdid`; the uuid from a successful `Cradle.getUuid` replaces it, so earlier
	 * calls get this initial value.
	 */
	private static String udid = "xxx";
	private static int screenWidth;
	private static int screenHeight;
	
	// static member
	private static MovingBook me;
	private static WebView webview;
	private static RelativeLayout relative;
	private static SharedPreferences prefs;
	private static SharedPreferences.Editor edit;
	public static Handler mH;
	private static Handler mHandler;
	private static DictationManager mDictationManager = null;

	/**
	 * Integer result codes sent as the first argument of the native callbacks; the shown code
	 * sends only OK and NG.
	 */
	private static int IAP_RESULT_CANCEL = 0;
	private static int IAP_RESULT_OK = 1;
	private static int IAP_RESULT_NG = 2;
	private static int IAP_RESULT_SUBSCRIPTION_EXPIRE = 3;
	private static int IAP_RESULT_IAP_DISABLED = 4;

    private static final String DB_INITIALIZED = "db_initialized";
    // 変更しない //
    private static final String IAP_BOOK_ID_PREFIX = "kidsnbooks_book_";
    /**
     * The pack prefix itself begins with the book prefix, so every check must test the pack prefix
     * first or packs would parse as books.
     */
    private static final String IAP_PACK_ID_PREFIX = "kidsnbooks_book_pack_";
    /**
     * Products with this prefix go to subscription billing in `requestPurchasing` instead of being
     * stored as books or packs.
     */
    private static final String IAP_SUBSCRIPTION_ID_PREFIX = "kidsnbooks_subscription_";
    //////////////


    //check if products exist out app
    public static void checkProductId(String productId) {

    	// Records a product reported during a restore. For "kidsnbooks_book_pack_2" the pack
    	// prefix matches, splitting on "_" leaves "2" as the last piece, "2" joins `newPackIds`
    	// and the full id joins `newProductIds`. Ids with neither prefix, such as subscriptions,
    	// are ignored.
    	String packId = "";
    	String bookId = "";	
    
        String[] productIds = null;
    	if(productId.startsWith(IAP_PACK_ID_PREFIX)) {
    		productIds = productId.split("_");
    		packId = productIds[productIds.length - 1];
    		if(!packId.equals("")) {
    			addPackId(packId);
                addProductId(productId);
    		}
    	} else if(productId.startsWith(IAP_BOOK_ID_PREFIX)) {
    		productIds = productId.split("_");
    		bookId = productIds[productIds.length - 1];
    		if(!bookId.equals("")) {
                addBookId(bookId);
                addProductId(productId);
            }
    	}
    	
    }

    //check if products exist in app
    private static boolean hasProductId(String productId) {

    	// Uses the same parsing as `checkProductId` but looks only at ids already saved in
    	// preferences, not the pending ones; it returns false for subscriptions and any unknown
    	// prefix.
    	String packId = "";
    	String bookId = "";	
    
        String[] productIds = null;
    	if(productId.startsWith(IAP_PACK_ID_PREFIX)) {
    		productIds = productId.split("_");
    		packId = productIds[productIds.length - 1];
    		if(!packId.equals("")) {
    			return hasPackId(packId); 
    		}
    	} else if(productId.startsWith(IAP_BOOK_ID_PREFIX)) {
    		productIds = productId.split("_");
    		bookId = productIds[productIds.length - 1];
    		if(!bookId.equals("")) {
                return hasBookId(bookId);
            }
    	}
    	return false;
    }

    private static boolean hasBookId(String productId) {
    	// Each comma-separated entry is compared exactly, so "1" does not match a saved "18". An
    	// empty list is skipped before splitting.
    	String tmpBookIds = prefs.getString(BOOKIDS, "");
    	boolean hasId = false;
    	if(!tmpBookIds.equals("")) {
    		String[] tmpBookId = tmpBookIds.split(",");
    		for(int i = 0 ; i < tmpBookId.length ; i++) {
    			if(productId.equals(tmpBookId[i])) {
    				return true;
    			}
    		}
    	}
    	return hasId;
    }

    private static boolean hasPackId(String productId) {
    	// Same exact-match scan as `hasBookId`, applied to the saved pack list.
    	String tmpPackIds = prefs.getString(PACKIDS, "");
    	boolean hasId = false;
    	if(!tmpPackIds.equals("")) {
    		String[] tmpPackId = tmpPackIds.split(",");
    		for(int i = 0 ; i < tmpPackId.length ; i++) {
    			if(productId.equals(tmpPackId[i])) {
    				return true;
    			}
    		}
    	}
    	return hasId;
    }
    
    private static void addProductId(String productId) {
        // A comma is added only between entries. No duplicate check happens here, unlike
        // `addBookId` and `addPackId`.
        if(!newProductIds.equals("")) newProductIds += ",";
        newProductIds += productId;
    }
    
    private static void addBookId(String bookId) {
    	// Ids already saved in preferences are skipped. Ids already pending are not checked, so an
    	// id reported twice in one restore is appended twice.
    	if(hasBookId(bookId)) return;
        if(!newBookIds.equals("")) newBookIds += ",";
        newBookIds += bookId;
    }
    
    private static void addPackId(String packId) {
    	if(hasPackId(packId)) return;
        if(!newPackIds.equals("")) newPackIds += ",";
        newPackIds += packId;
    }
    
    //save purchase datas out app
    private static void saveProductId() {
    	// The local `newProductIds` hides the static field of the same name, so the restore list
    	// is untouched. With BOOKIDS "18" and `newProductId` "kidsnbooks_book_20", the saved list
    	// becomes "18,20". An id that is already saved is not written again.
    	String newProductIds = "";
    	if(newProductId.startsWith(IAP_PACK_ID_PREFIX)) {
    		String[] productIds = newProductId.split("_");
    		String packId = productIds[productIds.length - 1];
    		if(!packId.equals("")) {
    			if(!hasPackId(packId)) {
    	    		String tmpPackIds = prefs.getString(PACKIDS, "");
    	    		newProductIds = tmpPackIds;
    	    		if(!tmpPackIds.equals("")) newProductIds += ",";
    	    		newProductIds += packId;
    			    edit = prefs.edit();
    	            edit.putString(PACKIDS, newProductIds);
    	            edit.commit();
    			}
    		}
    		// Cleared so that a second `finishPurchase` does not save the same product again. A
    		// subscription id matches neither branch and stays set.
    		newProductId = "";
    	} else if(newProductId.startsWith(IAP_BOOK_ID_PREFIX)) {
    		String[] productIds = newProductId.split("_");
    		String bookId = productIds[productIds.length - 1];
    		if(!bookId.equals("")) {
    			if(!hasBookId(bookId)) {
    		    	String tmpBookIds = prefs.getString(BOOKIDS, "");
    		    	newProductIds = tmpBookIds;
    		    	if(!tmpBookIds.equals("")) newProductIds += ",";
    		    	newProductIds += bookId;
    		        edit = prefs.edit();
    		        edit.putString(BOOKIDS, newProductIds);
    		        edit.commit();
    			}
    		}
    		newProductId = "";
    	}
    }
    
    private static void saveProductIds() {
    	// Clears `newProductIds` once both lists are flushed, so the restore list must already
    	// have been sent through `nativeRestoringResult` before `finishRestore` runs.
    	saveBookId();
    	savePackId();    	
    	newProductIds = "";
    }

    private static void saveBookId() {
        // Appends the pending list to the saved one: saved "18" with pending "20,21" becomes
        // "18,20,21". When nothing is pending, preferences are left as they are.
        if(!newBookIds.equals("")){
	    	String tmpBookIds = prefs.getString(BOOKIDS, "");
	    	if(!tmpBookIds.equals("")) tmpBookIds += ",";
	    	tmpBookIds += newBookIds;
	        edit = prefs.edit();
	        edit.putString(BOOKIDS, tmpBookIds);
	        edit.commit();
	        newBookIds = "";
        }
    }
    
    private static void savePackId() {
        if(!newPackIds.equals("")){
	    	String tmpPackIds = prefs.getString(PACKIDS, "");
	    	if(!tmpPackIds.equals("")) tmpPackIds += ",";
	    	tmpPackIds += newPackIds;
	        edit = prefs.edit();
	        edit.putString(PACKIDS, tmpPackIds);
	        edit.commit();
	        newPackIds = "";
        }
    }
    
	//satatic method
	public static void requestFinishPurchase(boolean result, String subscriptionId, String purchaseToken) {
		// On success the id and token go to native through `registSubscription`; on failure native
		// is told without any arguments.
		if(result) {
			registSubscription(subscriptionId, purchaseToken);
		} else {
			nativeFailedSubscription();
		}
	}	

	public static void requestFinishRestore(boolean result) {
		// `restoring` is cleared before the report so that a later `checkRestoring` can also
		// report. The Runnable reads `newProductIds` when it runs, not at this call.
		Config.Log("requestFinishRestore result: " + result + ", newProductIds: " + newProductIds);
	    final int restoreResult = result ? IAP_RESULT_OK : IAP_RESULT_NG;
        restoring = false;			
        me.runOnGLThread(new Runnable() {
    		@Override
    		public void run() {
    	        nativeRestoringResult(restoreResult, newProductIds);
    		}
    	});		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.i(TAG, "MovingBook.onCreate()");

		super.onCreate(savedInstanceState);

		// Must be set before anything else, because every static helper and callback goes through
		// `me`.
		me = this;
		// `filesDirectory` must be set first, because `migrateLegacyFolderIfNeeded` returns early
		// while it is null.
		filesDirectory = getFilesDir().getPath();
		migrateLegacyFolderIfNeeded();
		Config.init();
		
        // `getPreferences` gives this activity its own private preferences file, and every id list
        // in this class lives there.
        prefs = getPreferences(MODE_PRIVATE);	
        edit = prefs.edit();
        // The "none" default tells a missing key apart from an empty list, so the empty lists are
        // written only on first launch.
        if(prefs.getString(BOOKIDS, "none").equals("none")) {
        	edit.putString(BOOKIDS, "");
        	edit.putString(PACKIDS, "");
        	edit.commit();
        }
        // No subscription purchase carries over from a previous run.
        edit.putString(CURRENTSUBSIDS, "");
        edit.commit();
        
    	// スリープ時間制限を解除
    	getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    	
    	// Get Version
    	try {
    		// Reads `versionName` for the fixed package name; if that package cannot be found,
    		// `getAppVersion` returns an empty string.
    		appVersion = getPackageManager().getPackageInfo("jp.elvevio.movingBook", PackageManager.GET_META_DATA).versionName;
    	} catch(PackageManager.NameNotFoundException e) {
    		appVersion = "";
    	}
              
    	mHandler = new Handler();
    	FrameLayout root = (FrameLayout)findViewById(android.R.id.content);
    	// WebView用Layoutの生成
    	ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT ,ViewGroup.LayoutParams.MATCH_PARENT);
    	// A full-screen RelativeLayout is added over the content view; the WebView and the debug
    	// overlay are later placed inside it.
    	relative = new RelativeLayout(this);
    	relative.setLayoutParams(params);
    	root.addView(relative);
    	
    	mDictationManager = new DictationManager(getApplication());

        // Cradle is initialized before the uuid request. When a permission dialog is shown,
        // `getUuidAsync` is left to `onRequestPermissionsResult` and runs only after the user
        // answers.
        initCradle();
        if (!requestPermissionIfNeed()) {
            getUuidAsync();
        }
	}

    private void initCradle() {
        // The literal 31 here is also the request code that `onActivityResult` sends to super
        // instead of to Cradle.
        Cradle.initialize(String.valueOf(31), Mode.Production);
        Cradle.setActivity(this);
    }

    private void getUuidAsync() {
        Config.Log("Cradle.getUuidAsync");
        HashMap<String, Object> map = new HashMap<>();
        map.put("autoGenerateUuid", true);
        map.put("reUseUuid", true);
        map.put("eggUuid", true);
        Cradle.getUuid(map, new CradleDelegate() {
            @Override
            public void onSuccess(byte[] response) {
                // The uuid is read from the JSON response bytes; a missing key gives null, and
                // `udid` is set to that.
                String uuid = JsonUtil.getStringOrNull(JsonUtil.toJsonObject(response), "uuid");
                Config.Log("Cradle.getUuid: " + uuid);
                udid = uuid;
            }
            @Override
            public void onError(CradleError error, String message) {
                Config.Log("Cradle Error:" + error + " detail:" + message);
                // A Cradle error ends the activity.
                finish();
            }
        });

    }

    private boolean requestPermissionIfNeed() {
        // At the first permission not granted, a dialog the user cannot cancel is shown, and its
        // OK button requests both permissions. The method then returns true, so at most one dialog
        // appears per call; it returns false only when both are already granted.
        String permissions[] = new String[]{
                "android.permission.RECORD_AUDIO",
                "android.permission.WRITE_EXTERNAL_STORAGE"
        };

        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(this, p) != PackageManager.PERMISSION_GRANTED) {
                final Activity activity = this;

                new AlertDialog.Builder(this)
                        .setCancelable(false)
                        .setMessage("アクセスの許可をしてください。\n・作品データをSDカードに保存します。\n・作品により音声認識を行います。")
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ActivityCompat.requestPermissions(activity, permissions, REQUEST_PERMISSION);
                            }
                        })
                        .create()
                        .show();

                return true;
            }
        }

        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Whether the user grants or denies, the uuid is then fetched; the outcome does not change
        // the flow.
        if (requestCode == REQUEST_PERMISSION) {
            if (grantResults.length == 1) {
                int grantResult = grantResults[0];
            }
            getUuidAsync();
        }
        else {
            Cradle.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 31 goes to the superclass; every other activity result goes to Cradle.
        if (requestCode == 31) {
            super.onActivityResult(requestCode, resultCode, data);
        }
        else {
            Cradle.onActivityResult(requestCode, resultCode, data);
        }
    }

    @SuppressLint("NewApi")
	@Override
    protected void onPause() {
        Log.i(TAG, "MovingBook.onPause()");

        super.onPause();
        // The receiver is registered in `onResume` and unregistered here, so it listens only while
        // the activity is in the foreground.
        unregisterReceiver(mReceiver);
    }

    @SuppressLint({ "Wakelock", "NewApi" })
	@Override
    protected void onResume() {
        Log.i(TAG, "MovingBook.onResume()");

        super.onResume();
        
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.USER_PRESENT"); // スクリーンロック解除（PINコードロック等）
        filter.addAction("android.intent.action.SCREEN_ON"); // スクリーンON時のブロードキャスト
        filter.addAction("android.intent.action.SCREEN_OFF"); // スクリーンOFF時のブロードキャスト
        // This registration pairs with the unregister in `onPause`.
        registerReceiver(mReceiver, filter);
        
        resumeCheck();
    }
    
    private void resumeCheck(){
    	KeyguardManager km =(KeyguardManager)getSystemService(KEYGUARD_SERVICE);
    	km.inKeyguardRestrictedInputMode();
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        Log.i(TAG, "MovingBook.onStart()");
       
    }
    
    @Override
    protected void onStop() {
        super.onStop();
        Log.i(TAG, "MovingBook.onStop()");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "MovingBook.onDestroy()");
        // Releases the dictation manager that was created in `onCreate`.
        mDictationManager.destroy();
    }
    
    // Broadcast Receiver
    BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // USER_PRESENT and SCREEN_ON both run `resumeCheck`; SCREEN_OFF is matched but does
            // nothing.
            String action = intent.getAction();
            
            Log.d(TAG, "mReceiver received : " + action);
            if (action.equals(Intent.ACTION_USER_PRESENT)) {
        		resumeCheck();
            } else if (action.equals(Intent.ACTION_SCREEN_ON)) {
        		resumeCheck();
            } else if (action.equals(Intent.ACTION_SCREEN_OFF)) {
            }
        }
    };
    
    
	/**
	 * external application must be launched.
	 */
	public static void launchUrl(String url) {
		Log.i(TAG, "MovingBook.launchUrl()");
		System.out.print("launchUrl: ");
		System.out.println(url);
		
		
		// NEW_TASK is set so the viewer opens in its own task, separate from this activity's.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		me.startActivity(intent);
	}
	
	private static String getPackegeName(String schema) {
		// The regex "\\." is needed because `split` takes a pattern. Every piece except the last
		// is kept: "com.x.app.Main" gives "com.x.app", and a schema with no dot gives "".
		String[] schemas = schema.split("\\.");
		System.out.print("sendLink - split length: ");
		System.out.println(schemas.length);
		String packegeName = "";
		for(int i = 0 ; i < schemas.length - 1 ; i++) {
			if(packegeName != "") packegeName += ".";
			packegeName += schemas[i];
		}
		System.out.print("sendLink - packegeName: ");
		System.out.println(packegeName);
		return packegeName;
	}

	private static boolean isExportedActivity(String packageName, String className) {
		try {
			// Returns the activity's exported flag, and false when the component cannot be found,
			// so only activities that other apps are allowed to start get launched.
			ActivityInfo info = me.getPackageManager().getActivityInfo(new ComponentName(packageName, className), 0);
			return info.exported;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
	
	/**
	 * send link.
	 */
	public static void sendLink(String schema, String url) {
		Log.i(TAG, "MovingBook.sendLink()");
		System.out.print("sendLink - schema: ");
		System.out.println(schema);	
		System.out.print("sendLink - url: ");
		System.out.println(url);	
	    // A null schema opens the URL directly. Otherwise the schema is taken as a full activity
	    // class name; if that activity is not exported or fails to start, the code falls back to
	    // the URL.
	    if(schema == null) {
	    	CCGATrackerSendEvent("common", "Shelf2Store", url, -1);
	    	launchUrl(url);
	    } else {
	    	CCGATrackerSendEvent("common", "Shelf2OtherApp", schema, -1);
	    	final String packegeName = getPackegeName(schema);	    	
		    try {
		    	if (isExportedActivity(packegeName, schema)) {
		    		final Intent intent = new Intent();
		    		intent.setClassName(packegeName, schema);
		    		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    		me.startActivity(intent);
		    	} else {
		    		launchUrl(url);
		    	}
		    } catch (Exception e) {
		    	launchUrl(url);
		    }	    	
	    }
	}
	
	/**
	 * show browser window.
	 */
	public static void addWebView(final String path, final float x, final float y, final float width, final float height) {
		Log.i(TAG, "MovingBook.addWebView()");
		
		// All view work is posted to the UI thread. The WebView is created only when none exists,
		// so its frame is fixed at creation, and later calls only load the new path into it.
		MovingBook.me.runOnUiThread(new Runnable() {
	    	public void run() {
	    		Log.i(TAG, "MovingBook.addWebView.run()");

	    		if(webview == null) {
	    			// A fresh WebView is not attached to the layout until its first page finishes
	    			// loading.
	    			firstShowBrowser = true;
	    			webview = new WebView(me.getApplicationContext());
	    			webview.getSettings().setUseWideViewPort(true);
	    			webview.setWebViewClient(new WebViewClient() {
        				
	    				@Override
	    				public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
	    					Log.d(TAG, "onReceivedError:" + errorCode + ":" + failingUrl);

	    					// 読み込みエラーをダイアログなしで通知
	    					me.runOnGLThread(new Runnable() {
								@Override
								public void run() {
	    							nativeWebViewDidFailLoad();
								}
	    					});
	    				}	    				

	    				@Override
        				public void onPageFinished(WebView view, String url) {
        					Log.d(TAG, "onPageFinished:" + url);
        					// The view is attached and native is notified only on the first
        					// finished page, so redirects or later loads neither add it twice nor
        					// notify again.
        					if(firstShowBrowser && webview != null) {
	        					relative.addView(webview);
	        					firstShowBrowser = false;
	        					// 読み込み完了をダイアログなしで通知						
	        					me.runOnGLThread(new Runnable() {
									@Override
									public void run() {
		        						nativeWebViewDidFinishLoad();
									}
		        				});        						
        					}
        				}
        				
        				@Override
        				public boolean shouldOverrideUrlLoading(WebView view, final String urlStr) {
        					Log.d(TAG, "shouldOverrideUrlLoading:" + urlStr);
        					// Mail links are handed to an ACTION_SENDTO app and the WebView does
        					// not load them.
        					if(urlStr.substring(0, 7).equals("mailto:")) {
        						// メール送信アプリ起動
        						Uri uri = Uri.parse(urlStr);
        						Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
        						me.startActivity(intent);
        						return true;
        					} else {
        						// アプリケーション起動
        						String[] split = urlStr.split("/");
        						String scheme = split[split.length - 1];
        						String packegeName = getPackegeName(scheme);
        						try {
        							me.getPackageManager().getApplicationInfo(packegeName, 0);
        							if (isExportedActivity(packegeName, scheme)) {
        								Intent intent = new Intent();
        						    	intent.setClassName(packegeName, scheme);
        						    	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        						    	me.startActivity(intent);
        								return true;
        							}
        						} catch (Exception e) {
        						}
        					}
        					
        					// その他
        					String[] split = urlStr.split("#");		
        					if(split.length > 1) {
        						String endTag = split[1];
        						if(endTag.startsWith("copy")) {
        							// クリップボードにコピー
	        						String[] copy = endTag.split("_");		
        							if(copy.length > 1) {									       									
        	        					ClipboardManager cm = (ClipboardManager)me.getSystemService(Context.CLIPBOARD_SERVICE);
        	        					cm.setText(copy[1]);
        							}
        							return true;
        						} else if(endTag.startsWith("paste")) {
        							// リクエスト加工
	        						String[] copy = endTag.split("_");		
        							if(copy.length > 1) {
        								String newRequestUrl = "";
        								for(int i = 1 ; i < copy.length ; i++) {
        									if(newRequestUrl.length() != 0) newRequestUrl += "_";
        									newRequestUrl += copy[i];
        								}									       									
        	        					ClipboardManager cm = (ClipboardManager)me.getSystemService(Context.CLIPBOARD_SERVICE);
        	        					CharSequence text = cm.getText();
        	        					if (text != null) newRequestUrl += text.toString();
        	        					Log.d(TAG, "newRequestUrl:" + newRequestUrl);
        	        					webview.loadUrl(newRequestUrl);        	        					
        							}
        							return true;
        						} else if(endTag.startsWith("open")) {
        							// 外部ブラウザで開く
        							String[] open = endTag.split("_");
        							if(open.length > 1) {
        	        					String openUrl = endTag.substring(5);
        								Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(openUrl));
        								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        								me.startActivity(intent);
        							}
    	  							return true;
        						} else if(endTag.startsWith("refresh_shelf")) {
        		          			me.runOnGLThread(new Runnable() {
        								public void run() {
        	        						nativeRefreshShelf();
        								}
        							});
        						} else if(endTag.startsWith("present_")) {
        							String[] present = endTag.split("_");
        							// Exactly two pieces are required: "present_12" sends book id
        							// 12 to native.
        							if(present.length == 2) {
        								final int book_id = Integer.parseInt(present[1]);		          	  							
        		          	  			me.runOnGLThread(new Runnable() {
    	    								public void run() {
    	    	        						nativePresentDownload(book_id);
    	    								}
    	    							});
        	  						}          						
        						}
        					}
        					
        					// ゲームに通知
        					if(nativeShouldOverrideUrlLoading(urlStr)) {
        		          		me.runOnGLThread(new Runnable() {
        							public void run() {
        	        					nativeRequestUrl(urlStr);
        							}
        						});
        						return true;
        					}
        					
        					return false;
        				}
        			});
	    			webview.getSettings().setJavaScriptEnabled(true);
	    			webview.requestFocus(View.FOCUS_DOWN);
                    if (Build.VERSION.SDK_INT >= 11) {
                        // Rendering is switched to a software layer on API 11 and later.
                        webview.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                    }
	    			// The float frame is cut to whole pixels and placed by top and left margins
	    			// from the layout's corner.
	    			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int)width, (int)height);
	    			params.setMargins((int)x, (int)y, 0, 0);
	    			webview.setLayoutParams(params);
	    		}

	    		// リクエスト
	    		webview.loadUrl(path);
	    	}
		});
	}
	
	/**
	 * test code.
	 */	
	public static void testCode() {
		// Sends three sample ids through the restore path and reports `newProductIds` to native.
		// Nothing is written to preferences here.
		checkProductId("kidsnbooks_book_18");
		checkProductId("kidsnbooks_book_20");
		checkProductId("kidsnbooks_book_pack_2");
    
		String tmpBookIds = prefs.getString(BOOKIDS, "none");
		String tmpPackIds = prefs.getString(PACKIDS, "none");
    	Log.e("MovingBook", "bookids: " + tmpBookIds);
    	Log.e("MovingBook", "packids: " + tmpPackIds);
    	Log.e("MovingBook", "newProductId: " + newProductId);
    	Log.e("MovingBook", "newProductIds: " + newProductIds);
    	Log.e("MovingBook", "newBookIds: " + newBookIds);
    	Log.e("MovingBook", "newPackIds: " + newPackIds);
      	me.runOnGLThread(new Runnable() {
			public void run() {
				nativeRestoringResult(IAP_RESULT_OK, newProductIds);

			}
		});
	}
	
	/**
	 * hide browser window.
	 */
	public static void closeWebView() {
		Log.i(TAG, "MovingBook.closeWebView()");
		me.runOnUiThread(new Runnable() {
	    	public void run() {
	    		Log.i(TAG, "MovingBook.closeWebView.run()");

	    		// The view is removed only if `onPageFinished` attached it. The WebView is then
	    		// destroyed and cleared, and focus goes back to the GL view so that it gets key
	    		// input again.
	    		if(!firstShowBrowser && webview != null) relative.removeView(webview);
	    		if(webview != null) {
		    		webview.stopLoading();
		    		webview.setWebChromeClient(null);
		    		webview.setWebViewClient(null);
		    		webview.destroy();
	    		}
	    		webview = null;
	    		// Reset focus of this activity
	    		Cocos2dxGLSurfaceView instance = Cocos2dxGLSurfaceView.getInstance();
	    		instance.setFocusable(true);
	    		instance.requestFocus();
	    	}
		});
	}
	
	public static void reloadWebView() {
		Log.i(TAG, "MovingBook.reloadWebView()");
		me.runOnUiThread(new Runnable() {
	    	public void run() {
        		// Requires an open WebView; `webview` is read when the Runnable runs on the UI
        		// thread.
        		webview.reload();
	    	}
		});
	}

	
	
	/**
	 * get platform.
	 */
	public static String getPlatform() {
		Log.i(TAG, "MovingBook.getPlatform()");
		Log.e(TAG, "Build.MODEL:" + Build.MODEL);
		return Build.MODEL;
	}

	/**
	 * get OS version.
	 */
	public static String getOs() {
		Log.i(TAG, "MovingBook.getOs()");
		Log.e(TAG, "Build.VERSION.RELEASE:" + Build.VERSION.RELEASE);
		return Build.VERSION.RELEASE;
	}
	
	/**
	 * get UDID.
	 */
	public static String getUdid() {
		Log.i(TAG, "MovingBook.getUdid()");
		Log.e(TAG, "udid:" + udid);
		// Gives the initial value until `Cradle.getUuid` has succeeded.
		return udid;
	}
	
	/**
	 * get app version.
	 */
	public static String getAppVersion() {
		Log.i(TAG, "MovingBook.getAppVersion()");
		Log.e(TAG, "appVersion:" + appVersion);
		return appVersion;
	}
	
	/**
	 * get debug flag.
	 */
	public static boolean getIsDebug() {
		Log.i(TAG, "MovingBook.getIsDebug()");
		return false;
	}
	
	
	/**
	 * get SDcard status.
	 */
	public static boolean existsSDCard() {
		boolean canWrite = false;
		// Returns true only when external storage is mounted and the ".kidsnbooks" folder under
		// the app's external files directory is writable; a missing folder counts as not writable.
		if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			// not mounted
		}
			
		else {
			File sdcard = new File(me.getApplicationContext().getExternalFilesDir(null).getAbsoluteFile() + "/.kidsnbooks");

			if(sdcard.canWrite()) {
				canWrite = true;
			}
		}
		
		return canWrite;
	}
	
	/**
	 * get external memory status.
	 */
	public static boolean isLowCapacity() {	
		int free = freeMemory();
		Log.i(TAG, "Free  = " + Long.toString(free) + "MB");
		Log.i(TAG, "Total = " + Long.toString(totalMemory()) + "MB");
		// Less than 150 MB free counts as low. For example, 149 MB gives true and 150 MB gives
		// false.
		return (free < 150) ? true : false;
	}

	public static int totalMemory() {
		StatFs fs = new StatFs(me.getApplicationContext().getExternalFilesDir(null).getAbsolutePath() + "/.kidsnbooks/");
		
		// The block count is cast to long before multiplying so the byte count cannot overflow
		// int. For example, 1,000,000 blocks of 4096 bytes is 4,096,000,000 bytes, which gives
		// 3906 MB.
		return (int)(((long)fs.getBlockCount() * (long)fs.getBlockSize()) / 1024 / 1024);
	}

	public static int freeMemory() {
		StatFs fs = new StatFs(me.getApplicationContext().getExternalFilesDir(null).getAbsolutePath() + "/.kidsnbooks/");
		
		return (int)(((long)fs.getAvailableBlocks() * (long)fs.getBlockSize()) / 1024 / 1024);
	}

	public static int busyMemory() {
		StatFs fs = new StatFs(me.getApplicationContext().getExternalFilesDir(null).getAbsolutePath() + "/.kidsnbooks/");
		
		// Total and free are each rounded down to whole MB before subtracting: a total of 3906 MB
		// and 1000 MB free gives 2906.
		return (int)((((long)fs.getBlockCount() * (long)fs.getBlockSize()) / 1024 / 1024) - (((long)fs.getAvailableBlocks() * (long)fs.getBlockSize()) / 1024 / 1024));
	}
	
	/**
	 * get model.
	 */
	public static boolean isKindle() {
		Log.i(TAG, "MovingBook.isKindle()");
        return false;
	}

	/**
	 * get sdcard folder directory.
	 */
	public static String getExternalStorageDirectory() {
		Log.i(TAG, "MovingBook.getExternalStorageDirectory()");
		File f = me.getApplicationContext().getExternalFilesDir(null);
		return f.getAbsolutePath();
	}

	/**
	 * get language setting.
	 */
	public static String getCurrentLanguageCode() {
		// Returns the default locale's language code, such as "ja" or "en".
		return Locale.getDefault().getLanguage();
	}
  
  
	/**
	 * request IAP.
	 */
	public static void requestPurchasing(final String productId) {
		Log.i(TAG, "MovingBook.requestPurchasing()");
		// The id is kept for `finishPurchase`. A subscription is recorded under CURRENTSUBSIDS and
		// sent to billing on the UI thread. A book or pack that is already owned is reported OK at
		// once; a product that is not owned gets no report from this method.
		newProductId = productId;
    	if(productId.startsWith(IAP_SUBSCRIPTION_ID_PREFIX)) {
    	    Log.i(TAG, "requestPurchasing: " + productId + " :subscription");
    		edit.putString(CURRENTSUBSIDS, productId);
            edit.commit();
            MovingBook.me.runOnUiThread(new Runnable() {
        		@Override
        		public void run() {
        			MovingBook.me.requestSubscriptionBilling(productId);
        		}
        	});
    	} else {
            Log.i(TAG, "requestPurchasing: " + productId);
	    	if(hasProductId(productId)) {	    	        
	      		me.runOnGLThread(new Runnable() {
					public void run() {
						nativePurchasingResult(IAP_RESULT_OK, productId);
					}
				});
	    	}
		}
	}

	/**
	 * request finish IAP.
	 */
	public static void finishPurchase() {
		Log.i(TAG, "MovingBook.finishPurchase()");
		saveProductId();
	}
	
	/**
	 * request finish Restore.
	 */
	public static void finishRestore() {
		Log.i(TAG, "MovingBook.finishRestore()");
		saveProductIds();
	}
	

	/**
	 * request Restore.
	 */
	public static void startRestore() {
		Log.i(TAG, "MovingBook.startRestore()");
		
		// All pending restore state is reset before billing restore starts. `restoring` stays true
		// until `requestFinishRestore`, which keeps `checkRestoring` from reporting too early.
		restoringSubscriptionIds.clear();
		newBookIds = "";
	    newPackIds = "";
		restoring = true;
		Log.i(TAG, "restoring = true");		
		newProductIds = "";
		me.runOnUiThread(new Runnable() {
    		@Override
    		public void run() {
    			me.requestRestoreBilling();
    		}
    	});
	}		
	

	/**
	 * Start listening (speech to text).
	 */
	public static void startListening(final int languageType, final int timeout) {
		// Dictation is started on the UI thread with the given language type and timeout.
		me.runOnUiThread(new Runnable() {
		    @Override
		    public void run() {
		        mDictationManager.startListening(languageType, timeout);
		    }
		});
	}

	/**
	 * Stop listening (speech to text).
	 */
	public static void stopListening() {
		me.runOnUiThread(new Runnable() {
		    @Override
		    public void run() {
		        mDictationManager.stopListening();
		    }
		});
	}
		
	/**
	 * add subscription.
	 */
	public static void addSubsToken(String subsId, String token) {
		Log.i(TAG, "MovingBook.addSubsToken()");
		// Adds one id and its token at the end of the two aligned lists. Neither list is checked
		// for duplicates.
		String tmpSubscriptionIds = prefs.getString(SUBSIDS, "");
		String tmpTokenIds = prefs.getString(TOKEN, "");
    	if(!tmpSubscriptionIds.equals("")) {
    		tmpSubscriptionIds += ",";
    		tmpTokenIds += ",";    		
    	}
    	tmpSubscriptionIds += subsId;
    	tmpTokenIds += token;

    	edit = prefs.edit();
        edit.putString(SUBSIDS, tmpSubscriptionIds);
        edit.putString(TOKEN, tmpTokenIds);
        edit.commit();
	}

	/**
	 * remove subscription.
	 */
	public static void removeSubsToken(String subsId) {
		Log.i(TAG, "MovingBook.removeSubsToken()");
		String tmpSubscriptionIds = prefs.getString(SUBSIDS, "");
		String tmpTokenIds = prefs.getString(TOKEN, "");
		String newSubscriptionIds = "";
		String newTokenIds = "";
		if(!tmpSubscriptionIds.equals("")) {
			// Walks both lists by the same index and keeps every pair whose id differs, so all
			// copies of `subsId` are dropped. With "a,b" and "t1,t2", removing "a" leaves "b" and
			// "t2".
			String[] subsIds = tmpSubscriptionIds.split(",");
			String[] tokenIds = tmpTokenIds.split(",");
			for(int i = 0 ; i < subsIds.length ; i++) {
				if(!subsId.equals(subsIds[i])) {
		    		if(!newSubscriptionIds.equals("")) {
		    		    newSubscriptionIds += ",";
		    		    newTokenIds += ",";
		    		}
					newSubscriptionIds += subsIds[i];					
					newTokenIds += tokenIds[i];
				} 
			}
		}
    	edit = prefs.edit();
        edit.putString(SUBSIDS, newSubscriptionIds);
        edit.putString(TOKEN, newTokenIds);
        edit.commit();
	}
	
	/**
	 * done regist subscription
	 */
	public static void doneRegistSubscription(String subscriptionId) {
		Log.i(TAG, "MovingBook.doneRegistSubscription():" + subscriptionId);
		// The id leaves both the pending list and the stored lists before `checkRestoring` decides
		// whether to report.
		restoringSubscriptionIds.remove(subscriptionId);
		removeSubsToken(subscriptionId);
		checkRestoring();
	}
	
	private static void checkRestoring() {
		Log.i(TAG, "MovingBook.checkRestoring() restoringSubscriptionIds: " + restoringSubscriptionIds.size() + " ,restoring: "+ restoring);

		// restoring終わっているか確認
		if(!restoringSubscriptionIds.isEmpty()) return;
		// The restore is reported only after billing has finished restoring and every pending
		// subscription has been registered.
		if(restoring) return;
		me.runOnGLThread(new Runnable() {
			public void run() {
		        nativeRestoringResult(IAP_RESULT_OK, newProductIds);
			}
		});
	}
	
	/**
	 * regist subscription.
	 */
	public static void registSubscription(String subscriptionId, String purchaseToken) {
		Log.i(TAG, "MovingBook.registSubscription() subscriptionId: " + subscriptionId);

      // The id and token are captured by the Runnable and passed to native when it runs.
      me.runOnGLThread(new Runnable() {
			public void run() {
		        nativePurchasedSubscription(subscriptionId, purchaseToken);
			}
      });
	}
	
	
	/**
	 * unregist subscription.
	 */
	public static void unregistSubscription(String subscriptionId) {
		Log.i(TAG, "MovingBook.unregistSubscription() subscriptionId: " + subscriptionId);
		me.runOnGLThread(new Runnable() {
			public void run() {
		        nativeUnpurchasedSubscription(subscriptionId);
			}
      });
	}

	/**
	 * send GA event data (not implemented)
	 */
	public static void CCGATrackerSendEvent(String category, String action, String label, int value) {
	}
	
	
	/**
	 * send GA view (not implemented)
	 */
	public static void CCGATrackerSendView(String screenName) {
	}
	
	/**
	 * GCM (not implemented)
	 */
	public static void registerGCM(int K1) {

	}
	
	/**
	 * Back Key
	 */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While a WebView is open, Back is turned into a "#close" request to native. Returning
        // false without calling super means the activity does not handle the key itself.
        Log.i(TAG, "MovingBook.onKeyDown()");

        // ブラウザ開いている状態でBackキー押下
        if (keyCode == KeyEvent.KEYCODE_BACK && webview != null) {

			// 本体ブラウザ以外のリクエストを強制終了
    		me.runOnGLThread(new Runnable() {
				public void run() {
					nativeRequestUrl("http://app.example/#close");
				}
			});
            return false;
        }
        
        return super.onKeyDown(keyCode, event);
    }
	
	/**
	 * Move the legacy "files" folder to the current files directory.
	 */	
	private void migrateLegacyFolderIfNeeded() {

        // Migration is skipped when no files directory is known or the API level is below 17.
        if (filesDirectory == null || filesDirectory == "") {
			return;
		}

        if (Build.VERSION.SDK_INT < 17) {
			return;
		}

		String legacyDirectory = "/data/data/" + getPackageName() + File.separator + "files";
		File legacyFolder = new File(legacyDirectory);
		if (legacyFolder.exists() == false) {
			Log.i("migrateLegacyFolder", "legacy doc folder has not been made");
			return;
		}

		// A folder this process cannot write to is left in place.
		if (legacyFolder.canWrite() == false) {
			Log.i("migrateLegacyFolder", "legacy doc folder has been made by another user");
			return;
		}

		Log.i("migrateLegacyFolder", "legacy doc folder has been made by current user");

		// The folder is renamed only when the current files path differs. A failed rename is only
		// logged, and the legacy folder stays where it was.
		boolean needMigration = legacyDirectory.equals(filesDirectory) == false;

		if (needMigration) {
			boolean success = legacyFolder.renameTo(new File(filesDirectory));
			if (!success) {
				Log.e("migrateLegacyFolder", "fail to rename folder :" + legacyFolder.getPath());
			} else {
				Log.i("migrateLegacyFolder", "finished migration legacy doc folder");
			}
		} else {
			Log.i("migrateLegacyFolder", "no need for migration legacy doc folder");
		}

		return;
	}

	// ==================================================
	// Native methods implemented
	// in Cpp
	// ==================================================
	private static native void nativeWebViewDidFailLoad();

	private static native void nativeWebViewDidFinishLoad();

	private static native boolean nativeRequestUrl(String path);
	
  /**
	 * Purchasing result.
	 */
	private static native void nativePurchasingResult(int result, String productId);

	/**
	 * Restoring product id.
	 */
	private static native void nativeRestoringResult(int result, String productIds);
	
	/**
	 * Purchased Subscription 
	 */
	private static native void nativePurchasedSubscription(String subscriptionId, String token);
	
	/**
	 * Unpurchased Subscription 
	 */
	private static native void nativeUnpurchasedSubscription(String subscriptionId);	
	
	/**
	 * Canceled Subscription 
	 */
	private static native void nativeCanceledSubscription();

	/**
	 * failed Subscription 
	 */
	private static native void nativeFailedSubscription();
	
	private static native void nativePresentDownload(int bookId);
	private static native void nativeRefreshShelf();
	/**
	 * `shouldOverrideUrlLoading` calls this to ask whether native code wants a URL; its answer
	 * decides whether the WebView loads that URL.
	 */
	private static native boolean nativeShouldOverrideUrlLoading(String url);	
	
	
	// debug
	private Timer mDebugTimer = null;
	private TextView mDebugTextView = null;
	
	/**
	 * `run` is called on the Timer's thread and posts its work to `handler`. A `Handler` made with
	 * no arguments binds to the looper of the thread that constructs it, so the TextView is
	 * updated on that thread.
	 */
	private class MemoryStatusTimerTask extends TimerTask
	{	
	    private final Handler handler = new Handler();

	    private final TextView textView;

	    public MemoryStatusTimerTask(TextView textView)
	    {
	        this.textView = textView;
	    }

	    @Override
	    public void run()
	    {
	        handler.post(new Runnable()
	        {
	            public void run()
	            {
	                {
		            	// Native heap, Java heap and system memory are each divided by 1024 to
		            	// show kB. The Java heap in use is computed as total minus free.
		            	long nativeHeap = Debug.getNativeHeapAllocatedSize() / 1024;
		            	long nativeHeapSize = Debug.getNativeHeapSize() / 1024;
		            	long nativeHeapFree = Debug.getNativeHeapFreeSize() / 1024;
		            	
		            	long freeMemory = Runtime.getRuntime().freeMemory() / 1024;
		            	long totalMemory = Runtime.getRuntime().totalMemory() / 1024;
		            	
		            	ActivityManager actManager = (ActivityManager)getSystemService(ACTIVITY_SERVICE);
		            	ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
		            	actManager.getMemoryInfo(memInfo);
		            	long linuxAvail = memInfo.availMem / 1024;
		            	long linuxThres = memInfo.threshold / 1024;
		            	boolean isLowMemory = memInfo.lowMemory;
		            	
		            	textView.setText(String.format(
		            			"native:%,7d of %,7d kb (%,7d free) \ndalvik:%,7d of %,7d kb (%,7d free)\nlinux avail:%,7d th:%,7d low:%b"
		            			, nativeHeap, nativeHeapSize, nativeHeapFree
		            			, totalMemory - freeMemory, totalMemory, freeMemory
		            			, linuxAvail, linuxThres, isLowMemory
		            	));
	                }
	            }
	        });
	    }
	}
	
	private void startDisplayDebugInfo() 
	{
		// Calling this again first stops the earlier timer and removes its view, so only one
		// overlay exists at a time.
		if(mDebugTimer != null) stopDisplayDebugInfo();
		
		mDebugTextView = new TextView(this);
		mDebugTextView.setBackgroundColor(Color.argb(0x3F, 0, 0, 0));
		mDebugTextView.setSingleLine(false);
		mDebugTextView.setTextColor(Color.WHITE);
		
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_LEFT);
		params.addRule(RelativeLayout.ALIGN_TOP);
		relative.addView(mDebugTextView, params);
		
		// A daemon timer does not keep the process alive; the first update comes after 1000 ms and
		// then one follows every 1000 ms.
		mDebugTimer = new Timer(true);
		mDebugTimer.schedule(new MemoryStatusTimerTask(mDebugTextView), 1000, 1000);
	}
	
	private void stopDisplayDebugInfo()
	{
		// Does nothing when no overlay is running; otherwise the timer is cancelled before its
		// view is removed from the layout.
		if(mDebugTimer != null) {
			mDebugTimer.cancel();
			mDebugTimer = null;
			
			relative.removeView(mDebugTextView);
			mDebugTextView = null;
		}
	}
}
