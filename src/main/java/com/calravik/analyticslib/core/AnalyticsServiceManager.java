package com.calravik.analyticslib.core;

import android.content.Context;

import com.calravik.analyticslib.google.service.GoogleAnalyticsService;
import com.calravik.analyticslib.google.service.GoogleAnalyticsServiceConfig;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Lazily created singleton. initAnalyticsManager must run before send, because the service list is
 * null until then.
 */
public class AnalyticsServiceManager {

	private static AnalyticsServiceManager instance = null;
	private ArrayList<IAnalyticsService> analyticsServices = null;
	private Context context = null;

	private AnalyticsServiceManager(){}
	public static synchronized AnalyticsServiceManager getInstance(){
		if(instance == null){
			instance = new AnalyticsServiceManager();
		}
		return instance;
	}
	/**
	 * Registers the analytics services and sends the install event if this is a new installation
	 * @param newInstall
	 */
	public void initAnalyticsManager(Context context, boolean newInstall){
		// Registration must precede the install event, otherwise send would find no service list.
		this.context = context;
		registerAnalyticsServices();
		verifyAndSendNewInstallEvent(newInstall);
	}
	/**
	 * To send Analytics Data via all of the Registered Analytics Service
	 * @param dataModel
	 */
	public synchronized void send(IAnalyticsDataModel dataModel){
		// Each hit goes to every service in list order. Because the method is synchronized, hits
		// are sent one at a time.
		Iterator<IAnalyticsService> it = analyticsServices.iterator();
		while(it.hasNext()){
			IAnalyticsService analyticsService = it.next();
			analyticsService.send(dataModel);
		}
	}
	/**
	 * If this is a first time installation, sends the new install event to the registered analytics services
	 */
	public void verifyAndSendNewInstallEvent(boolean newInstall){
		if(newInstall){
			// Category is stored as "ANDROID", label "new installation", action "Android
			// Application Installed", value null.
			IAnalyticsDataModel eventHit = AnalyticsDataCreator.createEventHit(AnalyticsEventCategory.ANDROID, "new installation",AnalyticsAndroidEventAction.APP_INSTALL.getValue(), null);
			getInstance().send(eventHit);
		}
	}

	/**
	 * Each call replaces the list with two new services, one per tracker, so every hit is sent
	 * twice.
	 */
	private void registerAnalyticsServices() {


		// ------------ REGIstRATION OF GOOGLE ANALYTICS SERVCE
		GoogleAnalyticsServiceConfig gas_config_1 = new GoogleAnalyticsServiceConfig();
	    gas_config_1.setTrackerID("UA-XXXXXXXX-1");
		GoogleAnalyticsService  googleAnalyticsService_1 = new GoogleAnalyticsService(gas_config_1, this.context);

		GoogleAnalyticsServiceConfig gas_config_2 = new GoogleAnalyticsServiceConfig();
		gas_config_2.setTrackerID("UA-XXXXXXXX-2");
		GoogleAnalyticsService  googleAnalyticsService_2 = new GoogleAnalyticsService(gas_config_2, this.context);

		this.analyticsServices = new ArrayList<IAnalyticsService>();
		this.analyticsServices.add(googleAnalyticsService_1);
		this.analyticsServices.add(googleAnalyticsService_2);
	}
}
