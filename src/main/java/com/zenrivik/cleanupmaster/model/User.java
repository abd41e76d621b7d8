/*
 * Holds the user's purchase, offer, rating, tutorial and install-time state in fields, loaded from
 * and saved to the app's default SharedPreferences. load reads every field, defaulting to false or
 * 0 except FIRST_LAUNCH, which defaults to true. Setters only change fields; values persist once
 * save or one of the single-key save methods runs, each via apply. countOfOfferShows and
 * offerShowCount are read from the same key, and save and saveOfferShows each write one of them
 * there, so the later call decides the stored count.
 */
package com.zenrivik.cleanupmaster.model;

import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;

import com.zenrivik.cleanupmaster.App;

public class User {
	public boolean startBuy;
	public boolean basicBuy;
	public boolean superBuy;
	public boolean offerBuy;
	public boolean superTrialBuy;
	public boolean trialShowed;
	/**
	 * offerShown and alreadyRefSend have no accessors here; only load and save read or write them.
	 */
	public boolean offerShown;
	public boolean alreadyRefSend;
	public boolean tutorialFinished;
	public boolean firstLaunch;
	public boolean alreadyRate;
	/**
	 * Both counters load from COUNT_OF_OFFER_SHOWS, so they match right after load.
	 */
	public int offerShowCount;
	public int countOfOfferShows;
	/**
	 * Milliseconds since the epoch, as compared with System.currentTimeMillis; 0 when never
	 * stored.
	 */
	public long installTime;

	public int getCountOfOfferShows() {
		return countOfOfferShows;
	}

	public long getInstallTime() {
		return installTime;
	}

	public int getOfferShowCount() {
		return offerShowCount;
	}

	public boolean isAlreadyRate() {
		return alreadyRate;
	}

	public boolean isBasicBuy() {
		return basicBuy;
	}

	public boolean isOfferBuy() {
		return offerBuy;
	}

	public boolean isStartBuy() {
		return startBuy;
	}

	public boolean isSuperBuy() {
		return superBuy;
	}

	public boolean isSuperTrialBuy() {
		return superTrialBuy;
	}

	public boolean isTrialShowed() {
		return trialShowed;
	}

	public boolean isTutorialFinished() {
		return tutorialFinished;
	}

	public void load() {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(App.getContext());
		alreadyRefSend = settings.getBoolean("ALREADY_REF_SEND", false);
		startBuy = settings.getBoolean("START_BUY", false);
		basicBuy = settings.getBoolean("BASIC_BUY", false);
		superBuy = settings.getBoolean("SUPER_BUY", false);
		offerBuy = settings.getBoolean("OFFER_BUY", false);
		offerShown = settings.getBoolean("IS_OFFER_SHOW", false);
		superTrialBuy = settings.getBoolean("SUPER_TRIAL_BUY", false);
		tutorialFinished = settings.getBoolean("is_tutorial_finished", false);
		firstLaunch = settings.getBoolean("FIRST_LAUNCH", true);
		countOfOfferShows = settings.getInt("COUNT_OF_OFFER_SHOWS", 0);
		offerShowCount = settings.getInt("COUNT_OF_OFFER_SHOWS", 0);
		installTime = settings.getLong("INSTALL_TIME", 0);
		alreadyRate = settings.getBoolean("ALREADY_RATE", false);
		trialShowed = settings.getBoolean("TRIAL_SHOWED", false);
		installTime = settings.getLong("INSTALL_TIME", 0);
	}

	/**
	 * Checks the user returned by App.getCurrentUser, not this instance, and is true when its
	 * install time is earlier than now minus the given hours. With installTime still 0, any
	 * realistic hours value gives true.
	 */
	public boolean registerMoreThenHoursAgo(final int hours) {
		final User user = App.getCurrentUser();
		// The long cast comes before the multiplications, so 720 hours gives 2,592,000,000 ms
		// instead of overflowing int past 2,147,483,647.
		final long hoursInMilliseconds = (long) hours * 60 * 60 * 1000;
		return user.getInstallTime() < System.currentTimeMillis() - hoursInMilliseconds;
	}

	/**
	 * Does not write is_tutorial_finished; only saveTutorialFinished writes it. offerShowCount is
	 * stored under COUNT_OF_OFFER_SHOWS, the key saveOfferShows also writes. apply writes
	 * asynchronously.
	 */
	public void save() {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(App.getContext());
		Editor editor = settings.edit();
		editor.putBoolean("ALREADY_REF_SEND", alreadyRefSend);
		editor.putBoolean("START_BUY", startBuy);
		editor.putBoolean("BASIC_BUY", basicBuy);
		editor.putBoolean("SUPER_BUY", superBuy);
		editor.putBoolean("OFFER_BUY", offerBuy);
		editor.putBoolean("SUPER_TRIAL_BUY", superTrialBuy);
		editor.putBoolean("IS_OFFER_SHOW", offerShown);
		editor.putBoolean("FIRST_LAUNCH", firstLaunch);
		editor.putBoolean("ALREADY_RATE", alreadyRate);
		editor.putBoolean("TRIAL_SHOWED", trialShowed);
		editor.putLong("INSTALL_TIME", installTime);
		editor.putInt("COUNT_OF_OFFER_SHOWS", offerShowCount);
		editor.apply();
	}

	/**
	 * Writes only INSTALL_TIME, so setInstallTime followed by this call persists the time without
	 * touching other keys.
	 */
	public void saveInstalledTime() {

		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(App.getContext());
		Editor editor = settings.edit();
		editor.putLong("INSTALL_TIME", installTime);
		editor.apply();
	}

	/**
	 * Stores countOfOfferShows, overwriting any offerShowCount that save stored under the same
	 * key.
	 */
	public void saveOfferShows() {

		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(App.getContext());
		Editor editor = settings.edit();
		editor.putInt("COUNT_OF_OFFER_SHOWS", countOfOfferShows);
		editor.apply();
	}

	/**
	 * Persists the current tutorialFinished, so call setTutorialFinished first for the change to
	 * stick.
	 */
	public void saveTutorialFinished() {

		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(App.getContext());
		Editor editor = settings.edit();
		editor.putBoolean("is_tutorial_finished", tutorialFinished);
		editor.apply();
	}

	public void setAlreadyRate(final boolean alreadyRate) {
		this.alreadyRate = alreadyRate;
	}

	public void setBasicBuy(final boolean basicBuy) {
		this.basicBuy = basicBuy;
	}

	/**
	 * Adds to the count instead of replacing it: from 3, setCountOfOfferShows(1) leaves 4.
	 */
	public void setCountOfOfferShows(final int countOfOfferShows) {
		this.countOfOfferShows += countOfOfferShows;
	}

	public void setFirstLaunch(final boolean firstLaunch) {
		this.firstLaunch = firstLaunch;
	}

	public void setInstallTime(final long installTime) {
		this.installTime = installTime;
	}

	public void setOfferBuy(final boolean offerBuy) {
		this.offerBuy = offerBuy;
	}

	public void setOfferShowCount(final int offerShowCount) {
		this.offerShowCount = offerShowCount;
	}

	public void setStartBuy(final boolean startBuy) {
		this.startBuy = startBuy;
	}

	public void setSuperBuy(final boolean superBuy) {
		this.superBuy = superBuy;
	}

	public void setSuperTrialBuy(final boolean superTrialBuy) {
		this.superTrialBuy = superTrialBuy;
	}

	public void setTrialShowed(final boolean trialShowed) {
		this.trialShowed = trialShowed;
	}

	public void setTutorialFinished(final boolean tutorialFinished) {
		this.tutorialFinished = tutorialFinished;
	}

}
