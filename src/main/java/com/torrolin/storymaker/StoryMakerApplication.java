/*
 * Creates the billing data source and the ad SDK once for the whole app in onCreate, and reports
 * whether any of the three purchasable ids is owned.
 */
package com.torrolin.storymaker;

import android.app.Application;
import android.content.Context;

import app.ads.StoryMakerSdk;
import app.resources.AppErrorLogger;
import app.resources.Strings;

import com.inhouse.android_module_billing.BillingDataSource;

public class StoryMakerApplication extends Application {

	/**
	 * Public so activities can reach them through getApplication(), as ShareActivity does.
	 */
	public BillingDataSource billingDataSource;
	public StoryMakerSdk storyMaker;
	/**
	 * The two subscription ids and the in-app product id are each passed to isPurchased. Any one returning
	 * true is enough.
	 */
	public boolean hasPurchase() {

		// Needs billingDataSource to be assigned, so it must not run before onCreate has created
		// it.
		return (billingDataSource.isPurchased(getResources().getString(Strings.subscriptionId)) ||
				billingDataSource.isPurchased(getResources().getString(Strings.secondarySubscriptionId)) ||
				billingDataSource.isPurchased(getResources().getString(Strings.inAppProductId)));
	}
	@Override
	public void onCreate() {

		super.onCreate();
		// Billing has to be created before the SDK builder, because hasPurchase() is evaluated as
		// a builder argument; it reads the purchase state once, at startup.
		billingDataSource = BillingDataSource.getInstance(
				this,
				new String[]{ getResources().getString(Strings.inAppProductId) },//In App Products
				new String[]{ getResources().getString(Strings.subscriptionId), getResources().getString(Strings.secondarySubscriptionId) },//Subscriptions
				null,
				getResources().getString(Strings.billingKey)
		);
		storyMaker = StoryMakerSdk.builder(
				this,
				hasPurchase(),
				getPackageName())
				.appId(getString(Strings.sdkAppId))
				.bannerId(getString(Strings.bannerUnitId))
				.interstitialId(getString(Strings.interstitialUnitId))
				.nativeId(getString(Strings.nativeUnitId))
				.errorLogger(new AppErrorLogger())
				.build();
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
	}
}
