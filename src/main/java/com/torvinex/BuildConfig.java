package com.torvinex;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
