/*
 * Converts dp to pixels: 16 dp at density 1.5 rounds to 24 px.
 */
package com.telvovia.simpleblast.Helpers;

import android.content.Context;

public class ScreenHelper {

	public static int dpToPx(int dp, Context context) {
		return Math.round(dp * context.getResources().getDisplayMetrics().density);
	}
}
