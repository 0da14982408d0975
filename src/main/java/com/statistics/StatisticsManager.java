/*
 * Passes each statistics call to every registered StatisticsInterface, in the order they were
 * added. Objects are registered on the singleton through AddStatisticsObj. The forwarding methods
 * are static and read the singleton's list, so scripts can call them without an instance. With
 * nothing registered, each call does nothing.
 */
package com.statistics;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands each statistics call from the game's scripts to every added StatisticsInterface.
 */
public class StatisticsManager {
	private static final StatisticsManager sInstance = new StatisticsManager();

	/**
	 * Holds each object at most once; contains compares by equals, so adding the same reporter
	 * twice keeps one entry.
	 */
	private final List<StatisticsInterface> mObjs = new ArrayList<StatisticsInterface>();

	public static StatisticsManager getInstance() {
		return sInstance;
	}

	public void AddStatisticsObj(StatisticsInterface obj) {
		if (!mObjs.contains(obj)) {
			mObjs.add(obj);
		}
	}

	public static void clearArgs() {
		// Objects receive the call in registration order; an exception thrown by one ends the loop
		// before the later ones are reached.
		for (StatisticsInterface obj : sInstance.mObjs) {
			obj.clearArgs();
		}
	}

	public static void appendArg(String key, String value) {
		for (StatisticsInterface obj : sInstance.mObjs) {
			obj.appendArg(key, value);
		}
	}

	public static void sendArgsEvent(String event) {
		for (StatisticsInterface obj : sInstance.mObjs) {
			obj.sendArgsEvent(event);
		}
	}

	public static void sendArgsCounterEvent(String event, int counter) {
		for (StatisticsInterface obj : sInstance.mObjs) {
			obj.sendArgsCounterEvent(event, counter);
		}
	}

	public static void sendEvent(String event) {
		for (StatisticsInterface obj : sInstance.mObjs) {
			obj.sendEvent(event);
		}
	}

	public static void startLevel(String level) {
		for (StatisticsInterface obj : sInstance.mObjs) {
			obj.startLevel(level);
		}
	}

	public static void finishLevel(String level) {
		for (StatisticsInterface obj : sInstance.mObjs) {
			obj.finishLevel(level);
		}
	}

	public static void failLevel(String level) {
		for (StatisticsInterface obj : sInstance.mObjs) {
			obj.failLevel(level);
		}
	}

	public static void use(String item, int number, int price) {
		for (StatisticsInterface obj : sInstance.mObjs) {
			obj.use(item, number, price);
		}
	}

	public static void pay() {
		for (StatisticsInterface obj : sInstance.mObjs) {
			obj.pay();
		}
	}

	public static void accountReister() {
		for (StatisticsInterface obj : sInstance.mObjs) {
			obj.accountReister();
		}
	}
}
