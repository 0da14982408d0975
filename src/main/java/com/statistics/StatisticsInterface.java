package com.statistics;

/**
 * Calls a statistics SDK takes from the game; StatisticsManager hands each to every added object.
 */
public interface StatisticsInterface {

	/**
	 * StatisticsManager calls these in the order the game does and adds no buffering of its own.
	 */
	void clearArgs();

	void appendArg(String key, String value);

	void sendArgsEvent(String event);

	void sendArgsCounterEvent(String event, int counter);

	void sendEvent(String event);

	void startLevel(String level);

	void finishLevel(String level);

	void failLevel(String level);

	/**
	 * number and price are passed on as the game gives them.
	 */
	void use(String item, int number, int price);

	void pay();

	void accountReister();
}
