package com.telvovia.simpleblast.Helpers;

import android.content.Context;

import java.io.File;

/**
 * The app's cache folder, beside the bitmaps that MemoryCache keeps in memory.
 */
public class Cache {

	private File cacheDir;

	public Cache(Context context) {
		cacheDir = context.getCacheDir();
	}
}
