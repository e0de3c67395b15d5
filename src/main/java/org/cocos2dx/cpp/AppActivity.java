/*
 * Starts the game activity and, in onCreate, installs the SDK with the app's keys, builds the
 * AppsFlyer helper with the device's Android id, then opens the SDK login screen, whose result
 * reaches loginCallBack.
 */
package org.cocos2dx.cpp;

import android.app.Activity;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import com.dalvevo.android.ESDKCallBack;
import com.dalvevo.android.ESdk;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game's launcher activity: installs the SDK, starts AppsFlyer tracking and opens the login
 * screen.
 */
public class AppActivity extends Cocos2dxActivity {

	private static final String TAG = "AppActivity";
	private static final String ESDK_APP_ID = "YOUR_ESDK_APP_ID";
	private static final String ESDK_APP_KEY = "YOUR_ESDK_APP_KEY";
	private static final String APPFLYER_DEVKEY = "YOUR_APPSFLYER_DEV_KEY";

	/**
	 * Set to the current activity in onCreate, so it holds the latest instance created.
	 */
	public static Activity s_Activity;
	private AppsFlyerFunc appsFlyerFunc;

	/**
	 * The game hears the login result here; success carries {"authorization":...}.
	 */
	private final ESDKCallBack loginCallBack = new ESDKCallBack() {
		@Override
		public void onSuccess(String result) {
			Log.d(TAG, "login: " + result);
		}

		@Override
		public void onFailure(String error) {
			Log.d(TAG, "login failed: " + error);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		s_Activity = this;
		// Install runs before login because ESdk.login calls requireInstalled, which throws
		// IllegalStateException when ESdkProperties.self() throws NullPointerException.
		ESdk.install(getApplication(), ESDK_APP_ID, ESDK_APP_KEY, APPFLYER_DEVKEY);
		String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		appsFlyerFunc = new AppsFlyerFunc(getApplication(), this, androidId, null);
		ESdk.login(this, loginCallBack);
	}
}
