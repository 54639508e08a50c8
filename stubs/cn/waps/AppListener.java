package cn.waps;

/**
 * Stand-in for the offer-wall SDK's AppListener, which cannot be had here: it receives the value of
 * one remote config key.
 */
public class AppListener {

	public void onGetConfig(String value) {
	}
}
