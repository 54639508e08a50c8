package cn.waps;

/**
 * Stand-in for the offer-wall SDK's UpdatePointsNotifier, which cannot be had here: it receives the
 * points balance, or why it could not be had.
 */
public interface UpdatePointsNotifier {

	void getUpdatePoints(String currencyName, int pointTotal);

	void getUpdatePointsFailed(String error);
}
