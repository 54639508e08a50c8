package com.torvinex.custom;

/**
 * A failed download: an HTTP status other than 200, a protocol error or a network error.
 */
public class AppException extends Exception {

	/**
	 * Private, so every instance comes from one of the factories below, each of which fixes its
	 * own message.
	 */
	private AppException(String message, Exception excp) {
		super(message, excp);
	}

	public static AppException http(int code) {
		return new AppException("http status " + code, null);
	}

	public static AppException http(Exception e) {
		return new AppException("http error", e);
	}

	public static AppException network(Exception e) {
		return new AppException("network error", e);
	}
}
