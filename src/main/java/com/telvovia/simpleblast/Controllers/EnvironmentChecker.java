/*
 * Reports whether the active network is connected, asking the platform's connectivity service on
 * each call.
 */
package com.telvovia.simpleblast.Controllers;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class EnvironmentChecker {

	public static boolean IsInternetConnectionAvailable(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		// Null means no active network, which counts as offline.
		return networkInfo != null && networkInfo.isConnected();
	}
}
