/*
 * Process-wide singleton holding the SDK's current Activity, app key and mode, plus the server
 * environment derived from that mode. init and setActivity must both run before the other classes
 * here are used. Callers such as PreferenceStore.getInstance call methods on getActivity's result
 * directly.
 */
package jp.elvevio.cradle.core;

import android.app.Activity;

import jp.elvevio.cradle.conf.Mode;
import jp.elvevio.cradle.conf.Server;

/**
 * クラドルSDK MAIN
 */
public final class CradleSession {

    private static final CradleSession instance = new CradleSession();

    private Activity activity;
    /**
     * Timeout in milliseconds: 30 * 1000 = 30000, that is 30 seconds. This class offers no setter
     * for it.
     */
    private int timeout = 30 * 1000;
    private Server environment;
    private String appKey;
    private boolean initialized;
    private Mode mode;

    private CradleSession() {
    }

    public static CradleSession getInstance() {
        return instance;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

	void init(String appKey, Mode mode) {
		this.appKey = appKey;
		this.mode = mode;
		// Any mode other than Production, including null, selects the DEV server.
		environment = mode == Mode.Production ? Server.PRODUCTION : Server.DEV;
		initialized = true;
	}

	public Activity getActivity() {
        return activity;
    }

    public String getAppKey() {
        return appKey;
    }

    public int getTimeout() {
        return timeout;
    }

    public Server getEnvironment() {
        return environment;
    }

    public boolean isDev() {
        return mode == Mode.Dev;
    }

	public boolean isInitialized() {
		return initialized;
	}
}
