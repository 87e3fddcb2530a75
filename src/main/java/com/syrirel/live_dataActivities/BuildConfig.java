package com.syrirel.live_dataActivities;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
