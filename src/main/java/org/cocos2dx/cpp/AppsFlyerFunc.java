/*
 * Wraps the AppsFlyer SDK for a Cocos2d-x game. The constructor sets device identifiers and
 * currency, registers an install-conversion listener and starts tracking. After that, instance
 * methods report purchase, level and push events, all through one shared trackEvent call. The
 * static s_Activity set by the constructor is shared state that the static trackUninstall relies
 * on, so an instance must be built first. When install conversion data arrives, the listener logs
 * every attribute, turns absent or empty attribution fields into "null", and saves media source
 * and campaign name with Cocos2dxHelper.setStringForKey.
 */
package org.cocos2dx.cpp;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxHelper;

public class AppsFlyerFunc {

	private static final String APPFLYER_DEVKEY = "YOUR_APPSFLYER_DEV_KEY";
	/**
	 * Supplies the application context for listener registration, tracking start and every
	 * trackEvent call.
	 */
	Application mApplication;
	/**
	 * Static, so each new instance overwrites it, and trackUninstall reads whichever activity was
	 * set last; it stays null until the first construction.
	 */
	public static Activity s_Activity;


	/**
	 * Keys looked up in the install conversion data map, one per attribution field read by the
	 * listener.
	 */
	private static final String APPFLYER_ADSET_NAME_KEY = "adset";
	private static final String APPFLYER_ADSET_ID_KEY = "adset_id";
	private static final String APPFLYER_CAMPAIGN_NAME_KEY = "campaign";
	private static final String APPFLYER_CAMPAIGN_ID_KEY = "campaign_id";
	private static final String APPFLYER_MEDIA_SOURCE_KEY = "media_source";
	private static final String APPFLYER_ADGROUP_NAME_KEY = "adgroup";
	private static final String APPFLYER_ADGROUP_ID_KEY = "adgroup_id";
	private static final String APPFLYER_AD_ID_KEY = "ad_id";
	private static final String APPFLYER_AF_SITEID_KEY = "af_siteid";
	private static final String APPFLYER_AF_SUB1_KEY = "af_sub1";
	private static final String APPFLYER_AF_SUB2_KEY = "af_sub2";
	private static final String APPFLYER_AF_SUB3_KEY = "af_sub3";
	private static final String APPFLYER_AF_SUB4_KEY = "af_sub4";
	private static final String APPFLYER_AF_SUB5_KEY = "af_sub5";
	private static final String APPFLYER_IS_FB_KEY = "is_fb";
	private static final String APPFLYER_INSTALL_TIME_KEY = "install_time";

	/**
	 * The identifier, collection and currency settings come before startTracking so the tracking
	 * session starts with them. The listener is registered before tracking begins, and
	 * sendDeepLinkData needs the activity passed in here.
	 */
	public AppsFlyerFunc(Application application, Activity activity, String androidId, String imei)
	{
		s_Activity = activity;
		mApplication = application;

		Log.d("AppsFlyerTest", "AppsFlyerFunc NEW - " + androidId );

		AppsFlyerLib.getInstance().setCollectAndroidID(true);
		AppsFlyerLib.getInstance().setCollectIMEI(true);
		AppsFlyerLib.getInstance().setAndroidIdData(androidId);
		AppsFlyerLib.getInstance().setImeiData(imei);
		AppsFlyerLib.getInstance().setCurrencyCode("USD");

		AppsFlyerLib.getInstance().registerConversionListener(mApplication.getApplicationContext(), conversionListener);
		AppsFlyerLib.getInstance().startTracking(mApplication,APPFLYER_DEVKEY);

		AppsFlyerLib.getInstance().sendDeepLinkData(s_Activity);
	}

	public void sendPushNotificationMeasure(Activity activity) {
		AppsFlyerLib.getInstance().sendPushNotificationData(activity);
	}

	public void setUserID(String userID) {
		AppsFlyerLib.getInstance().setCustomerUserId(userID);
	}

	/**
	 * Every event helper below builds its map and funnels into this call, which always uses the
	 * application context rather than an activity.
	 */
	public void trackEvent(String eventName, Map eventValues) {
		AppsFlyerLib.getInstance().trackEvent(mApplication.getApplicationContext(), eventName, eventValues);
	}

	/**
	 * Revenue fills both af_price and af_revenue and quantity is fixed at 1, so a purchase with
	 * revenue 0.99 sends 0.99 in both fields.
	 */
	public void trackEventPurchase(String price, String currency, String transactionId, String contentType, float revenue) {
		Map<String, Object> eventValue = new HashMap<String, Object>();
		eventValue.put("af_receipt_id", transactionId);
		eventValue.put("af_content_id", price);
		eventValue.put("af_content_type", contentType);
		eventValue.put("af_currency", currency);
		eventValue.put("af_price", revenue);
		eventValue.put("af_revenue", revenue);
		eventValue.put("af_quantity", 1);
		trackEvent("af_purchase", eventValue);
	}

	public void trackEventAchievedLevel(int level, int score) {
		Map<String, Object> eventValue = new HashMap<String, Object>();
		eventValue.put("af_level", level);
		eventValue.put("af_score", score);
		trackEvent("af_level_achieved", eventValue);
	}

	/**
	 * The map is empty, so the event carries only its name.
	 */
	public void trackEventOpenedFromPushNotification() {
		Map<String, Object> eventValue = new HashMap<String, Object>();
		trackEvent("af_opened_from_push_notification", eventValue);
	}

	/**
	 * Throws NullPointerException if no AppsFlyerFunc has been constructed, because s_Activity is
	 * then null.
	 */
	public static void trackUninstall(String deviceToken) {
		AppsFlyerLib.getInstance().updateServerUninstallToken(s_Activity.getApplicationContext(), deviceToken);
	}


	/**
	 * As an instance field initializer this runs before the constructor body, so the listener is
	 * non-null when the constructor registers it.
	 */
	AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {

		@Override
		public void onInstallConversionDataLoaded(Map<String, String> conversionData) {

			// Logs every attribute received, including keys not read below, before any
			// normalization.
			for (String attrName : conversionData.keySet())
				Log.d("AppsFlyerTest", "attribute: " + attrName + " = " + conversionData.get(attrName));

			Log.d("AppsFlyerTest", "onInstallConversionDataLoaded START");

			// Collects the normalized values in a fixed order: the UID first, then media source,
			// campaign, campaign id and so on down to install time.
			ArrayList<String> tParamsForServer = new ArrayList<String>();

			// The UID lookup uses AppActivity's activity, not the s_Activity of this class.
			String appUniqueUID = AppsFlyerLib.getInstance().getAppsFlyerUID(AppActivity.s_Activity);

			// A null or empty UID becomes the literal "null", so the list never holds a null
			// entry.
			if (appUniqueUID == null)
			{
				appUniqueUID = "null";
			}
			else if (appUniqueUID.equals(""))
			{
				appUniqueUID = "null";
			}

			tParamsForServer.add(appUniqueUID);


			// missing or empty values are replaced by the string "null"
			String media_source = conversionData.get(AppsFlyerFunc.APPFLYER_MEDIA_SOURCE_KEY);

			if (media_source == null) {
				media_source = "null";
			}
			else if (media_source.equals("")) {
				media_source = "null";
			}

			tParamsForServer.add(media_source);



			String uCampaign = conversionData.get(AppsFlyerFunc.APPFLYER_CAMPAIGN_NAME_KEY);

			if (uCampaign == null) {
				uCampaign = "null";
			}
			else if (uCampaign.equals("")) {
				uCampaign = "null";
			}

			tParamsForServer.add(uCampaign);


			String uCampaignId = conversionData.get(AppsFlyerFunc.APPFLYER_CAMPAIGN_ID_KEY);

			if (uCampaignId == null) {
				uCampaignId = "null";
			}
			else if (uCampaignId.equals("")) {
				uCampaignId = "null";
			}

			tParamsForServer.add(uCampaignId);



			String is_fb = conversionData.get(AppsFlyerFunc.APPFLYER_IS_FB_KEY);

			if (is_fb == null) {
				is_fb = "null";
			}
			else if (is_fb.equals("")) {
				is_fb = "null";
			}

			tParamsForServer.add(is_fb);




			String adgroup = conversionData.get(AppsFlyerFunc.APPFLYER_ADGROUP_NAME_KEY);

			if (adgroup == null) {
				adgroup = "null";
			}
			else if (adgroup.equals("")) {
				adgroup = "null";
			}

			tParamsForServer.add(adgroup);


			String adgroup_id = conversionData.get(AppsFlyerFunc.APPFLYER_ADGROUP_ID_KEY);

			if (adgroup_id == null) {
				adgroup_id = "null";
			}
			else if (adgroup_id.equals("")) {
				adgroup_id = "null";
			}

			tParamsForServer.add(adgroup_id);


			String adset = conversionData.get(AppsFlyerFunc.APPFLYER_ADSET_NAME_KEY);

			if (adset == null) {
				adset = "null";
			}
			else if (adset.equals("")) {
				adset = "null";
			}

			tParamsForServer.add(adset);



			String adset_id = conversionData.get(AppsFlyerFunc.APPFLYER_ADSET_ID_KEY);

			if (adset_id == null) {
				adset_id = "null";
			}
			else if (adset_id.equals("")) {
				adset_id = "null";
			}

			tParamsForServer.add(adset_id);



			String ad_id = conversionData.get(AppsFlyerFunc.APPFLYER_AD_ID_KEY);

			if (ad_id == null) {
				ad_id = "null";
			}
			else if (ad_id.equals("")) {
				ad_id = "null";
			}

			tParamsForServer.add(ad_id);




			String af_siteid = conversionData.get(AppsFlyerFunc.APPFLYER_AF_SITEID_KEY);

			if (af_siteid == null) {
				af_siteid = "null";
			}
			else if (af_siteid.equals("")) {
				af_siteid = "null";
			}

			tParamsForServer.add(af_siteid);


			String af_sub1 = conversionData.get(AppsFlyerFunc.APPFLYER_AF_SUB1_KEY);

			if (af_sub1 == null) {
				af_sub1 = "null";
			}
			else if (af_sub1.equals("")) {
				af_sub1 = "null";
			}

			tParamsForServer.add(af_sub1);




			String af_sub2 = conversionData.get(AppsFlyerFunc.APPFLYER_AF_SUB2_KEY);

			if (af_sub2 == null) {
				af_sub2 = "null";
			}
			else if (af_sub2.equals("")) {
				af_sub2 = "null";
			}

			tParamsForServer.add(af_sub2);




			String af_sub3 = conversionData.get(AppsFlyerFunc.APPFLYER_AF_SUB3_KEY);

			if (af_sub3 == null) {
				af_sub3 = "null";
			}
			else if (af_sub3.equals("")) {
				af_sub3 = "null";
			}

			tParamsForServer.add(af_sub3);




			String af_sub4 = conversionData.get(AppsFlyerFunc.APPFLYER_AF_SUB4_KEY);

			if (af_sub4 == null) {
				af_sub4 = "null";
			}
			else if (af_sub4.equals("")) {
				af_sub4 = "null";
			}

			tParamsForServer.add(af_sub4);



			String af_sub5 = conversionData.get(AppsFlyerFunc.APPFLYER_AF_SUB5_KEY);

			if (af_sub5 == null) {
				af_sub5 = "null";
			}
			else if (af_sub5.equals("")) {
				af_sub5 = "null";
			}

			tParamsForServer.add(af_sub5);



			String install_time = conversionData.get(AppsFlyerFunc.APPFLYER_INSTALL_TIME_KEY);

			if (install_time == null) {
				install_time = "null";
			}
			else if (install_time.equals("")) {
				install_time = "null";
			}

			tParamsForServer.add(install_time);




			// These logs run after normalization, so a field missing from the data shows as "null"
			// rather than blank.
			Log.d("AppsFlyerTest", "onInstallConversionDataLoaded: appUniqueUID:" + appUniqueUID);
			Log.d("AppsFlyerTest", "onInstallConversionDataLoaded: media_source = " + media_source);
			Log.d("AppsFlyerTest", "onInstallConversionDataLoaded: campaign = " + uCampaign);
			Log.d("AppsFlyerTest", "onInstallConversionDataLoaded: campaign_id = " + uCampaignId);
			Log.d("AppsFlyerTest", "onInstallConversionDataLoaded: is_fb = " + is_fb);
			Log.d("AppsFlyerTest", "onInstallConversionDataLoaded: adgroup = " + adgroup);
			Log.d("AppsFlyerTest", "onInstallConversionDataLoaded: adgroup_id = " + adgroup_id);
			Log.d("AppsFlyerTest", "onInstallConversionDataLoaded: adset = " + adset);
			Log.d("AppsFlyerTest", "onInstallConversionDataLoaded: adset_id = " + adset_id);
			Log.d("AppsFlyerTest", "onInstallConversionDataLoaded: ad_id = " + ad_id);
			Log.d("AppsFlyerTest", "onInstallConversionDataLoaded: af_siteid = " + af_siteid);
			Log.d("AppsFlyerTest", "onInstallConversionDataLoaded: af_sub1 = " + af_sub1);
			Log.d("AppsFlyerTest", "onInstallConversionDataLoaded: af_sub2 = " + af_sub2);
			Log.d("AppsFlyerTest", "onInstallConversionDataLoaded: af_sub3 = " + af_sub3);
			Log.d("AppsFlyerTest", "onInstallConversionDataLoaded: af_sub4 = " + af_sub4);
			Log.d("AppsFlyerTest", "onInstallConversionDataLoaded: af_sub5 = " + af_sub5);
			Log.d("AppsFlyerTest", "onInstallConversionDataLoaded: install_time = " + install_time);


			// Normalization has already turned empty values into "null", so this test skips both
			// absent and empty sources. For example, an empty media_source becomes "null", nothing
			// is written, and any previously stored value stays.
			if (!media_source.equals("null") && !media_source.equals(""))
			{
				Cocos2dxHelper.setStringForKey("media_source", media_source);
			}

			if (!uCampaign.equals("null") && !uCampaign.equals(""))
			{
				// Stored under the key "campaign_name", not the "campaign" key used to read it
				// from the conversion data.
				Cocos2dxHelper.setStringForKey("campaign_name", uCampaign);
			}

		}

		@Override
		public void onInstallConversionFailure(String errorMessage) {
			Log.d("AppsFlyerTest", "onInstallConversionFailure error getting : " + errorMessage);
		}

		@Override
		public void onAttributionFailure(String errorMessage) {
			Log.d("AppsFlyerTest", "onAttributionFailure error getting : " + errorMessage);
		}

		@Override
		public void onAppOpenAttribution(Map<String, String> attributionData) {
			Log.d("AppsFlyerTest", "onAppOpenAttribution " + attributionData.toString());
		}
	};

	/**
	 * Native declaration with no Java body; a call is resolved at runtime against loaded native
	 * code and throws UnsatisfiedLinkError if no matching symbol exists.
	 */
	public static native void updateConversionInfo(String attr, String value);

}
