/*
 * Wraps Android's SpeechRecognizer: start and stop requests take a language code, and candidate
 * lists or error codes go back through the static native onResults and onError. Every field is
 * static, so building a new instance replaces the context, handler, timeout task and recognizer
 * for all callers. A timeout armed by startListening reports ERROR_SPEECH_TIMEOUT unless speech
 * begins or listening stops first.
 */
package jp.elvevio.lib;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.util.Log;

import java.util.ArrayList;
import java.util.Locale;

public class DictationManager {

	private static final String TAG = "DictationManager";

	/**
	 * These are the language codes startListening accepts; getLocaleString maps each one to a
	 * locale tag, and any other value falls back to US English.
	 */
	private final static int kLanguageEnglish = 0;
	private final static int kLanguageChinese = 1;
	private final static int kLanguageFrench = 2;

	private final static int kLanguageItalian = 3;

	private final static int kLanguageGerman	= 4;
	private final static int kLanguageSpanish	= 5;
	private final static int kLanguageRussian	= 6;
	private final static int kLanguageKorean	= 7;

	private final static int kLanguageJapanese	= 8;

	private static Context mContext;
	private static Handler mHandler;
	private static Runnable mRunnable;
	private static int mTimeoutMax = 10000;	// 10秒

	private static SpeechRecognizer sr;
	private static DMRecognitionListener listener;

	/*コンストラクタ*/
	public DictationManager( Context context )
	{
		DictationManager.mContext = context;
		// new Handler() binds to the calling thread's Looper, so the constructor must run on a
		// thread that has one; the timeout task runs on that thread.
		DictationManager.mHandler = new Handler();

		// The timeout task stops recognition and reports the same code the recognizer uses for
		// silence.
		mRunnable = new Runnable(){
			public void run() {
				DictationManager.this.stopListening();
				DictationManager.onError(SpeechRecognizer.ERROR_SPEECH_TIMEOUT);
			}
		};

		sr = SpeechRecognizer.createSpeechRecognizer(DictationManager.mContext);
		DictationManager.listener = new DMRecognitionListener();
		sr.setRecognitionListener(listener);
	}

	/**
	 * The listener is detached before destroy so late recognizer events no longer reach the native
	 * callbacks.
	 */
	public void destroy(){
		stopListening();
		sr.setRecognitionListener(null);
		sr.destroy();
	}

	// ディクテーション開始
	public void startListening(int languageType, int timeout){

		Log.d( DictationManager.TAG, "startListening languageType:" + languageType + ", timeout:" + timeout);
		// When no recognition service is available, ERROR_CLIENT is reported and no timeout is
		// armed.
		if (!SpeechRecognizer.isRecognitionAvailable(mContext))
		{
			onError(SpeechRecognizer.ERROR_CLIENT);
			return;
		}

		String locale = getLocaleString(languageType);

		Intent sr_intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		sr_intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, DictationManager.mContext.getPackageName() );

		sr_intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, locale );
		sr.startListening(sr_intent);

		// The delay is the smaller of the requested timeout and 10000 ms: 3000 gives 3000, and
		// 20000 gives 10000.
		int delay = DictationManager.mTimeoutMax;
		if ( timeout < DictationManager.mTimeoutMax )
		{
			delay = timeout;
		}
		// Clearing first keeps a repeated start from leaving an earlier timeout pending beside the
		// new one.
		mHandler.removeCallbacks(mRunnable);
		mHandler.postDelayed(mRunnable, delay);
	}

	// ディクテーション停止
	public void stopListening(){
		// With the pending timeout removed, no timeout error follows a stop. stopListening ends
		// audio capture, and cancel then drops any result still pending.
		mHandler.removeCallbacks(mRunnable);
		sr.stopListening();
		sr.cancel();
	}

	/**
	 * These are static so that both the timeout task and the listener can report without an
	 * instance.
	 */
	private native static void  onResults(String[] results);
	private native static void  onError(int error);

	class DMRecognitionListener implements RecognitionListener {
		public void onReadyForSpeech(Bundle params) {
		}

		/**
		 * Once the user starts talking, the timeout is disarmed so that a long utterance is not
		 * cut off.
		 */
		public void onBeginningOfSpeech() {
			// エラー通知止めとく
			mHandler.removeCallbacks(mRunnable);
		}

		public void onRmsChanged(float rmsdB) {
		}

		public void onBufferReceived(byte[] buffer) {
		}

		public void onEndOfSpeech() {
		}

		/**
		 * Every code, listed or not, is forwarded unchanged to the native onError.
		 */
		public void onError(int error) {
			switch (error) {
			case SpeechRecognizer.ERROR_NO_MATCH:
			case SpeechRecognizer.ERROR_SPEECH_TIMEOUT:
			case SpeechRecognizer.ERROR_NETWORK_TIMEOUT:

			case SpeechRecognizer.ERROR_NETWORK:
			case SpeechRecognizer.ERROR_AUDIO:
			case SpeechRecognizer.ERROR_SERVER:
			case SpeechRecognizer.ERROR_CLIENT:
				// エラーだけ送る
				DictationManager.onError(error);
				break;
			default:
				DictationManager.onError(error);
				break;
			}
		}

		public void onResults(Bundle results) {
			ArrayList<String> r = results.getStringArrayList(
					SpeechRecognizer.RESULTS_RECOGNITION);
			// A results bundle with no candidate list is reported as ERROR_NO_MATCH.
			if ( r == null )
			{
				DictationManager.onError( SpeechRecognizer.ERROR_NO_MATCH );
				return;
			}
			String s = "";
			for (int i = 0; i < r.size(); i++){
				s += r.get(i) + "," + (i < r.size()-1 ? "\n" : "");
			}
			// Candidates keep the order the recognizer returned them in; an empty list yields an
			// empty array.
			DictationManager.onResults( r.toArray(new String[0]) );
		}

		public void onPartialResults(Bundle partialResults) {
		}

		public void onEvent(int eventType, Bundle params) {
		}
	}

	/**
	 * Returns tags in language_COUNTRY form with an underscore, such as en_US for English or ja_JP
	 * for Japanese.
	 */
	private static String getLocaleString(int languageType)
	{
		String result;
		switch (languageType){
			case DictationManager.kLanguageEnglish:
			{
				Locale locale = java.util.Locale.US;
				result = locale.toString();
			}
			break;

			case DictationManager.kLanguageChinese:
			{
				Locale locale = java.util.Locale.SIMPLIFIED_CHINESE;
				result = locale.toString();
			}
			break;

			case DictationManager.kLanguageFrench:
			{
				Locale locale = java.util.Locale.FRANCE;
				result = locale.toString();
			}
			break;

			case DictationManager.kLanguageItalian:
			{
				Locale locale = java.util.Locale.ITALY;
				result = locale.toString();
			}
			break;

			case DictationManager.kLanguageGerman:
			{
				Locale locale = java.util.Locale.GERMANY;
				result = locale.toString();
			}
			break;

			// Spanish and Russian have no Locale constant, so their tags are written out in the
			// same form.
			case DictationManager.kLanguageSpanish:
			{
				// 直書き
				result = "es_ES";

			}
			break;

			case DictationManager.kLanguageRussian:
			{
				result = "ru_RU";
			}
			break;

			case DictationManager.kLanguageKorean:
			{
				Locale locale = java.util.Locale.KOREA;
				result = locale.toString();
			}
			break;

			case DictationManager.kLanguageJapanese:
			{
				Locale locale = java.util.Locale.JAPAN;
				result = locale.toString();
			}
			break;

			default:
			{
				Locale locale = java.util.Locale.US;
				result = locale.toString();
			}
			break;
		}

		return result;
	}


}
