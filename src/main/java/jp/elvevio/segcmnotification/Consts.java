/*
 * Holds the shared string keys and the backend endpoint. Some keys are read from FCM data
 * payloads, some are SharedPreferences keys used by SEGCMManager, and some are intent extras
 * passed from the notification to ApplinkActivity. The rest are form and query parameter names for
 * the backend. The log endpoint's domain is chosen from the debug flag each time it is requested,
 * so building that URL needs SEGCMManager to hold a context.
 */
package jp.elvevio.segcmnotification;

public class Consts {

    public static final String GCM_DATA_EXTRA                       = "extra";

    /**
     * The presence of this payload key switches the notification to the custom layout. When
     * updating in place is off, its value also becomes the notification id.
     */
    public static final String GCM_DATA_KEY_MESSAGE_ID              = "msg_id";
    public static final String GCM_DATA_KEY_CONTENT_TITLE           = "content_title";
    public static final String GCM_DATA_KEY_CONTENT_TEXT            = "content_text";
    public static final String GCM_DATA_KEY_TICKER_TEXT             = "ticker_text";
    public static final String GCM_DATA_KEY_NUMBER                  = "number";
    public static final String GCM_DATA_KEY_PACKAGE_NAME            = "package_name";
    /**
     * This payload value is a JSON string with three objects under the colour keys below, each
     * holding red, green and blue.
     */
    public static final String GCM_DATA_KEY_TEXT_STYLE              = "text_style";
    public static final String GCM_DATA_KEY_TITLE_COLOR             = "title_color";
    public static final String GCM_DATA_KEY_TEXT_COLOR              = "text_color";
    public static final String GCM_DATA_KEY_BACKGROUND_COLOR        = "background_color";

    /**
     * These channel values are read as ints and passed to Color.rgb, so each is expected in 0 to
     * 255.
     */
    public static final String GCM_DATA_KEY_COLOR_RED               = "red";
    public static final String GCM_DATA_KEY_COLOR_GREEN             = "green";
    public static final String GCM_DATA_KEY_COLOR_BLUE              = "blue";

    public static final String PREF_KEY_API_TOKEN_URL               = "api_token_url";
    public static final String PREF_KEY_USER_INFO                   = "user_info";
    public static final String PREF_KEY_ICON_NAME                   = "icon_name";
    public static final String PREF_KEY_SMALL_ICON_NAME             = "small_icon_name";
    public static final String PREF_KEY_IS_UPDATE_CURRENT           = "is_update_current";
    public static final String PREF_KEY_IS_DEBUG                    = "is_debug";
    /**
     * Stores a serialized set of message ids whose open report the server has not yet confirmed.
     */
    public static final String PREF_KEY_UNSENT_IDS                  = "unsentIds";

    /**
     * Both domains end with a slash, so appending the endpoint path gives a complete URL.
     */
    private static final String API_DOMAIN       = "https://apps.notify-service.example/";
    private static final String API_DOMAIN_DEV   = "https://dev.apps.notify-service.example/";
    private static final String API_LOG_NOTIFICATION       = "log/notification";

    /**
     * These are keys of the intent extras from the notification to ApplinkActivity. The message id
     * extra shares its text with the payload key but carries an int. The notice type key is also
     * read directly from the payload.
     */
    public static final String EXTRA_KEY_PACKAGE_NAME       = "appPackageName";
    public static final String EXTRA_KEY_NOTICE_TYPE        = "notice_type";
    public static final String EXTRA_KEY_MESSAGE_ID         = "msg_id";
    /**
     * The package name is appended as is to form the store details URI.
     */
    public static final String URL_GOOGLE_PLAY_DETAIL       = "market://details?id=";

    /**
     * These names are shared by the token registration form and the notification log query string.
     */
    public static final String API_PARAM_KEY_TOKEN                  = "token";
    public static final String API_PARAM_KEY_UDID                   = "udid";
    public static final String API_PARAM_KEY_APPLICATION_NO         = "application";
    public static final String API_PARAM_KEY_MESSAGE_ID             = "msg_id";
    public static final String API_PARAM_KEY_USER_ID                = "user_id";
    public static final String API_PARAM_KEY_SEUID                  = "seuid";
    public static final String API_PARAM_KEY_DEVICE_NAME            = "device_name";
    public static final String API_PARAM_KEY_APPLICATION_VERSION    = "app_version";

    private static String getAPIDomain() {

        String domain;

        // getIsDebug re-reads preferences, defaulting to true, so the dev domain is used until
        // setIsDebug(false) has been stored.
        if (SEGCMManager.getInstance().getIsDebug()) {
            domain = API_DOMAIN_DEV;
        }
        else {
            domain = API_DOMAIN;
        }

        return domain;
    }

    public static String getAPILogNotification() {
        // For example, with debug off this is API_DOMAIN followed by "log/notification".
        return getAPIDomain() + API_LOG_NOTIFICATION;
    }
}
