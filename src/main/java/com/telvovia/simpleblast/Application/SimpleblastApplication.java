package com.telvovia.simpleblast.Application;

import android.app.Application;

import com.telvovia.simpleblast.Helpers.MemoryCache;

import org.acra.ACRA;
import org.acra.annotation.ReportsCrashes;

/**
 * Holds the app-wide bitmap cache. ACRA collects crash and silent reports; there is no report
 * server, so they are only logged.
 */
@ReportsCrashes(formKey = "")
public class SimpleblastApplication extends Application {

	private MemoryCache cache;

	@Override
	public void onCreate() {
		super.onCreate();
		ACRA.init(this);
	}

	public synchronized MemoryCache getCache() {
		if (cache == null)
			cache = new MemoryCache(this);
		return cache;
	}
}
