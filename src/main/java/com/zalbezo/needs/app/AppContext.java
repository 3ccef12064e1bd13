/*
 * Runs NDManger.initialize when the process starts, before any activity. login is a process-wide
 * flag that starts false.
 */
package com.zalbezo.needs.app;

import android.app.Application;

/**
 * The application: starts the app-wide manager (network, caches, downloads, services) once per
 * process.
 */
public class AppContext extends Application {

	public static boolean login = false;

	@Override
	public void onCreate() {
		super.onCreate();
		NDManger.initialize(this);
	}
}
